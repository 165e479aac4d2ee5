/*
 * Tests the blog editor. The first test builds a blog from a picture of an activity created on the
 * backend, under a blog type made during the test. It then checks the saved blog, its type and its
 * placed picture in the backend store before deleting it. The picture picker and the type screens
 * are followed and their results returned to the blog in turn, so each step sees the previous
 * one's choice. The second test checks that a blank title is refused.
 */
package com.quatetix.grow.android.activity.blog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.EditActivityTypeActivity;
import com.quatetix.grow.android.activity.act.SelectActivityTypeActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class BlogTest {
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
     * Without a blogId extra the editor starts a new blog; with one it edits that blog.
     */
    private static BlogAddAndModifyActivity open(Long blogId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BlogAddAndModifyActivity.class);
        return AppDriver.launch(blogId == null ? intent : intent.putExtra("blogId", blogId));
    }

    @Test
    public void teacherWritesABlogOfANewTypeWithAnActivityPictureThenDeletesIt() throws Exception {
        // An activity with one picture is created on the backend so the picker lists it; the
        // picture's resourceId must end up attached to the blog.
        long act = AppDriver.post(backend, "activity/create", "name", "画画", "teacherId", 202, "schoolClassId", 11).getJSONObject("data").getLong("id");
        long picture = AppDriver.post(backend, "activity/resource/sync", "activityId", act, "types", 1, "resourceUrl", "drawing", "width", 80, "height", 60)
                .getJSONObject("data").getLong("resourceId");
        BlogAddAndModifyActivity blog = AppDriver.addRecord(AppDriver.login("13800000002", "123456"), R.id.add_blog_btn, BlogAddAndModifyActivity.class);
        ((EditText) blog.findViewById(R.id.record_title)).setText("美术课");

        GridView grid = blog.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0); // the add button
        // The add button offers a source dialog, and btn_select_activity opens the activity
        // picture picker.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_select_activity).performClick();
        BlogSelectActivityPicActivity pictures = AppDriver.follow(blog, BlogSelectActivityPicActivity.class, 1000);
        AppDriver.idle(1000);
        ListView acts = ((PullToRefreshListView) pictures.findViewById(R.id.pull_listview)).getRefreshableView();
        // The first row after the list headers is the only activity, 画画.
        LinearLayout row = (LinearLayout) acts.getChildAt(acts.getHeaderViewsCount());
        assertEquals("画画", ((TextView) row.findViewById(R.id.tv_title)).getText().toString());
        ((GridView) row.findViewById(R.id.my_gridview)).getChildAt(0).findViewById(R.id.checkbox).performClick();
        // After ticking the first picture, confirming returns it to the blog, whose grid then
        // holds the picture and the add button.
        pictures.findViewById(R.id.head_btn_right).performClick();
        AppDriver.returnResult(blog, pictures);
        assertEquals(2, grid.getCount());

        // Opens the types list; its right button opens the type editor, where a new row is added
        // and named 手工 before saving.
        blog.findViewById(R.id.activity_type_textview).performClick();
        SelectActivityTypeActivity types = AppDriver.follow(blog, SelectActivityTypeActivity.class, 1000);
        types.findViewById(R.id.head_btn_right).performClick();
        EditActivityTypeActivity edit = AppDriver.follow(types, EditActivityTypeActivity.class, 1000);
        edit.findViewById(R.id.bt_addNewActivityType).performClick();
        ((EditText) ((LinearLayout) edit.findViewById(R.id.linearLayout)).getChildAt(0).findViewById(R.id.editText)).setText("手工");
        edit.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        // Once the new type is saved and returned, it is item 0 of the list; clicking it and
        // leaving with the left button hands it back to the blog.
        AppDriver.returnResult(types, edit);
        ListView list = types.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(0), 0, 0);
        types.findViewById(R.id.head_btn_left).performClick();
        AppDriver.returnResult(blog, types);
        assertEquals("手工", ((TextView) blog.findViewById(R.id.activity_type_textview)).getText().toString());

        blog.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertTrue(blog.isFinishing());
        JSONObject saved = backend.store.table("blog").values().iterator().next();
        assertEquals("美术课", saved.getString("name"));
        // blogTypes holds only the new type, so its key must be the blogTypeId saved with the
        // blog.
        assertEquals(backend.store.table("blogTypes").keySet().iterator().next().longValue(), saved.getLong("blogTypeId"));
        // The blog's picture is found in recordResources by recordId and must reference the
        // activity picture's resourceId.
        JSONObject placed = backend.store.first("recordResources", "recordId", saved.getLong("id"));
        assertEquals(picture, placed.getLong("resourceId"));
        AppDriver.end(blog);

        blog = open(saved.getLong("id"));
        blog.findViewById(R.id.del_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1500);
        assertTrue(blog.isFinishing());
        assertTrue(backend.store.table("blog").isEmpty());
    }

    /**
     * Send starts disabled; a title of one space is refused with a toast when sent, and no blog
     * reaches the backend.
     */
    @Test
    public void aBlogNeedsATitle() {
        AppDriver.login("13800000002", "123456");
        BlogAddAndModifyActivity blog = open(null);
        assertTrue(!blog.findViewById(R.id.head_btn_right).isEnabled());
        ((EditText) blog.findViewById(R.id.record_title)).setText(" ");
        blog.findViewById(R.id.head_btn_right).performClick();
        assertEquals("请您输入标题", AppDriver.lastToast());
        // The wait gives any request time to reach the backend before the table is checked.
        AppDriver.idle(300);
        assertTrue(backend.store.table("blog").isEmpty());
    }
}
