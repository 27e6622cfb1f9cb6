package com.taldania.finance.platform.net.http.download;

import com.taldania.finance.platform.net.base.HttpResponse;
import com.taldania.finance.platform.net.base.ResponseListener;
import com.taldania.finance.platform.net.http.HttpRequest;
import com.taldania.finance.platform.net.http.ResponseDataType;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;

/**
 * Downloads a URL (GET, worker thread) into savePath, replacing the file; PROGRESS reports the
 * bytes read against the content length. Callers delete a partial file on ERROR themselves.
 */
public class DownloadTask extends HttpRequest {
	private final String savePath;

	public DownloadTask(String url, String savePath, ResponseListener listener) {
		super(listener);
		this.savePath = savePath;
		setUrl(url);
		setMethod(ResponseDataType.HttpMethod.GET);
		setAsync(true);
	}

	@Override
	public ResponseDataType.RequestType getRequestType() {
		return ResponseDataType.RequestType.DOWNLOAD;
	}

	@Override
	protected void readResponse(HttpURLConnection connection, HttpResponse response) throws IOException {
		File file = new File(savePath);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		long total = connection.getContentLengthLong();
		long complete = 0;
		InputStream in = connection.getInputStream();
		OutputStream out = new FileOutputStream(file);
		try {
			byte[] buffer = new byte[16 * 1024];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
				complete += read;
				publishProgress(total, complete);
			}
		} finally {
			out.close();
			in.close();
		}
		response.setProgress(total, complete);
	}
}
