/*
 * Base presenter that only passes a Context to BaseNotifier, adding no behaviour.
 */
package com.taldania.finance.b.base;

import android.content.Context;

import com.taldania.finance.platform.base.notify.BaseNotifier;

public class ContextPresenter extends BaseNotifier {
    public ContextPresenter(Context context) {
        super(context);
    }
}
