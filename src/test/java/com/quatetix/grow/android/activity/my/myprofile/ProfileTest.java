/*
 * Edits a child's profile through MyProfileActivity's list against a local test backend and checks
 * the values the backend stores. One test changes the name, gender and parent relation, and the
 * other checks that a blank name is refused. Rows that open a separate screen go through open()
 * and then returnResult(), which together deliver that screen's result back to the profile the way
 * the system would. The gender row shows a wheel dialog instead of a screen, so it skips both
 * helpers.
 */
package com.quatetix.grow.android.activity.my.myprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.WheelView.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private Backend backend;
    /**
     * Launched fresh in each setUp after login; both helpers act on this instance.
     */
    private MyProfileActivity profile;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        AppDriver.login("13800000003", "123456");
        profile = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    private Activity open(int row) {
        ListView list = profile.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(row), row, row);
        // peek leaves the started intent in the queue, so returnResult() can take it later as the
        // request being answered.
        return AppDriver.launch(Shadows.shadowOf(profile).peekNextStartedActivity());
    }

    private void returnResult(Activity from) {
        // Takes the intent that open() left queued and hands the child screen's result intent back
        // to the profile as RESULT_OK, then waits 1000 ms for the profile to refresh.
        Shadows.shadowOf(profile).receiveResult(Shadows.shadowOf(profile).getNextStartedActivity(), Activity.RESULT_OK,
                Shadows.shadowOf(from).getResultIntent());
        AppDriver.idle(1000);
    }

    @Test
    public void editsNameGenderAndRelation() {
        Activity edit = open(1);
        ((EditText) edit.findViewById(R.id.editText)).setText("小明明");
        edit.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        returnResult(edit);
        // The new name must reach both child 401 in the store and the profile's visible text.
        assertEquals("小明明", backend.store.get("children", 401).optString("name"));
        assertTrue(AppDriver.visibleTexts(profile).contains("小明明"));

        ListView list = profile.findViewById(R.id.list_view);
        // Row 3 shows a dialog rather than starting a screen, so open() is not used here.
        list.performItemClick(list.getChildAt(3), 3, 3);
        Dialog gender = ShadowDialog.getLatestDialog();
        ((WheelView) gender.findViewById(R.id.wheel_view)).setCurrentItem(1);
        gender.findViewById(R.id.sure_btn).performClick();
        AppDriver.idle(1000);
        // Wheel item 1 is stored as sex 1, and confirming must also close the dialog.
        assertEquals(1, backend.store.get("children", 401).optInt("sex"));
        assertFalse(gender.isShowing());

        Activity relation = open(10);
        // Ticks father, then other, which brings up the other-relation dialog; after that is
        // filled and confirmed and the screen is left with the left header button, parent 301's
        // stored relation is 爸爸.
        relation.findViewById(R.id.ck_father).performClick();
        relation.findViewById(R.id.ck_other).performClick();
        Dialog other = ShadowDialog.getLatestDialog();
        ((EditText) other.findViewById(R.id.ed_relation)).setText("其他");
        other.findViewById(R.id.btn_ok).performClick();
        relation.findViewById(R.id.head_btn_left).performClick();
        returnResult(relation);
        assertEquals("爸爸", backend.store.get("parents", 301).optString("relation"));
    }

    @Test
    public void refusesAnEmptyName() {
        Activity edit = open(1);
        ((EditText) edit.findViewById(R.id.editText)).setText("  ");
        // A name of only spaces counts as empty: a toast is shown, the screen stays open, and
        // child 401 keeps the name 小明.
        edit.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        assertEquals("姓名不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
        assertEquals("小明", backend.store.get("children", 401).optString("name"));
    }
}
