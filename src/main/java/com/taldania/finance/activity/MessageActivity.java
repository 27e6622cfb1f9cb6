/*
 * Hosts a single fragment that FragmentFactory builds from the "FRAGMNET_TYPE" extra and places
 * into R.id.container. onMessage and initViews are empty, so this screen reacts to no messages
 * itself.
 */
package com.taldania.finance.activity;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.taldania.finance.R;
import com.taldania.finance.utils.FragmentFactory;

/**
 * 消息中心
 *
 */
public class MessageActivity extends BasicFragmentActivity {

	/** 页面类型 */
	private int fragmentType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_message);
		// Without the extra, type 2 is used.
		fragmentType = getIntent().getIntExtra("FRAGMNET_TYPE", 2);

		Fragment fragment = FragmentFactory.createFragment(fragmentType);
		FragmentManager manager = getSupportFragmentManager();
		FragmentTransaction transaction = manager.beginTransaction();
		transaction.replace(R.id.container, fragment);
		transaction.commit();
	}

	@Override
	protected void onMessage(Message msg) {
	}

	@Override
	protected void initViews() {
	}
}
