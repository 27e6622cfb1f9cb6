package com.taldania.finance.activity.adapter;

import android.content.Context;

import com.taldania.finance.dao.BankRecord;

import java.util.List;

/**
 * Wheel of banks: each row shows the record's bankname.
 */
public class BankWheelAdapter extends RecordWheelAdapter<BankRecord> {

    public BankWheelAdapter(Context context, List<BankRecord> items, int current, int maxTextSize, int minTextSize) {
        super(context, items, current, maxTextSize, minTextSize);
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items.get(index).bankname;
    }
}
