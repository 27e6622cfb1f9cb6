/*
 * Bottom wheel picker over a dimmed activity for choosing a cash-use purpose from
 * CashPurposeRecord entries, reporting the chosen purpose code and name. It reuses the bank picker
 * layout and sets a fixed purpose title. selectByCode dims the activity to 0.7 alpha and moves the
 * wheel to the record with that code, and the dismiss listener restores full opacity. While the
 * wheel scrolls, OK and Cancel are ignored. OK reports the record at the wheel's current position
 * and closes the popup.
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
import com.taldania.finance.dao.CashPurposeRecord;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class PurposePickerPopup extends PopupWindow implements View.OnClickListener {
    /**
     * Receives the code and name on OK. It is called without a null check, so it has to be set
     * before the user can confirm.
     */
    private OnPurposeSelectedListener listener;
    private Activity activity;
    private View contentView;
    private WheelView wheelView;
    /**
     * Backs both the adapter and the OK lookup, so a wheel position is also an index into this
     * list.
     */
    private ArrayList<CashPurposeRecord> records;
    private TextView titleView;
    private PurposeAdapter adapter;
    private WindowManager.LayoutParams windowParams;
    /**
     * Cleared in onScrollingStarted and set again in onScrollingFinished. While false, OK and Cancel taps are
     * ignored.
     */
    private boolean clickable = true;

    public PurposePickerPopup(Activity activity, ArrayList<CashPurposeRecord> purposeRecords) {
        super(activity);
        this.activity = activity;
        this.records = purposeRecords;
        LayoutInflater inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.contentView = inflater.inflate(R.layout.dialog_bank_picker, null);
        this.setContentView(contentView);
        this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        this.setFocusable(true);
        this.setAnimationStyle(R.style.dialog_enter_exit_style);
        // Semi-transparent black fills the area around the picker panel, because the popup is
        // full-width and wraps its content.
        ColorDrawable dw = new ColorDrawable(0xb0000000);
        this.setBackgroundDrawable(dw);
        // Closes the popup on a finger lift above the top of pop_layout, meaning a tap on the
        // dimmed area. Every touch on the root view is consumed.
        contentView.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                View wrap = contentView.findViewById(R.id.pop_layout);
                int dailogY = wrap.getTop();
                int y = (int) event.getY();
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    if (y < dailogY) {
                        dismiss();
                    }
                }
                return true;
            }
        });
        // Every way of closing ends here, so the keyboard is hidden and the activity returns to
        // full opacity whether the user taps OK, Cancel, outside or back.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ActivityUtils.hideSoftInput(PurposePickerPopup.this.activity);
                windowParams = PurposePickerPopup.this.activity.getWindow().getAttributes();
                windowParams.alpha = 1.0f;
                PurposePickerPopup.this.activity.getWindow().setAttributes(windowParams);
            }
        });
        initViews();
    }

    void initViews() {
        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.picker_title);
        // The layout is shared with the bank picker, so the title is replaced here with the
        // purpose text.
        titleView.setText(R.string.drawings_my_use_purpose);
        wheelView = (WheelView) contentView.findViewById(R.id.picker_bank_wheel);
        wheelView.setVisibleItems(5);
        adapter = new PurposeAdapter(activity, records, 0, 16, 16);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(0);
        wheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                clickable = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // The settled record's name is looked up for the highlight, and only after that
                // are OK and Cancel enabled again.
                String value = records.get(wheel.getCurrentItem()).purposename;
                UiUtils.highlightWheelItem(value, adapter);
                clickable = true;
            }
        });
    }

    /**
     * This also applies the 0.7 dimming, which only the dismiss listener undoes, so call it before
     * showing. An unknown or empty code selects the first record.
     */
    public void selectByCode(String purposecode) {
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        activity.getWindow().setAttributes(windowParams);
        int index = indexOfCode(purposecode);
        adapter.setCurrentIndex(index);
        wheelView.setCurrentItem(index);
    }

    private class PurposeAdapter extends AbstractWheelTextAdapter {
        private List<CashPurposeRecord> items;

        public PurposeAdapter(Context context, List<CashPurposeRecord> items,
                              int current, int minTextSize, int maxTextSize) {
            super(context, R.layout.item_text_picker, 0, current, minTextSize, maxTextSize);
            this.items = items;
            setItemTextResource(R.id.tv_picker_val);
        }

        @Override
        public int getItemsCount() {
            return items.size();
        }

        @Override
        protected CharSequence getItemText(int index) {
            // The name is returned exactly as stored in the record.
            return items.get(index).purposename;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
    }

    public void setOnPurposeSelectedListener(OnPurposeSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnPurposeSelectedListener {
        void onPurposeSelected(String purposecode, String purposename);
    }

    /**
     * Returns the first record whose code equals purposecode, or 0 when the code is empty or not
     * found. For example, with codes [01, 02, 03], "02" gives 1 and "09" gives 0.
     */
    int indexOfCode(String purposecode) {
        int result = 0;
        if (!StringUtils.isEmpty(purposecode)) {
            for (int i = 0; i < records.size(); i++) {
                if (purposecode.equals(records.get(i).purposecode)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.picker_ok:
                // Taps arriving while the wheel is moving are dropped, so the reported record is
                // always the one the wheel came to rest on.
                if (clickable) {
                    String name = records.get(wheelView.getCurrentItem()).purposename;
                    String code = records.get(wheelView.getCurrentItem()).purposecode;
                    listener.onPurposeSelected(code, name);
                    dismiss();
                }
                break;
            case R.id.picker_cancel:
                if (clickable) {
                    dismiss();
                }
                break;
        }
    }
}
