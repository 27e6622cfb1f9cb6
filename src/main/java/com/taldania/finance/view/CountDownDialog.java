/*
 * Full-screen dialog for video authentication that counts down from 3 to 1, one step per second,
 * then notifies a listener. initViews shows the starting count and a hint built from a format
 * string. startCountDown posts tickTask on a Handler, and each run lowers the count, refreshes
 * both texts and posts itself again, until the run that finds 1 calls the listener instead.
 * stopCountDown removes any pending run.
 */
package com.taldania.finance.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.taldania.finance.R;

/**
 * <pre>
 *     desc   : 视频认证倒计时对话框
 * </pre>
 */
public class CountDownDialog extends Dialog {
    /**
     * Format resource with a placeholder for the seconds. It is loaded once in initViews and
     * reused on every tick.
     */
    private String hintFormat;
    /**
     * 间隔1秒减计数
     */
    private int remainingSeconds = 3;
    /**
     * A no-argument Handler is bound to the looper of the thread that builds the dialog, so the
     * ticks and the text updates run on that thread.
     */
    private Handler handler = new Handler();
    private Context context;
    private TextView countText;
    private TextView hintText;
    /**
     * 倒计时完毕监听
     */
    private OnCountDownFinishListener listener;
    /**
     * Timeline from startCountDown: at 1 s the count goes 3→2, at 2 s it goes 2→1, and at 3 s the
     * run sees 1 and fires the listener without posting again. The count is left at 1 afterwards,
     * so calling startCountDown again finishes after a single second.
     */
    private Runnable tickTask = new Runnable() {

        @Override
        public void run() {
            if (remainingSeconds == 1) {
                handler.removeCallbacks(this);
                // The listener must be set before the third run, because it is called here without
                // a null check.
                listener.onCountDownFinished();
            } else {
                remainingSeconds--;
                countText.setText(String.valueOf(remainingSeconds));
                String text = String.format(hintFormat, remainingSeconds);
                hintText.setText(text);
                handler.postDelayed(this, 1000);
            }
        }
    };

    public CountDownDialog(Context context) {
        super(context, R.style.CountDownDialog);
        this.context = context;
        initViews();
    }

    private void initViews() {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_video_number);
        // Back can cancel the dialog, but a touch outside it cannot. Cancelling does not remove
        // tickTask, so the owner should call stopCountDown when the dialog goes away.
        setCancelable(true);
        setCanceledOnTouchOutside(false);
        Window window = getWindow();
        // The decor padding is cleared and the window is set to MATCH_PARENT in both directions,
        // so the countdown layout covers the whole screen.
        window.getDecorView().setPadding(0, 0, 0, 0);
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.width = ViewGroup.LayoutParams.MATCH_PARENT;
        lp.height = ViewGroup.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
        countText = (TextView) findViewById(R.id.tv_dialog_number);
        countText.setText(String.valueOf(remainingSeconds));
        hintText = (TextView) findViewById(R.id.tv_small_dialog_number);
        hintFormat = context.getString(R.string.video_taken_dialog_number);
        String text = String.format(hintFormat, remainingSeconds);
        hintText.setText(text);
    }

    /**
     * 开始倒计时
     */
    public void startCountDown() {
        // The first tick is delayed by one second, so the starting value stays on screen for a
        // full second.
        handler.postDelayed(tickTask, 1000);
    }

    /**
     * 设置倒计时完毕监听
     */
    public void setOnCountDownFinishListener(OnCountDownFinishListener listener) {
        this.listener = listener;
    }

    /**
     * <pre>
     *     desc   : 停止倒计时
     * </pre>
     */
    public void stopCountDown() {
        handler.removeCallbacks(tickTask);
    }

    /**
     * 倒计时完毕监听
     */
    public interface OnCountDownFinishListener {
        void onCountDownFinished();
    }
}
