/*
 * Result that IdCardRequest fills with ID card fields from a code-200 response.
 */
package com.taldania.finance.api.idcard.data;

import com.taldania.finance.model.IDCardInfo;
import com.taldania.finance.platform.api.base.CommonResult;

public class IDCardResult extends CommonResult {
    /** 身份证信息 */
    public IDCardInfo idCardInfo;
}
