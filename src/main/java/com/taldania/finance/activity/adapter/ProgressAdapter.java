package com.taldania.finance.activity.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.model.ProgressItem;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.utils.BankCardUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The loan's progress as a timeline, newest step first as the server sends it: status (with
 * the period), description, bank card and time. The first step's dot is highlighted.
 */
public class ProgressAdapter extends RecyclerView.Adapter<ProgressAdapter.ProgressHolder> {
    private Context context;
    private List<ProgressItem> items = new ArrayList<>();
    private ProgressItemClickListener itemClickListener;

    public interface ProgressItemClickListener {
        void onItemClick(View view, int position);
    }

    class ProgressHolder extends RecyclerView.ViewHolder {
        View dotView, lineView;
        TextView statusView, descView, bankView, timeView;

        ProgressHolder(View itemView) {
            super(itemView);
            dotView = itemView.findViewById(R.id.v_progress_dot);
            lineView = itemView.findViewById(R.id.v_progress_line);
            statusView = (TextView) itemView.findViewById(R.id.tv_progress_status);
            descView = (TextView) itemView.findViewById(R.id.tv_progress_desc);
            bankView = (TextView) itemView.findViewById(R.id.tv_progress_bank);
            timeView = (TextView) itemView.findViewById(R.id.tv_progress_time);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(v, getAdapterPosition());
                    }
                }
            });
        }
    }

    public ProgressAdapter(Context context) {
        this.context = context;
    }

    public void setOnItemClickListener(ProgressItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setData(List<ProgressItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public ProgressHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ProgressHolder(LayoutInflater.from(context).inflate(R.layout.item_progress, parent, false));
    }

    @Override
    public void onBindViewHolder(ProgressHolder holder, int position) {
        ProgressItem item = items.get(position);
        holder.statusView.setText(StringUtils.isEmpty(item.period) ? item.status
                : item.status + "（第" + item.period + "期）");
        holder.descView.setText(item.desc);
        holder.descView.setVisibility(StringUtils.isEmpty(item.desc) ? View.GONE : View.VISIBLE);
        if (StringUtils.isNotEmpty(item.bankName)) {
            holder.bankView.setText(item.bankName + "（尾号" + BankCardUtils.getLastFourDigits(item.bankNumber) + "）");
            holder.bankView.setVisibility(View.VISIBLE);
        } else {
            holder.bankView.setVisibility(View.GONE);
        }
        holder.timeView.setText(item.progressTime);
        GradientDrawable dot = new GradientDrawable();
        dot.setShape(GradientDrawable.OVAL);
        dot.setColor(position == 0 ? Color.parseColor("#408dc8") : Color.parseColor("#cccccc"));
        holder.dotView.setBackgroundDrawable(dot);
        holder.lineView.setVisibility(position == items.size() - 1 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public int getItemCount() {
        return items == null ? 0 : items.size();
    }
}
