/*
 * Sends a user's profile details to the save-address endpoint and reports the outcome as a
 * notifier message. updateProfile builds a DynaRequest, copies nine UserDetail fields into form
 * parameters, and sends it; the callback acts only on finished events, posting the reply on
 * success and an empty failure message otherwise.
 */
package com.taldania.finance.b.profile;

import android.content.Context;

import com.taldania.finance.api.base.ResultCallback;
import com.taldania.finance.api.base.dyna.DynaCommonResult;
import com.taldania.finance.api.base.dyna.DynaRequest;
import com.taldania.finance.api.profile.UserDetail;
import com.taldania.finance.b.base.ContextPresenter;
import com.taldania.finance.platform.net.base.ProtocolType;
import com.taldania.finance.user.ApiUrls;

public class ProfilePresenter extends ContextPresenter implements ProfileService {

    public ProfilePresenter(Context context) {
        super(context);
    }

    @Override
    public void updateProfile(UserDetail user) {
        DynaRequest request = new DynaRequest(this, new ResultCallback<DynaCommonResult>() {
            @Override
            public void onResult(Object sender, ProtocolType.ResponseEvent event, DynaCommonResult result) {
                // Non-final events are ignored, so listeners see one message per completed
                // request.
                if (ProtocolType.ResponseEvent.isFinish(event)) {
                    if (ProtocolType.ResponseEvent.SUCCESS == event) {
                        postMessage(1073741825, result);
                    } else {
                        postEmptyMessage(1073741826);
                    }

                }
            }
        });
        request.setUrl(ApiUrls.getInstance().getSaveAddressUrl());
        // Parameter keys and UserDetail fields are paired exactly as written; changing either side
        // changes what the endpoint receives under that key.
        request.addParam("addrarea",user.realName);
        request.addParam("addr",user.idCardNo);
        request.addParam("companyarea",user.mobile);

        request.addParam("companyaddr",user.email);
        request.addParam("companyname",user.nickname);
        request.addParam("companyzone",user.address);
        request.addParam("comptelephone",user.city);
        request.addParam("compextnum",user.province);
        request.addParam("incomecode",user.zipCode);

        request.send();
    }
}
