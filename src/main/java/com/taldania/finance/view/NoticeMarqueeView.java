/*
 * Shows the first stored notice as a one-line scrolling text with a close button. loadNotice reads
 * the NoticeRecord table at construction and again on refresh, and hides the whole view when
 * notices are turned off or the table is empty. Closing stores false under "is_show_notice_view",
 * so every later load keeps the view hidden. Tapping the text opens WebActivity on the notice url,
 * when the url is valid.
 */
package com.taldania.finance.view;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.dao.NoticeRecord;
import com.taldania.finance.platform.base.config.ConfigStore;
import com.taldania.finance.platform.util.StringUtils;

import java.util.List;

/**
 * 通知公告UI
 */
public class NoticeMarqueeView extends LinearLayout implements View.OnClickListener {
    private TextView contentView;
    private Context context;

    public NoticeMarqueeView(Context context) {
        super(context);
        initView(context);
    }

    public NoticeMarqueeView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public NoticeMarqueeView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_notice_close:
                setVisibility(GONE);
                // Saving the flag makes the close stay in place across later refresh calls and new
                // instances.
                ConfigStore.put("is_show_notice_view", Boolean.valueOf(false));
                break;
            case R.id.tv_notice_content:
                if (StringUtils.isValid(url)) {
                    Intent intent = new Intent(context, WebActivity.class);
                    intent.putExtra("url", url);
                    intent.putExtra("title", "示例金融");
                    context.startActivity(intent);
                }
                break;
        }
    }

    /**
     * Runs from every constructor, so the database read in loadNotice happens when the view is
     * created.
     */
    void initView(Context context) {
        this.context = context;
        LayoutInflater inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.layout_notice_marquee, this);
        contentView = (TextView) findViewById(R.id.tv_notice_content);
        contentView.setOnClickListener(this);
        findViewById(R.id.iv_notice_close).setOnClickListener(this);
        loadNotice();
    }

    /**
     * 重新加载通知
     */
    public void refresh() {
        loadNotice();
    }

    // 公告链接
    private String url;

    // 从数据库读取公告记录
    void loadNotice() {
        boolean isShow = ConfigStore.getBoolean("is_show_notice_view", true);
        if (isShow) {
            List<NoticeRecord> records = NoticeRecord.listAll(NoticeRecord.class);
            if (records != null && records.size() > 0) {
                // Only the first record that listAll returns is shown.
                NoticeRecord notice = records.get(0);
                contentView.setText(notice.summary);
                setTextMarquee(contentView);
                url = notice.url;
                setVisibility(VISIBLE);
            } else {
                setVisibility(GONE);
            }
        } else {
            setVisibility(GONE);
        }
    }

    /**
     * 设置TextView跑马灯效果
     */
    void setTextMarquee(TextView textView) {
        if (textView != null) {
            textView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
            textView.setSingleLine(true);
            // A marquee scrolls only when the TextView is single-line and selected; focus is asked
            // for as well.
            textView.setSelected(true);
            textView.setFocusable(true);
            textView.setFocusableInTouchMode(true);
        }
    }
}
