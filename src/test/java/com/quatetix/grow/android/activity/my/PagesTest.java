/*
 * Checks that cells of the Me menu open web pages at the expected addresses for a signed-in
 * teacher. Before each test, setUp starts the backend and sets the year of class record 11 to
 * 9999. The test logs in first, which stores the main screen in `main`. Each assertOpens call then
 * taps a cell on that screen, launches the activity the tap started, and compares the URL its
 * WebView last loaded against an expected prefix. tearDown stops the backend after each test.
 */
package com.quatetix.grow.android.activity.my;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.webkit.WebView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class PagesTest {
    private Backend backend;
    /**
     * The signed-in main screen that assertOpens taps on; it stays null until a test calls login.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        backend.store.get("classes", 11).put("year", "9999");
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** Taps the Me menu cell (row, column); the web page it opens loads the address given (plus the app's sign-in fields). */
    private void assertOpens(int row, int column, String address) {
        AppDriver.tapMeMenu(main, row, column);
        Activity page = AppDriver.launch(AppDriver.nextStarted(main, 3000));
        // MyClassActivity keeps its page in a WebView with its own id, so the lookup depends on
        // which activity opened.
        WebView web = page.findViewById(page instanceof MyClassActivity ? R.id.web_myclass : R.id.web_view);
        String loaded = Shadows.shadowOf(web).getLastLoadedUrl();
        // The loaded URL is the assertion message, so a failure shows what was actually loaded. A
        // prefix match allows extra fields to follow the expected address.
        assertTrue(loaded, loaded.startsWith(address));
    }

    @Test
    public void teacherOpensTheFlowerAttendanceOrderKindergartenAndClassPages() {
        main = AppDriver.login("13800000002", "123456");
        // Both values are read after login. The token falls back to an empty string if no session
        // id was stored.
        String base = GrowBookUtils.getBaseUrl(main), token = PreferencesUtils.getStringPreference(main, "sharePreference", "sessionId", "");
        assertOpens(0, 1, base + "garden/myFlower?token=" + token);
        // The attendance and order pages use a fixed host instead of the base URL, so their
        // expected addresses are written out in full.
        assertOpens(1, 0, "http://backend.example/wx/subscribe/attendance/11/202/index?token=" + token);
        assertOpens(1, 1, "http://backend.example/mobile/order/list");
        assertOpens(1, 2, base + "kindergarten/mykindergarten/11");
        assertOpens(2, 0, base + "kindergarten/myclass/11");
    }
}
