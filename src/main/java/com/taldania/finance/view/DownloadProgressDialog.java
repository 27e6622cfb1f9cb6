/*
 * Shows a progress bar and a percentage label in a dialog the user cannot cancel. initView
 * inflates the layout into a View so it can size the window from that view's layout params, then
 * fixes the bar's maximum at 100. setProgress may be called from any thread, because it posts the
 * update to the owning Activity's UI thread.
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

public class DownloadProgressDialog extends Dialog {

    private final Context context;
    private ProgressBar progressBar;
    private TextView progressText;

    public DownloadProgressDialog(Context context) {
        super(context, R.style.SystemDialog);
        this.context = context;
        initView();
    }

    private void initView() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View contentView = LayoutInflater.from(context).inflate(R.layout.dialog_update_download_layout, null);
        setContentView(contentView);
        Window dialog = getWindow();
        // The content view only has layout params once setContentView has attached it, so this
        // read must come after that call.
        ViewGroup.LayoutParams layoutParams = contentView.getLayoutParams();
        dialog.setLayout(layoutParams.width, layoutParams.height);
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        progressText = (TextView) findViewById(R.id.update_progress_tv);
        progressBar = (ProgressBar) findViewById(R.id.update_progressbar);
        progressBar.setMax(100);
    }

    public void setProgress(final int progress) {
        ((Activity)context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressText.setText(String.valueOf(progress) + "%");
                progressBar.setProgress(progress);
                // Values above 100 are shown as 100. For example, 130 first writes "130%", and the
                // same runnable then overwrites it with "100%".
                if (progress >= 100) {
                    progressText.setText("100%");
                    progressBar.setProgress(100);
                }
            }
        });
    }
}
