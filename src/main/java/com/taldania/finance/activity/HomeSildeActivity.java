package com.taldania.finance.activity;

import android.os.Bundle;
import android.view.View;

import com.taldania.finance.R;

/**
 * 首页滑动提示: a translucent overlay over the home page, shown once, showing how to slide the
 * amount bar. A tap anywhere closes it; HomeFragment shows the bar again on the result.
 */
public class HomeSildeActivity extends BasicActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_silde);
        findViewById(R.id.home_slide_root).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_OK);
                finish();
            }
        });
    }
}
