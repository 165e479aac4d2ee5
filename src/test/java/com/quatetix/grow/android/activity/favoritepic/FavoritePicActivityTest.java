/*
 * A single Robolectric test walks a teacher from a picture in an activity row of the feed, through
 * the picture viewer, to the picture-distribution screen. There the teacher picks 小明 and saves.
 * The check is that the backend's keeps table gains exactly one record linking child 401 to that
 * activity, and that the screen closes.
 */
package com.quatetix.grow.android.activity.favoritepic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.ResourceDetailActivity;
import com.quatetix.grow.android.activity.fragment.Feeds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class FavoritePicActivityTest {
    /**
     * Started before and stopped after the test, so the keeps table begins empty.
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

    @Test
    public void teacherGivesAPictureToAStudentsAlbum() {
        // Seeds an activity and keeps its id for checking the stored record.
        long id = Feeds.activity(backend, "Kite day", 2);
        Activity main = AppDriver.login("13800000002", "123456");
        AppDriver.idle(1500);
        // The activity row (type 2) holds the picture grid, and tapping its first picture opens
        // the viewer.
        GridView pictures = Feeds.rowOfType(main, 2).findViewById(R.id.gv_resource);
        pictures.performItemClick(pictures.getChildAt(0), 0, 0);
        ResourceDetailActivity viewer = AppDriver.follow(main, ResourceDetailActivity.class, 2000);
        AppDriver.idle(1000);
        // favorite_layout in the viewer leads to the distribution screen.
        viewer.findViewById(R.id.favorite_layout).performClick();
        FavoritePicActivity favorites = AppDriver.follow(viewer, FavoritePicActivity.class, 2000);
        AppDriver.idle(1500);
        assertEquals("照片派发(1/2)", ((TextView) favorites.findViewById(R.id.head_title)).getText().toString());

        GridView students = favorites.findViewById(R.id.gridview);
        // Child 1 of the student grid is 小明, and the item click below selects it.
        CheckedTextView xiaoming = (CheckedTextView) students.getChildAt(1);
        assertEquals("小明", xiaoming.getText().toString());
        students.performItemClick(xiaoming, 1, 0);
        // Gives the selection time to register before the save button is pressed.
        AppDriver.idle(300);
        favorites.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);

        assertEquals(1, backend.store.table("keeps").size());
        JSONObject keep = backend.store.table("keeps").values().iterator().next();
        // The record refers to child 401 and to the seeded activity, which shows the picture was
        // given to the selected student.
        assertEquals(401, keep.optLong("childId"));
        assertEquals(id, keep.optLong("activityId"));
        assertTrue(favorites.isFinishing());
    }
}
