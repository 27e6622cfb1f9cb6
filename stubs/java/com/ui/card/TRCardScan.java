package com.ui.card;

/**
 * Stand-in for the bank-card OCR SDK (com.idcard, com.turui.bank.ocr, com.ui.card), which is not rebuilt here: no card is ever recognised, so the user types the number.
 * The result code of a scan that ends in typing the number by hand.
 */
public class TRCardScan {
    public static final int RESULT_MANUAL_INPUT = 2002;
}
