/*
 * A popup where the user picks one help type from a wheel, and the chosen record's name and id go
 * to a listener. The constructor inflates the shared picker layout and wires two things: a tap
 * outside the panel dismisses the popup, and a dismiss hook restores the activity window's alpha.
 * It then builds the wheel. showWithSelection dims the window to 0.7 and moves the wheel to a
 * record matched by id. The idle flag is cleared and set by the scroll callbacks and gates both OK
 * and cancel. setListener must be called before OK is tapped, because onClick calls the listener
 * directly.
 */
package com.taldania.finance.view;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.adapter.HelpTypeWheelAdapter;
import com.taldania.finance.dao.HelpTypeRecord;
import com.taldania.finance.platform.util.ActivityUtils;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.UiUtils;

import java.util.List;

import kankan.wheel.widget.WheelView;

/**
 * 选择帮助页面类型对话框
 * 
 */
public class HelpTypePickerPopup extends PopupWindow implements
		View.OnClickListener {
	private View contentView;
	private WheelView wheelView;
	private HelpTypeWheelAdapter adapter;

	private OnHelpTypeSelectedListener listener;

	// 是否正在滚动
	private boolean idle = true;

	private List<HelpTypeRecord> types;

	private Activity activity;
	private WindowManager.LayoutParams layoutParams;

	public HelpTypePickerPopup(Activity activity, List<HelpTypeRecord> types) {
		super(activity);
		this.activity = activity;
		this.types = types;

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

				// The touch listener covers the whole content view, so a y above the top of
				// pop_layout is a tap on the dimmed area above the panel. The popup closes only on
				// ACTION_UP there, and returning true consumes every touch that reaches the
				// content view.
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
				// Runs on every dismiss, whether from an outside tap, OK or cancel. It also forces
				// alpha back to 1, which undoes the 0.7 dim applied in showWithSelection.
				ActivityUtils.resetWindowAlpha(HelpTypePickerPopup.this.activity);
				layoutParams = HelpTypePickerPopup.this.activity.getWindow()
						.getAttributes();
				layoutParams.alpha = 1f;
				HelpTypePickerPopup.this.activity.getWindow().setAttributes(
						layoutParams);
			}
		});
		initViews();
	}

	/**
	 * Linear search by helptypeid. An id that is not in the list falls back to index 0, the first
	 * type, the same result as passing no default. The id is the receiver of equals, so null must
	 * not reach this method.
	 */
	private int findTypeIndex(String typeId) {
		for (int i = 0; i < types.size(); i++) {
			if (typeId.equals(types.get(i).helptypeid)) {
				return i;
			}
		}
		return 0;
	}

	void initViews() {
		// 确认、取消按钮
		View okButton = contentView.findViewById(R.id.picker_ok);
		okButton.setOnClickListener(this);
		View cancelButton = contentView.findViewById(R.id.picker_cancel);
		cancelButton.setOnClickListener(this);

		// 初始化类型选择器
		wheelView = (WheelView) contentView.findViewById(R.id.picker_bank_wheel);
		wheelView.setVisibleItems(5);

		adapter = new HelpTypeWheelAdapter(activity, types, 0, 16, 16);
		wheelView.setViewAdapter(adapter);
		// The wheel starts on the first row; showWithSelection later moves it to the requested
		// one.
		wheelView.setCurrentItem(0);

		wheelView.addChangingListener(new kankan.wheel.widget.OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {
			}

		});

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
				UiUtils.highlightWheelItem(types.get(wheel.getCurrentItem()).typename,
						adapter);
				// The flag is set only after the highlight is applied, so OK reads a settled
				// current item.
				idle = true;
			}
		});

		TextView titleView = (TextView) contentView
				.findViewById(R.id.picker_title);

		titleView.setText(R.string.more_feed_back_pop_title);
	}

	public void setListener(OnHelpTypeSelectedListener listener) {
		this.listener = listener;
	}

	/**
	 * 显示对话框，并设置当前已选择的下拉框索引位置
	 * 
	 * @param defaultType
	 */
	public void showWithSelection(String defaultType) {
		layoutParams = activity.getWindow().getAttributes();
		layoutParams.alpha = 0.7f;
		activity.getWindow().setAttributes(layoutParams);

		// Example: with types [A, B, C] and defaultType equal to C's helptypeid, index 2 is
		// applied to both the adapter and the wheel. An empty or unmatched id gives 0.
		int selectedBankIndex = 0;
		if (StringUtils.isNotEmpty(defaultType)) {
			selectedBankIndex = findTypeIndex(defaultType);
		}

		adapter.setTextSize(16);
		adapter.setCurrentIndex(selectedBankIndex);
		wheelView.setCurrentItem(selectedBankIndex);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.picker_ok:
			if (idle) {
				// Reached only while idle. Taps made during a scroll are dropped entirely, and the
				// user has to tap again once the wheel stops. Name and id are read from the same
				// current row and passed to the listener in that order.
				String bankTxt = types.get(wheelView.getCurrentItem()).typename;
				String helptypeid = types.get(wheelView.getCurrentItem()).helptypeid;

				// 回调listener
				listener.onSelected(bankTxt, helptypeid);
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
	 * 类型选择回调
	 * 
	 */
	public interface OnHelpTypeSelectedListener {

		/**
		 * Receives the chosen record's typename first, then its helptypeid.
		 */
		void onSelected(String typeName, String helptypeid);
	}
}
