/*
 * Serializable selectable option with a code, a display name and an order number.
 */
package com.taldania.finance.model;

import java.io.Serializable;

/**
 * 主要功能:选项
 */

public class MenuOptionInfo implements Serializable{
    public String code;// 数据code
    public String name;//数据描述
    public int orderNo; // 序号字段


    public MenuOptionInfo() {
    }

    /**
     * orderNo stays 0 with this two-argument constructor.
     */
    public MenuOptionInfo(String code, String name) {
        this.code = code;
        this.name = name;
    }

    public MenuOptionInfo(String code, String name, int orderNo) {
        this.code = code;
        this.name = name;
        this.orderNo = orderNo;
    }
}
