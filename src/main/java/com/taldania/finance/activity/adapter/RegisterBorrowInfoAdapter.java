package com.taldania.finance.activity.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.taldania.finance.R;
import com.taldania.finance.dao.JFBorrowInfoRecord;

import java.util.ArrayList;

/**
 * One level of the loan-info tree: one row per record, showing its name; a tap hands the
 * record to the listener.
 */
public class RegisterBorrowInfoAdapter extends RecyclerView.Adapter<RegisterBorrowInfoAdapter.RecordHolder> {
    private ArrayList<JFBorrowInfoRecord> records = new ArrayList<>();
    private RecordClickListener recordClickListener;

    public interface RecordClickListener {
        void onRecordClick(JFBorrowInfoRecord record);
    }

    class RecordHolder extends RecyclerView.ViewHolder {
        TextView nameView;

        RecordHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.tv_borrow_info_name);
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int position = getAdapterPosition();
                    if (recordClickListener != null && position != RecyclerView.NO_POSITION) {
                        recordClickListener.onRecordClick(records.get(position));
                    }
                }
            });
        }
    }

    public void setOnRecordClickListener(RecordClickListener listener) {
        this.recordClickListener = listener;
    }

    public void setRecords(ArrayList<JFBorrowInfoRecord> records) {
        this.records = records;
        notifyDataSetChanged();
    }

    @Override
    public RecordHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new RecordHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_register_borrow_info, parent, false));
    }

    @Override
    public void onBindViewHolder(RecordHolder holder, int position) {
        holder.nameView.setText(records.get(position).name);
    }

    @Override
    public int getItemCount() {
        return records == null ? 0 : records.size();
    }
}
