/*
 * Exercises the picture viewer reached from the feed: paging, commenting, saving to the gallery,
 * sharing, keeping, marking and liking. Each test seeds the backend through Feeds or the album
 * editor, logs in and opens a picture through a feed row's grid, then drives the viewer's buttons.
 * The click helper waits before and after each tap so the screen is ready and the tap's request
 * has finished; the assertions then read the backend store or the views. Native graphics mode
 * applies to the whole class.
 */
package com.quatetix.grow.android.activity.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.activity.fragment.Feeds;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.weixin.ShareDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;


import java.io.File;

import start.AppDriver;
import start.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // saving to the gallery decodes the picture again
public class ResourceDetailActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** Logs in and opens the first picture of the feed's first record of a type. */
    private static ResourceDetailActivity openPicture(String phone, int type) {
        Activity main = AppDriver.login(phone, "123456");
        AppDriver.idle(1500);
        // The row is chosen by its type number, and its first grid cell is the first picture.
        GridView grid = Feeds.rowOfType(main, type).findViewById(R.id.gv_resource);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ResourceDetailActivity viewer = AppDriver.follow(main, ResourceDetailActivity.class, 2000);
        AppDriver.idle(1500);
        return viewer;
    }

    /**
     * Waits 600 ms before the tap and 1500 ms after it, so an earlier screen change has settled
     * and the tap's request has finished before anything is asserted.
     */
    private static void click(View v) {
        AppDriver.idle(600);
        v.performClick();
        AppDriver.idle(1500);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * Pages from the first to the second of three pictures, comments on the second, and saves it
     * to the gallery.
     */
    @Test
    public void teacherPagesCommentsAndSavesAPicture() {
        Feeds.activity(backend, "Kite day", 3);
        ResourceDetailActivity viewer = openPicture("13800000002", 2);
        // The counter shows position/total, starting at 1/3 for the first of three pictures.
        assertEquals("1/3", text(viewer, R.id.image_num));
        String first = text(viewer, R.id.textview);
        // Only the prefix is checked here; the paging check below needs the second caption to
        // differ from the first.
        assertTrue(first.startsWith("Kite day picture "));

        ((ViewPager) viewer.findViewById(R.id.viewpager)).setCurrentItem(1);
        // After paging to item 1, the counter and the caption follow the picture on screen.
        AppDriver.idle(500);
        assertEquals("2/3", text(viewer, R.id.image_num));
        String second = text(viewer, R.id.textview);
        assertTrue(second.startsWith("Kite day picture ") && !second.equals(first));

        click(viewer.findViewById(R.id.comment_layout));
        // The comment box is a dialog, so it is reached as the latest dialog shown.
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.emotion_edit_text)).setText("Best one");
        click(box.findViewById(R.id.emotion_send_btn));
        // The comment must point at the second picture: its sourceId equals the id of the resource
        // whose content is the caption on screen.
        assertEquals(backend.store.first("recordResources", "content", second).optLong("id"),
                backend.store.first("comments", "comment", "Best one").optLong("sourceId"));
        // The comment counter for the current picture becomes 1.
        assertEquals("1", text(viewer, R.id.comment_text));

        click(viewer.findViewById(R.id.save_layout));
        // createSaveMediaFile is used only to find the gallery folder, which must hold exactly one
        // sgbh_*.jpg file after the save.
        File saved = GrowBookUtils.createSaveMediaFile(viewer, "x").getParentFile();
        assertEquals(1, saved.listFiles((dir, name) -> name.startsWith("sgbh_") && name.endsWith(".jpg")).length);
        // The success toast is found by its text among all toasts shown, and only toasts whose
        // view is a TextView are matched.
        assertTrue(Shadows.shadowOf(viewer.getApplication()).getShownToasts().stream()
                .anyMatch(t -> t.getView() instanceof TextView && ((TextView) t.getView()).getText().toString().equals("图片已保存到相册")));
    }

    /**
     * Makes the picture server answer after 2 seconds, then checks that the share tap returns at
     * once and the share dialog still appears later.
     */
    @Test
    public void shareTapDoesNotWaitForAPictureStillLoading() {
        Feeds.activity(backend, "Sports day", 1);
        backend.onPath("/files/", r -> { // the picture server is slow: no picture has arrived when share is tapped
            Thread.sleep(2000);
            return new JSONObject();
        });
        Activity main = AppDriver.login("13800000002", "123456");
        AppDriver.idle(1500);
        GridView grid = Feeds.rowOfType(main, 2).findViewById(R.id.gv_resource);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ResourceDetailActivity viewer = AppDriver.follow(main, ResourceDetailActivity.class, 2000);
        AppDriver.idle(600);
        // The click must return within 1500 ms, less than one 2000 ms picture request, so it
        // cannot have waited for a download.
        long start = System.currentTimeMillis();
        viewer.findViewById(R.id.share_layout).performClick();
        assertTrue(System.currentTimeMillis() - start < 1500);
        // Polls every 200 ms for up to 30 seconds until a ShareDialog is the latest dialog.
        for (long end = System.currentTimeMillis() + 30000; !(ShadowDialog.getLatestDialog() instanceof ShareDialog) && System.currentTimeMillis() < end; ) {
            AppDriver.idle(200); // the slow picture requests of the screen wait in line before the share's
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * Keeps and then un-keeps a class picture; the mark button is hidden for this account on this
     * record type.
     */
    @Test
    public void parentKeepsAClassPhotoForHerChild() {
        Feeds.activity(backend, "Kite day", 1);
        ResourceDetailActivity viewer = openPicture("13800000003", 2);
        assertFalse(viewer.findViewById(R.id.mark_layout).isShown());
        click(viewer.findViewById(R.id.collect_layout));
        // The first tap leaves one keep row for child 401, and the second tap removes it, leaving
        // the table empty.
        assertEquals(1, backend.store.all("keeps", k -> k.optLong("childId") == 401).size());
        click(viewer.findViewById(R.id.collect_layout));
        assertTrue(backend.store.table("keeps").isEmpty());
    }

    /**
     * Marks and unmarks the account's album picture; the collect button is hidden on type 1 rows.
     */
    @Test
    public void parentMarksHerAlbumPhoto() {
        long album = Feeds.album(backend, "Zoo", 1);
        ResourceDetailActivity viewer = openPicture("13800000003", 1);
        assertFalse(viewer.findViewById(R.id.collect_layout).isShown());
        click(viewer.findViewById(R.id.mark_layout));
        // The mark flag is read from the album's resource row after each tap.
        assertTrue(backend.store.first("recordResources", "recordId", album).optBoolean("mark"));
        click(viewer.findViewById(R.id.mark_layout));
        assertFalse(backend.store.first("recordResources", "recordId", album).optBoolean("mark"));
    }

    /**
     * Creates an album, opens its picture and taps like; the like button must stay enabled.
     */
    @Test
    public void likeStaysTappableOnAPictureNotYetUploaded() throws Exception {
        Activity main = AppDriver.login("13800000003", "123456");
        MediaStoreProvider.addPicture("park.jpg", 64, 48);
        AlbumAddAndModifyActivity album = AppDriver.addRecord(main, 0, AlbumAddAndModifyActivity.class);
        AppDriver.pickPictures(album, 1);
        album.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        // Returning the editor's result to main lets the new album be found as a type 1 row.
        AppDriver.returnResult(main, album);
        GridView grid = Feeds.rowOfType(main, 1).findViewById(R.id.gv_resource);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ResourceDetailActivity viewer = AppDriver.follow(main, ResourceDetailActivity.class, 2000);
        AppDriver.idle(1500);
        click(viewer.findViewById(R.id.like_layout));
        assertTrue(viewer.findViewById(R.id.like_layout).isEnabled());
    }
}
