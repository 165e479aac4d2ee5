/*
 * Creates, edits and deletes notices through NoticeAddAndModifyActivity against a local test
 * backend and checks the fields the backend stores. A teacher sends a notice to one student's
 * parents. A principal sends one to the teachers of chosen classes, then reopens it by id to
 * rename it and to delete it. A blank title is refused. Each test logs in with the account it
 * needs, and untickInRange() drives the range screen and hands its result back to the notice
 * before the notice is saved.
 */
package com.quatetix.grow.android.activity.notice;

import static backend.Store.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.WheelView.WheelView2;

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
public class NoticeTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    private static NoticeAddAndModifyActivity open(Long noticeId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NoticeAddAndModifyActivity.class);
        // Without an id the screen opens empty for a new notice; with one it gets the noticeId
        // extra and edits that notice.
        return AppDriver.launch(noticeId == null ? intent : intent.putExtra("noticeId", noticeId));
    }

    /** In the range screen, where everyone starts ticked, unticks the entry at a row of the list and confirms. */
    private static void untickInRange(NoticeAddAndModifyActivity notice, int row) {
        notice.findViewById(R.id.visible_range_textview).performClick();
        SelectRangeActivity range = AppDriver.follow(notice, SelectRangeActivity.class, 1000);
        AppDriver.idle(1000);
        ExpandableListView list = range.findViewById(R.id.expandable_listview);
        // row is a child index of the visible list, so group rows count too, as the callers'
        // comments list them.
        list.performItemClick(list.getChildAt(row), row, 0);
        range.findViewById(R.id.head_btn_right).performClick();
        // Delivers the range screen's result to the notice, which updates its range text from it.
        AppDriver.returnResult(notice, range);
    }

    @Test
    public void teacherSendsANoticeToOneStudentsParents() throws Exception {
        // A second active student in class 11 gives the range list three rows.
        backend.store.insert("students", obj("classId", 11, "name", "小红", "status", 1));
        NoticeAddAndModifyActivity notice = AppDriver.addRecord(AppDriver.login("13800000002", "123456"), R.id.add_notice_btn, NoticeAddAndModifyActivity.class);
        ((EditText) notice.findViewById(R.id.record_title)).setText("明天春游");
        untickInRange(notice, 2); // rows: the class, 小明, 小红
        // With 小红 unticked, only 小明 is named in the range.
        assertEquals("小明", ((TextView) notice.findViewById(R.id.visible_range_textview)).getText().toString());
        notice.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertTrue(notice.isFinishing());
        // The only saved notice must hold the title, target type 2 and, in studentIds, just the
        // remaining student's id, 501.
        JSONObject saved = backend.store.table("notice").values().iterator().next();
        assertEquals("明天春游", saved.getString("name"));
        assertEquals(2, saved.getInt("targetType"));
        assertEquals("501", saved.getString("studentIds"));
    }

    @Test
    public void principalSendsANoticeToAClassesTeachersThenEditsAndDeletesIt() throws Exception {
        NoticeAddAndModifyActivity notice = AppDriver.addRecord(AppDriver.login("13800000001", "123456"), R.id.add_masternotice_btn, NoticeAddAndModifyActivity.class);
        ((EditText) notice.findViewById(R.id.record_title)).setText("教研会");
        notice.findViewById(R.id.activity_type_textview).performClick();
        ((WheelView2) ShadowDialog.getLatestDialog().findViewById(R.id.wv2)).setSeletion(1);
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        assertEquals("仅老师", ((TextView) notice.findViewById(R.id.activity_type_textview)).getText().toString());
        untickInRange(notice, 1); // rows: 大班, 一班, 中班, 二班
        // Unticking 一班 leaves 中班 and 二班, whose names are joined with no separator.
        assertEquals("中班二班", ((TextView) notice.findViewById(R.id.visible_range_textview)).getText().toString());
        notice.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        JSONObject saved = backend.store.table("notice").values().iterator().next();
        // The saved notice records type 4, range type 2, target type 4, and only id 12 in classIds
        // for the remaining selection.
        assertEquals(4, saved.getInt("type"));
        assertEquals(2, saved.getInt("rangeType"));
        assertEquals(4, saved.getInt("targetType"));
        assertEquals("12", saved.getString("classIds"));
        // Closes this screen before the saved notice is reopened by its id.
        AppDriver.end(notice);

        // Reopened with its id and given 300 ms to load, the notice is renamed and saved, and the
        // stored name must change.
        notice = open(saved.getLong("id"));
        AppDriver.idle(300);
        ((EditText) notice.findViewById(R.id.record_title)).setText("教研会改期");
        notice.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertEquals("教研会改期", saved.getString("name"));
        AppDriver.end(notice);

        notice = open(saved.getLong("id"));
        // Delete asks for confirmation first, and only the positive button removes the notice from
        // the store.
        notice.findViewById(R.id.del_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1500);
        assertTrue(backend.store.table("notice").isEmpty());
    }

    @Test
    public void aNoticeNeedsATitle() {
        AppDriver.login("13800000002", "123456");
        // A title of one space counts as empty: the toast is checked straight after the click,
        // before any idle time, and after 300 ms the store still holds no notice.
        NoticeAddAndModifyActivity notice = open(null);
        ((EditText) notice.findViewById(R.id.record_title)).setText(" ");
        notice.findViewById(R.id.head_btn_right).performClick();
        assertEquals("请您输入标题", AppDriver.lastToast());
        AppDriver.idle(300);
        assertTrue(backend.store.table("notice").isEmpty());
    }
}
