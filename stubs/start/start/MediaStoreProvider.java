// Stand-in for the device's media store, which Robolectric lacks: a content provider under the "media"
// authority that keeps the rows a test adds and answers the picker's queries from them.
package start;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Keeps inserted rows in memory and answers a query with the rows inserted under an equal Uri;
 * addPicture recreates the provider whenever the test application changes.
 */
public class MediaStoreProvider extends ContentProvider {
    private static MediaStoreProvider current;
    private static Context owner;
    private final List<Uri> uris = new ArrayList<>();
    private final List<ContentValues> rows = new ArrayList<>();

    /** Writes a width x height JPEG under the device's pictures folder and adds it to the media store. */
    public static File addPicture(String name, int width, int height) throws IOException {
        if (owner != RuntimeEnvironment.getApplication()) { // Robolectric gives each test a new application
            owner = RuntimeEnvironment.getApplication();
            current = Robolectric.buildContentProvider(MediaStoreProvider.class).create(MediaStore.AUTHORITY).get();
        }
        File dir = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "DCIM/Camera");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.rgb(200, 120, 40));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        ContentValues v = new ContentValues();
        v.put(MediaStore.MediaColumns.DATA, file.getPath());
        v.put(MediaStore.MediaColumns.DISPLAY_NAME, name);
        v.put(MediaStore.Images.ImageColumns.BUCKET_ID, "camera");
        v.put(MediaStore.Images.ImageColumns.BUCKET_DISPLAY_NAME, "Camera");
        v.put(MediaStore.Images.ImageColumns.DATE_TAKEN, file.lastModified());
        v.put(MediaStore.MediaColumns.WIDTH, width);
        v.put(MediaStore.MediaColumns.HEIGHT, height);
        v.put(MediaStore.Images.ImageColumns.ORIENTATION, 0);
        current.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v); // the resolver refuses a _data column
        return file;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues row = new ContentValues(values);
        row.put(MediaStore.MediaColumns._ID, rows.size() + 1);
        uris.add(uri);
        rows.add(row);
        return ContentUris.withAppendedId(uri, rows.size());
    }

    /**
     * Selection, its arguments and sortOrder are ignored, unlike the platform media store, which
     * filters and orders by them.
     */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        MatrixCursor cursor = new MatrixCursor(projection);
        for (int i = 0; i < rows.size(); i++) {
            if (!uris.get(i).equals(uri)) continue;
            Object[] row = new Object[projection.length];
            for (int c = 0; c < projection.length; c++) row[c] = rows.get(i).get(projection[c]);
            cursor.addRow(row);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    /**
     * Delete and update change nothing and report 0 rows, unlike the platform media store.
     */
    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
