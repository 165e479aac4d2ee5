/*
 * Copies one file to another byte for byte, and leaves an existing target alone unless overwrite
 * is set.
 */
package com.quatetix.grow.android.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FileUtil {

	public static void copyFile(File from, File to, boolean overwrite) {
		if (to.exists() && !overwrite) {
			return;
		}
		// The nested try/finally blocks close the output before the input, and close each even
		// when a read or write fails.
		try {
			InputStream in = new FileInputStream(from);
			try {
				OutputStream out = new FileOutputStream(to);
				try {
					byte[] buf = new byte[8192];
					int n;
					while ((n = in.read(buf)) != -1) {
						out.write(buf, 0, n);
					}
				} finally {
					out.close();
				}
			} finally {
				in.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
