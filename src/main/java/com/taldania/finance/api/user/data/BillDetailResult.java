package com.taldania.finance.api.user.data;

import com.taldania.finance.model.BillInfo;
import com.taldania.finance.platform.api.base.CommonResult;

public class BillDetailResult extends CommonResult {
    /**
     * Null until something assigns it.
     */
    public BillInfo billInfo;//账单详情
}
