package com.idcard;

/**
 * Stand-in for the bank-card OCR SDK (com.idcard, com.turui.bank.ocr, com.ui.card), which is not rebuilt here: no card is ever recognised, so the user types the number.
 * The fields of a read bank card.
 */
public enum TFieldID {
    TBANK_NUM, TBANK_NAME, TBANK_CLASS
}
