/*
 * Notifier contract for bank operations; both methods return void, so outcomes arrive as posted
 * messages.
 */
package com.taldania.finance.b.bank;

import com.taldania.finance.api.bank.data.BankInfoResult;
import com.taldania.finance.platform.base.notify.Notifier;

public interface BankService  extends Notifier {

    /**
     * 获得银行信息
     */
    void queryBankInfo(String number);



    /**
     *绑定银行卡
     */
    void bindBankCard(BankInfoResult bankInfo);
}
