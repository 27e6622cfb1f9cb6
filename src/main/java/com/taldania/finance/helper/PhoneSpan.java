/*
 * Clickable text span that opens the phone dialer with its number and colours its text from a
 * resource.
 */
package com.taldania.finance.helper;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.taldania.finance.R;

public class PhoneSpan extends ClickableSpan {
    private Context context;
    private String phoneNumber;

    /**
     * Keeps the span from being built without a context and a number.
     */
    private PhoneSpan() {
        // Ignore.
    }

    public PhoneSpan(Context context, String phoneNumber) {
        this.context = context;
        this.phoneNumber = phoneNumber;
    }

    @Override
    public void onClick(View widget) {
        // Dashes and spaces are removed first, so "400-123 456" becomes tel:400123456; ACTION_DIAL
        // only fills the dialer and places no call.
        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber.replace("-", "").replace(" ", "")));
        context.startActivity(intent);
    }

    @Override
    public void updateDrawState(TextPaint ds) {
        // super is not called, so ClickableSpan's default link colour and underline are not
        // applied, only this colour.
        ds.setColor(context.getResources().getColor(R.color.yellow_general_lable));
    }
}
