package com.quatetix.grow.android.activity.selectimage.head;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;

import backend.Backend;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import start.AppDriver;
import start.MediaStoreProvider;

@RunWith(RobolectricTestRunner.class)
public class HeadImageTest {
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
    public void teacherPicksCropsAndUploadsAHeadPicture() throws Exception {
        AppDriver.login("13800000002", "123456");
        BaseApplication app = (BaseApplication) RuntimeEnvironment.getApplication();
        MediaStoreProvider.addPicture("photo.jpg", 300, 200);
        Intent start = new Intent(app, SelectHeadImageActivity.class).putExtra("roleId", app.getIdentityId()).putExtra("identityType", 1);
        SelectHeadImageActivity select = AppDriver.launch(start);
        GridView grid = select.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        ScreenShotActivity crop = AppDriver.launch(AppDriver.nextStarted(select, 1000));
        crop.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);

        String url = backend.store.get("teachers", 202).optString("headUrl");
        assertTrue(url.startsWith("/uploads/head_images/"));
        assertNotNull(backend.store.blobs.get(url.substring("/uploads/".length())));
        assertEquals(url, Shadows.shadowOf(crop).getResultIntent().getStringExtra("imageUrl"));
    }
}
