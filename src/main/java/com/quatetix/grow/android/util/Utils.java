/*
 * Gathers small app helpers. Several only forward to ScreenUtil, GrowBookUtils or ToastUtil, and
 * the others compare values, format text, read package and media data, or scale and store
 * pictures. The picture helpers share one path: decode reads the bounds, subsamples by a power of
 * two and hands the bitmap to fit, which scales it down into the box. save then writes it as JPEG
 * at the quality each public caller picks.
 */
package com.quatetix.grow.android.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class Utils {
	/** Ids made on the device are System.currentTimeMillis() values; server ids stay far below. */
	private static final long LOCAL_ID_MIN = 1000000000000L;

	public static int dip2px(Context context, int dip) {
		return ScreenUtil.dip2px(context, dip);
	}

	public static void enterAnim(Activity activity) {
		GrowBookUtils.enterAnim(activity);
	}

	public static void enterBottomAnim(Activity activity) {
		GrowBookUtils.enterBottomAnim(activity);
	}

	public static void exitBottomAnim(Activity activity) {
		GrowBookUtils.exitBottomAnim(activity);
	}

	public static void showToast(Activity activity, String msg) {
		ToastUtil.showToast(activity, msg, Toast.LENGTH_SHORT);
	}

	public static void showToast(Activity activity, int resId) {
		ToastUtil.showToast(activity, resId, Toast.LENGTH_SHORT);
	}

	public static boolean equalString(String a, String b) {
		// Two nulls count as equal, and a null against a value does not.
		return a == null ? b == null : a.equals(b);
	}

	public static boolean equalInteger(Integer a, Integer b) {
		return a == null ? b == null : a.equals(b);
	}

	public static boolean isLocalData(Long id) {
		// A null id counts as server data. For example, 42 is from the server, and any id from
		// LOCAL_ID_MIN up is local.
		return id != null && id >= LOCAL_ID_MIN;
	}

	/** Seconds as "mm:ss". */
	public static String formatDataDuration(long seconds) {
		// Example: 125 gives 02:05. Minutes are not capped, so 3600 gives 60:00.
		return String.format("%02d:%02d", seconds / 60, seconds % 60);
	}

	public static String getFileName(String path) {
		// Without a slash lastIndexOf gives -1, so the whole path comes back. A trailing slash
		// gives an empty name.
		return path.substring(path.lastIndexOf('/') + 1);
	}

	/** The file name without its extension. */
	public static String getFileTitle(String path) {
		String name = getFileName(path);
		int dot = name.lastIndexOf('.');
		// dot > 0 keeps names that only start with a dot whole, so .nomedia stays as it is, and
		// a.b.jpg gives a.b.
		return dot > 0 ? name.substring(0, dot) : name;
	}

	public static void setClipboard(Context context, String text) {
		ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
		cm.setPrimaryClip(ClipData.newPlainText(null, text));
	}

	public static int getVerCode(Context context) {
		PackageInfo info = packageInfo(context);
		// Callers get 0 here, and an empty name from getAppVersionName, when the package lookup
		// fails.
		return info == null ? 0 : info.versionCode;
	}

	public static String getAppVersionName(Context context) {
		PackageInfo info = packageInfo(context);
		return info == null ? "" : info.versionName;
	}

	private static PackageInfo packageInfo(Context context) {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
			return null;
		}
	}

	/** Makes the folder and puts a .nomedia file in it, so galleries skip it. */
	public static void createFileNomedia(String dirPath) {
		File dir = new File(dirPath);
		dir.mkdirs();
		try {
			// createNewFile leaves an existing .nomedia in place and returns false.
			new File(dir, ".nomedia").createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static int readPictureDegree(String path) {
		try {
			switch (new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL)) {
			// Only the three pure rotations map to degrees. Mirrored orientations and read
			// failures give 0.
			case ExifInterface.ORIENTATION_ROTATE_90:
				return 90;
			case ExifInterface.ORIENTATION_ROTATE_180:
				return 180;
			case ExifInterface.ORIENTATION_ROTATE_270:
				return 270;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return 0;
	}

	/** {width, height} of a video, 0 where unknown. */
	public static int[] getVideoWidthAndHeight(String path) {
		int[] size = new int[2];
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		try {
			retriever.setDataSource(path);
			size[0] = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			size[1] = parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
		} catch (RuntimeException e) {
			e.printStackTrace();
		} finally {
			try {
				// release is declared to throw IOException, so it needs its own catch.
				retriever.release();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return size;
	}

	private static int parseInt(String s) {
		try {
			// A null or non-numeric metadata string also throws NumberFormatException, so it
			// becomes 0.
			return Integer.parseInt(s);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	/** Decodes the image at path scaled down so its longer side is at most maxSize. */
	public static Bitmap resizeBitmap(String path, int maxSize) {
		return decode(path, maxSize, maxSize);
	}

	private static Bitmap decode(String path, int maxWidth, int maxHeight) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// The first pass reads only the size and allocates no pixels.
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		options.inSampleSize = 1;
		// The sample size doubles while halving again would still reach the limit. Example: 4000
		// by 3000 into 1080 stops at 2, which gives 2000 by 1500, and fit then scales that by 0.54
		// to 1080 by 810.
		while (options.outWidth / (options.inSampleSize * 2) >= maxWidth
				|| options.outHeight / (options.inSampleSize * 2) >= maxHeight) {
			options.inSampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		return bitmap == null ? null : fit(bitmap, maxWidth, maxHeight);
	}

	private static Bitmap fit(Bitmap bitmap, int maxWidth, int maxHeight) {
		float scale = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
		// Bitmaps already inside the box come back unchanged and are never enlarged.
		if (scale >= 1) {
			return bitmap;
		}
		// max(1, ...) keeps each side at least one pixel for extreme aspect ratios.
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * scale)),
				Math.max(1, Math.round(bitmap.getHeight() * scale)), true);
	}

	/** Saves bitmap as a JPEG file named fileName in dirPath and returns its uri. */
	public static Uri saveBitmapAsFile(Bitmap bitmap, String dirPath, String fileName) {
		return save(bitmap, dirPath, fileName, 90);
	}

	private static Uri save(Bitmap bitmap, String dirPath, String fileName, int quality) {
		File file = new File(dirPath, fileName);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			// compress returns false when it cannot encode. The caller then gets null, as it does
			// on an IO error.
			boolean written = bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
			out.close();
			if (!written) {
				return null;
			}
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		return Uri.fromFile(file);
	}

	/** Thumbnail of the image at path, at most width by height, saved as dirPath + fileName. */
	public static void saveFileWithResizeBitmap(String path, int width, int height, String dirPath, String fileName) {
		Bitmap bitmap = decode(path, width, height);
		if (bitmap != null) {
			save(bitmap, dirPath, fileName, 80);
		}
	}

	/** The same at full JPEG quality, for pictures that are printed. */
	public static void saveFileWithResizeBitmap2(String path, int width, int height, String dirPath, String fileName) {
		Bitmap bitmap = decode(path, width, height);
		if (bitmap != null) {
			save(bitmap, dirPath, fileName, 100);
		}
	}

	/** A frame of the video at path, of the given MediaStore thumbnail kind, fitted into width by height. */
	public static void saveVideoThumbBitmap(String path, int width, int height, int kind, String dirPath,
			String fileName) {
		// kind picks the MediaStore thumbnail size, and fit then shrinks the frame into the box
		// before it is saved at quality 80.
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(path, kind);
		if (bitmap != null) {
			save(fit(bitmap, width, height), dirPath, fileName, 80);
		}
	}
}
