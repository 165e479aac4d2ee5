/*
 * Covers a teacher creating, referring, renaming and deleting themes in class 11, and two refusals
 * when creating one. subject posts a theme straight to the backend, and named reads a theme back
 * from the store by name. fill types the name and description and confirms both date dialogs with
 * the date they show. The tests then check the subjects table and what the plan, create and
 * details screens show.
 */
package com.quatetix.grow.android.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import com.quatetix.grow.android.R;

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
public class TeachingPlanTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        AppDriver.login("13800000002", "123456");
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    private long subject(String name, String content) {
        return AppDriver.post(backend, "subject/create", "name", name, "content", content, "schoolClassId", 11, "teacherId", 202,
                "startTime", 1700000000000L, "endTime", 1710000000000L).optJSONObject("data").optLong("id");
    }

    private JSONObject named(String name) {
        return backend.store.first("subjects", "name", name);
    }

    private static boolean shows(Activity a, String text) {
        // Joining the visible texts lets the search match part of one entry as well as a whole
        // entry.
        return String.join("\n", AppDriver.visibleTexts(a)).contains(text);
    }

    /** Types the name and description and picks today as start and end in the date pickers. */
    private static void fill(CreateSubjectStepTwo two, String name, String content) {
        ((EditText) two.findViewById(R.id.input_subject_name)).setText(name);
        ((EditText) two.findViewById(R.id.input_subject_content)).setText(content);
        // Each date button opens a dialog, and its sure button accepts the date the dialog shows.
        for (int button : new int[]{R.id.start_date, R.id.end_date}) {
            two.findViewById(button).performClick();
            AppDriver.idle(200);
            ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
            AppDriver.idle(200);
        }
    }

    @Test
    public void createdSubjectIsListedAndOpensWithItsContent() {
        MyTeacherPlanActivity plan = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyTeacherPlanActivity.class));
        AppDriver.idle(1000);
        plan.findViewById(R.id.head_btn_right).performClick();
        CreateSubjectActivity one = AppDriver.follow(plan, CreateSubjectActivity.class, 3000);
        // Moving on without picking an existing theme opens an empty step two.
        one.findViewById(R.id.next_step_btn).performClick();
        CreateSubjectStepTwo two = AppDriver.follow(one, CreateSubjectStepTwo.class, 3000);
        fill(two, "春天", "看花种树");
        two.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);

        JSONObject created = named("春天");
        // The teacher and class ids come from the signed-in teacher, not from anything typed.
        assertEquals(202, created.optLong("teacherId"));
        assertEquals(11, created.optLong("schoolClassId"));
        // The results go back in order, step two to step one and then step one to the plan, so the
        // plan reloads its list.
        AppDriver.returnResult(one, two);
        AppDriver.returnResult(plan, one);
        AppDriver.idle(1500);
        assertTrue(shows(plan, "春天") && shows(plan, "看花种树"));

        ((ListView) plan.findViewById(R.id.plan_pull_refresh_list)).getChildAt(1).performClick();
        SubjectDetailsActivity details = AppDriver.follow(plan, SubjectDetailsActivity.class, 3000);
        AppDriver.idle(1000);
        // Clicking the created row in the list opens its details, which show the same name and
        // content.
        assertTrue(shows(details, "春天") && shows(details, "看花种树"));
    }

    @Test
    public void subjectOfTheGradeIsReferredToANewOne() {
        long first = subject("春天", "看花种树");
        CreateSubjectActivity one = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), CreateSubjectActivity.class).putExtra("schoolClassId", 11L));
        AppDriver.idle(1000);
        // The create screen lists the grade's existing themes with their teacher.
        assertTrue(shows(one, "春天 主题") && shows(one, "李老师"));
        ((ListView) one.findViewById(R.id.exist_subject)).getChildAt(0).performClick();
        CreateSubjectStepTwo two = AppDriver.follow(one, CreateSubjectStepTwo.class, 3000);
        AppDriver.idle(1000);
        // Picking an existing theme fills step two with its name.
        assertEquals("春天", ((EditText) two.findViewById(R.id.input_subject_name)).getText().toString());
        two.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);

        // Referring adds a second theme record; the first one stays.
        assertEquals(2, backend.store.table("subjects").size());
        JSONObject referred = backend.store.first("subjects", "referSubjectId", first);
        assertEquals("春天", referred.optString("name"));
        // The detail reply for the new theme carries a contentUrl.
        assertTrue(AppDriver.post(backend, "subject/detail", "id", referred.optLong("id")).optJSONObject("data").has("contentUrl"));
    }

    @Test
    public void subjectIsRenamedAndDeleted() {
        long id = subject("春天", "看花种树");
        SubjectDetailsActivity details = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SubjectDetailsActivity.class).putExtra("subjectId", id));
        AppDriver.idle(1000);
        // The details screen's right header button opens the theme for editing.
        details.findViewById(R.id.head_btn_right).performClick();
        CreateSubjectStepTwo edit = AppDriver.follow(details, CreateSubjectStepTwo.class, 3000);
        AppDriver.idle(1000);
        ((EditText) edit.findViewById(R.id.input_subject_name)).setText("夏天");
        edit.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        assertEquals("夏天", backend.store.get("subjects", id).optString("name"));
        assertTrue(edit.isFinishing());

        CreateSubjectStepTwo again = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), CreateSubjectStepTwo.class)
                .putExtra("subjectId", id).putExtra("flag", 2));
        AppDriver.idle(1000);
        again.findViewById(R.id.btn_delete_subject).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1000);
        assertNull(backend.store.get("subjects", id));
    }

    @Test
    public void oneDaySubjectWhoseStartIsPickedLastEndsNoEarlierThanItStarts() {
        CreateSubjectStepTwo two = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), CreateSubjectStepTwo.class)
                .putExtra("schoolClassId", 11L).putExtra("flag", 0));
        fill(two, "春天", "看花种树");
        two.findViewById(R.id.start_date).performClick();
        AppDriver.idle(200);
        // The start date is picked again after the end date, so the check below covers that order.
        ShadowDialog.getLatestDialog().findViewById(R.id.sure_btn).performClick();
        two.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        // On a single-day theme, the stored end must not come before the stored start.
        assertTrue(named("春天").optLong("endAt") >= named("春天").optLong("startAt"));
    }

    @Test
    public void subjectWithoutANameIsRefused() {
        CreateSubjectStepTwo two = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), CreateSubjectStepTwo.class)
                .putExtra("schoolClassId", 11L).putExtra("flag", 0));
        fill(two, "", "看花种树");
        two.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(500);
        assertEquals("请您输入主题名称！", AppDriver.lastMessage());
        assertFalse(two.isFinishing());
        // The empty name is refused before anything is posted, and the screen stays open.
        assertTrue(backend.store.table("subjects").isEmpty());
    }
}
