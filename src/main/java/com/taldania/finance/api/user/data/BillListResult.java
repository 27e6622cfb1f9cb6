/*
 * Carries the parsed bill page; billInfoList is null when the reply had no bills.
 */
package com.taldania.finance.api.user.data;

import com.taldania.finance.model.AmountInfo;
import com.taldania.finance.platform.api.base.CommonResult;

import java.util.List;

public class BillListResult extends CommonResult {
    public List<AmountInfo> billInfoList;//账单列表
}
