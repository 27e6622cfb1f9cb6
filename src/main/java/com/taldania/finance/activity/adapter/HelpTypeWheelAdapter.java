package com.taldania.finance.activity.adapter;

import android.content.Context;

import com.taldania.finance.dao.HelpTypeRecord;

import java.util.List;

/**
 * Wheel of help/feedback types: each row shows the record's typename.
 */
public class HelpTypeWheelAdapter extends RecordWheelAdapter<HelpTypeRecord> {

    public HelpTypeWheelAdapter(Context context, List<HelpTypeRecord> items, int current, int maxTextSize, int minTextSize) {
        super(context, items, current, maxTextSize, minTextSize);
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items.get(index).typename;
    }
}
