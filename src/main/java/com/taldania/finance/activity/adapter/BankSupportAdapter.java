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
import com.taldania.finance.dao.BankRecord;
import com.taldania.finance.platform.util.StringUtils;
import com.taldania.finance.platform.net.http.download.ImageLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows come from filteredList, while code lookups always search bankList.
 */
public class BankSupportAdapter extends BaseRecyclerAdapter {
    private List<BankRecord> bankList;
    private List<BankRecord> filteredList;
    private Context context;

    class BankViewHolder extends RecyclerView.ViewHolder {
        public TextView nameView;
        public ImageView logoView;

        public BankViewHolder(View itemView, boolean viewByHolder) {
            super(itemView);
            if (viewByHolder) {
                nameView = (TextView) itemView.findViewById(R.id.tv_bank_name);
                logoView = (ImageView) itemView.findViewById(R.id.tv_bank_logo);
            }
        }
    }

    public BankSupportAdapter(Context context) {
        bankList = BankRecord.listAll(BankRecord.class);
        // Here filteredList is a separate copy, so changing it leaves bankList untouched.
        filteredList = new ArrayList<>();
        for (BankRecord bankRecord : bankList) {
            filteredList.add(bankRecord);
        }
        this.context = context;
    }

    public BankSupportAdapter(Context context, ArrayList<BankRecord> bankList) {
        this.bankList = bankList;
        // Here both fields hold the caller's list object, so a change through either is seen by
        // all three.
        filteredList = bankList;
        this.context = context;
    }

    /**
     * An empty code returns false without searching. Matching is exact and case-sensitive.
     */
    public boolean containsBankCode(String bankCode) {
        if (StringUtils.isEmpty(bankCode))
            return false;
        for (BankRecord bankRecord : bankList) {
            if (bankRecord.bankcode.equals(bankCode))
                return true;
        }
        return false;
    }

    /**
     * Returns "" both for an empty code and for no match, so callers cannot tell the two apart.
     */
    public String findBankName(String bankCode) {
        if (StringUtils.isEmpty(bankCode))
            return "";
        for (BankRecord bankRecord : bankList) {
            if (bankRecord.bankcode.equals(bankCode))
                return bankRecord.bankname;
        }
        return "";
    }

    public void bindBank(BankViewHolder holder, int position, boolean isItem) {
        BankRecord bankRecord = filteredList.get(position);
        // A null or empty name is shown as "".
        holder.nameView.setText(StringUtils.isNotEmpty(bankRecord.bankname) ? bankRecord.bankname : "");
        // The same drawable serves as both the loading and the failure image.
        ImageLoader.getInstance().loadImage(context, bankRecord.icon, holder.logoView, R.drawable.bg_img_loading_s, R.drawable.bg_img_loading_s);
    }

    public BankViewHolder createBankHolder(ViewGroup parent, int viewType, boolean isItem) {
        // 加载视图
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.item_bank_support, parent, false);
        // 初始化ViewHolder
        return new BankViewHolder(view, true);
    }

    public BankViewHolder wrapBankHolder(View itemView) {
        return new BankViewHolder(itemView, false);
    }

    /**
     * Returns the live full list, not the filtered one.
     */
    public List<BankRecord> getBankList() {
        return bankList;
    }

    @Override
    public int getAdapterItemCount() {
        return filteredList.size();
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
        bindBank((BankViewHolder) holder, position, isHeaderOrFooter);
    }
}
