/*
 * Looks up bank details for a card number and binds a bank card, reporting each outcome as a
 * posted notifier message. Each call builds a fresh DynaRequest with this presenter as sender,
 * sets the URL and parameters, then sends; the callback ignores events that are not finished. A
 * finished success posts the reply under the operation's success id, and any other finished event
 * posts an empty message under its failure id, so listeners must watch both ids.
 */
package com.taldania.finance.b.bank;

import android.content.Context;

import com.taldania.finance.api.bank.data.BankInfoResult;
import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.notify.BaseNotifier;
import com.taldania.finance.platform.net.base.ProtocolType;
import com.taldania.finance.user.ApiUrls;

public class BankCardPresenter extends BaseNotifier implements BankService {
    public BankCardPresenter(Context context) {
        super(context);
    }

    @Override
    public void queryBankInfo(String number) {
        DynaRequest request = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
            @Override
            public void onResult(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(805306372, result);
                    } else {
                        postEmptyMessage(805306373);
                    }

                }
            }
        });
        request.setUrl(ApiUrls.getInstance().getBankInfoUrl());
        // The card number goes out unchanged; no format check happens here.
        request.addParam("banknumber", number);
        request.send();
    }


    @Override
    public void bindBankCard(BankInfoResult bankInfo) {
        DynaRequest request = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
            @Override
            public void onResult(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {//成功
                        postMessage(805306374, result);
                    } else {
                        postEmptyMessage(805306375);
                    }

                }
            }
        });
        request.setUrl(ApiUrls.getInstance().getSaveBankUrl());
        request.addParam("bankcode",bankInfo.bankname);
        request.addParam("banknumber",bankInfo.bankcode);
        request.addParam("openprovince",bankInfo.openprovince);
        request.addParam("opencity",bankInfo.opencity);

        request.addParam("banktype",bankInfo.banktype);
        request.addParam("phone",bankInfo.phone);
        request.addParam("validitycode",bankInfo.validitycode);
        // platFlowNo is sent only when non-empty, so a null or blank value leaves the key out of
        // the request entirely.
        if(StringUtils.isNotEmpty(bankInfo.platFlowNo)){
            request.addParam("platFlowNo",bankInfo.platFlowNo);
        }
        request.send();
    }

}
