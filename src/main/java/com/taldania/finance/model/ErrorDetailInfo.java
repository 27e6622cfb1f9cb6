/*
 * Serializable code and description pair for one error detail.
 */
package com.taldania.finance.model;

import java.io.Serializable;

/**
 * 主要功能:错误详情
 */

public class ErrorDetailInfo implements Serializable{
    public String code;
    public String desc;
}
