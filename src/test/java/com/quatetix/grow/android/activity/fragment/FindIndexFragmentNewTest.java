/*
 * Exercises the Discover tab of the main screen against a backend that is started fresh before
 * each test and stopped after it. One test sets a red flag on menu 601 in the backend store, logs
 * in, and checks that the flag shows both in the "ap_" preferences and on the third menu row. It
 * then taps that row, checks the started page, and checks that both markers are cleared. The other
 * test taps the banner in the first row, then checks the link that opens and that exactly one look
 * record was stored for target 301 with type 3.
 */
package com.quatetix.grow.android.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import backend.Backend;

import com.quatetix.grow.android.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

/** The Discover tab: its menus with their red flags, and the banner. */
@RunWith(RobolectricTestRunner.class)
public class FindIndexFragmentNewTest {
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
     * Clicks the Discover tab, then idles a second so the tab's list has loaded before
     * lv_show_find is looked up and returned.
     */
    private ListView openDiscover(Activity main) {
        main.findViewById(R.id.find_layout).performClick();
        AppDriver.idle(1000);
        return (ListView) main.findViewById(R.id.lv_show_find);
    }

    @Test
    public void menuOpensItsPageAndClearsItsRedFlag() throws Exception {
        // Set before login, so the menus the app loads already carry the flag.
        backend.store.get("menus", 601).put("redFlag", 1);
        Activity main = AppDriver.login("13800000003", "123456");
        ListView menu = openDiscover(main);
        SharedPreferences ap = main.getSharedPreferences("ap_", 0);
        assertTrue(AppDriver.visibleTexts(main).containsAll(java.util.List.of("同学圈", "鲜花榜")));
        assertTrue(ap.getBoolean("newFlagFindIndexMenu_301_3", false));
        assertTrue(menu.getChildAt(2).findViewById(R.id.iv_find_head_new_icon).isShown());

        // The position and id are both 2, matching the child view passed, so the list's click
        // listener handles the third row.
        menu.performItemClick(menu.getChildAt(2), 2, 2);
        Intent page = AppDriver.nextStarted(main, 1000);
        assertEquals("http://backend.example/mobile/Garden/index.html?userId=103", page.getStringExtra("url"));
        // The flag is read again only after the started page has been launched and the main thread
        // has idled for half a second.
        AppDriver.launch(page);
        AppDriver.idle(500);
        assertFalse(ap.getBoolean("newFlagFindIndexMenu_301_3", true));
        assertFalse(menu.getChildAt(2).findViewById(R.id.iv_find_head_new_icon).isShown());
    }

    @Test
    public void parentsBannerTapIsReportedAndOpensTheLink() {
        Activity main = AppDriver.login("13800000003", "123456");
        openDiscover(main).getChildAt(0).findViewById(R.id.imageview).performClick();
        Intent page = AppDriver.nextStarted(main, 1000);
        AppDriver.idle(1000);
        assertEquals("http://backend.example/mobile/kindergarten/mykindergarten/1/V3.5/", page.getStringExtra("url"));
        // Counts look records with targetId 301 and targetType 3; exactly one means the tap was
        // reported once.
        assertEquals(1, backend.store.all("announcementLooks", o -> o.optLong("targetId") == 301 && o.optInt("targetType") == 3).size());
    }
}
