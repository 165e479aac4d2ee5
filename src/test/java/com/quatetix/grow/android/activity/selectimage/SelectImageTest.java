/*
 * Drives the picture picker against a local test backend and a fake media store. One test selects
 * pictures in the grid and in the full-size view and reads the result the picker returns; the
 * other opens the album list when there are no pictures. Grid tile 0 is the recorder, so the
 * picture tiles start at 1.
 */
package com.quatetix.grow.android.activity.selectimage;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;

import start.AppDriver;
import start.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class SelectImageTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    @Test
    public void picksPicturesInTheGridAndInTheBigView() throws Exception {
        AppDriver.login("13800000003", "123456");
        File first = MediaStoreProvider.addPicture("p1.jpg", 40, 30);
        File second = MediaStoreProvider.addPicture("p2.jpg", 40, 30);
        SelectImageActivity picker = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class));
        GridView grid = picker.findViewById(R.id.gridview);
        assertEquals(3, grid.getCount()); // the recorder tile, then the pictures
        // The tile's checkbox selects the picture without opening the big view, and the count
        // label then reads 1.
        grid.getChildAt(1).findViewById(R.id.checkbox).performClick();
        AppDriver.idle(200);
        assertEquals("1", ((TextView) picker.findViewById(R.id.select_count_textview)).getText().toString());

        // Tapping the second picture itself opens the big view, where checking it raises the count
        // to 2.
        grid.performItemClick(grid.getChildAt(2), 2, 2);
        SelectImageBigActivity big = AppDriver.follow(picker, SelectImageBigActivity.class, 1000);
        big.findViewById(R.id.check_box).performClick();
        assertEquals("2", ((TextView) big.findViewById(R.id.select_pic_num)).getText().toString());
        big.findViewById(R.id.sure_btn).performClick();
        AppDriver.returnResult(picker, big);

        // The paths are compared as sets, so the test does not depend on the order of the picked
        // items.
        ArrayList<ImageItem> picked = Shadows.shadowOf(picker).getResultIntent().getParcelableArrayListExtra("selectPicList");
        assertEquals(2, picked.size());
        assertEquals(new HashSet<>(Arrays.asList(first.getPath(), second.getPath())),
                new HashSet<>(Arrays.asList(picked.get(0).getImagePath(), picked.get(1).getImagePath())));
    }

    @Test
    public void opensTheAlbumListWithNoPictures() {
        // With nothing added to the media store and no login, the first bucket row reads 0张照片.
        SelectImageActivity picker = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class));
        picker.findViewById(R.id.bucket_btn).performClick();
        AppDriver.idle(200);
        ListView buckets = ShadowDialog.getLatestDialog().findViewById(R.id.list_view);
        assertEquals("0张照片", ((TextView) buckets.getChildAt(0).findViewById(R.id.count_textview)).getText().toString());
    }
}
