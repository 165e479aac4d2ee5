/*
 * Drives caption editing end to end under Robolectric, against a backend that is started before
 * each test and stopped after it. Each test steers real screens through AppDriver. It launches or
 * follows an activity, clicks views and waits with idle so queued work and requests can settle. It
 * then hands a finished screen's result back to its caller with returnResult before checking that
 * caller. The checks read the screens' views, the local AlbumResource database or the backend's
 * store tables, following a caption from the editing screen to where it is saved.
 */
package com.quatetix.grow.android.activity.act;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.view.ViewPager;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.activity.fragment.Feeds;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.List;

import start.AppDriver;
import start.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CaptionTest {
    /**
     * A fresh backend for each test; its store tables are read directly to see what the app sent.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /**
     * Publishes a new album of two pictures after captioning the second and dropping the first,
     * then checks that only the captioned picture is saved, with its text.
     */
    @Test
    public void captionsOnePictureAndDropsTheOtherBeforePublishing() throws Exception {
        AppDriver.login("13800000003", "123456");
        // Two pictures are added to the media store before the album screen opens, so pickPictures
        // has two pictures to choose.
        MediaStoreProvider.addPicture("a.jpg", 40, 30);
        MediaStoreProvider.addPicture("b.jpg", 40, 30);
        AlbumAddAndModifyActivity album = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), AlbumAddAndModifyActivity.class));
        AppDriver.pickPictures(album, 2);

        GridView grid = album.findViewById(R.id.gridview);
        // Position 1 is the second picture; clicking it opens the per-picture info screen on that
        // picture, which the 2/2 counter below confirms.
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        EditActResourceInfoActivity info = AppDriver.follow(album, EditActResourceInfoActivity.class, 1000);
        AppDriver.idle(200);
        // The counter reads position/total, so 2/2 means the screen opened on the second of two
        // pictures.
        assertEquals("2/2", ((TextView) info.findViewById(R.id.image_num)).getText().toString());
        // Tapping the caption text opens the caption editor.
        info.findViewById(R.id.textview).performClick();
        EditActResourceContentActivity caption = AppDriver.follow(info, EditActResourceContentActivity.class, 1000);
        ((EditText) caption.findViewById(R.id.editText)).setText("在公园");
        // The right header button confirms the caption, and the wait lets the editor finish before
        // its result is handed back to the info screen.
        caption.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(500);
        // returnResult delivers the editor's result to info, whose caption view must then show the
        // new text.
        AppDriver.returnResult(info, caption);
        assertEquals("在公园", ((TextView) info.findViewById(R.id.textview)).getText().toString());
        ((ViewPager) info.findViewById(R.id.viewpager)).setCurrentItem(0);
        // Paging back to item 0 first makes the delete button below act on the first, uncaptioned
        // picture.
        AppDriver.idle(200);
        info.findViewById(R.id.top_btn_right).performClick(); // drops the first picture
        AppDriver.idle(200);
        // After the delete, one picture remains and the counter shows it as 1/1.
        assertEquals("1/1", ((TextView) info.findViewById(R.id.image_num)).getText().toString());
        // The left button closes the info screen, and returning its result updates the album grid.
        info.findViewById(R.id.top_btn_left).performClick();
        AppDriver.returnResult(album, info);
        assertEquals(2, grid.getCount()); // one picture and the add button

        ((EditText) album.findViewById(R.id.record_title)).setText("周末");
        // Publishes the album; the 1500 ms wait gives the save time to reach both the backend and
        // the local database before they are read.
        album.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        // The album table holds only this album, so its first key is the new album's id.
        long albumId = backend.store.table("album").keySet().iterator().next();
        // The saved resources are read back from the local database by album id in index order;
        // only the captioned picture may remain.
        List<AlbumResource> saved = AlbumResourceDBService.getInstance().findAllByAlbumIdOrderByIdx(albumId);
        assertEquals(1, saved.size());
        assertEquals("在公园", saved.get(0).getContent());
    }

    /**
     * Creates an activity and one resource on the backend, opens the caption editor directly on
     * that resource, and checks that saving updates both the backend row and the editor's result
     * intent.
     */
    @Test
    public void editsACaptionAfterPublishing() throws Exception {
        // The create response wraps the new record in data, and its id becomes the activityId of
        // the resource synced next.
        long act = AppDriver.post(backend, "activity/create", "name", "画画", "teacherId", 202, "schoolClassId", 11).getJSONObject("data").getLong("id");
        JSONObject res = AppDriver.post(backend, "activity/resource/sync", "activityId", act, "types", 1, "resourceUrl", "drawing", "contents", "画")
                .getJSONObject("data");
        AppDriver.login("13800000002", "123456");
        // The extras seed the editor with the current caption and name the resource to update; the
        // first assertion shows that content becomes the starting text.
        EditActResourceContentActivity caption = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), EditActResourceContentActivity.class)
                .putExtra("content", "画").putExtra("resourceId", res.getLong("id")).putExtra("resourceType", 5)
                .putExtra("resourceUrl", "drawing").putExtra("dataType", 1));
        assertEquals("画", ((EditText) caption.findViewById(R.id.editText)).getText().toString());
        ((EditText) caption.findViewById(R.id.editText)).setText("水彩画");
        caption.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        // The backend keeps resources in recordResources under the id returned by the sync call,
        // and that is where the edited caption must land.
        assertEquals("水彩画", backend.store.get("recordResources", res.getLong("id")).getString("content"));
        // The editor also returns the new caption in its result intent for the screen that started
        // it.
        assertEquals("水彩画", Shadows.shadowOf(caption).getResultIntent().getStringExtra("content"));
    }

    /**
     * Recaptions an album picture in the viewer opened from the record detail screen, then opens
     * and re-saves the album from detail, checking that the new caption survives the album's own
     * save.
     */
    @Test
    public void aCaptionEditedInTheViewerStaysWhenTheAlbumIsEdited() throws Exception {
        // Feeds.album seeds an album with one picture and returns its id for the final lookup.
        long albumId = Feeds.album(backend, "Zoo", 1);
        Activity main = AppDriver.login("13800000003", "123456");
        AppDriver.idle(1500);
        // Clicking the title of the feed row of type 1 opens that record's detail screen.
        Feeds.rowOfType(main, 1).findViewById(R.id.tv_title).performClick();
        ActInfoDetailActivity detail = AppDriver.follow(main, ActInfoDetailActivity.class, 2000);
        AppDriver.idle(1500);
        ListView rows = detail.findViewById(R.id.list_view);
        // Scans for the first Comment item whose kind is 0, the row that holds the resource grid;
        // the loop has no bound, so such an item must exist.
        int p = 0;
        while (!(rows.getItemAtPosition(p) instanceof Comment) || ((Comment) rows.getItemAtPosition(p)).getKind() != 0) p++;
        // getChildAt counts only the views on screen, so the adapter position is shifted by the
        // first visible position to reach the row's view.
        GridView grid = rows.getChildAt(p - rows.getFirstVisiblePosition()).findViewById(R.id.gv_resource_row);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ResourceDetailActivity viewer = AppDriver.follow(detail, ResourceDetailActivity.class, 2000);
        AppDriver.idle(1500);
        TextView shown = viewer.findViewById(R.id.textview);
        // The caption view is tapped with a raw down and up touch pair at (5, 5) sharing one
        // timestamp, and this opens the caption editor.
        long t = SystemClock.uptimeMillis();
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shown.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 5, 5, 0));
        EditActResourceContentActivity caption = AppDriver.follow(viewer, EditActResourceContentActivity.class, 1000);
        ((EditText) caption.findViewById(R.id.editText)).setText("长颈鹿");
        caption.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        // The edited caption flows back to the viewer, and closing the viewer returns its result
        // to detail.
        AppDriver.returnResult(viewer, caption);
        viewer.findViewById(R.id.top_btn_left).performClick();
        AppDriver.returnResult(detail, viewer);

        AppDriver.idle(600);
        // The right header button on detail opens the album editor for this album.
        detail.findViewById(R.id.head_btn_right).performClick();
        AlbumAddAndModifyActivity album = AppDriver.follow(detail, AlbumAddAndModifyActivity.class, 2000);
        AppDriver.idle(500);
        // The album is saved unchanged; the caption set in the viewer must still be on the backend
        // row whose recordId is the album.
        album.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertEquals("长颈鹿", backend.store.first("recordResources", "recordId", albumId).getString("content"));
    }
}
