/*
 * A single-button notice the user cannot cancel, whose message embeds a masked ID number and a
 * highlighted service phone number. showOverdueMessage builds and styles that text. setOkButton
 * installs the only button handler, so that listener has to dismiss the dialog.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.helper.PhoneSpan;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.utils.UiUtils;

public class IdCardFailDialog extends Dialog{

    private TextView titleView;
    private TextView okButton;
    private TextView messageView;
    private Context context;

    public IdCardFailDialog(Context context) {
        super(context, R.style.SystemDialog);
        this.context = context;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_submit_idcard_fail);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        titleView = (TextView) findViewById(R.id.dialog_title);
        okButton = (TextView) findViewById(R.id.dialog_ok);
        messageView = (TextView) findViewById(R.id.dialog_message);
    }

    public void showOverdueMessage(String idCardNum){
        // The phone number is read from ConfigStore under the key customer_service_phone and falls
        // back to the bundled service_phone string.
        String servicePhone = ConfigStore.getString("customer_service_phone", context.getString(R.string.service_phone));
        // The resource string is formatted with a single argument, the result of
        // UiUtils.maskString(idCardNum, 1). The phone number is appended after the formatted text
        // rather than formatted into it.
        String text = String.format(context.getString(R.string.idcard_overdue_dialog_msg),
                UiUtils.maskString(idCardNum,1)).concat(servicePhone);
        // servicePhone is passed both to the PhoneSpan and as the substring to highlight within
        // text.
        UiUtils.setHighlightedText(text, messageView,new PhoneSpan(context, servicePhone), servicePhone);
    }

    /**
     * A null or empty label keeps the layout's text; the listener is installed regardless.
     */
    public void setOkButton(String button, View.OnClickListener listener) {
        if (!StringUtils.isEmpty(button)) {
            okButton.setText(button);
        }
        okButton.setOnClickListener(listener);
    }
}
