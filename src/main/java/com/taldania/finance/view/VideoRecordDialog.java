/*
 * A prompt dialog with a single action view. Tapping it calls the registered PromptReadListener,
 * or just dismisses when no listener is set. Back and outside touches also cancel it.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;

import com.taldania.finance.R;

public class VideoRecordDialog extends Dialog {

    private PromptReadListener listener;

    public VideoRecordDialog(Context context) {
        super(context, R.style.SystemDialog);
        initView();
    }

    void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_record);
        setCancelable(true);
        setCanceledOnTouchOutside(true);
        findViewById(R.id.tv_promptly_read).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When a listener is set, the dialog is not dismissed here, so closing it is left
                // to the listener.
                if (listener != null) {
                    listener.onPromptlyRead();
                } else
                    dismiss();
            }
        });
    }

    public interface PromptReadListener {
        void onPromptlyRead();
    }

    /**
     * May be called at any time, because the click handler reads the field at click time; passing
     * null restores plain dismissal.
     */
    public void setListener(PromptReadListener listener) {
        this.listener = listener;
    }
}
