/*
 * Robolectric tests that fill the backend's store with circle records, log in by phone and open
 * the circle from the Discover list. They then drive the screen with clicks and synthetic touches,
 * checking what the store now holds and what text the screen shows. A fresh backend starts before
 * each test and stops after it, so records never carry over. One test pages, likes, comments and
 * opens the cover as a teacher; the other toggles auto audit and audits an activity as a
 * principal.
 */
package com.quatetix.grow.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.coverpage.CoverListSelcectActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;

/** The classmates circle and the school circle, reached from the Discover tab. */
@RunWith(RobolectricTestRunner.class)
public class FindActivityTest {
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
     * Sets name and content to the same text and startAt and createAt to the same time, then adds
     * the fields as alternating keys and values. An odd count fails with an index error, and a
     * non-String key fails with a cast error.
     */
    private JSONObject record(String kind, String name, long at, Object... fields) throws Exception {
        JSONObject o = new JSONObject().put("kind", kind).put("name", name).put("content", name).put("startAt", at)
                .put("createAt", at).put("indexId", backend.store.next());
        for (int i = 0; i < fields.length; i += 2) o.put((String) fields[i], fields[i + 1]);
        return backend.store.insert(kind, o);
    }

    private FindActivity openCircle(String phone) {
        Activity main = AppDriver.login(phone, "123456");
        // Opens the Discover tab, whose list entry at position 1 is the one that leads to the
        // circle.
        main.findViewById(R.id.find_layout).performClick();
        AppDriver.idle(1000);
        ((ListView) main.findViewById(R.id.lv_show_find)).performItemClick(null, 1, 1);
        FindActivity circle = AppDriver.launch(AppDriver.nextStarted(main, 2000));
        AppDriver.idle(2000);
        return circle;
    }

    private static int rows(ListView list) {
        // Counts the wrapped adapter, so the header and footer views that the ListView adds are
        // left out.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Scrolls to the end and drags the list up, as a finger would. */
    private static void pullUp(PullToRefreshListView view) {
        ListView list = view.getRefreshableView();
        // Moves near the end first, so the pull starts from the bottom of the list.
        list.setSelection(list.getCount() - 2);
        AppDriver.idle(300);
        list.scrollListBy(300);
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 400, 0));
        // Moves to y = 380, 285, 190, 95 and 0, five steps upward after the press at 400.
        for (int y = 380; y >= 0; y -= 95) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 0, 0));
        AppDriver.idle(2000);
    }

    @Test
    public void teacherPagesLikesCommentsAndOpensTheCover() throws Exception {
        JSONObject newest = null;
        for (int i = 1; i <= 21; i++) {
            // Twenty-one albums with times 1000 to 21000, so album 21 is the newest, and there is
            // one more album than a page holds.
            newest = record("album", "春游" + i, i * 1000L, "childId", 401, "rangeType", 1, "senderId", 301, "senderType", 3);
        }
        FindActivity find = openCircle("13800000002");
        PullToRefreshListView pull = (PullToRefreshListView) find.findViewById(R.id.pull_refresh_list);
        assertTrue(AppDriver.visibleTexts(find).contains("春游21"));
        assertEquals(21, rows(pull.getRefreshableView())); // the cover and one page of 20

        View row = null;
        // Walks from the last child to the first and keeps overwriting, so row ends as the topmost
        // visible child that has a like button.
        for (int i = pull.getRefreshableView().getChildCount() - 1; i >= 0; i--) {
            if (pull.getRefreshableView().getChildAt(i).findViewById(R.id.rl_like_count_layout) != null) {
                row = pull.getRefreshableView().getChildAt(i);
            }
        }
        row.findViewById(R.id.rl_like_count_layout).performClick();
        AppDriver.idle(1000); // taps within half a second count as one
        row.findViewById(R.id.rl_comment_count_layout).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.emotion_edit_text)).setText("真好");
        AppDriver.idle(1000);
        dialog.findViewById(R.id.emotion_send_btn).performClick();
        AppDriver.idle(1500);
        long album = newest.getLong("id");
        // 202 is the teacher id this phone logs in as, the same value LoginTest checks as the last
        // login id.
        assertEquals(1, backend.store.all("likes", l -> l.optLong("sourceId") == album && l.optLong("operatorId") == 202).size());
        assertEquals(1, backend.store.all("comments", c -> c.optLong("sourceId") == album && "真好".equals(c.optString("comment"))).size());
        assertTrue(AppDriver.visibleTexts(find).contains("李老师: 真好"));

        pullUp(pull);
        // The second page adds the one album left over, so the count goes from 21 to 22.
        assertEquals(22, rows(pull.getRefreshableView()));

        pull.getRefreshableView().setSelection(0);
        AppDriver.idle(300);
        // Scrolling back to the top brings the cover row back, so its image view can be found and
        // clicked.
        find.findViewById(R.id.imageview).performClick();
        assertEquals(CoverListSelcectActivity.class.getName(), AppDriver.nextStarted(find, 1000).getComponent().getClassName());
    }

    @Test
    public void principalTogglesAutoAuditAndAuditsATeachersActivity() throws Exception {
        JSONObject activity = record("activity", "画画", 1000L, "teacherId", 202, "schoolClassId", 11, "schoolId", 1,
                "senderId", 202, "senderType", 1, "status", 0);
        FindActivity find = openCircle("13800000001");
        assertEquals("学校圈", ((TextView) find.findViewById(R.id.head_title)).getText().toString());

        find.findViewById(R.id.btn_auto_audit).performClick();
        AppDriver.idle(1500);
        assertEquals(0, backend.store.get("schools", 1).getInt("autoAudit"));

        View audit = find.findViewById(R.id.btn_audit);
        assertTrue(audit.isShown());
        audit.performClick();
        AppDriver.idle(1500);
        // Reads status from the same object that record returned, so this relies on the store
        // updating that object in place.
        assertEquals(1, activity.getInt("status"));
        assertFalse(audit.isShown());
    }
}
