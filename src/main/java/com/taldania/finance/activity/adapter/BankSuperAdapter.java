package com.taldania.finance.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.andview.refreshview.recyclerview.BaseRecyclerAdapter;
import com.taldania.finance.R;
import com.taldania.finance.dao.BankRecord;

import java.util.List;

/**
 * Numbered list of every stored bank record.
 */
public class BankSuperAdapter extends BaseRecyclerAdapter {
    /**
     * Loaded once, when the adapter is built; nothing here reloads it.
     */
    private List<BankRecord> bankRecords = BankRecord.listAll(BankRecord.class);

    class BankNameHolder extends RecyclerView.ViewHolder {
        public TextView nameView;

        /**
         * With viewByHolder false, nameView stays null and binding that holder throws.
         */
        public BankNameHolder(View itemView, boolean viewByHolder) {
            super(itemView);
            if (viewByHolder) {
                nameView = (TextView) itemView.findViewById(R.id.tv_bank_name);
            }
        }
    }

    public void bindBankName(BankNameHolder holder, int position, boolean isItem) {
        BankRecord bankRecord = bankRecords.get(position);
        // Numbering is 1-based, so position 0 shows "1、" followed by the bank name.
        String no = String.valueOf(position + 1);
        String text = no.concat("、").concat(bankRecord.bankname);
        holder.nameView.setText(text);
    }

    public BankNameHolder createBankHolder(ViewGroup parent, int viewType, boolean isItem) {
        // 加载视图
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_bank_super, parent, false);
        // 初始化ViewHolder
        return new BankNameHolder(view, true);
    }

    public BankNameHolder wrapBankHolder(View itemView) {
        return new BankNameHolder(itemView, false);
    }

    @Override
    public int getAdapterItemCount() {
        return bankRecords.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType, boolean isItem) {
        return createBankHolder(parent, viewType, isItem);
    }

    @Override
    public RecyclerView.ViewHolder getViewHolder(View view) {
        return wrapBankHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position, boolean isHeaderOrFooter) {
        bindBankName((BankNameHolder) holder, position, isHeaderOrFooter);
    }
}
