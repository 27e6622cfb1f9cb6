/*
 * Hosts one fragment built by FragmentFactory from the "FRAGMNET_TYPE" extra, which defaults to 7,
 * and keeps a reference to it so that back presses go to the fragment.
 */
package com.taldania.finance.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.taldania.finance.R;
import com.taldania.finance.activity.fragment.BasicFragment;
import com.taldania.finance.utils.FragmentFactory;

/**
 * 订单页面
 *
 */
public class OrderActivity extends BasicFragmentActivity {

	private int fragmentType;
	private BasicFragment fragment;

	@Override
	public void onBackPressed() {
		// super.onBackPressed is not called, so the fragment's onBack decides whether the screen
		// closes.
		fragment.onBack();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order);

		fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE", 7);

		// The cast requires FragmentFactory to return a BasicFragment for this type.
		fragment = (BasicFragment) FragmentFactory.createFragment(fragmentType);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}
}
