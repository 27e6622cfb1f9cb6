package com.taldania.finance.activity.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.activity.WebActivity;
import com.taldania.finance.model.SendSyncInfo;
import com.taldania.finance.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The parties the application may be sent to, each with a check box. Ticking changes the
 * item's isSelected in place (the page reads the same objects); a tap on the name opens its
 * link.
 */
public class SendSyncAdapter extends RecyclerView.Adapter<SendSyncAdapter.SendSyncHolder> {
    private Context context;
    private List<SendSyncInfo> items = new ArrayList<>();

    class SendSyncHolder extends RecyclerView.ViewHolder {
        CheckBox checkBox;
        TextView nameView, descView;
        SendSyncInfo info;

        SendSyncHolder(View itemView) {
            super(itemView);
            checkBox = (CheckBox) itemView.findViewById(R.id.cb_send_sync);
            nameView = (TextView) itemView.findViewById(R.id.tv_send_sync_name);
            descView = (TextView) itemView.findViewById(R.id.tv_send_sync_desc);
            checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    if (info != null) {
                        info.isSelected = isChecked;
                    }
                }
            });
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (info != null && StringUtils.isNotEmpty(info.link)) {
                        Intent intent = new Intent(context, WebActivity.class);
                        intent.putExtra("title", info.name);
                        intent.putExtra("url", info.link);
                        context.startActivity(intent);
                    }
                }
            });
        }
    }

    public SendSyncAdapter(Context context) {
        this.context = context;
    }

    public void setData(List<SendSyncInfo> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public SendSyncHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new SendSyncHolder(LayoutInflater.from(context).inflate(R.layout.item_send_sync, parent, false));
    }

    @Override
    public void onBindViewHolder(SendSyncHolder holder, int position) {
        SendSyncInfo info = items.get(position);
        // The holder's item is cleared first so setChecked does not write into the old item.
        holder.info = null;
        holder.checkBox.setChecked(info.isSelected);
        holder.info = info;
        holder.nameView.setText(String.format("《%s》", info.name));
        String desc = StringUtils.isNotEmpty(info.desc) ? info.desc : info.tips;
        holder.descView.setText(desc);
        holder.descView.setVisibility(StringUtils.isEmpty(desc) ? View.GONE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
