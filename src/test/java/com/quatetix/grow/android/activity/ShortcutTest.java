/*
 * Robolectric test of the shortcut offer. The first LoginActivity shows a confirm dialog, and its
 * positive button pins one shortcut. A second LoginActivity shows no new dialog, and the
 * shortcut's intent opens DummyActivity, which finishes at once and starts MainActivity.
 */
package com.quatetix.grow.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {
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
    public void theFirstLoginScreenOffersAShortcutThatStartsTheApp() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        Dialog offer = ShadowDialog.getLatestDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.confirm_to_create_shotcut_tip),
                ((TextView) offer.findViewById(R.id.confirmTitle)).getText().toString());
        offer.findViewById(R.id.positiveBtn).performClick();
        // Pinned shortcuts are read from the platform ShortcutManager, so exactly one must exist
        // after the positive tap.
        List<ShortcutInfo> pinned = RuntimeEnvironment.getApplication().getSystemService(ShortcutManager.class).getPinnedShortcuts();
        assertEquals(1, pinned.size());

        // Counting the shown dialogs before and after the second launch proves that no new offer
        // appeared.
        int shown = ShadowDialog.getShownDialogs().size();
        Robolectric.buildActivity(LoginActivity.class).setup();
        assertEquals("offered once only", shown, ShadowDialog.getShownDialogs().size());

        // Builds DummyActivity with the pinned shortcut's own intent, as a tap on the launcher
        // icon would.
        Activity dummy = Robolectric.buildActivity(DummyActivity.class, pinned.get(0).getIntent()).setup().get();
        assertTrue(dummy.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(dummy).getNextStartedActivity().getComponent().getClassName());
    }
}
