/*
 * Picks a 300x200 picture as a teacher's head image, crops it in ScreenShotActivity and uploads it
 * to a local test backend. The tests then check the stored URL, the stored bytes and the result
 * returned to the caller. The second test also drags and pinches the picture with built touch
 * events and decodes the upload to check its corners. openCrop() logs in and reaches the crop
 * screen, and touch() builds the multi-pointer events.
 */
package com.quatetix.grow.android.activity.selectimage.head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import backend.Backend;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;

import start.AppDriver;
import start.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class HeadImageTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** Logs in as the teacher and opens the crop screen on a picked 300x200 picture. */
    private static ScreenShotActivity openCrop() throws Exception {
        AppDriver.login("13800000002", "123456");
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        MediaStoreProvider.addPicture("photo.jpg", 300, 200);
        // The select screen is started for the logged-in identity, with identity type 1.
        Intent start = new Intent(app, SelectHeadImageActivity.class).putExtra("roleId", app.getIdentityId()).putExtra("identityType", 1);
        SelectHeadImageActivity select = AppDriver.launch(start);
        GridView grid = select.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(1), 1, 1); // 0 is the take-photo tile
        return AppDriver.launch(AppDriver.nextStarted(select, 1000));
    }

    /** Sends a touch event with a pointer at each (x, y) pair. */
    private static void touch(View v, int action, float... xy) {
        // xy holds x, y pairs, so n values give n / 2 pointers with ids 0, 1 and so on; an odd
        // trailing value is dropped by the integer division.
        MotionEvent.PointerProperties[] ids = new MotionEvent.PointerProperties[xy.length / 2];
        MotionEvent.PointerCoords[] at = new MotionEvent.PointerCoords[xy.length / 2];
        for (int i = 0; i < ids.length; i++) {
            ids[i] = new MotionEvent.PointerProperties();
            ids[i].id = i;
            at[i] = new MotionEvent.PointerCoords();
            at[i].x = xy[2 * i];
            at[i].y = xy[2 * i + 1];
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; meta and button state, device id, edge flags,
        // source and flags are 0, and x and y precision are 1.
        v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, ids.length, ids, at, 0, 0, 1, 1, 0, 0, 0, 0));
    }

    @Test
    public void teacherPicksCropsAndUploadsAHeadPicture() throws Exception {
        ScreenShotActivity crop = openCrop();
        crop.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);

        // Teacher 202's headUrl must sit under /uploads/head_images/, a blob must exist under the
        // part after /uploads/, and the same URL must come back as the imageUrl result.
        String url = backend.store.get("teachers", 202).optString("headUrl");
        assertTrue(url.startsWith("/uploads/head_images/"));
        assertNotNull(backend.store.blobs.get(url.substring("/uploads/".length())));
        assertEquals(url, Shadows.shadowOf(crop).getResultIntent().getStringExtra("imageUrl"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void theCropFrameStaysWithinThePictureWhenItIsDraggedOrPinched() throws Exception {
        ScreenShotActivity crop = openCrop();
        AppDriver.idle(300); // the picture is fitted to the crop frame once laid out
        View picture = crop.findViewById(R.id.src_pic);
        // One finger drags from (100, 100) to (250, 250), a move of 150 in each direction.
        touch(picture, MotionEvent.ACTION_DOWN, 100, 100);
        touch(picture, MotionEvent.ACTION_MOVE, 250, 250);
        touch(picture, MotionEvent.ACTION_UP, 250, 250);
        // Pointer index 1, shifted into the action, marks the second finger for POINTER_DOWN and
        // POINTER_UP.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        touch(picture, MotionEvent.ACTION_DOWN, 100, 200);
        // The fingers start 120 apart, at 100 and 220, and end 40 apart, at 140 and 180, pinching
        // in.
        touch(picture, MotionEvent.ACTION_POINTER_DOWN | second, 100, 200, 220, 200);
        touch(picture, MotionEvent.ACTION_MOVE, 140, 200, 180, 200);
        touch(picture, MotionEvent.ACTION_POINTER_UP | second, 140, 200, 180, 200);
        touch(picture, MotionEvent.ACTION_UP, 140, 200);
        crop.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);

        String url = backend.store.get("teachers", 202).optString("headUrl");
        // The upload is decoded so its top-left and bottom-right pixels can be checked for a red
        // value of 200, within 8.
        byte[] head = backend.store.blobs.get(url.substring("/uploads/".length()));
        Bitmap stored = BitmapFactory.decodeByteArray(head, 0, head.length);
        for (int[] p : new int[][] {{0, 0}, {stored.getWidth() - 1, stored.getHeight() - 1}})
            assertEquals(200, Color.red(stored.getPixel(p[0], p[1])), 8); // the picture's colour, no black border
    }
}
