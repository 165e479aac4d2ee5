/*
 * Tests creating, editing and deleting class activity records as the teacher on
 * ActAddAndModifyActivity. Each test opens the editor and either picks pictures or skips the
 * picker. It moves through the subject and type pickers with AppDriver.follow and hands each
 * picker's result back with AppDriver.returnResult. Then it taps the header's right button to save
 * and reads the backend store for the stored name, subjectId and activityTypeId. Subjects and
 * types are inserted for class 11 before login so the pickers list them.
 */
package com.quatetix.grow.android.activity.act;

import static backend.Store.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.selectimage.SelectImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import start.AppDriver;
import start.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class ActTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void teacherPublishesAnActivityOfANewTypeInAnotherSubject() throws Exception {
        // Dates the two subjects relative to now, so exactly one of them is running when the
        // editor opens.
        long now = System.currentTimeMillis();
        // Runs from one day before now to one day after, so it is the subject the editor picks by
        // default.
        backend.store.insert("subjects", obj("schoolClassId", 11, "name", "认识春天", "startAt", now - 86400000L, "endAt", now + 86400000L));
        // Starts a day from now and ends nine days from now; its id is kept to check the saved
        // record.
        long subject = backend.store.insert("subjects", obj("schoolClassId", 11, "name", "认识秋天", "startAt", now + 86400000L, "endAt", now + 9 * 86400000L)).getLong("id");
        Activity main = AppDriver.login("13800000002", "123456");
        // Puts a 64 by 48 picture in the media store so the picker has one to choose.
        MediaStoreProvider.addPicture("walk.jpg", 64, 48);

        // Taps the main screen's add button and returns the editor it opens.
        ActAddAndModifyActivity act = AppDriver.addRecord(main, R.id.add_activity_btn, ActAddAndModifyActivity.class);
        AppDriver.pickPictures(act, 1);
        AppDriver.idle(500);
        assertEquals("认识春天", text(act, R.id.subject_name_textview)); // the subject running now
        type(act, R.id.record_title, "春游");

        act.findViewById(R.id.subject_name_textview).performClick();
        SelectSubjectActivity subjects = AppDriver.follow(act, SelectSubjectActivity.class, 1000);
        ListView subjectList = subjects.findViewById(R.id.list_view);
        // The list shows both inserted subjects plus a none entry.
        assertEquals(3, subjectList.getCount()); // the two subjects and "none"
        // Position 1 is the later subject, as the assertion after returning confirms.
        subjectList.performItemClick(subjectList.getChildAt(1), 1, 1);
        subjects.findViewById(R.id.head_btn_left).performClick();
        // Delivers the subject picker's result to the editor, which updates the subject label.
        AppDriver.returnResult(act, subjects);
        assertEquals("认识秋天", text(act, R.id.subject_name_textview));

        act.findViewById(R.id.activity_type_textview).performClick();
        SelectActivityTypeActivity types = AppDriver.follow(act, SelectActivityTypeActivity.class, 1000);
        types.findViewById(R.id.head_btn_right).performClick();
        EditActivityTypeActivity edit = AppDriver.follow(types, EditActivityTypeActivity.class, 1000);
        // Adds one empty row for a new type name, filled in as row 0 below.
        edit.findViewById(R.id.bt_addNewActivityType).performClick();
        LinearLayout rows = edit.findViewById(R.id.linearLayout);
        ((EditText) rows.getChildAt(0).findViewById(R.id.editText)).setText("户外");
        edit.findViewById(R.id.head_btn_right).performClick();
        // Lets the type save finish before the editor's result goes back to the type list.
        AppDriver.idle(1000);
        AppDriver.returnResult(types, edit);
        ListView list = types.findViewById(R.id.list_view);
        assertEquals(2, list.getCount()); // the new type and "none"
        // Row 0 is the newly created type.
        list.performItemClick(list.getChildAt(0), 0, 0);
        types.findViewById(R.id.head_btn_left).performClick();
        AppDriver.returnResult(act, types);
        assertEquals("户外", text(act, R.id.activity_type_textview));

        act.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertTrue(act.isFinishing());
        // Only one activity is stored, so the first value in the table is the saved record.
        JSONObject saved = backend.store.table("activity").values().iterator().next();
        assertEquals("春游", saved.getString("name"));
        assertEquals(subject, saved.getLong("subjectId"));
        JSONObject type = backend.store.table("activityTypes").values().iterator().next();
        assertEquals("户外", type.getString("name"));
        // The record refers to the created type by its backend id.
        assertEquals(type.getLong("id"), saved.getLong("activityTypeId"));
    }

    @Test
    public void teacherRenamesThenDeletesAnActivity() throws Exception {
        AppDriver.login("13800000002", "123456");
        // Opened without an activityId, the editor starts the picture picker first.
        ActAddAndModifyActivity act = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), ActAddAndModifyActivity.class));
        SelectImageActivity picker = AppDriver.follow(act, SelectImageActivity.class, 1000);
        picker.findViewById(R.id.skip_btn).performClick();
        AppDriver.returnResult(act, picker);
        type(act, R.id.record_title, "晨读");
        act.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        // Id of the only stored activity, used to reopen it for editing.
        long id = backend.store.table("activity").keySet().iterator().next();
        // Ends the first editor before a new one is launched for the same record.
        AppDriver.end(act);

        // The activityId extra makes the editor load that record instead of starting a new one.
        act = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), ActAddAndModifyActivity.class).putExtra("activityId", id));
        AppDriver.idle(500);
        assertEquals("晨读", text(act, R.id.record_title));
        type(act, R.id.record_title, "晨读时间");
        act.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertEquals("晨读时间", backend.store.get("activity", id).getString("name"));
        AppDriver.end(act);

        act = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), ActAddAndModifyActivity.class).putExtra("activityId", id));
        act.findViewById(R.id.del_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1500);
        assertTrue(act.isFinishing());
        assertTrue(backend.store.table("activity").isEmpty());
    }

    @Test
    public void aTitleIsRequiredAndAtMostFifteenCharacters() {
        AppDriver.login("13800000002", "123456");
        ActAddAndModifyActivity act = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), ActAddAndModifyActivity.class));
        SelectImageActivity picker = AppDriver.follow(act, SelectImageActivity.class, 1000);
        picker.findViewById(R.id.skip_btn).performClick();
        AppDriver.returnResult(act, picker);
        // Saving stays disabled until a title is typed.
        assertTrue(!act.findViewById(R.id.head_btn_right).isEnabled());
        // A title of only spaces is treated as empty.
        type(act, R.id.record_title, "   ");
        act.findViewById(R.id.head_btn_right).performClick();
        assertEquals("请您输入标题", AppDriver.lastToast());
        // Sixteen characters, one more than the limit.
        type(act, R.id.record_title, "一二三四五六七八九十一二三四五六");
        act.findViewById(R.id.head_btn_right).performClick();
        assertEquals("标题长度大于15字", AppDriver.lastToast());
        AppDriver.idle(500);
        // Neither rejected save stored a record.
        assertTrue(backend.store.table("activity").isEmpty());
    }

    @Test
    public void aRenamedTypeStaysPicked() throws Exception {
        backend.store.insert("activityTypes", obj("schoolClassId", 11, "name", "美工"));
        // A second type for class 11; its id is kept to check that renaming keeps it.
        long outdoor = backend.store.insert("activityTypes", obj("schoolClassId", 11, "name", "户外游戏")).getLong("id");
        AppDriver.login("13800000002", "123456");
        ActAddAndModifyActivity act = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), ActAddAndModifyActivity.class));
        SelectImageActivity picker = AppDriver.follow(act, SelectImageActivity.class, 1000);
        picker.findViewById(R.id.skip_btn).performClick();
        AppDriver.returnResult(act, picker);
        AppDriver.idle(500);
        type(act, R.id.record_title, "踢球");

        act.findViewById(R.id.activity_type_textview).performClick();
        SelectActivityTypeActivity types = AppDriver.follow(act, SelectActivityTypeActivity.class, 1000);
        ListView list = types.findViewById(R.id.list_view);
        // Position 1 picks the second inserted type before the type editor opens.
        list.performItemClick(list.getChildAt(1), 1, 1);
        types.findViewById(R.id.head_btn_right).performClick();
        EditActivityTypeActivity edit = AppDriver.follow(types, EditActivityTypeActivity.class, 1000);
        AppDriver.idle(300);
        LinearLayout rows = edit.findViewById(R.id.linearLayout);
        ((EditText) rows.getChildAt(1).findViewById(R.id.editText)).setText("户外运动");
        edit.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        AppDriver.returnResult(types, edit);
        types.findViewById(R.id.head_btn_left).performClick();
        AppDriver.returnResult(act, types);
        assertEquals("户外运动", text(act, R.id.activity_type_textview));

        act.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        // The saved record still refers to the picked type's id after the rename.
        assertEquals(outdoor, backend.store.table("activity").values().iterator().next().getLong("activityTypeId"));
    }
}
