/*
 * Result holding one user's ID card and bank card records, plus lists of contact, address and
 * media records, alongside the code, message and error inherited from CommonResult.
 */
package com.taldania.finance.api.credit.data;

import com.taldania.finance.dao.AddressUserRecord;
import com.taldania.finance.dao.BankUserRrecord;
import com.taldania.finance.dao.ContactRecord;
import com.taldania.finance.dao.IDCardUserRecord;
import com.taldania.finance.dao.MediaRecord;
import com.taldania.finance.platform.api.base.CommonResult;

import java.util.List;

public class CreditQueryResult extends CommonResult {
    /** 用户身份证信息 */
    public IDCardUserRecord idCardUserRecord;

    /** 用户银行卡信息 */
    public BankUserRrecord bankUserRrecord;

    /** 用户联系信息 */
    public List<ContactRecord> contactRecordList;

    /** 用户地址信息 */
    public List<AddressUserRecord> addressUserRecordList;

    public List<MediaRecord> mediaRecordList;
}
