package com.taldania.finance.model;

/**
 * 主要功能:账单详情
 */
public class BillInfo {
    public String billNo;//账单编号
    public double amount;//借款金额
    public String borrowTime;//借款时间
    public double totalAmount;//还款总额
    public String repaymentTime;//应还时间
    public double feeAmount;//手续费
    public boolean feePaid;//手续费是否已付
    public double overdueFine;//逾期金额
    public String purpose;//借款用途
    public String cardNo;//还款卡号
    public String bankName;
    public int status;//账单状态
}
