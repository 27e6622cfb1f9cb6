/*
 * Hosts one archive screen. onCreate reads an integer type from the intent, FragmentFactory builds
 * the matching BasicFragment, and that fragment replaces whatever is in the container. Activity
 * results, permission results and back presses are all forwarded to that same fragment.
 */
package com.taldania.finance.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;

import com.taldania.finance.R;
import com.taldania.finance.activity.fragment.BasicFragment;
import com.taldania.finance.utils.FragmentFactory;

/**
 * 档案类的容器activity
 * 通过传递正确的fragment type的值来展示相应的档案信息
 */
public class ArchivesActivity extends BasicFragmentActivity
{
	/**
	 * Read from the "FRAGMNET_TYPE" extra; it is -1 when the extra is absent.
	 */
	private int fragmentType;
	private BasicFragment fragment;

	private void showFragment()
	{
		fragment = (BasicFragment) FragmentFactory.createFragment(fragmentType);
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.replace(R.id.container, fragment);
		ft.commit();
	}

	// 接收传递过来的信息，判断 fragment type
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_archives_fragment);
		Intent intent = getIntent();
		fragmentType = intent.getIntExtra("FRAGMNET_TYPE", -1);
		showFragment();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// Forwarded so the hosted fragment receives the results of activities it started.
		fragment.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		fragment.onRequestPermissionsResult(requestCode, permissions, grantResults);
	}

	@Override
	public void onBackPressed()
	{
		// super is not called, so the hosted fragment alone decides what back does.
		fragment.onBack();
	}
}
