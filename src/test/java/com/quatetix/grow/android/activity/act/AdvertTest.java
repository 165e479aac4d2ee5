/*
 * Checks that a password login shows the advert page set on the backend before the main screen,
 * and that a second login goes straight to the main screen.
 */
package com.quatetix.grow.android.activity.act;

import static org.junit.Assert.assertEquals;

import android.webkit.WebView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class AdvertTest {
    private static final String AD = "http://backend.example/uploads/ads/summer.html";
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // The advert address is set before any login, so the first login finds it.
        backend.setAdvUrl(AD);
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    @Test
    public void theAdvertShowsOnceADayBeforeTheMainScreen() {
        // submitLogin sends the login; the advert screen must follow within 5 s.
        AdvertActivity advert = AppDriver.follow(AppDriver.submitLogin("13800000002", "123456"), AdvertActivity.class, 5000);
        assertEquals(AD, Shadows.shadowOf((WebView) advert.findViewById(R.id.web_view)).getLastLoadedUrl());
        advert.androidBack(); // the page's close button calls this through the "wst" bridge
        // Leaving the advert leads on to the main screen within 2 s.
        AppDriver.intentTo(advert, MainFragmentActivity.class, 2000);

        AppDriver.idle(500); // the app ignores a tap within half a second of the last one
        // After the second login, the next screen started is the main screen, not the advert.
        String next = AppDriver.nextStarted(AppDriver.submitLogin("13800000002", "123456"), 5000).getComponent().getClassName();
        assertEquals(MainFragmentActivity.class.getName(), next);
    }
}
