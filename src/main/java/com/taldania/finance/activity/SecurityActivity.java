/*
 * Hosts one BasicFragment, chosen by the FRAGMNET_TYPE extra (4 when absent) and built by
 * FragmentFactory, in the container view. It hands back presses and permission results to that
 * fragment, so the fragment decides what they do.
 */
package com.taldania.finance.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.taldania.finance.R;
import com.taldania.finance.activity.fragment.BasicFragment;
import com.taldania.finance.utils.FragmentFactory;

public class SecurityActivity extends BasicFragmentActivity {

    private int fragmentType;
    private BasicFragment fragment;
    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so the activity closes only if the fragment's
        // onBack closes it.
        fragment.onBack();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE", 4);
        fragment = (BasicFragment)FragmentFactory.createFragment(fragmentType);
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();
        transaction.replace(R.id.container, fragment);
        transaction.commit();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0)
            return;
        // Non-empty results are passed on whatever their request code.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
