/*
 * Result carrying one bank card's details (bank, card number, opening province and city, reserved
 * phone, card type and check code) on top of the code and message that CommonResult holds.
 */
package com.taldania.finance.api.bank.data;

import com.taldania.finance.platform.api.base.CommonResult;

public class BankInfoResult extends CommonResult {
    /**流水号*/
    public String platFlowNo;
    /**银行代码*/
    public String bankcode;
    /**银行名称*/
    public String bankname;
    /**银行卡号*/
    public String bankno;
    /**开户所在省*/
    public String openprovince;
    /**开户所在市*/
    public String opencity;
    /**银行预留手机号*/
    public String phone;
    /**卡类型*/
    public int banktype;
    /**校验码*/
    public String validitycode;
    public String id;
    
    public BankInfoResult() {
    }
    
    /**
     * Sets only these six fields; bankno, platFlowNo, id and banktype keep their defaults of null
     * and 0.
     */
    public BankInfoResult(String bankname, String bankcode, String openprovince,
                          String opencity, String phone, String validitycode) {
        this.bankname = bankname;
        this.bankcode = bankcode;
        this.openprovince = openprovince;
        this.opencity = opencity;
        this.phone = phone;
        this.validitycode = validitycode;
    }
}
