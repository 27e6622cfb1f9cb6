package com.idcard;

import java.io.Serializable;
import java.util.EnumMap;

/**
 * Stand-in for the bank-card OCR SDK (com.idcard, com.turui.bank.ocr, com.ui.card), which is not rebuilt here: no card is ever recognised, so the user types the number.
 * The fields read from a card; a field not read is empty.
 */
public class CardInfo implements Serializable {
    private final EnumMap<TFieldID, String> fields = new EnumMap<>(TFieldID.class);

    public String getFieldString(TFieldID field) {
        String value = fields.get(field);
        return value == null ? "" : value;
    }
}
