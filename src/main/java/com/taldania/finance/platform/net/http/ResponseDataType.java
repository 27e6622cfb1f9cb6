package com.taldania.finance.platform.net.http;

/**
 * How a reply body is read (JSON envelope or a file), with the request's method and kind.
 */
public enum ResponseDataType {
	JSON, FILE;

	public enum HttpMethod {
		GET, POST
	}

	public enum RequestType {
		NORMAL, UPLOAD, DOWNLOAD
	}
}
