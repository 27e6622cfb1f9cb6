package com.taldania.finance.model;

/**
 * 主要功能:借款进度的一步
 */
public class ProgressItem {
    public String status;
    public String desc;
    public String progressTime;
    public String period;
    public boolean isRepayment;
    public boolean isModify;
    public String bankName;
    public String bankNumber;
}
