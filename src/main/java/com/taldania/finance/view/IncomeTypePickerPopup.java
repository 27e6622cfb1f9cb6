/*
 * A popup for picking an income type from a wheel of IncomeTypeRecord rows; the chosen code and
 * name go to a listener. The constructor inflates the shared picker layout, makes a tap above the
 * panel dismiss it, adds a dismiss hook that restores the window alpha, and then calls initViews.
 * initViews sets the title and builds the wheel over an inner adapter that shows each record's
 * name. showWithSelection dims the activity window to 0.7 and moves both the adapter and the wheel
 * to the record whose code matches. Scroll callbacks clear and set idle, so OK and cancel act only
 * after the wheel stops.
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
import com.taldania.finance.dao.IncomeTypeRecord;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.UiUtils;

import java.util.ArrayList;
import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * 选择收入类型对话框
 * 
 */
public class IncomeTypePickerPopup extends PopupWindow implements
		View.OnClickListener {
	private View contentView;
	private WheelView wheelView;
	private IncomeTypeAdapter adapter;
	private ArrayList<IncomeTypeRecord> items;
	private TextView titleView;

	private OnIncomeTypeSelectedListener listener;

	// 是否正在滚动
	private boolean idle = true;

	private Activity activity;
	private WindowManager.LayoutParams layoutParams;

	public IncomeTypePickerPopup(Activity activity,
			ArrayList<IncomeTypeRecord> items) {
		super(activity);
		this.activity = activity;
		this.items = items;

		LayoutInflater inflater = (LayoutInflater) activity
				.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
		// initial view
		contentView = inflater.inflate(R.layout.dialog_bank_picker, null);
		setContentView(contentView);
		// 设置弹出窗体的宽高
		setWidth(WindowManager.LayoutParams.MATCH_PARENT);
		setHeight(WindowManager.LayoutParams.WRAP_CONTENT);

		// 设置弹出窗体可点击
		setFocusable(true);
		// 设置弹出窗体的动画效果
		setAnimationStyle(R.style.dialog_enter_exit_style);
		// 实例化一个ColorDrawable颜色为半透明
		ColorDrawable dw = new ColorDrawable(0xb0000000);
		// 设置弹出窗体的背景
		setBackgroundDrawable(dw);

		// 触摸事件 点击对话框之外消失
		contentView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				// A touch whose y is above the top of pop_layout lands in the dimmed area, and the
				// popup closes on ACTION_UP there. Every touch on the content view is consumed.
				int height = contentView.findViewById(R.id.pop_layout).getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});

		setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				// Runs on every dismiss and sets alpha back to 1, which reverses the dim applied
				// in showWithSelection.
				ActivityUtils.resetWindowAlpha(IncomeTypePickerPopup.this.activity);
				layoutParams = IncomeTypePickerPopup.this.activity.getWindow()
						.getAttributes();
				layoutParams.alpha = 1f;
				IncomeTypePickerPopup.this.activity.getWindow().setAttributes(
						layoutParams);
			}
		});
		initViews();
	}

	/**
	 * 初始化对话框控件
	 */
	void initViews() {
		// 确认、取消按钮
		View okButton = contentView.findViewById(R.id.picker_ok);
		okButton.setOnClickListener(this);
		View cancelButton = contentView.findViewById(R.id.picker_cancel);
		cancelButton.setOnClickListener(this);
		titleView = (TextView) contentView.findViewById(R.id.picker_title);
		titleView.setText(R.string.basic_info_fragment_income_tips);
		// 初始化收入类型选择器
		wheelView = (WheelView) contentView.findViewById(R.id.picker_bank_wheel);
		wheelView.setVisibleItems(5);

		// The adapter receives the same list object as this popup, so indexes from the wheel map
		// directly into items.
		adapter = new IncomeTypeAdapter(activity, items, 0, 16, 16);
		wheelView.setViewAdapter(adapter);
		wheelView.setCurrentItem(0);

		// idle goes false when a scroll starts and true only after the settled row has been
		// highlighted.
		wheelView.addScrollingListener(new kankan.wheel.widget.OnWheelScrollListener() {

			@Override
			public void onScrollingStarted(WheelView wheel) {
				// While this is false, OK and cancel taps are ignored; onScrollingFinished sets it back to true
				// after highlighting the current item.
				idle = false;
			}

			@Override
			public void onScrollingFinished(WheelView wheel) {
				// 根据选中项目修改其颜色
				UiUtils.highlightWheelItem(items.get(wheel.getCurrentItem()).name,
						adapter);
				idle = true;
			}
		});
	}

	public void setListener(OnIncomeTypeSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示对话框，并设置当前已选择的下拉框索引位置
	 * 
	 * @param selectedCode
	 */
	public void showWithSelection(String selectedCode) {
		layoutParams = activity.getWindow().getAttributes();
		layoutParams.alpha = 0.7f;
		activity.getWindow().setAttributes(layoutParams);

		// Example: with item codes [A1, B2, C3] and selectedCode C3 the result is index 2. An
		// empty or unmatched code gives 0, the first record.
		int selectedBankIndex = findIndexByCode(selectedCode);

		adapter.setCurrentIndex(selectedBankIndex);
		wheelView.setCurrentItem(selectedBankIndex);
	}

	/**
	 * The empty check is done here, so showWithSelection can pass its argument straight through.
	 * The first record whose code matches wins.
	 */
	int findIndexByCode(String code) {
		if (!StringUtils.isEmpty(code)) {
			for (int i = 0; i < items.size(); i++) {
				if (code.equals(items.get(i).code)) {
					return i;
				}
			}
		}
		return 0;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picker_ok:
			if (idle) {
				// Ignored while the wheel is scrolling. The listener is called unchecked with the
				// code first and the name second, the reverse of the help picker's order.
				String incomeTxt = items.get(wheelView.getCurrentItem()).name;
				String incomeCode = items.get(wheelView.getCurrentItem()).code;
				// 回调listener
				listener.onSelected(incomeCode, incomeTxt);
				dismiss();
			}
			break;
		case R.id.picker_cancel:
			if (idle) {
				dismiss();
			}
			break;
		}
	}

	/**
	 * 收入类型选择回调
	 * 
	 */
	public interface OnIncomeTypeSelectedListener {

		/**
		 * Receives the selected record's code, then its name.
		 */
		void onSelected(String incomeCode, String incomeTxt);
	}

	/**
	 * 收入类型选择wheel适配器
	 * 
	 */
	private class IncomeTypeAdapter extends kankan.wheel.widget.adapters.AbstractWheelTextAdapter {
		// 枚举值数组
		private List<IncomeTypeRecord> items;

		/**
		 * The rows use item_text_picker, and setItemTextResource points the adapter at
		 * tv_picker_val inside each row, which is where getItemText's value is placed.
		 */
		public IncomeTypeAdapter(Context context, List<IncomeTypeRecord> items,
				int current, int currentResource, int itemResource) {
			super(context, R.layout.item_text_picker, 0, current,
					currentResource, itemResource);
			this.items = items;
			// This must run after super so the text view id is applied to this adapter's row
			// layout.
			setItemTextResource(R.id.tv_picker_val);
		}

		/**
		 * getItemsCount() reports the list size and getItemText(int) returns each record's name, so the wheel has one
		 * row per IncomeTypeRecord.
		 */
		@Override
		public int getItemsCount() {
			return items.size();
		}

		@Override
		public View getItem(int index, View cachedView, ViewGroup parent) {
			return super.getItem(index, cachedView, parent);
		}

		@Override
		protected CharSequence getItemText(int index) {
			return items.get(index).name;
		}
	}
}
