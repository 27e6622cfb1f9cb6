package com.taldania.finance.platform.net.base;

import java.io.Serializable;

/**
 * Why a request failed: the HTTP status, or -1 when no status was received.
 */
public class ResponseError implements Serializable {
	public int code;
	public String message;

	public ResponseError(int code, String message) {
		this.code = code;
		this.message = message;
	}

	@Override
	public String toString() {
		return "code=" + code + " message=" + message;
	}
}
