/*
 * Dialog base for SMS-code entry. Its protected constructor only stores the context and sets no
 * layout or listeners. dismiss cancels any running countdown timer and hides the soft keyboard
 * before closing. onClick dismisses for the close view and forwards clicks on the get-code view to
 * smsListener, if one is set.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.View;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.utils.SmsCountDownTimer;

/***
 * 输入短信验证码
 */
public class SmsCodeDialog extends Dialog implements View.OnClickListener{

    private Context context;

    private View.OnClickListener smsListener;

    private SmsCountDownTimer countDownTimer;

    protected SmsCodeDialog(Context context){
        super(context);
        this.context = context;
    }

    @Override
    public void dismiss() {
        // The null check lets dismiss run whether or not a countdown was ever started. Clearing
        // the field makes a second dismiss skip the cancel.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
        // The cast requires the context to be an Activity.
        ActivityUtils.hideSoftInput((Activity) context);
        super.dismiss();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.dialog_close) {
            dismiss();
        }else if (id == R.id.tv_get_sms_code){
            if (smsListener != null){
                smsListener.onClick(v);
            }
        }
    }
}
