/*
 * Streams an HTTP response body into a file in 8 KB chunks on the calling thread, and sends every
 * callback to the main looper through one Handler. The listener hears a progress value only when
 * the whole percent changes, then exactly one of downloaded or exception.
 */
package com.quatetix.grow.android.util;

import android.os.Handler;
import android.os.Looper;

import java.io.Closeable;
import java.io.File;
import java.io.IOException;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Blocking download of url into dest, for a background thread. The listener hears the progress
 * in percent, then the finished file or the failure, on the main thread.
 */
public class DownloadUtils {

	public interface DownloadListener {
		void downloading(int progress);

		void downloaded(File dest);

		void exception(Exception e);
	}

	/** append adds to an existing dest instead of overwriting it. */
	public static void download(String url, final File dest, boolean append, final DownloadListener listener) {
		Handler main = new Handler(Looper.getMainLooper());
		HttpURLConnection conn = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			long done = 0;
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(30000);
			conn.setReadTimeout(30000);
			// getContentLength is -1 when the server sends no length, and progress then stays at
			// 0.
			long total = conn.getContentLength();
			dest.getParentFile().mkdirs();
			in = conn.getInputStream();
			out = new FileOutputStream(dest, append);
			byte[] buf = new byte[8192];
			int n;
			int lastProgress = -1;
			while ((n = in.read(buf)) != -1) {
				out.write(buf, 0, n);
				done += n;
				// Example: 16384 of 200000 bytes gives 8.
				final int progress = total > 0 ? (int) (done * 100 / total) : 0;
				if (progress != lastProgress) {
					lastProgress = progress;
					main.post(new Runnable() {
						public void run() {
							listener.downloading(progress);
						}
					});
				}
			}
			// The streams are closed before downloaded is posted, so the listener finds the file
			// flushed. Closing them again in the finally block does nothing more.
			out.close();
			in.close();
			conn.disconnect();
			main.post(new Runnable() {
				public void run() {
					listener.downloaded(dest);
				}
			});
		} catch (final Exception e) {
			main.post(new Runnable() {
				public void run() {
					listener.exception(e);
				}
			});
		} finally {
			closeQuietly(out);
			closeQuietly(in);
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	private static void closeQuietly(Closeable c) {
		if (c == null) {
			return;
		}
		try {
			c.close();
		} catch (IOException ignored) {
		}
	}
}
