package com.quatetix.grow.android.util;

import android.content.Context;

import com.nostra13.universalimageloader.core.download.BaseImageDownloader;

/**
 * The image loader's downloader. Https images go through the platform's certificate and host
 * name checks, as BaseImageDownloader makes them.
 */
public class SecureImageDownloader extends BaseImageDownloader {

	public SecureImageDownloader(Context context) {
		super(context);
	}
}
