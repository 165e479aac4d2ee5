/*
 * Runs a first launch from MainActivity through the guide to Login, then checks the base, image
 * and WeChat server addresses the app stored from the backend's version manifest.
 */
package com.quatetix.grow.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.util.GrowBookUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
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
    public void freshInstallReachesLoginThroughTheGuide() {
        // The launcher is built and set up directly; follow then waits up to 5 s for the guide it
        // starts.
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        GuideActivity guide = AppDriver.follow(main, GuideActivity.class, 5000);
        guide.findViewById(R.id.btn_start).performClick();
        LoginActivity login = AppDriver.follow(guide, LoginActivity.class, 5000);
        assertTrue(login.findViewById(R.id.btn_login_weixin).isShown()); // WeChat is installed: Login offers it first
        // Lets the manifest request finish before the stored addresses are read.
        AppDriver.idle(1000);
        // the server addresses of the version manifest are stored
        assertEquals("http://backend.example/mobile/", GrowBookUtils.getBaseUrl(login));
        assertEquals("http://backend.example/files/", GrowBookUtils.getImageUrl(login));
        assertEquals("http://backend.example/wx/", GrowBookUtils.getWxUrl(login));
    }
}
