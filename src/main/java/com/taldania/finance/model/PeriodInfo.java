/*
 * Serializable repayment period with its number, label, rate and a selection flag.
 */
package com.taldania.finance.model;

import java.io.Serializable;

/**
 * 主要功能:期数信息
 */

public class PeriodInfo implements Serializable{
    public int number;//期数
    public String name;//期数描述
    public double rate;//利率
    public boolean isSelected;
}
