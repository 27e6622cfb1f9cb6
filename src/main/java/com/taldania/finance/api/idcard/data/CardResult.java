/*
 * Result carrying one CardInfo parsed from a response.
 */
package com.taldania.finance.api.idcard.data;

import com.taldania.finance.model.CardInfo;
import com.taldania.finance.platform.api.base.CommonResult;

public class CardResult extends CommonResult {
    public CardInfo cardInfo;
}
