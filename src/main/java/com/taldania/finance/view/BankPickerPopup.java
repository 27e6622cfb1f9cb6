/*
 * Shows a bottom popup with one wheel of bank records and reports the chosen bank's code and name
 * to a listener. The caller builds it with the list, calls selectBank to dim the host activity and
 * set the starting row, then shows it. Every way of dismissing it runs the dismiss listener, which
 * restores the activity's window alpha. Scroll listeners keep an idle flag, so the OK and cancel
 * buttons only act once the wheel has stopped.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.adapter.BankWheelAdapter;
import com.taldania.finance.dao.BankRecord;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.UiUtils;

import java.util.List;

import kankan.wheel.widget.OnWheelChangedListener;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.WheelView;

public class BankPickerPopup extends PopupWindow implements View.OnClickListener {
    private View contentView;
    private Activity activity;
    private WheelView bankWheel;
    private List<BankRecord> banks;
    /**
     * False from scroll start to scroll finish; onClick ignores both buttons while it is false, so
     * the row read on OK is the settled one.
     */
    private boolean idle = true;
    private BankWheelAdapter bankAdapter;
    /**
     * Shared by selectBank and the dismiss listener: each reads the activity window's attributes
     * into it and writes back a changed alpha.
     */
    private WindowManager.LayoutParams windowParams;
    private OnBankSelectedListener listener;

    public BankPickerPopup(Activity context, List<BankRecord> banks) {
        super(context);
        this.activity = context;
        this.banks = banks;
        LayoutInflater inflater = (LayoutInflater) this.activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        contentView = inflater.inflate(R.layout.dialog_bank_picker, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.dialog_enter_exit_style);
        this.setBackgroundDrawable(new ColorDrawable(0xb0000000));
        // A release above the top of the pop_layout view counts as an outside tap; with that top
        // at 400, a release at y 120 dismisses and one at y 500 does not. Returning true consumes
        // every touch, including those that do not dismiss.
        this.contentView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                int bottom = BankPickerPopup.this.contentView.findViewById(
                        R.id.pop_layout)
                        .getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < bottom) {
                        BankPickerPopup.this.dismiss();
                    }
                }
                return true;
            }
        });
        this.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Hides the keyboard and sets alpha back to 1, undoing the 0.7 dim applied by
                // selectBank.
                ActivityUtils.hideSoftInput(BankPickerPopup.this.activity);
                windowParams = BankPickerPopup.this.activity.getWindow()
                        .getAttributes();
                windowParams.alpha = 1f;
                BankPickerPopup.this.activity.getWindow()
                        .setAttributes(windowParams);
            }
        });

        this.setupViews();
    }

    /**
     * 根据银行码找到银行在列表中的序号
     */
    private int findBankIndex(String bankCode) {
        // Starts at 0, so an unknown code selects the first bank instead of failing. The first
        // match wins when codes repeat. bankCode must be non-null because equals is called on it,
        // and selectBank checks for empty before calling.
        int index = 0;
        for (int i = 0; i < this.banks.size(); i++) {
            if (bankCode.equals(this.banks.get(i).bankcode)) {
                index = i;
                break;
            }
        }
        return index;
    }

    void setupViews() {
        this.contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        this.contentView.findViewById(R.id.picker_cancel)
                .setOnClickListener(this);

        this.bankWheel = (WheelView) this.contentView
                .findViewById(R.id.picker_bank_wheel);
        this.bankWheel.setVisibleItems(5);
        this.bankAdapter = new BankWheelAdapter(this.activity,
                this.banks, 0, 16, 16);
        this.bankWheel.setViewAdapter(this.bankAdapter);
        this.bankWheel.setCurrentItem(0);
        this.bankWheel.addChangingListener(new OnWheelChangedListener() {
            @Override
            public void onChanged(WheelView wv, int oldValue, int newValue) {
            }
        });
        this.bankWheel.addScrollingListener(new OnWheelScrollListener() {
            @Override
            public void onScrollingStarted(WheelView wv) {
                idle = false;
            }

            @Override
            public void onScrollingFinished(WheelView wv) {
                // Once scrolling stops, the bank name at the settled row is highlighted through
                // the adapter, and only then is the wheel marked idle again.
                UiUtils.highlightWheelItem(
                        BankPickerPopup.this.banks.get(wv.getCurrentItem())
                                .bankname, BankPickerPopup.this.bankAdapter);
                idle = true;
            }
        });

        TextView title = (TextView) this.contentView
                .findViewById(R.id.picker_title);
        title.setText(R.string.bank_bind_dialog_bank_title);
    }

    public void setListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * 打开银行选择器
     */
    public void selectBank(String bankCode) {
        // 设置透明度
        windowParams = this.activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        this.activity.getWindow().setAttributes(windowParams);

        int index = 0;
        // An empty code skips the search and leaves the first bank selected.
        if (!StringUtils.isEmpty(bankCode)) {
            index = this.findBankIndex(bankCode);
        }

        this.bankAdapter.setTextSize(16);
        // The adapter index and the wheel position get the same value, so they agree on the
        // selected row.
        this.bankAdapter.setCurrentIndex(index);
        bankWheel.setCurrentItem(index);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_cancel:
                if (this.idle)
                    this.dismiss();
                break;
            case R.id.picker_ok:
                if (this.idle) {
                    // The code and the name come from the same wheel row, so they always belong to
                    // one record.
                    String bankname = this.banks.get(this.bankWheel.getCurrentItem()).bankname;
                    String bankcode = this.banks.get(this.bankWheel.getCurrentItem()).bankcode;
                    // setListener must have been called before OK is pressed; the popup dismisses
                    // right after notifying the listener.
                    this.listener.onBankSelected(bankcode, bankname);
                    this.dismiss();
                }
                break;
        }
    }

    /**
     * 银行对外接口
     */
    public interface OnBankSelectedListener {
        /**
         * 选择了银行
         */
        void onBankSelected(String bankCode, String bankName);
    }

}
