/*
 * Signs in as the teacher before each test and builds themes, evaluation classes and items by
 * posting straight to the backend. Each test then drives the screens from a theme's details into
 * the evaluation steps. subject and evalClass return the new record ids. stepTwo, referFirst and
 * addOneItem follow the tap path a teacher takes from details through steps one, two and three.
 * cell reads a grid cell, counting from the end when the index is negative. Results are checked in
 * the backend tables evalTypes, evalItems and subjects. returnResult passes each closed step's
 * result back to the screen that opened it, so that screen refreshes or moves on.
 */
package com.quatetix.grow.android.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.eval.AddEvaClassActivity;
import com.quatetix.grow.android.activity.eval.TeacherEvaluteActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import start.AppDriver;

/** A theme's details and activities, and setting up its evaluation classes and items. */
@RunWith(RobolectricTestRunner.class)
public class SubjectEvaluationTest {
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

    private long post(String path, Object... kv) {
        // Returns the id inside the reply's data object.
        return AppDriver.post(backend, path, kv).optJSONObject("data").optLong("id");
    }

    private long subject(String name) {
        // Every theme goes to class 11 under teacher 202, with a fixed window whose start,
        // 1700000000000 ms, lies before its end, 1710000000000 ms.
        return post("subject/create", "name", name, "content", "看花种树", "schoolClassId", 11, "teacherId", 202, "startTime", 1700000000000L, "endTime", 1710000000000L);
    }

    private long evalClass(String name) {
        // eval/type/create replies with the new id as the data value itself, unlike
        // subject/create, which wraps it in an object.
        return AppDriver.post(backend, "eval/type/create", "schoolClassId", 11, "name", name).optLong("data");
    }

    private SubjectDetailsActivity details(long subjectId) {
        SubjectDetailsActivity details = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SubjectDetailsActivity.class).putExtra("subjectId", subjectId));
        // The wait lets the details screen load the theme before the caller reads or taps it.
        AppDriver.idle(1000);
        return details;
    }

    /** The class grid of step two, reached from the theme's evaluation row as a teacher does. */
    private SubjectEvaluationStepTwoActivity stepTwo(SubjectDetailsActivity details) {
        details.findViewById(R.id.theme_evaluation).performClick();
        // The wait after the follow gives the class grid time to fill, so that cell() finds its
        // children.
        SubjectEvaluationStepTwoActivity two = AppDriver.follow(details, SubjectEvaluationStepTwoActivity.class, 3000);
        AppDriver.idle(1000);
        return two;
    }

    /** From the theme's evaluation row, refers the first theme that step one offers and goes on to step three. */
    private static SubjectEvaluationStepThreeActivity referFirst(SubjectDetailsActivity details) {
        details.findViewById(R.id.theme_evaluation).performClick();
        SubjectEvaluationStepOneActivity one = AppDriver.follow(details, SubjectEvaluationStepOneActivity.class, 3000);
        // The wait lets step one's theme list fill before its first row is clicked.
        AppDriver.idle(500);
        ListView list = one.findViewById(R.id.lv_theme_evaluation);
        list.performItemClick(list.getChildAt(0), 0, 0);
        SubjectEvaluationStepTwoActivity two = AppDriver.follow(one, SubjectEvaluationStepTwoActivity.class, 3000);
        AppDriver.idle(1000);
        // The right header button moves on to step three with the classes step two shows for the
        // referred theme.
        two.findViewById(R.id.head_btn_right).performClick();
        return AppDriver.follow(two, SubjectEvaluationStepThreeActivity.class, 3000);
    }

    /** Goes on to step three, adds one item under the first class with the given text and taps 完成. */
    private static SubjectEvaluationStepThreeActivity addOneItem(SubjectEvaluationStepTwoActivity two, String text) {
        two.findViewById(R.id.head_btn_right).performClick();
        SubjectEvaluationStepThreeActivity three = AppDriver.follow(two, SubjectEvaluationStepThreeActivity.class, 3000);
        ListView items = three.findViewById(R.id.lv_eva_items);
        // The add button and the text field are both taken from the list child at index 1. The
        // wait in between lets the new item's field appear before text is set on it.
        items.getChildAt(1).findViewById(R.id.btn_addEvaItem).performClick();
        AppDriver.idle(500);
        ((EditText) items.getChildAt(1).findViewById(R.id.editText)).setText(text);
        three.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        return three;
    }

    private static View cell(Activity a, int grid, int i) {
        GridView g = a.findViewById(grid);
        // A negative index counts back from the end: with 3 cells, -1 gives index 3 + (-1) = 2,
        // the last cell, which is where the tests find the add-class button.
        return g.getChildAt(i < 0 ? g.getChildCount() + i : i);
    }

    private static boolean shows(Activity a, String text) {
        // The text must equal one whole visible entry; a part of an entry does not match.
        return AppDriver.visibleTexts(a).contains(text);
    }

    @Test
    public void themeShowsItsActivities() {
        long id = subject("春天");
        // This activity is linked to the theme through subjectId.
        post("activity/create", "name", "踏青", "content", "去公园", "schoolClassId", 11, "teacherId", 202, "subjectId", id);
        // This activity has no subjectId, so it must not be listed under the theme.
        post("activity/create", "name", "散步", "content", "绕操场", "schoolClassId", 11, "teacherId", 202);
        SubjectDetailsActivity details = details(id);
        assertTrue(shows(details, "春天"));
        details.findViewById(R.id.theme_activity).performClick();
        SubjectActsActivity acts = AppDriver.follow(details, SubjectActsActivity.class, 3000);
        AppDriver.idle(1500);
        assertTrue(shows(acts, "踏青"));
        assertFalse(shows(acts, "散步"));
    }

    @Test
    public void evaluationClassesAndItemsAreSetUp() {
        long id = subject("春天");
        SubjectDetailsActivity details = details(id);
        SubjectEvaluationStepTwoActivity two = stepTwo(details);
        // The add-class button sits in the grid's last cell.
        cell(two, R.id.gridView1, -1).findViewById(R.id.btn_add_evaluation).performClick();
        AddEvaClassActivity add = AppDriver.follow(two, AddEvaClassActivity.class, 3000);
        ((EditText) add.findViewById(R.id.add_eva_class)).setText("习惯");
        add.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        // Returning add's result to step two makes the grid show the new class.
        AppDriver.returnResult(two, add);
        assertTrue(shows(two, "习惯"));

        SubjectEvaluationStepThreeActivity three = addOneItem(two, "自己吃饭");

        // The class is looked up by name and the item by theme id. The item must point at the
        // class through typeId.
        JSONObject type = backend.store.first("evalTypes", "name", "习惯"), item = backend.store.first("evalItems", "subjectId", id);
        assertEquals(11, type.optLong("schoolClassId"));
        assertEquals("自己吃饭", item.optString("content"));
        assertEquals(type.optLong("id"), item.optLong("typeId"));
        AppDriver.returnResult(two, three);
        AppDriver.returnResult(details, two);
        // Once step three's and step two's results have been passed back in order, details starts
        // the teacher's evaluation screen.
        assertEquals(TeacherEvaluteActivity.class.getName(), AppDriver.nextStarted(details, 3000).getComponent().getClassName());
    }

    @Test
    public void evaluationItemsAreReferredFromASameNamedTheme() {
        long first = subject("春天"), type = evalClass("习惯");
        // Items are posted for a theme as a JSON list, each with content, a class id and a
        // position.
        AppDriver.post(backend, "evalitem/modify", "subjectId", first, "jsonList", "[{\"content\":\"自己吃饭\",\"typeId\":" + type + ",\"idx\":0}]");
        // A second theme with the same name is what makes step one offer the first theme to refer.
        long second = subject("春天");
        SubjectEvaluationStepThreeActivity three = referFirst(details(second));
        assertTrue(shows(three, "习惯"));
        three.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);

        JSONObject item = backend.store.first("evalItems", "subjectId", second);
        assertEquals("自己吃饭", item.optString("content"));
        assertEquals(type, item.optLong("typeId"));
        // Referring records the first theme's id on the new theme as referSubjectId.
        assertEquals(first, backend.store.get("subjects", second).optLong("referSubjectId"));
    }

    @Test
    public void evaluationClassIsRenamedAndDeleted() {
        long type = evalClass("习惯");
        SubjectEvaluationStepTwoActivity two = stepTwo(details(subject("春天")));
        // The first class is checked and then edited. The edit screen saves the rename to the
        // backend before its result is returned.
        cell(two, R.id.gridView1, 0).findViewById(R.id.ck_choose).performClick();
        cell(two, R.id.gridView1, 0).findViewById(R.id.btn_edit).performClick();
        AddEvaClassActivity edit = AppDriver.follow(two, AddEvaClassActivity.class, 3000);
        ((EditText) edit.findViewById(R.id.add_eva_class)).setText("好习惯");
        edit.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        assertEquals("好习惯", backend.store.get("evalTypes", type).optString("name"));
        AppDriver.returnResult(two, edit);
        assertTrue(shows(two, "好习惯"));

        cell(two, R.id.gridView1, 0).findViewById(R.id.btn_edit).performClick();
        AddEvaClassActivity delete = AppDriver.follow(two, AddEvaClassActivity.class, 3000);
        delete.findViewById(R.id.btn_delete).performClick();
        // Deleting needs the alert's positive button; the record is gone from the store
        // afterwards.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1000);
        assertNull(backend.store.get("evalTypes", type));
        AppDriver.returnResult(two, delete);
        assertFalse(shows(two, "好习惯"));
    }

    @Test
    public void emptyOrRepeatedClassNameIsRefused() {
        evalClass("习惯");
        SubjectEvaluationStepTwoActivity two = stepTwo(details(subject("春天")));
        cell(two, R.id.gridView1, -1).findViewById(R.id.btn_add_evaluation).performClick();
        AddEvaClassActivity add = AppDriver.follow(two, AddEvaClassActivity.class, 3000);
        // Saving with an empty field shows a prompt and does not post.
        add.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(300);
        assertEquals("请输入内容", AppDriver.lastMessage());
        ((EditText) add.findViewById(R.id.add_eva_class)).setText("习惯");
        add.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(500);
        assertEquals("此分类已存在", AppDriver.lastMessage());
        // The repeated name is refused locally: only the class made in evalClass exists, and the
        // add screen stays open.
        assertEquals(1, backend.store.table("evalTypes").size());
        assertFalse(add.isFinishing());
    }

    @Test
    public void referringAfterAnotherThemeWasSetUpTakesOnlyTheReferredClasses() {
        long type = evalClass("习惯"), first = subject("春天");
        AppDriver.post(backend, "evalitem/modify", "subjectId", first, "jsonList", "[{\"content\":\"自己吃饭\",\"typeId\":" + type + ",\"idx\":0}]");
        // 运动 is created after 习惯, so it is the cell the summer theme checks at index 1.
        evalClass("运动");
        SubjectDetailsActivity summer = details(subject("夏天"));
        SubjectEvaluationStepTwoActivity two = stepTwo(summer);
        cell(two, R.id.gridView1, 1).findViewById(R.id.ck_choose).performClick();
        // The summer theme gets its own item under the second class, before a new spring theme
        // refers the first spring theme.
        SubjectEvaluationStepThreeActivity three = addOneItem(two, "跳绳");
        AppDriver.returnResult(two, three);
        AppDriver.returnResult(summer, two);

        long second = subject("春天");
        three = referFirst(details(second));
        three.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        // Only the one item of the referred spring theme may be copied, not the summer theme's
        // item as well.
        assertEquals(1, backend.store.all("evalItems", i -> i.optLong("subjectId") == second).size());
    }

    @Test
    public void itemsLeftWithTheBackButtonAreNotSavedWithTheNextTheme() {
        evalClass("习惯");
        SubjectDetailsActivity spring = details(subject("春天"));
        SubjectEvaluationStepTwoActivity two = stepTwo(spring);
        cell(two, R.id.gridView1, 0).findViewById(R.id.ck_choose).performClick();
        two.findViewById(R.id.head_btn_right).performClick();
        SubjectEvaluationStepThreeActivity three = AppDriver.follow(two, SubjectEvaluationStepThreeActivity.class, 3000);
        ListView items = three.findViewById(R.id.lv_eva_items);
        // Rows 1 and 2 each get an item with text typed in. Both back buttons then leave without
        // saving it.
        for (int row = 1; row <= 2; row++) {
            items.getChildAt(row).findViewById(R.id.btn_addEvaItem).performClick();
            AppDriver.idle(500);
            ((EditText) items.getChildAt(row).findViewById(R.id.editText)).setText("自己吃饭" + row);
        }
        three.findViewById(R.id.btn_theme_evaluation_back).performClick();
        AppDriver.returnResult(two, three);
        two.findViewById(R.id.btn_theme_evaluation_back).performClick();
        AppDriver.returnResult(spring, two);

        long second = subject("夏天");
        two = stepTwo(details(second));
        cell(two, R.id.gridView1, 0).findViewById(R.id.ck_choose).performClick();
        addOneItem(two, "跳绳");
        // The next theme must store only its own item, with nothing left over from the abandoned
        // spring items.
        assertEquals(1, backend.store.all("evalItems", i -> i.optLong("subjectId") == second).size());
    }

    @Test
    public void evaluationRowTakesTapsAgainWhenTheCheckFails() {
        SubjectDetailsActivity details = details(subject("春天"));
        // The same-name check now answers result -1 whenever the row is tapped.
        backend.on("subject/grade/samename", r -> new JSONObject("{result:-1}"));
        details.findViewById(R.id.theme_evaluation).performClick();
        AppDriver.idle(1000);
        // After the failed check, the row must still take taps, so the teacher can try again.
        assertTrue(details.findViewById(R.id.theme_evaluation).isClickable());
    }

    @Test
    public void storedThemeWithItemsOpensItsEvaluationOffline() {
        long id = subject("春天"), type = evalClass("习惯");
        AppDriver.post(backend, "evalitem/modify", "subjectId", id, "jsonList", "[{\"content\":\"自己吃饭\",\"typeId\":" + type + ",\"idx\":0}]");
        details(id); // stores the theme
        // With no active network, the second details screen has to work from what the first one
        // stored.
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        SubjectDetailsActivity details = details(id);
        details.findViewById(R.id.theme_evaluation).performClick();
        assertEquals(TeacherEvaluteActivity.class.getName(), AppDriver.nextStarted(details, 3000).getComponent().getClassName());
    }
}
