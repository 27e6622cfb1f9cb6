package com.taldania.finance.helper;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * A grid that measures all of its rows under wrap_content, so it can sit inside a ScrollView;
 * GridLayoutManager's auto-measure (support 23.2 and later) does this.
 */
public class FullyGridLayoutManager extends GridLayoutManager {

    public FullyGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }
}
