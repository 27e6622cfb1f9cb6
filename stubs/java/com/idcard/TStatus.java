package com.idcard;

/**
 * Stand-in for the bank-card OCR SDK (com.idcard, com.turui.bank.ocr, com.ui.card), which is not rebuilt here: no card is ever recognised, so the user types the number.
 * How starting the engine went.
 */
public enum TStatus {
    TR_OK, TR_TIME_OUT, TR_FAIL, TR_BUILD_ERR
}
