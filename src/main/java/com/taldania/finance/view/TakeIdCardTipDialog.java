/*
 * Shows a one-button tip over a background image chosen by cardNumImageType. Tapping the button or
 * pressing back closes it; touching outside does not.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;

import com.taldania.finance.R;

public class TakeIdCardTipDialog extends Dialog {

    private View knowButton;
    private ImageView bgImage;

    public TakeIdCardTipDialog(Context context,int cardNumImageType) {
        super(context, R.style.SystemDialog);
        initView(cardNumImageType);
    }

    void initView(int cardNumImageType) {
        (this).requestWindowFeature(Window.FEATURE_NO_TITLE);
        (this).setContentView(R.layout.dialog_take_id_card_2);
        setCancelable(true);
        setCanceledOnTouchOutside(false);

        bgImage = (ImageView) findViewById(R.id.dialog_bg_img);
        // Only type 2 swaps in bg_take_id_card_dialog_back. Any other value keeps the image set in
        // the layout.
        if (cardNumImageType == 2)
            bgImage.setImageResource(R.mipmap.bg_take_id_card_dialog_back);

        knowButton = findViewById(R.id.dialog_i_know);
        knowButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

    }


}
