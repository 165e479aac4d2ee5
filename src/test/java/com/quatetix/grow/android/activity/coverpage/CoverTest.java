/*
 * Robolectric tests for choosing a child's cover picture against a fake backend. Each test starts
 * the backend, logs in with account 13800000003 and opens the cover list with an empty "coverUrl"
 * extra. From there a test does one of three things: picks an offered cover, picks a gallery
 * picture through the select and crop screens, or takes a camera photo. Results are checked in two
 * places: child 401's record in the backend store, and the result intent that the finishing screen
 * returns.
 */
package com.quatetix.grow.android.activity.coverpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.GridView;
import android.widget.ListView;

import backend.Backend;

import com.quatetix.grow.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import start.AppDriver;
import start.MediaStoreProvider;

import java.io.FileOutputStream;
import java.io.OutputStream;

@RunWith(RobolectricTestRunner.class)
public class CoverTest {
    /**
     * A fresh backend is started before each test and stopped after it, so stored covers and blobs
     * never carry over from one test to the next.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // Login has to come after startBackend because it goes through that backend.
        AppDriver.login("13800000003", "123456");
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    private CoverListSelcectActivity openCovers() {
        CoverListSelcectActivity covers = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), CoverListSelcectActivity.class)
                .putExtra("coverUrl", ""));
        // Waits for the cover list to load from the backend; without this the ListView may still
        // be empty when a test counts or taps its rows.
        AppDriver.idle(1500);
        return covers;
    }

    @Test
    public void choosesAnOfferedCover() {
        CoverListSelcectActivity covers = openCovers();
        ListView list = covers.findViewById(R.id.list_view);
        // The fixture offers three rows, and the third row's image is the cover stored as
        // /uploads/covers/802.jpg.
        assertEquals(3, list.getCount());
        list.getChildAt(2).findViewById(R.id.cover_grid_image).performClick();
        AppDriver.idle(1000);
        assertEquals("/uploads/covers/802.jpg", backend.store.get("children", 401).optString("coverUrl"));
        // The chosen URL has to reach both the backend and the caller, through the list activity's
        // own result intent.
        assertEquals("/uploads/covers/802.jpg", Shadows.shadowOf(covers).getResultIntent().getStringExtra("coverUrl"));
    }

    @Test
    public void uploadsAPhotoAsTheCover() throws Exception {
        // Adds a 400x300 picture to the media store so the picker has a tile for it after the
        // camera tile.
        MediaStoreProvider.addPicture("photo.jpg", 400, 300);
        CoverListSelcectActivity covers = openCovers();
        ((ListView) covers.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.ll_cover_top).performClick();
        // The top area of row 0 starts the picture picker, which is launched here from the intent
        // the list started within one second.
        Activity select = AppDriver.launch(AppDriver.nextStarted(covers, 1000));
        GridView grid = select.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 1); // 0 is the camera tile
        // Choosing a gallery picture leads to a crop screen, and its right header button uploads
        // the crop and saves it as the cover.
        Activity crop = AppDriver.launch(AppDriver.nextStarted(select, 1000));
        crop.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        String url = backend.store.get("children", 401).optString("coverUrl");
        assertTrue(url.startsWith("/uploads/covers/"));
        // The blob key is the URL without its "/uploads/" prefix, so "/uploads/covers/x.jpg" is
        // looked up as "covers/x.jpg". This proves the uploaded bytes were stored.
        assertNotNull(backend.store.blobs.get(url.substring("/uploads/".length())));
        // Here the result comes from the crop screen, not from the cover list that started the
        // flow.
        assertEquals(url, Shadows.shadowOf(crop).getResultIntent().getStringExtra("coverUrl"));
    }

    @Test
    public void takesAPhotoForTheCover() throws Exception {
        CoverListSelcectActivity covers = openCovers();
        ((ListView) covers.findViewById(R.id.list_view)).getChildAt(0).findViewById(R.id.ll_cover_top).performClick();
        Activity select = AppDriver.launch(AppDriver.nextStarted(covers, 1000));
        GridView grid = select.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        Intent camera = AppDriver.nextStarted(select, 1000);
        // Tapping the camera tile must start a standard image-capture intent.
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Bitmap photo = Bitmap.createBitmap(400, 300, Bitmap.Config.ARGB_8888);
        // Writes a JPEG to the file path the app passed as EXTRA_OUTPUT, as a camera app would;
        // the app then reads the photo from that file.
        try (OutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            photo.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // RESULT_OK comes with null data, so the app has to find the photo through the output path
        // it supplied rather than through the returned intent.
        Shadows.shadowOf(select).receiveResult(camera, Activity.RESULT_OK, null);
        // After a successful capture the picker moves on to CoverScreenShotActivity with the
        // photo.
        assertEquals(CoverScreenShotActivity.class.getName(), AppDriver.nextStarted(select, 1000).getComponent().getClassName());
    }
}
