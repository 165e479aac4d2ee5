/*
 * A singleton created on first use. init must supply a Context before the first scan, because scan
 * queries through the stored ContentResolver. getImagesBucketList scans images and then, when
 * asked, videos, adding each row both to its folder bucket and to the all-items bucket. A
 * LinkedHashMap keeps the folders in the order they are first seen. The result is cached until a
 * refresh is asked for.
 */
package com.quatetix.grow.android.activity.selectimage;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the device's images, and optionally its videos, from MediaStore into buckets: one holding
 * everything, always present, plus one per folder. Items in each bucket are newest first.
 */
public class AlbumHelper {
	private static AlbumHelper instance;
	private ContentResolver cr;
	private List<ImageBucket> bucketList;

	private AlbumHelper() {
	}

	public static AlbumHelper getHelper() {
		if (instance == null) {
			instance = new AlbumHelper();
		}
		return instance;
	}

	public void init(Context context) {
		cr = context.getContentResolver();
	}

	/**
	 * refresh rescans MediaStore; otherwise the last scan is returned. withVideo adds the videos.
	 */
	public List<ImageBucket> getImagesBucketList(boolean refresh, boolean withVideo) {
		// A cached result from an image-only scan is returned unchanged even when withVideo is now
		// true, until refresh is passed.
		if (refresh || bucketList == null) {
			Map<String, ImageBucket> buckets = new LinkedHashMap<String, ImageBucket>();
			ImageBucket all = new ImageBucket();
			all.setBucketId("");
			all.setBucketName("所有照片");
			// dataType 1 and 4 match ImageItem's codes for image and video.
			scan(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, 1, buckets, all);
			if (withVideo) {
				scan(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, 4, buckets, all);
			}
			bucketList = new ArrayList<ImageBucket>();
			// The all-items bucket is placed ahead of every folder.
			bucketList.add(all);
			bucketList.addAll(buckets.values());
			for (ImageBucket bucket : bucketList) {
				// Sorting after both scans orders a folder's images and videos as one list; the
				// count is set here because scan only appends.
				Collections.sort(bucket.getImageList(), new ImageItemComparator());
				bucket.setCount(bucket.getImageList().size());
			}
		}
		// A new list, so callers can reorder or trim it without touching the cache; the
		// ImageBucket objects inside are the cached ones.
		return new ArrayList<ImageBucket>(bucketList);
	}

	private void scan(Uri uri, int dataType, Map<String, ImageBucket> buckets, ImageBucket all) {
		// Any dataType other than 1 is read as video.
		boolean image = dataType == 1;
		// The column order fixes the indexes read below; the last column is orientation for images
		// and duration for videos.
		String[] columns = {MediaStore.MediaColumns._ID, MediaStore.MediaColumns.DATA,
				MediaStore.MediaColumns.DISPLAY_NAME, MediaStore.Images.ImageColumns.BUCKET_ID,
				MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, MediaStore.Images.ImageColumns.DATE_TAKEN,
				MediaStore.MediaColumns.WIDTH, MediaStore.MediaColumns.HEIGHT,
				image ? MediaStore.Images.ImageColumns.ORIENTATION : MediaStore.Video.VideoColumns.DURATION};
		Cursor cursor = cr.query(uri, columns, null, null, null);
		// query can return null, and the scan then adds nothing.
		if (cursor == null) {
			return;
		}
		try {
			while (cursor.moveToNext()) {
				ImageItem item = new ImageItem();
				item.setImageId(cursor.getString(0));
				item.setImagePath(cursor.getString(1));
				// A local item uses its file path as its data url as well.
				item.setDataUrl(cursor.getString(1));
				item.setDisplayName(cursor.getString(2));
				item.setDateTaken(cursor.getLong(5));
				item.setWidth(cursor.getInt(6));
				item.setHeight(cursor.getInt(7));
				if (image) {
					item.setRotate(cursor.getInt(8));
				} else {
					// MediaStore gives the duration in milliseconds, and integer division drops
					// the rest, so 12500 becomes 12.
					item.setDataTime(cursor.getLong(8) / 1000); // seconds, as the recorder gives
				}
				item.setDataType(dataType);
				item.setCategory(1);
				String bucketId = cursor.getString(3);
				// A folder bucket is created on the first row with a new BUCKET_ID and named from
				// that row.
				ImageBucket bucket = buckets.get(bucketId);
				if (bucket == null) {
					bucket = new ImageBucket();
					bucket.setBucketId(bucketId);
					bucket.setBucketName(cursor.getString(4));
					buckets.put(bucketId, bucket);
				}
				bucket.getImageList().add(item);
				// The same object goes into both lists, so any change to the item shows in both
				// buckets.
				all.getImageList().add(item);
			}
		} finally {
			cursor.close();
		}
	}
}
