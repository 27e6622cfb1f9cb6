/*
 * Shows a bottom wheel picker over a dimmed activity for choosing one bank from a list of
 * MenuOptionInfo entries, and reports the chosen code and name to a listener. selectBank or
 * setSelectedIndex dims the activity window to 0.7 alpha and moves the wheel to the start entry,
 * and the dismiss listener brings the alpha back to 1.0. A scrolling listener blocks the OK and
 * Cancel buttons while the wheel is moving, then highlights the entry it settled on. Tapping OK
 * reads the wheel's current position, passes that entry's code and name to OnBankSelectedListener,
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
import com.taldania.finance.model.MenuOptionInfo;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.UiUtils;

import java.util.List;

import kankan.wheel.widget.WheelView;
import kankan.wheel.widget.OnWheelScrollListener;
import kankan.wheel.widget.adapters.AbstractWheelTextAdapter;

public class BankPickerPopup2 extends PopupWindow implements View.OnClickListener {
    /**
     * Receives the code and name on OK. The OK branch calls it without a null check, so it has to
     * be set before the user can confirm.
     */
    private OnBankSelectedListener listener;
    private Activity activity;
    private View contentView;
    private WheelView wheelView;
    /**
     * Backs both the wheel adapter and the OK lookup, so a wheel position is also an index into
     * this list.
     */
    private List<MenuOptionInfo> options;
    private TextView titleView;
    private BankAdapter adapter;
    /**
     * Reused by setSelectedIndex and the dismiss listener to change the alpha of the host
     * activity's window, not this popup's.
     */
    private WindowManager.LayoutParams windowParams;
    /**
     * Cleared in onScrollingStarted and set again in onScrollingFinished. While false, OK and Cancel taps are
     * ignored.
     */
    private boolean clickable = true;

    public BankPickerPopup2(Activity activity, List<MenuOptionInfo> options) {
        super(activity);
        this.activity = activity;
        this.options = options;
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
        // Closes the popup on a finger lift above the top edge of pop_layout, meaning a tap on the
        // dimmed strip. Returning true consumes every touch on the root view, so touches below
        // that edge close nothing.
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
        // Every dismissal path ends here: outside tap, OK, Cancel or back. So the keyboard is
        // hidden and the activity's full opacity comes back however the popup closes.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss() {
                ActivityUtils.hideSoftInput(BankPickerPopup2.this.activity);
                windowParams = BankPickerPopup2.this.activity.getWindow().getAttributes();
                windowParams.alpha = 1.0f;
                BankPickerPopup2.this.activity.getWindow().setAttributes(windowParams);
            }
        });
        initViews();
    }

    void initViews() {
        contentView.findViewById(R.id.picker_ok).setOnClickListener(this);
        contentView.findViewById(R.id.picker_cancel).setOnClickListener(this);
        titleView = (TextView) contentView.findViewById(R.id.picker_title);
        wheelView = (WheelView) contentView.findViewById(R.id.picker_bank_wheel);
        wheelView.setVisibleItems(5);
        // Starts at position 0 with both text-size arguments at 16.
        adapter = new BankAdapter(activity, options, 0, 16, 16);
        wheelView.setViewAdapter(adapter);
        wheelView.setCurrentItem(0);
        wheelView.addScrollingListener(new OnWheelScrollListener() {

            @Override
            public void onScrollingStarted(WheelView wheel) {
                clickable = false;
            }

            @Override
            public void onScrollingFinished(WheelView wheel) {
                // Looks up the settled entry's name so UiUtils can highlight the matching row.
                // Only then are OK and Cancel re-enabled.
                String value = options.get(wheel.getCurrentItem()).name;
                UiUtils.highlightWheelItem(value, adapter);
                clickable = true;
            }
        });
    }

    /**
     * Besides moving the wheel, this applies the 0.7 dimming, and only the dismiss listener undoes
     * it. Call it before showing so the dim and the wheel position match the open popup. The index
     * has to fall within options.
     */
    public void setSelectedIndex(int index) {
        windowParams = activity.getWindow().getAttributes();
        windowParams.alpha = 0.7f;
        activity.getWindow().setAttributes(windowParams);
        // The adapter and the wheel are both given the index so that the highlight and the scroll
        // position agree.
        adapter.setCurrentIndex(index);
        wheelView.setCurrentItem(index);
    }

    private class BankAdapter extends AbstractWheelTextAdapter {
        private List<MenuOptionInfo> items;

        public BankAdapter(Context context, List<MenuOptionInfo> items,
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
            // A null bank name is shown as an empty row instead of being passed to the text view.
            String value = items.get(index).name;
            return value == null ? "" : value;
        }

        @Override
        public View getItem(int index, View cachedView, ViewGroup parent) {
            return super.getItem(index, cachedView, parent);
        }
    }

    public void setOnBankSelectedListener(OnBankSelectedListener listener) {
        this.listener = listener;
    }

    public interface OnBankSelectedListener {
        void onBankSelected(String code, String name);
    }

    public void setTitle(String title) {
        // A null or empty title is ignored and the layout's default title stays, as it does when
        // this runs before initViews has found the view.
        if (titleView == null || StringUtils.isEmpty(title)) {
            return;
        }
        titleView.setText(title);
    }

    public void selectBank(String bankName) {
        setSelectedIndex(findIndex(bankName));
    }

    /**
     * Returns the first entry whose name equals bankName. An empty name or no match gives 0. For
     * example, with names [A, B, C], "C" gives 2 and "Z" gives 0, so an unknown bank opens on the
     * first entry.
     */
    int findIndex(String bankName) {
        int result = 0;
        if (!StringUtils.isEmpty(bankName)) {
            for (int i = 0; i < options.size(); i++) {
                if (bankName.equals(options.get(i).name)) {
                    result = i;
                    break;
                }
            }
        }
        return result;
    }

    @Override
    public void onClick(View v) {
        // Taps arriving while the wheel is still scrolling are dropped, so OK cannot report an
        // entry the wheel is only passing through.
        switch (v.getId()) {
            case R.id.picker_ok:
                if (clickable) {
                    // The wheel position is read at tap time. The value highlighted after the last
                    // scroll and the value reported are therefore the same entry.
                    String name = options.get(wheelView.getCurrentItem()).name;
                    String code = options.get(wheelView.getCurrentItem()).code;
                    listener.onBankSelected(code, name);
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
