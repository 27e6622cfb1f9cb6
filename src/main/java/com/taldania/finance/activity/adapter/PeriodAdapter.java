package com.taldania.finance.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.model.PeriodInfo;
import com.taldania.finance.platform.util.CollectionUtils;

import java.util.List;

/**
 * Single-choice list. The isSelected flag on each PeriodInfo holds the selection.
 */
public class PeriodAdapter extends RecyclerView.Adapter {

    private List<PeriodInfo> periods;
    private Context context;

    class PeriodViewHolder extends RecyclerView.ViewHolder {
        PeriodInfo periodInfo;
        /**
         * Set at bind time and read by the click listener, so it follows holder recycling.
         */
        int position;
        TextView nameView;

        PeriodViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_period_name);
            nameView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // periodInfo is null until the first bind, so earlier clicks are ignored.
                    if (periodInfo != null) {
                        selectPeriod(position);
                    }
                }
            });
        }

        public void bindInfo(PeriodInfo periodInfo) {
            this.periodInfo = periodInfo;
            nameView.setSelected(this.periodInfo.isSelected);
            nameView.setText(this.periodInfo.name);
            // Color follows selection: yellow when selected, gray otherwise.
            nameView.setTextColor(this.periodInfo.isSelected?context.getResources().getColor(R.color.yellow_general_lable):context.getResources().getColor(R.color.gray_general_hint));

        }

    }

    public void setData(List<PeriodInfo> periods) {
        this.periods = periods;
        notifyDataSetChanged();
    }

    public PeriodViewHolder createPeriodHolder(ViewGroup parent, int viewType) {
        context = parent.getContext();
        // 加载视图
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_credit_period, parent, false);
        // 初始化ViewHolder
        return new PeriodViewHolder(view);
    }

    /**
     * A position at or past the end changes nothing. A negative one deselects every row. The view
     * is notified either way.
     */
    public void selectPeriod(int position) {
        if (getItemCount() > 0 && position < getItemCount()) {
            for (int i=0; i < periods.size(); i++) {
                periods.get(i).isSelected = i == position;
            }
        }
        notifyDataSetChanged();
    }

    public void bindPeriod(PeriodViewHolder holder, int position) {
        holder.bindInfo(periods.get(position));
        holder.position = position;
    }

    @Override
    public int getItemCount() {
        // A null or empty list counts as 0 rows.
        return CollectionUtils.isEmpty(periods) ? 0 : periods.size();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindPeriod((PeriodViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createPeriodHolder(parent, viewType);
    }
}
