/*
 * Robolectric tests for theme evaluations. setUp creates a subject for class 11 and teacher 202,
 * one evaluation type and two items (eat and sleep), then adds child 402 and student 502 next to
 * fixture student 501. Tests log in as the teacher account (13800000002) or the parent account
 * (13800000003), or post to the backend directly. They then drive the rating, checking, writing
 * and progress screens and read the saved rows from the backend's evalResults table. Helpers find
 * the page the pager shows, collect star ratings in layout order, tap stars at a fraction of their
 * width, and turn an evaluation's item marks into a sortable string for comparison.
 */
package com.quatetix.grow.android.activity.eval;

import static backend.Store.obj;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.Feeds;
import com.quatetix.grow.android.activity.my.EvalProgressActivity;
import com.quatetix.grow.android.db.entity.EvalProgress;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import start.AppDriver;

/** Seeing, writing and rating a theme's evaluations, and the teacher's view of who is evaluated. */
@RunWith(RobolectricTestRunner.class)
public class EvaluationTest {
    private Backend backend;
    /**
     * The ids of the subject and of its two items, set in setUp and used to build requests and
     * expected marks.
     */
    private long subject, eat, sleep;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // Each backend call returns JSON. The subject id is read from data.id, and the start and
        // end times are epoch milliseconds.
        subject = AppDriver.post(backend, "subject/create", "name", "春天", "content", "看花种树", "schoolClassId", 11, "teacherId", 202,
                "startTime", 1700000000000L, "endTime", 1710000000000L).optJSONObject("data").optLong("id");
        long type = AppDriver.post(backend, "eval/type/create", "schoolClassId", 11, "name", "习惯").optLong("data");
        // The test treats element 0 of the returned array as the eat item and element 1 as sleep,
        // so it relies on the response keeping the submitted idx order.
        JSONArray items = AppDriver.post(backend, "evalitem/modify", "subjectId", subject, "jsonList", "[{\"content\":\"自己吃饭\",\"typeId\":" + type
                + ",\"idx\":0},{\"content\":\"按时睡觉\",\"typeId\":" + type + ",\"idx\":1}]").optJSONArray("data");
        eat = items.optJSONObject(0).optLong("id");
        sleep = items.optJSONObject(1).optLong("id");
        // Inserted straight into the store so class 11 has two students, 501 and 502. Several
        // tests depend on 502 being the one left without an evaluation.
        backend.store.insert("children", obj("id", 402, "name", "小红", "headUrl", ""));
        backend.store.insert("students", obj("id", 502, "childId", 402, "classId", 11, "name", "小红", "snum", 2));
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /**
     * Returns the first evalResults row for student 501 with the given evaluator type, or null
     * when there is none. The tests use 1 for the teacher's evaluation and 2 for the parent's. The
     * key is spelled "evalutorType" to match the stored field.
     */
    private JSONObject evaluation(int evaluatorType) {
        for (JSONObject e : backend.store.table("evalResults").values())
            if (e.optLong("studentId") == 501 && e.optInt("evalutorType") == evaluatorType) return e;
        return null;
    }

    /** The item marks of an evaluation as "itemId=mark", in item order. */
    private static String marks(JSONObject evaluation) {
        List<String> out = new ArrayList<>();
        JSONArray results = evaluation.optJSONArray("itemResults");
        for (int i = 0; i < results.length(); i++) out.add(results.optJSONObject(i).optLong("itemId") + "=" + results.optJSONObject(i).optString("result"));
        // sort(null) orders the "id=mark" strings naturally, so the result does not depend on the
        // order in which the backend stored the item results. Expected strings list eat first,
        // which matches this order only while eat's id string sorts before sleep's.
        out.sort(null);
        return String.join(",", out);
    }

    private Intent intent(Class<? extends Activity> screen) {
        // Every screen under test gets the setUp subject, and a caller's own putExtra("subjectId",
        // …) replaces it.
        return new Intent(RuntimeEnvironment.getApplication(), screen).putExtra("subjectId", subject);
    }

    /** The page the pager shows. */
    private static View page(ViewPager pager) {
        // A ViewPager lays its pages side by side, so the shown page is the child whose left edge
        // equals the scroll offset. For example, with 480-pixel pages the second page has left 480
        // and is shown at scrollX 480. If no page lines up, for instance during a scroll, this
        // throws.
        for (int i = 0; i < pager.getChildCount(); i++) if (pager.getChildAt(i).getLeft() == pager.getScrollX()) return pager.getChildAt(i);
        throw new AssertionError("no page shown");
    }

    private static List<Float> ratings(View v, List<Float> out) {
        if (v instanceof RatingBar) out.add(((RatingBar) v).getRating());
        // Walks the tree depth first in child order, so ratings come out in layout order. That is
        // why the parent's view yields eat's 5 before sleep's 4.
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) ratings(((ViewGroup) v).getChildAt(i), out);
        return out;
    }

    /** Taps the stars on the page of an item at a fraction of their width. */
    private static void rate(ViewPager pager, String item, float at) {
        // Only pages the pager has attached are searched, so the item's page must be the current
        // one or a neighbour. Pages without an eval_item view are skipped.
        for (int i = 0; i < pager.getChildCount(); i++) {
            TextView name = pager.getChildAt(i).findViewById(R.id.eval_item);
            if (name == null || !name.getText().toString().equals(item)) continue;
            RatingBar stars = pager.getChildAt(i).findViewById(R.id.ratingBar);
            long now = SystemClock.uptimeMillis();
            // Down and up are sent at the same x, width × at, and y 1. The parent test expects a
            // tap at 0.9 to give 5 stars and a tap at 0.5 to give 3.
            stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, stars.getWidth() * at, 1, 0));
            stars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, stars.getWidth() * at, 1, 0));
            // Lets the rating change be handled before the next item is tapped.
            AppDriver.idle(500);
        }
    }

    @Test
    public void teacherRatesAndCommentsOnAStudent() {
        AppDriver.login("13800000002", "123456");
        TeacherEvaluteActivity rate = AppDriver.launch(intent(TeacherEvaluteActivity.class).putExtra("schoolClassId", 11L));
        AppDriver.idle(2000);
        // Opened with only a class id, the screen starts on 小明's page.
        assertEquals("小明的评估", ((TextView) rate.findViewById(R.id.head_title)).getText().toString());
        View page = page((ViewPager) rate.findViewById(R.id.viewpager));
        ((EditText) page.findViewById(R.id.edit_text)).setText("很棒");
        ((RatingBar) page.findViewById(R.id.rating_bar)).setRating(5);
        rate.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(2000);

        JSONObject saved = evaluation(1);
        assertEquals("很棒", saved.optString("contents"));
        // The teacher's row is stored with evaluator type 1, holding the comment and a mark for
        // both items.
        assertEquals(eat + "=5," + sleep + "=3", marks(saved));
        // A successful save closes the rating screen.
        assertTrue(rate.isFinishing());
    }

    @Test
    public void themeOfAClassWithoutPupilsStaysOpenOnSave() {
        // A second subject in class 12, which has no students.
        long empty = AppDriver.post(backend, "subject/create", "name", "夏天", "content", "玩水", "schoolClassId", 12, "teacherId", 202,
                "startTime", 1700000000000L, "endTime", 1710000000000L).optJSONObject("data").optLong("id");
        AppDriver.login("13800000002", "123456");
        // This putExtra replaces the setUp subject's id with the new subject's id.
        TeacherEvaluteActivity rate = AppDriver.launch(intent(TeacherEvaluteActivity.class).putExtra("subjectId", empty));
        AppDriver.idle(2000);
        View save = rate.findViewById(R.id.head_btn_right);
        long now = SystemClock.uptimeMillis();
        // The save button is pressed through real down and up touch events at (1,1), so it goes
        // through the view's own touch handling.
        save.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        save.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        AppDriver.idle(1000);
        // With no students to save, the screen does not finish.
        assertFalse(rate.isFinishing());
    }

    @Test
    public void teachersUnsentCommentIsKept() {
        AppDriver.login("13800000002", "123456");
        // buildActivity(...).setup() runs create, start and resume. The later pause, stop and
        // destroy go through the lifecycle the way leaving the screen does, so the typed comment
        // has to survive that.
        ActivityController<TeacherEvaluteActivity> first = Robolectric.buildActivity(TeacherEvaluteActivity.class, intent(TeacherEvaluteActivity.class)).setup();
        AppDriver.idle(2000);
        ((EditText) page((ViewPager) first.get().findViewById(R.id.viewpager)).findViewById(R.id.edit_text)).setText("很棒");
        first.pause().stop().destroy();
        AppDriver.idle(1000);

        // reopened without a student the screen jumps to the first one not yet commented on (小红), so open 小明's page
        TeacherEvaluteActivity again = AppDriver.launch(intent(TeacherEvaluteActivity.class).putExtra("studentId", 501L));
        AppDriver.idle(2000);
        assertEquals("很棒", ((EditText) page((ViewPager) again.findViewById(R.id.viewpager)).findViewById(R.id.edit_text)).getText().toString());
        // Nothing was sent: the kept comment lives only in the app until it is saved.
        assertNull(evaluation(1));
    }

    @Test
    public void parentSeesTheTeachersEvaluation() {
        // The teacher's evaluation is saved through the backend with marks 5 for eat and 4 for
        // sleep.
        AppDriver.post(backend, "evalresult/teacher/save", "subjectId", subject, "jsonList",
                "[{\"studentId\":501,\"contents\":\"很棒\",\"itemResults\":[{\"itemId\":" + eat + ",\"result\":5},{\"itemId\":" + sleep + ",\"result\":4}]}]");
        AppDriver.login("13800000003", "123456");
        // evalutorType 1 asks the check screen for the teacher's evaluation of student 501.
        CheckEvaluationActivity check = AppDriver.launch(intent(CheckEvaluationActivity.class).putExtra("studentId", 501L).putExtra("evalutorType", 1));
        AppDriver.idle(2000);
        assertTrue(AppDriver.visibleTexts(check).containsAll(List.of("老师的话", "很棒", "习惯", "自己吃饭", "按时睡觉")));
        assertEquals(List.of(5f, 4f), ratings(check.findViewById(R.id.check_eval_list), new ArrayList<>()));
    }

    @Test
    public void parentsFeedTellsOfTheTeachersNewEvaluation() {
        // A teacher save without item marks is enough to add the new-evaluation row to the
        // parent's feed.
        AppDriver.post(backend, "evalresult/teacher/save", "subjectId", subject, "jsonList", "[{\"studentId\":501,\"contents\":\"很棒\"}]");
        Activity main = AppDriver.login("13800000003", "123456");
        // The feed row of type -2 carries the tip, which is formatted with the teacher's name 李.
        View row = Feeds.rowOfType(main, -2);
        assertEquals(main.getString(R.string.teacher_create_new_evlation_str, "李"), ((TextView) row.findViewById(R.id.tv_tip)).getText().toString());
        AppDriver.idle(600);
        ListView list = Feeds.list(main);
        // The row is tapped through the list with its adapter position, as a real tap would be.
        list.performItemClick(row, list.getPositionForView(row), 0);
        Intent check = AppDriver.nextStarted(main, 1000);
        assertEquals(CheckEvaluationActivity.class.getName(), check.getComponent().getClassName());
        assertEquals(subject, check.getLongExtra("subjectId", 0));
        // The check screen is opened for this subject and for student 501.
        assertEquals(501L, check.getLongExtra("studentId", 0));
    }

    @Test
    public void parentWritesAnEvaluation() {
        AppDriver.login("13800000003", "123456");
        CheckEvaluationActivity check = AppDriver.launch(intent(CheckEvaluationActivity.class).putExtra("studentId", 501L).putExtra("evalutorType", 1));
        AppDriver.idle(1000);
        check.findViewById(R.id.check_eval_next_step_btn).performClick();
        // The next-step button leads from the check screen to the screen where the parent writes
        // an evaluation.
        MakeEvalActivity make = AppDriver.follow(check, MakeEvalActivity.class, 3000);
        AppDriver.idle(2000);
        ViewPager pager = make.findViewById(R.id.inputEval);
        // With five stars, a tap at 0.9 of the width lands in the fifth star and a tap at 0.5
        // lands in the third, giving the 5 and 3 checked below.
        rate(pager, "自己吃饭", 0.9f);
        rate(pager, "按时睡觉", 0.5f);
        ((EditText) pager.findViewById(R.id.eval_say)).setText("在家也很乖");
        make.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(2000);

        // The parent's row is stored with evaluator type 2.
        JSONObject saved = evaluation(2);
        assertEquals("在家也很乖", saved.optString("contents"));
        assertEquals(eat + "=5," + sleep + "=3", marks(saved));
        assertTrue(make.isFinishing());
    }

    @Test
    public void feedsEvaluationButtonShowsWhoIsEvaluated() {
        AppDriver.post(backend, "activity/create", "name", "踏青", "content", "去公园", "schoolClassId", 11, "teacherId", 202, "subjectId", subject);
        // evalItemIds and results are parallel comma-separated lists, so eat gets 5 and sleep gets
        // 4.
        AppDriver.post(backend, "evalresult/parent/save", "subjectId", subject, "studentId", 501, "parentEval", "在家也很乖",
                "evalItemIds", eat + "," + sleep, "results", "5,4");
        // The teacher has now evaluated both students, while the parent has evaluated only 501.
        AppDriver.post(backend, "evalresult/teacher/save", "subjectId", subject, "jsonList", "[{\"studentId\":501,\"contents\":\"很棒\"},{\"studentId\":502,\"contents\":\"很棒\"}]");
        Activity main = AppDriver.login("13800000002", "123456");
        assertEquals(main.getString(R.string.eval_progress_btn, 1, 1), ((TextView) main.findViewById(R.id.btn_eval)).getText().toString());
        main.findViewById(R.id.btn_eval).performClick();
        EvalProgressActivity progress = AppDriver.follow(main, EvalProgressActivity.class, 3000);
        AppDriver.idle(2000);
        assertTrue(AppDriver.visibleTexts(progress).containsAll(List.of("小明妈妈", "在家也很乖")));
        GridView uneval = progress.findViewById(R.id.gridView1);
        // Only student 502 appears in gridView1, because the parent saved an evaluation for 501
        // alone.
        assertEquals(1, uneval.getCount());
        assertEquals(502L, (long) ((EvalProgress) uneval.getItemAtPosition(0)).getStudentId());

        progress.findViewById(R.id.head_btn_right).performClick();
        // The right header button opens the teacher's rating screen for the same subject.
        Intent rate = AppDriver.nextStarted(progress, 1000);
        assertEquals(TeacherEvaluteActivity.class.getName(), rate.getComponent().getClassName());
        assertEquals(subject, rate.getLongExtra("subjectId", 0));
        ListView rows = progress.findViewById(R.id.lv_seeEva);
        rows.performItemClick(rows.getChildAt(2), 2, 2);
        Intent seen = AppDriver.nextStarted(progress, 1000);
        assertEquals(CheckEvaluationActivity.class.getName(), seen.getComponent().getClassName());
        // Tapping row 2 of lv_seeEva opens the check screen for the parent's evaluation (type 2).
        assertEquals(2, seen.getIntExtra("evalutorType", 0));
    }

    @Test
    public void eachStudentKeepsAMarkForEveryItem() {
        long type = AppDriver.post(backend, "eval/type/create", "schoolClassId", 11, "name", "运动").optLong("data");
        StringBuilder items = new StringBuilder("[");
        // Builds a JSON array of 60 items of the new type, putting a comma before every element
        // except the first.
        for (int i = 0; i < 60; i++) items.append(i == 0 ? "" : ",").append("{\"content\":\"项目").append(i).append("\",\"typeId\":").append(type).append(",\"idx\":").append(i).append("}");
        AppDriver.post(backend, "evalitem/modify", "subjectId", subject, "jsonList", items.append("]").toString());
        AppDriver.login("13800000002", "123456");
        TeacherEvaluteActivity rate = AppDriver.launch(intent(TeacherEvaluteActivity.class).putExtra("studentId", 501L));
        AppDriver.idle(2000);
        ((ViewPager) rate.findViewById(R.id.viewpager)).setCurrentItem(1);
        AppDriver.idle(1000);
        rate.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(2000);

        // Each stored evaluation must hold marks for all 62 items, the 2 from setUp plus the 60
        // added here. The next line checks there are exactly two rows, one for each student.
        for (JSONObject e : backend.store.table("evalResults").values()) assertEquals(62, e.optJSONArray("itemResults").length());
        assertEquals(2, backend.store.table("evalResults").size());
    }
}
