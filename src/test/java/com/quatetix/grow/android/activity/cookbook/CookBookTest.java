/*
 * Tests the recipe editor for a school account. The first test publishes a recipe with a title,
 * text and one picture, checks the saved targetType and schoolId, then reopens it to rename it and
 * finally deletes it. Every step is checked against the backend's cookBook table. The second test
 * checks that a blank title is refused.
 */
package com.quatetix.grow.android.activity.cookbook;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;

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

import start.AppDriver;
import start.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class CookBookTest {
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
     * Without a cookBookId extra the editor starts a new recipe; with one it edits that recipe.
     */
    private static CookBookAddAndModifyActivity open(Long cookBookId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CookBookAddAndModifyActivity.class);
        return AppDriver.launch(cookBookId == null ? intent : intent.putExtra("cookBookId", cookBookId));
    }

    @Test
    public void principalPublishesAWeeksRecipeForTheSchoolThenEditsAndDeletesIt() throws Exception {
        Activity main = AppDriver.login("13800000001", "123456");
        MediaStoreProvider.addPicture("lunch.jpg", 64, 48);
        // The recipe editor is opened from main through add_recipe_btn.
        CookBookAddAndModifyActivity recipe = AppDriver.addRecord(main, R.id.add_recipe_btn, CookBookAddAndModifyActivity.class);
        ((EditText) recipe.findViewById(R.id.record_title)).setText("本周食谱");
        ((EditText) recipe.findViewById(R.id.record_content)).setText("周一：米饭、青菜");
        GridView grid = recipe.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0); // the add button
        AppDriver.pickPictures(recipe, 1);
        recipe.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertTrue(recipe.isFinishing());
        JSONObject saved = backend.store.table("cookBook").values().iterator().next();
        assertEquals("周一：米饭、青菜", saved.getString("content"));
        // For this account the recipe is saved with targetType 3 and schoolId 1.
        assertEquals(3, saved.getInt("targetType"));
        assertEquals(1, saved.getLong("schoolId"));
        AppDriver.end(recipe);

        recipe = open(saved.getLong("id"));
        AppDriver.idle(300);
        ((EditText) recipe.findViewById(R.id.record_title)).setText("下周食谱");
        recipe.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        // This reads the object taken from the store earlier, so it expects the store to update
        // that object in place.
        assertEquals("下周食谱", saved.getString("name"));
        AppDriver.end(recipe);

        recipe = open(saved.getLong("id"));
        // Deleting asks for confirmation, and pressing the positive button of the latest alert
        // confirms it.
        recipe.findViewById(R.id.del_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1500);
        assertTrue(backend.store.table("cookBook").isEmpty());
    }

    /**
     * A title of one space is refused with a toast, and no recipe reaches the cookBook table.
     */
    @Test
    public void aRecipeNeedsATitle() {
        AppDriver.login("13800000001", "123456");
        CookBookAddAndModifyActivity recipe = open(null);
        ((EditText) recipe.findViewById(R.id.record_title)).setText(" ");
        recipe.findViewById(R.id.head_btn_right).performClick();
        assertEquals("请您输入标题", AppDriver.lastToast());
        // The wait gives any request time to reach the backend before the table is checked.
        AppDriver.idle(300);
        assertTrue(backend.store.table("cookBook").isEmpty());
    }
}
