package com.taldania.finance.activity.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.taldania.finance.R;
import com.taldania.finance.model.AmountInfo;
import com.taldania.finance.platform.util.DateUtils;
import com.taldania.finance.platform.util.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Order rows with amount, date, term count and status. A tap anywhere on the row goes to the
 * listener.
 */
public class OrderAdapter extends BaseRecyclerAdapter {

    private List<AmountInfo> orders;
    private Context context;

    class OrderViewHolder extends RecyclerView.ViewHolder {
        TextView amountView;
        TextView statusView;
        TextView timeView;

        /**
         * With viewByHolder false, the fields stay null and no click listener is attached.
         */
        OrderViewHolder(View itemView, boolean viewByHolder) {
            super(itemView);
            if (viewByHolder) {
                amountView = (TextView) itemView.findViewById(R.id.tv_borrow_money);
                statusView = (TextView) itemView.findViewById(R.id.tv_status);
                timeView = (TextView) itemView.findViewById(R.id.tv_datetime);
                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(v, getPosition());
                        }
                    }
                });
            }
        }
    }

    public OrderAdapter(Context context) {
        this.context = context;
        orders = new ArrayList<>();
    }

    /**
     * Appends; clearOrders first to replace. Neither call reloads on its own except this notify.
     */
    public void addOrders(List<AmountInfo> orders) {
        this.orders.addAll(orders);
        notifyDataSetChanged();
    }

    public void bindOrder(OrderViewHolder holder, int position, boolean isItem) {
        AmountInfo order = orders.get(position);
        String money = StringUtils.formatMoney(order.amount);
        holder.amountView.setText(money);
        String datetime = DateUtils.formatDate(order.name, "yyyy-MM-dd HH:mm:ss");
        // url must be non-null here. Only the value "4" adds the " 服务分期" suffix.
        String isJTB = order.url.equals("4") ? " 服务分期" : "";
        // E.g. count 12 with url "4" gives "<date>借(共12期 服务分期)".
        String timeAndCount = datetime.concat("借(共").concat(String.valueOf(order.count)).concat("期").concat(isJTB).concat(")");
        holder.timeView.setText(timeAndCount);
        holder.statusView.setText(statusText(holder.statusView, order.status));
    }

    /**
     * Sets the text color as a side effect and returns the label: 1 and 2 blue, 3 red, 4 gray. Any
     * other value returns "" and leaves the color as it was.
     */
    String statusText(TextView textView, int statusValue) {
        String text = "";

        switch (statusValue) {
            case 1:
                text = "待还款";
                textView.setTextColor(context.getResources().getColor(R.color.blue_general_lable));
                break;
            case 2:
                text = "处理中";
                textView.setTextColor(context.getResources().getColor(R.color.blue_general_lable));
                break;
            case 3:
                text = "已逾期";
                textView.setTextColor(context.getResources().getColor(R.color.overdue_color_red));
                break;
            case 4:
                text = "已结束";
                textView.setTextColor(context.getResources().getColor(R.color.gray_general_desc));
                break;
        }
        return text;
    }

    public OrderViewHolder createOrderHolder(ViewGroup parent, int viewType, boolean isItem) {
        // 加载视图
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_order, parent, false);
        // 初始化ViewHolder
        return new OrderViewHolder(view, true);
    }

    public OrderViewHolder wrapOrderHolder(View itemView) {
        return new OrderViewHolder(itemView, false);
    }

    /**
     * Live list; changes made by callers show up at the next notify.
     */
    public List<AmountInfo> getOrders() {
        return orders;
    }

    /**
     * Does not notify; the next addOrders call refreshes the view.
     */
    public void clearOrders() {
        orders.clear();
    }

    @Override
    public int getAdapterItemCount() {
        return orders.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return createOrderHolder(parent, viewType, isItem);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return wrapOrderHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isHeaderOrFooter) {
        bindOrder((OrderViewHolder) holder, position, isHeaderOrFooter);
    }

    private OnOrderClickListener listener = null;

    /**
     * item点击事件
     */
    public interface OnOrderClickListener {
        public void onItemClick(View view, int position);
    }

    public void setOnOrderClickListener(OnOrderClickListener listener) {
        this.listener = listener;
    }
}
