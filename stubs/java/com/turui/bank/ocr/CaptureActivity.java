package com.turui.bank.ocr;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.idcard.TengineID;
import com.ui.card.TRCardScan;

/**
 * Stand-in for the bank-card OCR SDK (com.idcard, com.turui.bank.ocr, com.ui.card), which is not rebuilt here: no card is ever recognised, so the user types the number.
 * The scan screen: it reads nothing and at once answers TRCardScan.RESULT_MANUAL_INPUT. A scan
 * that read a card would answer REQUEST_CODE_SCAN with the CardInfo under "cardinfo" and the
 * card's picture in takeBitmap.
 */
public class CaptureActivity extends Activity {
    public static final int REQUEST_CODE_SCAN = 2001;
    public static TengineID engineType;
    public static String extraParam;
    public static Bitmap takeBitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        takeBitmap = null;
        setResult(TRCardScan.RESULT_MANUAL_INPUT, new Intent());
        finish();
    }
}
