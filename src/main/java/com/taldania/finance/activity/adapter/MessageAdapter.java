package com.taldania.finance.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.taldania.finance.R;
import com.taldania.finance.model.MessageInfo;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.net.http.download.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Message list that grows by appending. Taps on the detail link and on the item wrapper both reach
 * one listener with the row position.
 */
public class MessageAdapter extends BaseRecyclerAdapter {
    private List<MessageInfo> messages;
    private Context context;

    public class MessageViewHolder extends RecyclerView.ViewHolder {

        public ImageView typeIcon;
        public ImageView readTagIcon;
        public ImageView bannerIcon;
        public TextView dateView;
        public TextView titleView;
        public TextView contentView;
        public TextView detailView;
        public View itemWrap;

        /**
         * With viewByHolder false, all fields stay null and no click listeners are attached.
         */
        public MessageViewHolder(View itemView, boolean viewByHolder) {
            super(itemView);
            if (viewByHolder) {
                typeIcon = (ImageView) itemView.findViewById(R.id.iv_msg_icon_type);
                readTagIcon = (ImageView) itemView.findViewById(R.id.tv_msg_is_read_tag);
                bannerIcon = (ImageView) itemView.findViewById(R.id.iv_msg_banner);
                dateView = (TextView) itemView.findViewById(R.id.tv_msg_date_time);
                titleView = (TextView) itemView.findViewById(R.id.tv_msg_title);
                contentView = (TextView) itemView.findViewById(R.id.tv_msg_content);
                detailView = (TextView) itemView.findViewById(R.id.tv_msg_query_detail);
                detailView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Reads listener at click time, so a listener set after holders exist
                        // still receives clicks.
                        if (null != listener) {
                            listener.onItemClick(v, getPosition());
                        }
                    }
                });
                itemWrap = itemView.findViewById(R.id.ll_msg_item_wrap);
                itemWrap.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (null != listener) {
                            listener.onItemClick(v, getPosition());
                        }
                    }
                });
            }
        }
    }

    public MessageAdapter(Context ctx) {
        this.context = ctx;
        messages = new ArrayList<>();
    }

    /**
     * Appends rather than replaces; call clearMessages first to reload. Passing null throws.
     */
    public void addMessages(List<MessageInfo> messages) {
        this.messages.addAll(messages);
        notifyDataSetChanged();
    }

    /**
     * Does not notify, so the old rows stay on screen until the next addMessages refreshes them.
     */
    public void clearMessages() {
        if (null != this.messages)
            messages.clear();
    }

    public void bindMessage(MessageViewHolder holder, int position, boolean isItem) {
        MessageInfo messageInfo = messages.get(position);
        holder.dateView.setText(messageInfo.createtime);
        holder.titleView.setText(messageInfo.msgtitle);
        holder.contentView.setText(messageInfo.msgsummary);

        // Visibility is set in both branches so a recycled row never keeps the previous banner
        // state.
        if (StringUtils.isEmpty(messageInfo.msgimgurl)) {
            holder.bannerIcon.setVisibility(View.GONE);
        } else {
            ImageLoader.getInstance().loadImage(context, messageInfo.msgimgurl, holder.bannerIcon, R.drawable.bg_img_loadig, R.drawable.bg_img_loadig_fail);
            holder.bannerIcon.setVisibility(View.VISIBLE);
        }

        // readflag 0 means unread and gets a black title; any other value gets gray.
        if (0 == messageInfo.readflag) {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.black_general_title));
        } else {
            holder.titleView.setTextColor(context.getResources().getColor(R.color.gray_general_title));
        }
        // Type 0 shows the bell and 1–4 the bugle. Any other value, negatives included, shows the
        // gift.
        switch (messageInfo.msgtype) {
            case 0:
                holder.typeIcon.setImageResource(R.mipmap.ic_notice_bells);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                holder.typeIcon.setImageResource(R.mipmap.ic_notice_bugle);
                break;
            default:
                holder.typeIcon.setImageResource(R.mipmap.ic_notice_gift);
                break;
        }
    }

    public MessageViewHolder createMessageHolder(ViewGroup parent, int viewType, boolean isItem) {
        // 加载视图
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_message, parent, false);
        // 初始化ViewHolder
        return new MessageViewHolder(view, true);
    }

    public MessageViewHolder wrapMessageHolder(View itemView) {
        return new MessageViewHolder(itemView, false);
    }

    public int getMessageCount() {
        return messages.size();
    }

    /**
     * True when no message has readflag 0; an empty list also gives true.
     */
    public boolean isAllRead() {
        boolean result = false;
        if (null != messages) {
            for (int i = 0; i < messages.size(); i++) {
                if (0 == messages.get(i).readflag)
                    return result;
            }
        }
        result = true;
        return result;
    }

    /**
     * Only an empty list is guarded, so position must still be in range. The caller must refresh
     * the view itself.
     */
    public void markRead(int position) {
        if (null != messages && messages.size() > 0) {
            messages.get(position).readflag = 1;
        }
    }

    @Override
    public int getAdapterItemCount() {
        return messages.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return createMessageHolder(parent, viewType, isItem);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return wrapMessageHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isHeaderOrFooter) {
        bindMessage((MessageViewHolder) holder, position, isHeaderOrFooter);
    }

    private OnMessageClickListener listener = null;

    /**
     * item点击事件
     */
    public interface OnMessageClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnMessageClickListener(OnMessageClickListener listener) {
        this.listener = listener;
    }

    /**
     * An index at or past the end returns null; a negative index throws.
     */
    public MessageInfo getMessage(int pos) {
        if (pos < messages.size()) {
            return messages.get(pos);
        }
        return null;
    }
}
