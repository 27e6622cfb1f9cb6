package com.taldania.finance.activity.adapter;

import android.content.Context;

import com.taldania.finance.dao.AreaRecord;

import java.util.List;

/**
 * Wheel of areas (provinces, cities or counties): each row shows the record's areaname.
 */
public class AreaAdapter extends RecordWheelAdapter<AreaRecord> {

    public AreaAdapter(Context context, List<AreaRecord> items, int current, int maxTextSize, int minTextSize) {
        super(context, items, current, maxTextSize, minTextSize);
    }

    @Override
    protected CharSequence getItemText(int index) {
        return items.get(index).areaname;
    }
}
