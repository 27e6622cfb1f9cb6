package com.idcard;

import android.content.Context;

import java.io.Serializable;

/**
 * Stand-in for the bank-card OCR SDK (com.idcard, com.turui.bank.ocr, com.ui.card), which is not rebuilt here: no card is ever recognised, so the user types the number.
 * There is no engine and no licence key: starting it fails.
 */
public class TRECAPIImpl implements Serializable {
    public String TR_GetEngineTimeKey() {
        return "";
    }

    public TStatus TR_StartUP(Context context, String timeKey) {
        return TStatus.TR_FAIL;
    }
}
