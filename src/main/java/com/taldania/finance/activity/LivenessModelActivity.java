package com.taldania.finance.activity;

import android.content.Intent;
import android.os.Bundle;

import com.oliveapp.liveness.sample.idcard_captor.SampleIdcardCaptorActivity;
import com.taldania.finance.helper.AppSettings;
import com.taldania.finance.model.BinaryResult;

/**
 * 活体检测: runs the liveness SDK's capture and leaves its picture in AppSettings "LIVENESS_INFO",
 * which IdentityAuthFragment reads when it resumes. A capture that brings no picture is stored
 * as a failure.
 */
public class LivenessModelActivity extends BasicActivity {

    private static final int REQUEST_LIVENESS = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (savedInstanceState == null) {
            startActivityForResult(new Intent(this, SampleIdcardCaptorActivity.class), REQUEST_LIVENESS);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_LIVENESS) {
            byte[] image = resultCode == RESULT_OK && data != null ? data.getByteArrayExtra("image") : null;
            AppSettings.getInstance().put("LIVENESS_INFO", new BinaryResult(image != null, image));
            finish();
        }
    }
}
