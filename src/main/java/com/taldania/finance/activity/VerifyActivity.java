/*
 * Shows a single fragment that FragmentFactory builds from the FRAGMNET_TYPE extra, with 9 as the
 * default, placed in the container view. It forwards every activity result to that fragment so the
 * fragment can handle results meant for it.
 */
package com.taldania.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.taldania.finance.R;
import com.taldania.finance.utils.FragmentFactory;

public class VerifyActivity extends BasicFragmentActivity {

    Fragment fragment;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passed on after super, so the fragment gets every result whatever its request code.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_verify);
        fragment = FragmentFactory.createFragment(getIntent().getIntExtra("FRAGMNET_TYPE", 9));
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }
}
