package com.idcard;

/**
 * Stand-in for the bank-card OCR SDK (com.idcard, com.turui.bank.ocr, com.ui.card), which is not rebuilt here: no card is ever recognised, so the user types the number.
 * The kind of card to read.
 */
public enum TengineID {
    TIDBANK
}
