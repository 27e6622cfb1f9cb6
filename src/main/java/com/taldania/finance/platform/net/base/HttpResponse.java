package com.taldania.finance.platform.net.base;

import org.json.JSONObject;

import java.nio.charset.Charset;

/**
 * What a request hands to its listener: the body, the error, or the progress counts.
 */
public class HttpResponse {
	private byte[] body;
	private String charset = "UTF-8";
	private ResponseError error;
	private long totalSize;
	private long completeSize;

	public void setBody(byte[] body, String charset) {
		this.body = body;
		if (charset != null) {
			this.charset = charset;
		}
	}

	public void setError(ResponseError error) {
		this.error = error;
	}

	public void setProgress(long totalSize, long completeSize) {
		this.totalSize = totalSize;
		this.completeSize = completeSize;
	}

	/**
	 * The body as a JSON object in a ResultItem (or subclass with a no-arg constructor); null when
	 * there is no body or it is not a JSON object.
	 */
	public <T> T parse(Class<T> type) {
		if (body == null || !ResultItem.class.isAssignableFrom(type)) {
			return null;
		}
		try {
			String text = new String(body, Charset.forName(charset));
			new JSONObject(text);
			T item = type.newInstance();
			((ResultItem) item).setJsonString(text);
			return item;
		} catch (Exception e) {
			return null;
		}
	}

	public ResponseError getError() {
		return error;
	}

	public long getTotalSize() {
		return totalSize;
	}

	public long getCompleteSize() {
		return completeSize;
	}
}
