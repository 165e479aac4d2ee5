/*
 * Walks from a class's people lists into a single person's screens, as a teacher and as a parent.
 * setUp adds a child record 403 and a student record 503 in class 11, linked by childId, so both
 * list screens have someone to show. tap waits for the grid to fill, clicks the cell whose name
 * label matches, and launches whatever activity that click started. The last test loads the
 * student list once while the server answers normally. It then makes the student request fail and
 * checks that both screens still show the seeded student.
 */
package com.quatetix.grow.android.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class PeopleTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // The child record the student below points at through childId 403.
        backend.store.insert("children", new JSONObject("{id:403,name:'小刚',sex:0,headUrl:'',openStatus:1,commentStatus:1,flowers:0}"));
        // The student is put in class 11, the same schoolClassId that every test passes as an
        // extra, so the list for that class includes it.
        backend.store.insert("students", new JSONObject("{id:503,childId:403,classId:11,name:'小刚',status:1,snum:2,cellphone:'13800000009'}"));
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    private static Activity tap(Activity screen, String name) {
        // The wait lets the grid's children be laid out before they are read; an empty grid would
        // make the loop click nothing.
        AppDriver.idle(1500);
        GridView grid = screen.findViewById(R.id.gv_myclassmates);
        // Only the cells currently laid out are scanned. A matching cell is clicked with its index
        // as both position and id, and no click happens if no label matches.
        for (int i = 0; i < grid.getChildCount(); i++)
            if (((TextView) grid.getChildAt(i).findViewById(R.id.tv_studentName)).getText().toString().equals(name))
                grid.performItemClick(grid.getChildAt(i), i, i);
        return AppDriver.launch(AppDriver.nextStarted(screen, 1000));
    }

    @Test
    public void teacherOpensAStudentAndTheirTimeline() {
        AppDriver.login("13800000002", "123456");
        // The list is opened directly with class 11 and an accountId of 0, rather than through the
        // Me menu.
        Activity students = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyStudentsActivity.class)
                .putExtra("schoolClassId", 11L).putExtra("accountId", 0L));
        Activity info = tap(students, "小刚");
        // The info screen shows the cellphone stored on student record 503.
        assertEquals("13800000009", ((TextView) info.findViewById(R.id.tv_cellphone)).getText().toString());
        // The right-hand button on the info screen opens the child's timeline.
        info.findViewById(R.id.btn_pi_right).performClick();
        Activity timeline = AppDriver.launch(AppDriver.nextStarted(info, 1000));
        // The timeline title is the child's name followed by a fixed suffix.
        assertEquals("小刚的成长记录", ((TextView) timeline.findViewById(R.id.head_title)).getText().toString());
    }

    @Test
    public void parentOpensAClassmatesTimeline() {
        AppDriver.login("13800000003", "123456");
        Activity classmates = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyClassmatesActivity.class)
                .putExtra("schoolClassId", 11L).putExtra("accountId", 0L));
        Activity timeline = tap(classmates, "小刚");
        assertEquals("小刚的成长记录", ((TextView) timeline.findViewById(R.id.head_title)).getText().toString());
    }

    @Test
    public void storedStudentsStayWhenTheServerAnswersAnError() {
        AppDriver.login("13800000002", "123456");
        Intent students = new Intent(RuntimeEnvironment.getApplication(), MyStudentsActivity.class).putExtra("schoolClassId", 11L).putExtra("accountId", 0L);
        // This first load happens while the server still answers normally, so the student list
        // gets stored before the failure is set up below.
        AppDriver.launch(students);
        AppDriver.idle(1500);
        // From here on, every students request answers result -1.
        backend.on("schoolclass/students", r -> new JSONObject("{result:-1}"));
        for (Class<?> screen : new Class<?>[]{MyStudentsActivity.class, MyClassmatesActivity.class}) {
            // Copying the intent keeps its class and account extras and only changes the target
            // screen. Each screen is therefore launched fresh against the failing server.
            Activity shown = AppDriver.launch(new Intent(students).setClass(RuntimeEnvironment.getApplication(), screen));
            AppDriver.idle(1500);
            assertTrue(AppDriver.visibleTexts(shown).contains("小刚"));
        }
    }
}
