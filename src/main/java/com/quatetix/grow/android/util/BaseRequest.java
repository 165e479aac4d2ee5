/*
 * Makes blocking HTTP requests over HttpURLConnection: a plain GET, a form-encoded POST and a
 * multipart POST with one optional file. Each request opens its connection through open, which
 * sets the timeouts, writes any body, and then reads the whole response through read as UTF-8
 * text. IO failures, including HTTP error statuses that make getInputStream throw, are logged and
 * returned as null.
 */
package com.quatetix.grow.android.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;

/**
 * Blocking HTTP calls, made from background threads. Each returns the response body, or null when
 * the request fails.
 */
public class BaseRequest {
	private static final String TAG = "BaseRequest";
	/**
	 * Milliseconds, used for both the connect timeout and the read timeout.
	 */
	private static final int TIMEOUT = 30000;

	public static String getRequest(String url) {
		try {
			return read(open(url));
		} catch (IOException e) {
			DebugUtils.d(TAG, "GET " + url + " failed: " + e);
			return null;
		}
	}

	public static String postRequest(String url, List<NameValuePair> params) {
		try {
			StringBuilder form = new StringBuilder();
			// A null params list sends an empty body. Example: a="1 2" and b=null encode to
			// a=1+2&b=, joined by & with no leading separator.
			for (NameValuePair p : params == null ? java.util.Collections.<NameValuePair>emptyList() : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				form.append(URLEncoder.encode(p.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(p.getValue() == null ? "" : p.getValue(), "UTF-8"));
			}
			HttpURLConnection conn = open(url);
			try {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
				OutputStream out = conn.getOutputStream();
				try {
					out.write(form.toString().getBytes("UTF-8"));
				} finally {
					out.close();
				}
				return read(conn);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			DebugUtils.d(TAG, "POST " + url + " failed: " + e);
			return null;
		}
	}

	public static String postMultipartRequest(String url, String fileField, File file, Map<String, String> params) {
		// Made unique per call from the current time: ----GrowBoundary followed by the millisecond
		// count.
		String boundary = "----GrowBoundary" + System.currentTimeMillis();
		try {
			HttpURLConnection conn = open(url);
			try {
				conn.setDoOutput(true);
				conn.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
				OutputStream out = conn.getOutputStream();
				try {
					// params must not be null. Each entry becomes its own form-data part, with its
					// value written as UTF-8 text.
					for (Map.Entry<String, String> e : params.entrySet()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + e.getKey()
								+ "\"\r\n\r\n" + e.getValue() + "\r\n").getBytes("UTF-8"));
					}
					// A null file, or one that is not a regular file, is skipped, so the request
					// still goes out with only the text parts.
					if (file != null && file.isFile()) {
						out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + fileField
								+ "\"; filename=\"" + file.getName()
								+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
						InputStream in = new FileInputStream(file);
						try {
							copy(in, out);
						} finally {
							in.close();
						}
						out.write("\r\n".getBytes("UTF-8"));
					}
					// The boundary followed by -- closes the multipart body after the last part.
					out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
				} finally {
					out.close();
				}
				return read(conn);
			} finally {
				conn.disconnect();
			}
		} catch (IOException e) {
			DebugUtils.d(TAG, "POST " + url + " failed: " + e);
			return null;
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		conn.setConnectTimeout(TIMEOUT);
		conn.setReadTimeout(TIMEOUT);
		return conn;
	}

	private static String read(HttpURLConnection conn) throws IOException {
		try {
			// getInputStream throws IOException for HTTP error statuses, and the callers turn that
			// into null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			copy(in, body);
			in.close();
			return body.toString("UTF-8");
		} finally {
			conn.disconnect();
		}
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[8192];
		int n;
		// Copies in 8192-byte chunks until read returns -1 at end of stream; neither stream is
		// closed here.
		while ((n = in.read(buf)) != -1) {
			out.write(buf, 0, n);
		}
	}
}
