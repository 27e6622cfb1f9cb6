/*
 * Row view with an icon, a title, status text, a status icon, an optional error line and a
 * divider. Only the two-argument constructor inflates the layout, looks up the children and
 * applies the styled attributes. setStatus later switches the status text and icon by a type code,
 * then calls setStatusText, which repositions the title depending on whether an error is shown.
 */
package com.taldania.finance.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.platform.util.StringUtils;

public class TemplateItemView extends RelativeLayout {
    private ImageView iv_icon, iv_statusIcon;
    private TextView tv_title, tv_status, tv_error;
    private View split;

    public TemplateItemView(Context context) {
        super(context);
    }

    public TemplateItemView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_template_item_view, this);
        iv_icon = (ImageView) findViewById(R.id.iv_template_icon);
        iv_statusIcon = (ImageView) findViewById(R.id.iv_template_status);
        tv_title = (TextView) findViewById(R.id.tv_template_title);
        tv_status = (TextView) findViewById(R.id.tv_template_status);
        tv_error = (TextView) findViewById(R.id.tv_template_error);
        split = findViewById(R.id.tv_template_split);
        if (attrs != null) {
            // Read by index: 1 is the title, 3 the status, 0 the icon, 4 the status icon and 2 the
            // last-item flag. An empty status hides the status text, and a resource id of 0 keeps
            // the layout's default image.
            TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.TemplateItemEnterView);

            String title = ta.getString(1);
            tv_title.setText(title);

            String status = ta.getString(3);
            if (TextUtils.isEmpty(status)) {
                tv_status.setVisibility(View.GONE);
            } else {
                tv_status.setText(status);
                tv_status.setVisibility(View.VISIBLE);
            }

            int resid = ta.getResourceId(0, 0);
            if (resid != 0)
                iv_icon.setImageResource(resid);

            int statusRes = ta.getResourceId(4, 0);
            if (statusRes != 0)
                iv_statusIcon.setImageResource(statusRes);

            boolean isLastItem = ta.getBoolean(2, false);
            // INVISIBLE hides the divider on the last item but keeps its space.
            if (isLastItem)
                split.setVisibility(View.INVISIBLE);

            ta.recycle();
        }

        setBackgroundResource(R.drawable.item_enter_bg_sl);
    }

    /**
     * Code 0 shows the unfinished text with an arrow, 1 hides the status text and shows a
     * different icon, and 2 and 3 show their text with an arrow. Any other code leaves the status
     * unchanged, but the error line is still updated.
     */
    public void setStatus(int typeCode, String error) {
        if (typeCode == 0) {
            iv_statusIcon.setImageResource(R.mipmap.ic_right_arrow);
            tv_status.setVisibility(View.VISIBLE);
            tv_status.setText(R.string.template_fragment_unfinish);
        } else if (typeCode == 1) {
            tv_status.setText(R.string.template_fragment_finish);
            tv_status.setVisibility(View.GONE);
            iv_statusIcon.setImageResource(R.mipmap.ic_t_right);
        } else if (typeCode == 2) {
            tv_status.setText(R.string.template_fragment_modify);
            tv_status.setVisibility(View.VISIBLE);
            iv_statusIcon.setImageResource(R.mipmap.ic_right_arrow);
        } else if (typeCode == 3) {
            tv_status.setText(R.string.template_fragment_unapproved_modify);
            tv_status.setVisibility(View.VISIBLE);
            iv_statusIcon.setImageResource(R.mipmap.ic_right_arrow);
        }

        setStatusText(error);
    }

    void setStatusText(String error) {
        // Fresh params on each call keep rules from earlier calls from piling up. The title sits
        // right of the icon, centred vertically when there is no error and aligned to the icon's
        // top otherwise, with a margin_16 left margin.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.RIGHT_OF, iv_icon.getId());
        if (StringUtils.isEmpty(error)) {
            params.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
            tv_error.setVisibility(View.GONE);
        } else {
            params.addRule(RelativeLayout.ALIGN_TOP, iv_icon.getId());
            tv_error.setVisibility(View.VISIBLE);
            tv_error.setText(error);
        }
        params.setMargins((int) getResources().getDimension(R.dimen.margin_16), 0, 0, 0);
        tv_title.setLayoutParams(params);
    }
}
