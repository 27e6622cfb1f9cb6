package com.oliveapp.liveness.sample.idcard_captor;

import android.app.Activity;
import android.os.Bundle;

/**
 * Stand-in for the ID-card capture of the liveness SDK (com.oliveapp), which is not rebuilt here:
 * there is no camera engine, so the capture screen closes without a picture and the ID-card
 * step keeps waiting for one.
 */
public class SampleIdcardCaptorActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setResult(RESULT_CANCELED);
        finish();
    }
}
