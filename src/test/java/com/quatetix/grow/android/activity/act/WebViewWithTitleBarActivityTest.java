/*
 * Checks the address the web page screen loads when a push notification is clicked. A push is
 * simulated by broadcasting the receiver's action with a customContent JSON string. The activity
 * that the receiver starts is then launched, and its WebView's last loaded URL is compared with
 * the expected address, which includes the session id read from shared preferences.
 */
package com.quatetix.grow.android.activity.act;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.service.NotificationReceiver;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class WebViewWithTitleBarActivityTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** Logs in, clicks a push with this content, and opens the web page it starts. */
    private WebViewWithTitleBarActivity openFromPush(String phone, String customContent) {
        AppDriver.login(phone, "123456");
        while (shadowOf(app).getNextStartedActivity() != null) ;
        // The activities started by login are drained just before this line, so the next started
        // activity read afterwards is the one the push starts.
        app.sendBroadcast(new Intent(NotificationReceiver.NOTIFICATION_RECEIVER).setPackage(app.getPackageName())
                .putExtra("customContent", customContent));
        AppDriver.idle(300);
        return AppDriver.launch(shadowOf(app).getNextStartedActivity());
    }

    private String loadedUrl(WebViewWithTitleBarActivity page) {
        return shadowOf((WebView) page.findViewById(R.id.web_view)).getLastLoadedUrl();
    }

    /**
     * Builds the token parameter from the sessionId saved in sharePreference; the second test
     * strips its leading & because there it is the first query parameter.
     */
    private String token() {
        return "&token=" + app.getSharedPreferences("sharePreference", Context.MODE_PRIVATE).getString("sessionId", null);
    }

    /**
     * A type 11 push opens the report subclass, loads the report address with the session
     * parameters appended, and takes its title from a string resource.
     */
    @Test
    public void aReportPushOpensTheReportPageWithTheSessionParameters() {
        WebViewWithTitleBarActivity page = openFromPush("13800000001", "{\"type\":11,\"permission\":4,\"accountId\":101,\"schoolId\":1}");
        assertEquals(ReportWebViewActivity.class, page.getClass());
        assertEquals("http://backend.example/mobile/report/classAttendanceDayReports?schoolId=1&fromType=2" + token()
                + "&passport=13800000001&targetId=201&targetType=2", loadedUrl(page));
        assertEquals(page.getString(R.string.daily_report_attendance_title), ((TextView) page.findViewById(R.id.head_title)).getText().toString());
    }

    @Test
    public void aPageAddressWithoutSchemeOrQueryGetsBoth() {
        WebViewWithTitleBarActivity page = openFromPush("13800000003", "{\"type\":15,\"accountId\":103,\"url\":\"backend.example/mobile/goods\"}");
        assertEquals("http://backend.example/mobile/goods?" + token().substring(1) + "&passport=13800000003&targetId=301&targetType=3",
                loadedUrl(page));
    }
}
