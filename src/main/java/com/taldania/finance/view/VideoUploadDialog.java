/*
 * Shows upload progress as a bar and a percentage label in a dialog the user cannot cancel.
 * initView sizes the window from the inflated content view's layout params and sets the bar's
 * maximum to 100. setProgress may be called from any thread, because it posts the change to the
 * owning Activity's UI thread.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.taldania.finance.R;

public class VideoUploadDialog extends Dialog {

    private final Context context;
    private ProgressBar progressBar;
    private TextView progressText;

    public VideoUploadDialog(Context context) {
        super(context, R.style.SystemDialog);
        this.context = context;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_video_upload, null);
        setContentView(v);
        Window dialog = getWindow();
        // Read after setContentView, because the view has no layout params until it is attached.
        ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
        dialog.setLayout(layoutParams.width, layoutParams.height);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressText = (TextView) findViewById(R.id.update_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.update_progressbar);
        progressBar.setMax(100);
    }

    public void setProgress(final int progress) {
        ((Activity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(String.valueOf(progress) + "%");
                progressBar.setProgress(progress);
                // Values above 100 end up shown as "100%" with a full bar. For example, 120 is
                // written first and then overwritten within the same runnable.
                if (progress >= 100) {
                    progressText.setText("100%");
                    progressBar.setProgress(100);
                }
            }
        });
    }
}
