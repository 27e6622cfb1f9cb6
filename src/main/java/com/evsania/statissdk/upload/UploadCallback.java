package com.evsania.statissdk.upload;

/**
 * Receives a batch's outcome; success carries the string used to delete sent rows.
 */
public interface UploadCallback {
	void onUploadSuccess(String ids);

	void onUploadFailure();
}
