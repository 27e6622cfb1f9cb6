/*
 * Inflates a rolling-tip strip into itself and fills a list of tip strings from every stored
 * SystemMsgRecord, hiding the strip's container when there are none. refreshTips hands that same
 * list object to the RollingTextView, which may split entries in place. applyMargin narrows the
 * text view's usable width by rebuilding it.
 */
package com.taldania.finance.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.taldania.finance.R;
import com.taldania.finance.dao.SystemMsgRecord;
import com.taldania.finance.utils.ScreenUtils;

import java.util.ArrayList;
import java.util.List;

public class RollingRelativeLayout extends RelativeLayout {

	private List<String> tips = new ArrayList<String>();
	private Context context;
	private View containerView;
	private RollingTextView rollingText;
	private ImageView tagIcon;

	public RollingRelativeLayout(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init(context);
	}

	public RollingRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public RollingRelativeLayout(Context context) {
		super(context);
		init(context);
	}

	/**
	 * Only init() calls this, after containerView is found, so the list is filled once per
	 * instance.
	 */
	void loadTips() {
		List<SystemMsgRecord> records = SystemMsgRecord.listAll(SystemMsgRecord.class);

		if(records != null && records.size() > 0) {
			for (SystemMsgRecord record : records) {
				tips.add(record.msgcontent);
			}
		} else {
			containerView.setVisibility(View.GONE);
		}
	}

	void init(Context context) {
		this.context  = context;

		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	    // Inflating with this as the root attaches the layout's views as children, so findViewById
	    // below can find them.
	    inflater.inflate(R.layout.layout_rolling_text, this);

	    containerView = findViewById(R.id.rl_rolling_container);
	    rollingText = (RollingTextView) findViewById(R.id.rtv_ad_msg);
	    tagIcon = (ImageView) findViewById(R.id.iv_rolling_tag);
	    loadTips();
	}

	public void refreshTips() {
		if(rollingText != null) {
			rollingText.setTipList(tips);
		}
	}

	public void applyMargin() {
		if(rollingText != null) {
			int marginNormal = ScreenUtils.px2dip(context, getResources().getDimension(R.dimen.margin_15));
			// setOffset also switches the text view to its smaller grey style and rebuilds its
			// children without starting a flip.
			rollingText.setOffset(marginNormal);
		}
	}
}
