package com.idcard;

import android.content.Context;

import java.io.Serializable;

/**
 * Stand-in for the bank-card OCR SDK (com.idcard, com.turui.bank.ocr, com.ui.card), which is not rebuilt here: no card is ever recognised, so the user types the number.
 * The engine starts (there is nothing to start) and has no licence key.
 */
public class TRECAPIImpl implements Serializable {
    public String TR_GetEngineTimeKey() {
        return "";
    }

    public TStatus TR_StartUP(Context context, String timeKey) {
        return TStatus.TR_OK;
    }
}
