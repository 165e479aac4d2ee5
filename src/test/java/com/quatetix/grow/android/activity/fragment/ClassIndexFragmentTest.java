/*
 * Robolectric tests for the main feed as seen by the principal (13800000001), the teacher
 * (13800000002) and the parent (13800000003). They cover paging and pull-to-refresh, the
 * principal's school-wide records and day report, likes, comments with reply, shield and delete,
 * flower gifts, WeChat sharing, switching a teacher's class, and the prompt for a parent without a
 * class. Helpers read record names from the list adapter, simulate pulls with synthetic touch
 * events, and tap rows or comments the way the list would. Every check looks both at the screen
 * and at the fake backend's tables.
 */
package com.quatetix.grow.android.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.ReportWebViewActivity;
import com.quatetix.grow.android.activity.coverpage.CoverListSelcectActivity;
import com.quatetix.grow.android.activity.makerelation.ActivityChooseSchool;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.widget.FlowerDialog;
import com.quatetix.grow.android.weixin.ShareDialog;
import com.quatetix.grow.android.wxapi.WXEntryActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ClassIndexFragmentTest {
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
     * Reads every adapter item, not just the visible rows, and keeps only ClassIndexRecord items
     * with object type 1 to 10. This leaves out prompt rows with negative types and the
     * principal's report rows such as 11 and 14.
     */
    private static List<String> recordNames(Activity main) {
        ListView lv = Feeds.list(main);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < lv.getAdapter().getCount(); i++) {
            Object o = lv.getItemAtPosition(i);
            if (o instanceof ClassIndexRecord && ((ClassIndexRecord) o).getObjectType() > 0 && ((ClassIndexRecord) o).getObjectType() < 11)
                names.add(((ClassIndexRecord) o).getName());
        }
        return names;
    }

    /** Drags the feed down from its top (dy > 0) or up from its end (dy < 0) and lets go. */
    private static void pull(Activity main, int dy) {
        PullToRefreshListView ptr = main.findViewById(R.id.pull_refresh_list);
        ListView lv = Feeds.list(main);
        // First scrolls the list 300 pixels at a time toward its top or end, stopping after 50
        // steps so a list that never gets there cannot hang the test.
        for (int k = 0; k < 50 && (dy > 0 ? lv.getFirstVisiblePosition() > 0 : lv.getLastVisiblePosition() < lv.getCount() - 1); k++) {
            lv.scrollListBy(dy > 0 ? -300 : 300);
            AppDriver.idle(50);
        }
        // The drag starts a quarter of the way down for a pull down, or three quarters down for a
        // pull up. That leaves room for dy, for example 3h/4 moving to 3h/4 − 600.
        float x = ptr.getWidth() / 2f, y = dy > 0 ? ptr.getHeight() / 4f : ptr.getHeight() * 3 / 4f;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Ten moves 20 ms apart cover dy in equal steps, the release comes at 220 ms, and two
        // seconds are then allowed for the load.
        for (int i = 1; i <= 10; i++)
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        AppDriver.idle(2000);
    }

    /** Taps the feed row of a type, as the list passes a tap on a row. */
    private static void tapRow(Activity main, int type) {
        AppDriver.idle(600);
        ListView lv = Feeds.list(main);
        View row = Feeds.rowOfType(main, type);
        // getPositionForView gives the row's position in the list, including any header views, and
        // the same value is passed as the id.
        int position = lv.getPositionForView(row);
        lv.performItemClick(row, position, position);
        AppDriver.idle(1500);
    }

    private static void click(View v) {
        AppDriver.idle(600); // the app drops a second tap within 500 ms
        v.performClick();
        // Leaves time for the request started by the tap and for the screen to refresh.
        AppDriver.idle(1000);
    }

    @Test
    public void teacherPagesOlderRecordsAndPullsNewOnes() {
        for (int i = 1; i <= 25; i++) Feeds.activity(backend, "Day " + i);
        Activity main = AppDriver.login("13800000002", "123456");
        AppDriver.idle(1500);
        List<String> first = recordNames(main);
        // The first page holds 20 records, newest first.
        assertEquals(20, first.size());
        assertEquals("Day 25", first.get(0));

        // Pulling up from the end loads the remaining 5, so Day 1 ends up last at index 24.
        pull(main, -600);
        List<String> all = recordNames(main);
        assertEquals(25, all.size());
        assertEquals("Day 1", all.get(24));

        Feeds.activity(backend, "Day 26");
        pull(main, 600);
        // The activity was added after the first load, and a pull down from the top refreshes the
        // feed so that it comes first.
        assertEquals("Day 26", recordNames(main).get(0));
    }

    @Test
    public void principalSeesTheWholeSchool() {
        Feeds.activity(backend, "Kite day");
        // A notice from teacher 201 to school 1 with noticeTargetType 3; the principal sees it
        // above the class activity.
        AppDriver.post(backend, "notice/create", "name", "Holiday", "contents", "No school", "teacherId", 201, "schoolId", 1, "noticeTargetType", 3);
        Activity main = AppDriver.login("13800000001", "123456");
        AppDriver.idle(1500);
        assertEquals(List.of("Holiday", "Kite day"), recordNames(main));
        // The principal's title is the school's name, not a class name.
        assertEquals("幼儿园", ((TextView) main.findViewById(R.id.head_title)).getText().toString());
    }

    @Test
    public void principalOpensTheDaysReport() {
        Feeds.activity(backend, "Kite day");
        Activity main = AppDriver.login("13800000001", "123456");
        AppDriver.idle(1500);
        // LocalDate.toString gives the date as yyyy-MM-dd, the same form used in the row's tip and
        // in the report URL.
        String today = LocalDate.now().toString();
        assertTrue(((TextView) Feeds.rowOfType(main, 11).findViewById(R.id.tv_tip)).getText().toString().endsWith(" " + today));
        assertNotNull(Feeds.rowOfType(main, 14));
        tapRow(main, 11);
        Intent page = AppDriver.nextStarted(main, 1000);
        assertEquals(ReportWebViewActivity.class.getName(), page.getComponent().getClassName());
        // For example, on a day written 2024-05-01 the URL ends in
        // "report/classAttendanceDayReports?schoolId=1&reportTime=2024-05-01&fromType=3".
        assertEquals(GrowBookUtils.getBaseUrl(main) + "report/classAttendanceDayReports?schoolId=1&reportTime=" + today + "&fromType=3",
                page.getStringExtra("url"));
    }

    @Test
    public void likeThenUnlike() {
        long id = Feeds.activity(backend, "Kite day");
        Activity main = AppDriver.login("13800000002", "123456");
        AppDriver.idle(1500);
        click(Feeds.rowOfType(main, 2).findViewById(R.id.rl_like_count_layout));
        // The first tap stores exactly one like by operator 202 on the activity and shows the
        // count 1.
        assertEquals(1, backend.store.all("likes", l -> l.optLong("sourceId") == id && l.optLong("operatorId") == 202).size());
        assertEquals("1", ((TextView) Feeds.rowOfType(main, 2).findViewById(R.id.tv_like_count)).getText().toString());

        click(Feeds.rowOfType(main, 2).findViewById(R.id.rl_like_count_layout));
        // A second tap removes the like and hides the count instead of showing 0.
        assertTrue(backend.store.all("likes", l -> l.optLong("sourceId") == id).isEmpty());
        assertFalse(Feeds.rowOfType(main, 2).findViewById(R.id.tv_like_count).isShown());
    }

    private static Dialog openCommentBox(View clickable, String text) {
        click(clickable);
        // The comment box is the newest dialog and must already be showing before its text is set.
        Dialog box = ShadowDialog.getLatestDialog();
        assertTrue(box.isShowing());
        ((EditText) box.findViewById(R.id.emotion_edit_text)).setText(text);
        return box;
    }

    private static ListView comments(Activity main) {
        return Feeds.rowOfType(main, 2).findViewById(R.id.lv_comment_noscroll);
    }

    /** Long-presses comment n (0 first) of the record row, as the list does on a long press. */
    private static Dialog longPress(Activity main, int n) {
        AppDriver.idle(600);
        ListView list = comments(main);
        // The listener is called directly with n + 1, because child 0 of the comment list is the
        // likes header.
        list.getOnItemLongClickListener().onItemLongClick(list, list.getChildAt(n + 1), n + 1, n + 1);
        AppDriver.idle(300);
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void commentReplyShieldAndDelete() {
        long id = Feeds.activity(backend, "Kite day");
        // Seeds one comment by parent 301 on the activity, so the comment list starts with one
        // entry.
        AppDriver.post(backend, "comment/add", "sourceId", id, "sourceType", 2, "sTargetId", 301, "sTargetType", 3, "contents", "Nice kites");
        Activity main = AppDriver.login("13800000002", "123456");
        AppDriver.idle(1500);

        Dialog box = openCommentBox(Feeds.rowOfType(main, 2).findViewById(R.id.rl_comment_count_layout), "");
        click(box.findViewById(R.id.emotion_send_btn));
        assertEquals(1, backend.store.table("comments").size()); // an empty comment is not sent

        ListView list = comments(main);
        AppDriver.idle(600);
        // Tapping the first comment, at position 1 after the header, opens a reply box whose hint
        // names that comment's author.
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppDriver.idle(300);
        box = ShadowDialog.getLatestDialog();
        assertEquals("回复小明妈妈：", ((EditText) box.findViewById(R.id.emotion_edit_text)).getHint().toString());
        ((EditText) box.findViewById(R.id.emotion_edit_text)).setText("Thank you");
        click(box.findViewById(R.id.emotion_send_btn));
        JSONObject reply = backend.store.first("comments", "comment", "Thank you");
        // The reply is addressed to 301, the author of the comment being answered.
        assertEquals(301, reply.optLong("dTargetId"));
        assertEquals(3, comments(main).getAdapter().getCount()); // likes header and two comments
        // The row's comment count follows the list and now reads 2.
        assertEquals("2", ((TextView) Feeds.rowOfType(main, 2).findViewById(R.id.tv_comment_count)).getText().toString());

        Dialog ops = longPress(main, 0); // the parent's comment: the teacher may only shield it
        assertFalse(ops.findViewById(R.id.btn_comment_delete).isShown());
        click(ops.findViewById(R.id.btn_comment_block));
        // Blocking sets shieldStatus to 1 on the parent's comment, and cancelling the block sets
        // it back to 0.
        assertEquals(1, backend.store.first("comments", "comment", "Nice kites").optInt("shieldStatus"));
        click(longPress(main, 0).findViewById(R.id.btn_comment_cancel_block));
        assertEquals(0, backend.store.first("comments", "comment", "Nice kites").optInt("shieldStatus"));

        // Comment 1 is the teacher's own reply, which the teacher may delete. It is removed from
        // the store and the list drops back to the header and one comment.
        click(longPress(main, 1).findViewById(R.id.btn_comment_delete));
        assertNull(backend.store.first("comments", "comment", "Thank you"));
        assertEquals(2, comments(main).getAdapter().getCount());
    }

    @Test
    public void parentGivesFlowersToTheTeacher() throws Exception {
        Feeds.activity(backend, "Kite day");
        // Child 401 is given three flowers directly in the store before login.
        backend.store.get("children", 401).put("flowers", 3);
        Activity main = AppDriver.login("13800000003", "123456");
        AppDriver.idle(1500);
        click(Feeds.rowOfType(main, 2).findViewById(R.id.iv_flower));
        FlowerDialog dialog = (FlowerDialog) ShadowDialog.getLatestDialog();
        assertEquals("3", ((TextView) dialog.findViewById(R.id.flower_dialog_count)).getText().toString());
        click(dialog.findViewById(R.id.positiveBtn));
        // Confirming sends all three flowers: the child's count falls to 0 and teacher 202's count
        // rises to 3.
        assertEquals(0, backend.store.get("children", 401).optInt("flowers"));
        assertEquals(3, backend.store.get("teachers", 202).optInt("flowers"));

        click(Feeds.rowOfType(main, 2).findViewById(R.id.iv_flower)); // none left: the dialog offers the garden instead
        dialog = (FlowerDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.findViewById(R.id.dialog_none).isShown());
        // The three flowers are one gift, so the table holds one record.
        assertEquals(1, backend.store.table("flowerGifts").size());
    }

    @Test
    public void shareIsSentToWeChatAndReported() {
        long id = Feeds.activity(backend, "Kite day", 1);
        Activity main = AppDriver.login("13800000002", "123456");
        AppDriver.idle(1500);
        click(Feeds.rowOfType(main, 2).findViewById(R.id.rl_share_count_layout));
        ShareDialog share = (ShareDialog) ShadowDialog.getLatestDialog();
        assertTrue(share.isShowing());
        // The session option sends the share to WeChat and closes the dialog. A share record for
        // the activity with target 202 is stored.
        click(share.findViewById(R.id.session_layout));
        assertFalse(share.isShowing());
        JSONObject report = backend.store.first("shares", "sourceId", id);
        assertNotNull(report);
        assertEquals(202, report.optLong("targetId"));
        WXEntryActivity answer = AppDriver.launch(AppDriver.nextStarted(main, 1000)); // WeChat answers through WXEntryActivity
        assertEquals(answer.getString(R.string.share_success), AppDriver.lastToast());
        assertTrue(answer.isFinishing());
    }

    @Test
    public void heightShareTapDoesNotWaitForTheHeadPicture() throws Exception {
        backend.store.get("children", 401).put("headUrl", "/uploads/head_images/kid.png");
        // Every /uploads/ request waits two seconds and then fails, so the head picture of child
        // 401 is never available.
        backend.onPath("/uploads/", r -> { // the head picture is slow to fail, so none is cached when share is tapped
            Thread.sleep(2000);
            throw new IllegalStateException("no head picture");
        });
        // Adding a height for parent 301 creates the growth row of type 7, which has the share
        // button.
        AppDriver.post(backend, "child/addGrowData", "parentId", 301, "height", 105);
        Activity main = AppDriver.login("13800000003", "123456");
        AppDriver.idle(1500);
        View share = Feeds.rowOfType(main, 7).findViewById(R.id.rl_share_count_layout);
        AppDriver.idle(600);
        long start = System.currentTimeMillis();
        share.performClick();
        // The tap must return within 1500 ms, which is under the 2000 ms delay, so it cannot be
        // waiting for the head picture.
        assertTrue(System.currentTimeMillis() - start < 1500);
        // Waits up to 30 seconds for the share dialog, since it appears only once the slow
        // requests ahead of it have failed.
        for (long end = System.currentTimeMillis() + 30000; !(ShadowDialog.getLatestDialog() instanceof ShareDialog) && System.currentTimeMillis() < end; ) {
            AppDriver.idle(200); // the head requests of the rows wait in line before the share's
        }
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog && ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void teacherSwitchesToHerOtherClass() throws Exception {
        // Relates teacher 202 to class 12, where the only activity is Painting, so the feed for
        // the first class shows no records.
        backend.store.insert("relations", new JSONObject().put("teacherId", 202).put("classId", 12));
        AppDriver.post(backend, "activity/create", "name", "Painting", "teacherId", 202, "schoolClassId", 12);
        Activity main = AppDriver.login("13800000002", "123456");
        AppDriver.idle(1500);
        assertTrue(recordNames(main).isEmpty());
        // Tapping the row of type -4 switches classes. The feed then lists Painting and shows a
        // row of type -3.
        tapRow(main, -4);
        assertEquals(List.of("Painting"), recordNames(main));
        assertNotNull(Feeds.rowOfType(main, -3));

        // The row of type -1 opens the cover list.
        tapRow(main, -1);
        assertEquals(CoverListSelcectActivity.class.getName(), AppDriver.nextStarted(main, 1000).getComponent().getClassName());
    }

    @Test
    public void parentWithoutAClassIsAskedToRelateOne() {
        // Removing student 501 leaves the parent's child without a class, so the feed shows the
        // prompt to relate a school and class.
        backend.store.table("students").remove(501L);
        Activity main = AppDriver.login("13800000003", "123456");
        AppDriver.idle(1500);
        View relate = Feeds.rowOfType(main, -5);
        assertEquals("关联学校和班级", ((TextView) relate.findViewById(R.id.tv_tip)).getText().toString());
        tapRow(main, -5);
        Intent next = AppDriver.nextStarted(main, 1000);
        assertEquals(ActivityChooseSchool.class.getName(), next.getComponent().getClassName());
    }
}
