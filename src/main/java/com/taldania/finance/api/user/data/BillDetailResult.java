package com.taldania.finance.api.user.data;

import com.taldania.finance.model.AmountInfo;
import com.taldania.finance.platform.api.base.CommonResult;

public class BillDetailResult extends CommonResult {
    /**
     * A single bill stored as AmountInfo; null until something assigns it.
     */
    public AmountInfo billInfo;//账单详情
}
