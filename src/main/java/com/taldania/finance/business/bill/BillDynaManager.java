package com.taldania.finance.business.bill;

import android.content.Context;

import com.taldania.finance.platform.base.notify.BaseNotifier;

/**
 * 账单页的通用请求入口; the bill page looks it up but sends nothing through it yet.
 */
public class BillDynaManager extends BaseNotifier {

	public BillDynaManager(Context context) {
		super(context);
	}
}
