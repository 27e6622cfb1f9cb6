/*
 * Adds an auth key, an expiry value and a user id to the common result, and appends them to the
 * parent's string form.
 */
package com.taldania.finance.platform.api.user.data;

import com.taldania.finance.platform.api.base.CommonResult;

public class UserAuthResult extends CommonResult {
	public String authkey;
	public long expired;
	public String userid;
	
	@Override
	public String toString() {
		return super.toString()+" authkey="+authkey+" expired="+expired+" userid="+userid;
	}
}
