/*
 * Receives the owner, event and result for each response; result is null for START events.
 */
package com.taldania.finance.api.base;

import com.taldania.finance.platform.net.base.ProtocolType;

public interface ResultCallback<T extends com.taldania.finance.platform.api.base.CommonResult> {
	void onResult(Object owner, ProtocolType.ResponseEvent respEvent, T result);
}
