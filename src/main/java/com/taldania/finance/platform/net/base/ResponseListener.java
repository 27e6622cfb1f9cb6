package com.taldania.finance.platform.net.base;

/**
 * Receives every event of a request on the main thread (START, PROGRESS and one finishing event).
 */
public interface ResponseListener {
	void onResponse(ProtocolType.ResponseEvent event, HttpResponse response);
}
