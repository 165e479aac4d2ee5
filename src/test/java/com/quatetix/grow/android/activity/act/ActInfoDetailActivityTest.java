/*
 * Tests the record detail screen for parent, teacher and principal accounts. Each test seeds
 * records or comments on the backend, logs in by phone, and opens the detail from the feed. It
 * then acts through list rows and dialogs and reads the backend store to see what the app sent.
 * row finds a list row by the kind of Comment item it holds and scrolls it into view. click and
 * longPressComment wrap taps with idle time before and after. SlowNetworkCheck is a Robolectric
 * shadow that makes the connectivity check take time. Users are told apart by phone: ending 03
 * parent, 02 teacher, 01 principal.
 */
package com.quatetix.grow.android.activity.act;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.Feeds;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.widget.BlockDialog;
import com.quatetix.grow.android.widget.DeleteDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ActInfoDetailActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** Logs in and opens the detail of the feed's first record of a type by tapping its title. */
    private static ActInfoDetailActivity openDetail(String phone, int type) {
        // Every seeded account in these tests uses the same password.
        Activity main = AppDriver.login(phone, "123456");
        // Lets the feed load before a row of the requested type is looked up.
        AppDriver.idle(1500);
        Feeds.rowOfType(main, type).findViewById(R.id.tv_title).performClick();
        ActInfoDetailActivity detail = AppDriver.follow(main, ActInfoDetailActivity.class, 2000);
        // Lets the detail request finish so the list holds its count and comment items.
        AppDriver.idle(1500);
        return detail;
    }

    /** The shown row of the detail list holding the first item of a kind (1 counts, 3 comment), or the n-th comment. */
    private static View row(ActInfoDetailActivity detail, int kind, int n) {
        ListView lv = detail.findViewById(R.id.list_view);
        for (int p = 0; p < lv.getCount(); p++) {
            Object o = lv.getItemAtPosition(p);
            // n is decremented only on items of the wanted kind, since && stops first; so n = 1
            // skips the first matching comment and returns the second.
            if (o instanceof Comment && ((Comment) o).getKind() == kind && n-- == 0) {
                // Scrolls the item into view so a child view exists for it.
                lv.setSelection(p);
                AppDriver.idle(300);
                // Converts the adapter position to a child index: position 7 with first visible
                // position 5 is child 2.
                return lv.getChildAt(p - lv.getFirstVisiblePosition());
            }
        }
        // Returned when fewer than n + 1 items of that kind exist; callers then fail on
        // findViewById.
        return null;
    }

    private static void click(View v) {
        // Idles before the tap so it is not dropped as too soon after the last one, and after it
        // so the request can finish.
        AppDriver.idle(600);
        v.performClick();
        AppDriver.idle(1000);
    }

    private static Dialog longPressComment(ActInfoDetailActivity detail, int n) {
        AppDriver.idle(600);
        ListView lv = detail.findViewById(R.id.list_view);
        View row = row(detail, 3, n);
        int p = lv.getPositionForView(row);
        // Calls the long-click listener directly, passing the row's position as both position and
        // id.
        lv.getOnItemLongClickListener().onItemLongClick(lv, row, p, p);
        AppDriver.idle(300);
        // The long press opens a dialog, and the newest one is taken as that dialog.
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void parentReadsLikesAndCommentsARecord() {
        // Creates a type-2 record on the backend and returns its id for the store queries below.
        long id = Feeds.activity(backend, "Kite day", 2);
        ActInfoDetailActivity detail = openDetail("13800000003", 2);
        assertTrue(AppDriver.visibleTexts(detail).containsAll(java.util.List.of("Kite day", "Kite day!")));
        // Opening the detail records exactly one read of the record by operator 301.
        assertEquals(1, backend.store.all("reads", r -> r.optLong("objectId") == id && r.optLong("operatorId") == 301).size());

        // The kind-1 row holds the record's like and comment buttons.
        click(row(detail, 1, 0).findViewById(R.id.ll_like));
        assertEquals(1, backend.store.all("likes", l -> l.optLong("sourceId") == id && l.optLong("operatorId") == 301).size());

        click(row(detail, 1, 0).findViewById(R.id.ll_comment));
        AppDriver.idle(500);
        Dialog box = ShadowDialog.getLatestDialog();
        ((EditText) box.findViewById(R.id.emotion_edit_text)).setText("Lovely");
        click(box.findViewById(R.id.emotion_send_btn));
        // The comment box's text reaches the backend as a comment on this record.
        assertEquals(id, backend.store.first("comments", "comment", "Lovely").optLong("sourceId"));
        // The new comment shows under the parent account's sender name.
        assertEquals("小明妈妈", ((TextView) row(detail, 3, 0).findViewById(R.id.sender_name)).getText().toString());
    }

    @Test
    public void teacherDeletesHerCommentAndShieldsAParents() {
        long id = Feeds.activity(backend, "Kite day");
        // Comment from target 301 of type 3, which becomes comment 0 and belongs to the parent.
        AppDriver.post(backend, "comment/add", "sourceId", id, "sourceType", 2, "sTargetId", 301, "sTargetType", 3, "contents", "Nice kites");
        // Comment from target 202 of type 1, which becomes comment 1 and belongs to the teacher.
        AppDriver.post(backend, "comment/add", "sourceId", id, "sourceType", 2, "sTargetId", 202, "sTargetType", 1, "contents", "Thanks");
        ActInfoDetailActivity detail = openDetail("13800000002", 2);

        // Long-pressing another user's comment gives BlockDialog; the cast fails if a different
        // dialog opens.
        BlockDialog block = (BlockDialog) longPressComment(detail, 0);
        click(block.findViewById(R.id.block_comment));
        // Shielding keeps the row and sets shieldStatus to 1.
        assertEquals(1, backend.store.first("comments", "comment", "Nice kites").optInt("shieldStatus"));

        DeleteDialog delete = (DeleteDialog) longPressComment(detail, 1);
        click(delete.findViewById(R.id.delete_comment));
        // Deleting her own comment removes the row from the backend.
        assertNull(backend.store.first("comments", "comment", "Thanks"));
    }

    @Test
    public void principalAuditsATeachersRecord() throws Exception {
        // With autoAudit off, the new record is stored with status 0, waiting for audit.
        backend.store.get("schools", 1).put("autoAudit", 0);
        long id = Feeds.activity(backend, "Kite day");
        assertEquals(0, backend.store.get("activity", id).optInt("status"));
        ActInfoDetailActivity detail = openDetail("13800000001", 2);
        View audit = detail.findViewById(R.id.audit_btn);
        assertTrue(audit.isShown());
        click(audit);
        // The audit button moves the record to status 1.
        assertEquals(1, backend.store.get("activity", id).optInt("status"));
    }

    /** The network check takes a moment, as on a phone, so the clock moves on while a tap is handled. */
    @Implements(ConnectivityManager.class)
    public static class SlowNetworkCheck extends ShadowConnectivityManager {
        @Implementation
        protected NetworkInfo getActiveNetworkInfo() {
            try {
                // Sleeps 2 ms so some time passes while a tap is handled; an interrupt is rethrown
                // as IllegalStateException.
                Thread.sleep(2);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            return super.getActiveNetworkInfo();
        }
    }

    @Test
    @Config(shadows = SlowNetworkCheck.class)
    public void teacherOpensHerRecordInTheEditor() {
        Feeds.activity(backend, "Kite day");
        ActInfoDetailActivity detail = openDetail("13800000002", 2);
        click(detail.findViewById(R.id.head_btn_right));
        ActAddAndModifyActivity editor = AppDriver.follow(detail, ActAddAndModifyActivity.class, 2000);
        AppDriver.idle(500);
        assertEquals("Kite day", ((EditText) editor.findViewById(R.id.record_title)).getText().toString());
    }

    @Test
    public void anAlbumNotYetStoredShowsNoContentOffline() {
        AppDriver.login("13800000003", "123456");
        long id = Feeds.album(backend, "Zoo", 1);
        // Clears the active network, so the screen sees the device as offline.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Opened directly with the album's id and objectType 1, not from the feed.
        ActInfoDetailActivity detail = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), ActInfoDetailActivity.class)
                .putExtra("objectId", id).putExtra("objectType", 1));
        AppDriver.idle(500);
        assertTrue(detail.findViewById(R.id.no_content_layout).isShown());
    }
}
