/*
 * Drives the path by which a parent whose child has no school links that child to one. Logging in
 * as the account seeded in setUp and tapping the feed's type -5 row opens a school search. The
 * found school then leads to its class list and a student form. One test goes all the way to a
 * confirmed application and checks the application record, the child's local relate status and a
 * message for owner 301. The other two have the server first refuse and then fail an application
 * for an unlisted school or class. Each time they expect an error toast and the button enabled
 * again.
 */
package com.quatetix.grow.android.activity.makerelation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.dbservice.ChildDBService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class RelateTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // Account 104, linked through parent 304 to child 404, is the account searchSchool logs in
        // as; its phone and password must match the ones passed there.
        backend.store.insert("accounts", new JSONObject("{id:104,phone:'13800000004',password:'123456'}"));
        backend.store.insert("children", new JSONObject("{id:404,name:'明明',sex:0,headUrl:''}"));
        backend.store.insert("parents", new JSONObject("{id:304,accountId:104,childId:404,relation:'爸爸'}"));
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    private static void tapRow(ListView list, int position) {
        // Subtracting the first visible position turns an adapter position into a child index.
        // This only works for rows that are laid out, because getChildAt returns null otherwise.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position, position);
    }

    /** Logs in as the unrelated parent, opens the school search from the feed and searches 阳光. */
    private static Activity searchSchool() {
        Activity main = AppDriver.login("13800000004", "123456");
        AppDriver.idle(600);
        ListView feed = main.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
        // Every -5 row is tapped, not just the first; with a single such row, exactly one activity
        // is started for nextStarted to pick up.
        for (int i = 0; i < feed.getCount(); i++)
            if (feed.getItemAtPosition(i) instanceof ClassIndexRecord && ((ClassIndexRecord) feed.getItemAtPosition(i)).getObjectType() == -5)
                tapRow(feed, i);
        // launch turns the started intent into a running activity, so the search screen can be
        // driven.
        Activity school = AppDriver.launch(AppDriver.nextStarted(main, 1000));
        ((EditText) school.findViewById(R.id.ed_searchinput)).setText("阳光");
        school.findViewById(R.id.search_btn).performClick();
        AppDriver.idle(1000);
        return school;
    }

    @Test
    public void linksAChildToASchoolClassAndStudent() {
        Activity school = searchSchool();
        assertTrue(AppDriver.visibleTexts(school).contains("阳光幼儿园"));
        tapRow(school.findViewById(R.id.lv_schoollist), 0);

        Activity classes = AppDriver.launch(AppDriver.nextStarted(school, 1000));
        AppDriver.idle(1000);
        tapRow(classes.findViewById(R.id.lv_schoolclass), 0);

        Activity student = AppDriver.launch(AppDriver.nextStarted(classes, 1000));
        EditText name = student.findViewById(R.id.et_stu_name);
        name.requestFocus();
        name.setText("小明");
        student.findViewById(R.id.btn_join_in).performClick();
        AppDriver.idle(1000);
        // Joining shows a dialog; its ok button is pressed before the result intent is checked for
        // the relate extra.
        Dialog done = ShadowDialog.getLatestDialog();
        done.findViewById(R.id.btn_resigter_ok).performClick();
        assertTrue(Shadows.shadowOf(student).getResultIntent().hasExtra("relate"));

        // The application must carry class 11 and student 501, the entries behind the first school
        // and class rows tapped above.
        JSONObject application = backend.store.first("applications", "childId", 404);
        assertEquals(11, application.optLong("classId"));
        assertEquals(501, application.optLong("studentId"));
        // Relate status 2 is read from the app's local database, so this checks what the app
        // stored, not only what the server holds.
        assertEquals(2, ChildDBService.getInstance().findById(404L).getRelateStatus().intValue());
        // Type 4 is the same message type that MessageTest seeds for a link request.
        assertEquals(4, backend.store.first("messages", "ownerId", 301).optInt("types"));
    }

    /** The server refuses the application made in the screen's "not found" row (the child is gone), then fails it: each time it says so and the button works again. */
    private void refusedApplication(Activity screen, String name) {
        // With child 404 removed from the server store, the application refers to a missing child,
        // which is how the first attempt gets refused.
        backend.store.table("children").remove(404L);
        ((EditText) screen.findViewById(R.id.ed_input_register)).setText(name);
        screen.findViewById(R.id.btn_register).performClick();
        AppDriver.idle(1000);
        assertEquals("网络未连接，请重试", AppDriver.lastToast());
        assertTrue(screen.findViewById(R.id.btn_register).isEnabled());

        // From here every school/apply call throws, so the second attempt meets a server failure
        // rather than a refusal.
        backend.on("school/apply", r -> { throw new IllegalStateException("server error"); });
        // Clearing the shown toasts makes the next check see only a toast from the second attempt.
        ShadowToast.reset();
        screen.findViewById(R.id.btn_register).performClick();
        AppDriver.idle(1000);
        assertEquals("网络未连接，请重试", AppDriver.lastToast());
        assertTrue(screen.findViewById(R.id.btn_register).isEnabled());
    }

    @Test
    public void aRefusedApplicationForANewSchoolIsReported() {
        refusedApplication(searchSchool(), "星星幼儿园");
    }

    @Test
    public void aRefusedApplicationForANewClassIsReported() {
        // Same steps as the first test up to the class list; its not-found row uses the input and
        // button ids that the helper drives.
        Activity school = searchSchool();
        tapRow(school.findViewById(R.id.lv_schoollist), 0);
        Activity classes = AppDriver.launch(AppDriver.nextStarted(school, 1000));
        AppDriver.idle(1000);
        refusedApplication(classes, "小三班");
    }
}
