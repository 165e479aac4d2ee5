/*
 * Tests the album editor: creating, renaming and deleting an album, and when the send button is
 * enabled. open starts the editor on a new album when the id is null and on an existing album
 * otherwise. The first test saves, reopens, renames and deletes against the backend's album table.
 * The second checks that, with no picture and no title, send is enabled only while the album has
 * text.
 */
package com.quatetix.grow.android.activity.album;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.selectimage.SelectImageActivity;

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
import start.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class AlbumTest {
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
     * Without an albumId extra the editor starts a new album; with one it edits that album.
     */
    private static AlbumAddAndModifyActivity open(Long albumId) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AlbumAddAndModifyActivity.class);
        return AppDriver.launch(albumId == null ? intent : intent.putExtra("albumId", albumId));
    }

    @Test
    public void parentCreatesRenamesAndDeletesAPrivateAlbum() throws Exception {
        Activity main = AppDriver.login("13800000003", "123456");
        MediaStoreProvider.addPicture("a1.jpg", 64, 48);
        AlbumAddAndModifyActivity album = AppDriver.addRecord(main, 0, AlbumAddAndModifyActivity.class);
        AppDriver.pickPictures(album, 1);
        assertEquals(2, ((GridView) album.findViewById(R.id.gridview)).getCount()); // the picture and the add button
        ((EditText) album.findViewById(R.id.record_title)).setText("Spring walk");
        // The visibility range is picked in a dialog; range_personal shows as 私密 and is saved as
        // rangeType 0.
        album.findViewById(R.id.visible_range_textview).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.range_personal).performClick();
        assertEquals("私密", ((TextView) album.findViewById(R.id.visible_range_textview)).getText().toString());
        album.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        // isFinishing shows that the editor closed itself after the save.
        assertTrue(album.isFinishing());
        // Only this album exists, so the table's first value is the one just saved.
        JSONObject saved = backend.store.table("album").values().iterator().next();
        assertEquals("Spring walk", saved.getString("name"));
        assertEquals(0, saved.getInt("rangeType"));
        assertEquals(401, saved.getLong("childId"));
        AppDriver.end(album);

        // Reopening by id must restore the private range from the saved album.
        album = open(saved.getLong("id"));
        AppDriver.idle(300);
        assertEquals("私密", ((TextView) album.findViewById(R.id.visible_range_textview)).getText().toString());
        ((EditText) album.findViewById(R.id.record_title)).setText("Spring walk, day 2");
        album.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        // This reads the object taken from the store earlier, so it expects the store to update
        // that object in place.
        assertEquals("Spring walk, day 2", saved.getString("name"));
        AppDriver.end(album);

        album = open(saved.getLong("id"));
        // Deleting asks for confirmation, and pressing the positive button of the latest alert
        // confirms it.
        album.findViewById(R.id.del_btn).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(1500);
        assertTrue(album.isFinishing());
        assertTrue(backend.store.table("album").isEmpty());
    }

    /**
     * With no picture, no title and no text, send is disabled; typing text enables it and clearing
     * the text disables it again.
     */
    @Test
    public void anAlbumWithoutNameTextOrPictureCannotBeSent() {
        AppDriver.login("13800000003", "123456");
        AlbumAddAndModifyActivity album = open(null);
        // A new album opens the picture picker at once, and skip returns to the editor without
        // pictures.
        SelectImageActivity picker = AppDriver.follow(album, SelectImageActivity.class, 1000);
        picker.findViewById(R.id.skip_btn).performClick();
        AppDriver.returnResult(album, picker);
        assertFalse(album.findViewById(R.id.head_btn_right).isEnabled());
        ((EditText) album.findViewById(R.id.record_content)).setText("just words");
        assertTrue(album.findViewById(R.id.head_btn_right).isEnabled());
        ((EditText) album.findViewById(R.id.record_content)).setText("");
        assertFalse(album.findViewById(R.id.head_btn_right).isEnabled());
    }
}
