package com.taldania.finance.platform.net.http;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.taldania.finance.platform.net.base.HttpResponse;
import com.taldania.finance.platform.net.base.ProtocolType.ResponseEvent;
import com.taldania.finance.platform.net.base.ResponseError;
import com.taldania.finance.platform.net.base.ResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * One HTTP call: a form POST (or GET) of the added parameters in their order, or a multipart
 * upload once files are added. The listener gets NO_NETWORK alone when no network is up, else
 * START, PROGRESS while uploading, then SUCCESS (2xx, body read) or ERROR. With setAsync(true) the
 * call runs on a worker thread and every event is delivered on the main thread; otherwise both
 * happen on the calling thread.
 */
public class HttpRequest {
	private static final String TAG = "HttpRequest";
	private static final int TIMEOUT_MILLIS = 20000;
	private static final int BUFFER_SIZE = 16 * 1024;
	private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

	private final ResponseListener listener;
	private String url;
	private boolean async;
	private String charset = "UTF-8";
	private ResponseDataType.HttpMethod method = ResponseDataType.HttpMethod.POST;
	private ResponseDataType dataType = ResponseDataType.JSON;
	private final List<String> paramNames = new ArrayList<String>();
	private final List<Object> paramValues = new ArrayList<Object>();
	private final List<String> fileNames = new ArrayList<String>();
	private final List<File> files = new ArrayList<File>();

	public HttpRequest(ResponseListener listener) {
		this.listener = listener;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public void setAsync(boolean async) {
		this.async = async;
	}

	public void setCharset(String charset) {
		this.charset = charset;
	}

	public void setMethod(ResponseDataType.HttpMethod method) {
		this.method = method;
	}

	public void setDataType(ResponseDataType dataType) {
		this.dataType = dataType;
	}

	/** Parameters are sent in the order added, repeats kept; a null value is sent empty. */
	public void addParam(String name, Object value) {
		paramNames.add(name);
		paramValues.add(value);
	}

	/** Adds a file part; the request becomes a multipart UPLOAD. */
	public void addFile(String name, File file) {
		fileNames.add(name);
		files.add(file);
	}

	public ResponseDataType getResponseDataType() {
		return dataType;
	}

	public ResponseDataType.RequestType getRequestType() {
		return files.isEmpty() ? ResponseDataType.RequestType.NORMAL : ResponseDataType.RequestType.UPLOAD;
	}

	public void execute() {
		if (!async) {
			perform();
			return;
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				perform();
			}
		});
	}

	private void perform() {
		if (!isNetworkAvailable()) {
			publish(ResponseEvent.NO_NETWORK, new HttpResponse());
			return;
		}
		publish(ResponseEvent.START, new HttpResponse());
		HttpResponse response = new HttpResponse();
		HttpURLConnection connection = null;
		try {
			String query = encodeParams();
			String target = url;
			if (method == ResponseDataType.HttpMethod.GET && query.length() > 0) {
				target = url + (url.contains("?") ? "&" : "?") + query;
			}
			connection = (HttpURLConnection) new URL(target).openConnection();
			connection.setConnectTimeout(TIMEOUT_MILLIS);
			connection.setReadTimeout(TIMEOUT_MILLIS);
			connection.setRequestMethod(method.name());
			if (method == ResponseDataType.HttpMethod.POST) {
				connection.setDoOutput(true);
				if (files.isEmpty()) {
					writeForm(connection, query);
				} else {
					writeMultipart(connection);
				}
			}
			int status = connection.getResponseCode();
			if (status < 200 || status >= 300) {
				response.setError(new ResponseError(status, connection.getResponseMessage()));
				publish(ResponseEvent.ERROR, response);
				return;
			}
			readResponse(connection, response);
			publish(ResponseEvent.SUCCESS, response);
		} catch (IOException e) {
			Log.e(TAG, "request failed: " + url, e);
			response.setError(new ResponseError(-1, e.toString()));
			publish(ResponseEvent.ERROR, response);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/** Reads the whole body into the response; a download writes it to its file instead. */
	protected void readResponse(HttpURLConnection connection, HttpResponse response) throws IOException {
		InputStream in = connection.getInputStream();
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[BUFFER_SIZE];
			int read;
			while ((read = in.read(buffer)) != -1) {
				out.write(buffer, 0, read);
			}
			response.setBody(out.toByteArray(), charset);
		} finally {
			in.close();
		}
	}

	/** Hands the event to the listener, on the main thread for asynchronous requests. */
	protected void publish(final ResponseEvent event, final HttpResponse response) {
		if (!async) {
			listener.onResponse(event, response);
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onResponse(event, response);
			}
		});
	}

	protected void publishProgress(long total, long complete) {
		HttpResponse progress = new HttpResponse();
		progress.setProgress(total, complete);
		publish(ResponseEvent.PROGRESS, progress);
	}

	private String encodeParams() throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < paramNames.size(); i++) {
			if (i > 0) {
				sb.append('&');
			}
			sb.append(URLEncoder.encode(paramNames.get(i), charset)).append('=')
					.append(URLEncoder.encode(text(paramValues.get(i)), charset));
		}
		return sb.toString();
	}

	private static String text(Object value) {
		return value == null ? "" : String.valueOf(value);
	}

	private void writeForm(HttpURLConnection connection, String query) throws IOException {
		byte[] body = query.getBytes(charset);
		connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=" + charset);
		connection.setFixedLengthStreamingMode(body.length);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(body);
		} finally {
			out.close();
		}
	}

	/** Text parts first, then each file part; PROGRESS counts the body bytes written. */
	private void writeMultipart(HttpURLConnection connection) throws IOException {
		String boundary = "----HttpRequest" + System.currentTimeMillis();
		StringBuilder parts = new StringBuilder();
		for (int i = 0; i < paramNames.size(); i++) {
			parts.append("--").append(boundary).append("\r\nContent-Disposition: form-data; name=\"")
					.append(paramNames.get(i)).append("\"\r\n\r\n").append(text(paramValues.get(i))).append("\r\n");
		}
		byte[] textPart = parts.toString().getBytes(charset);
		List<byte[]> fileHeads = new ArrayList<byte[]>();
		long total = textPart.length;
		for (int i = 0; i < files.size(); i++) {
			String head = "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileNames.get(i)
					+ "\"; filename=\"" + files.get(i).getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n";
			fileHeads.add(head.getBytes(charset));
			total += fileHeads.get(i).length + files.get(i).length() + 2;
		}
		byte[] tail = ("--" + boundary + "--\r\n").getBytes(charset);
		total += tail.length;

		connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
		connection.setFixedLengthStreamingMode(total);
		OutputStream out = connection.getOutputStream();
		try {
			out.write(textPart);
			long written = textPart.length;
			byte[] buffer = new byte[BUFFER_SIZE];
			for (int i = 0; i < files.size(); i++) {
				out.write(fileHeads.get(i));
				written += fileHeads.get(i).length;
				InputStream in = new FileInputStream(files.get(i));
				try {
					int read;
					while ((read = in.read(buffer)) != -1) {
						out.write(buffer, 0, read);
						written += read;
						publishProgress(total, written);
					}
				} finally {
					in.close();
				}
				out.write("\r\n".getBytes(charset));
				written += 2;
			}
			out.write(tail);
			publishProgress(total, written + tail.length);
		} finally {
			out.close();
		}
	}

	private static boolean isNetworkAvailable() {
		Context context = currentApplication();
		if (context == null) {
			return true;
		}
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/** The running Application, without needing a Context handed in. */
	private static Context currentApplication() {
		try {
			return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			return null;
		}
	}
}
