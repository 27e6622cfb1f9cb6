package com.taldania.finance.model;

/**
 * 主要功能:银行卡信息 (one entry of the bank card list)
 */
public class BankCardInfo {
    public String id;
    public String bankCode;
    public String bankName;
    public String bankNumber;
    public int bankType;
    public String openProvince;
    public String openCity;
    public String phone;
    public String bankLogo;
    public String bankBackground;
    public int capType;
}
