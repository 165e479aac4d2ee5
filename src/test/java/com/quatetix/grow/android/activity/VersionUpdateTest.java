/*
 * Checks the update offer. The backend's version manifest names version 2 and a minimum version.
 * Login, Setting, or a screen resumed after the home key show VersionUpdateDialog, whose dismiss
 * button shows with minVersion 1 and is gone with minVersion 2. Tapping download shows a progress
 * dialog and fetches the package into the storage root. Its signature is then compared with the
 * app's own, set in setUp. A match starts a view intent for the file. A mismatch or a failed
 * download shows upload_fail, starts nothing and leaves no file. publish must run before the
 * screen that checks, and signedBy before download is tapped.
 */
package com.quatetix.grow.android.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;
import android.view.View;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.my.SettingActivity;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.widget.VersionUpdateDialog;

import java.io.File;
import java.nio.file.Files;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class VersionUpdateTest {
    /**
     * Backend whose manifest and blobs each test edits before opening a screen.
     */
    private Backend backend;
    /**
     * Robolectric application, used for its package manager and to read strings.
     */
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        app = RuntimeEnvironment.getApplication();
        // Gives the installed app a fixed signature, so signedBy can make a downloaded package
        // match it or differ from it.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** Publishes a version 2 on the stand-in, forced for versions below minVersion. */
    private void publish(int minVersion) throws Exception {
        // Edits the manifest in place; the next screen that checks for an update reads these
        // values.
        backend.store.config.get("manifest").put("lastVersion", 2).put("minVersion", minVersion);
    }

    /** Tells the package manager whose signature the downloaded package carries (it cannot read an APK's signing block here). */
    private File signedBy(String signature) {
        // The path the app downloads the package to, returned so tests can compare its bytes or
        // check that it was removed.
        File apk = new File(GrowBookUtils.getStorageRootPath(app), "timebox.apk");
        PackageInfo info = new PackageInfo();
        info.packageName = app.getPackageName();
        info.signatures = new Signature[]{new Signature(signature)};
        // Registers the archive info for that path before the file exists, so the app's signature
        // check reads it once the download lands.
        shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
        return apk;
    }

    private VersionUpdateDialog shownUpdateDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Fails unless the newest dialog is an update dialog that is still showing.
        assertTrue(d instanceof VersionUpdateDialog && d.isShowing());
        return (VersionUpdateDialog) d;
    }

    @Test
    public void loginOffersTheNewVersionAndForcesItBelowMinVersion() throws Exception {
        publish(1);
        Robolectric.buildActivity(LoginActivity.class).setup();
        // Gives the manifest request time to finish and the dialog time to show.
        AppDriver.idle(1000);
        VersionUpdateDialog offer = shownUpdateDialog();
        assertEquals(View.VISIBLE, offer.findViewById(R.id.negativeBtn).getVisibility());
        // A height above zero means the dialog's layout gave each button room in the window.
        assertTrue(offer.findViewById(R.id.positiveBtn).getHeight() > 0 && offer.findViewById(R.id.negativeBtn).getHeight() > 0); // both show in the window
        offer.findViewById(R.id.negativeBtn).performClick();
        // The dismiss button closes the offer when the update is not forced.
        assertFalse(offer.isShowing());

        // Raises the minimum to 2, so the next Login's offer becomes forced.
        publish(2);
        Robolectric.buildActivity(LoginActivity.class).setup();
        AppDriver.idle(1000);
        VersionUpdateDialog forced = shownUpdateDialog();
        assertEquals(View.GONE, forced.findViewById(R.id.negativeBtn).getVisibility());
        assertTrue(forced.findViewById(R.id.positiveBtn).getHeight() > 0);
    }

    @Test
    public void loginDownloadsTheUpdateAndInstallsAPackageSignedLikeTheApp() throws Exception {
        publish(2);
        File apk = signedBy("0a0b0c");
        Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppDriver.idle(1000);
        shownUpdateDialog().findViewById(R.id.positiveBtn).performClick();
        // Waits up to 3 s for the install intent started once the download finishes and the
        // signature matches.
        Intent install = AppDriver.nextStarted(login, 3000);
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(Uri.fromFile(apk), install.getData());
        // The file on disk must hold exactly the bytes the backend serves under that name.
        assertArrayEquals(backend.store.blobs.get("timebox.apk"), Files.readAllBytes(apk.toPath()));
    }

    @Test
    public void settingRefusesAnUpdateSignedByAnother() throws Exception {
        // Setting needs a logged-in account before it can be opened.
        AppDriver.login("13800000003", "123456");
        publish(1);
        File apk = signedBy("0d0e0f");
        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // Setting checks for an update only when this row is tapped.
        setting.findViewById(R.id.check_version_layout).performClick();
        AppDriver.idle(1000);
        shownUpdateDialog().findViewById(R.id.positiveBtn).performClick();
        AppDriver.idle(1500);
        // Nothing is started for a package whose signature differs from the app's.
        assertNull(shadowOf(setting).getNextStartedActivity());
        assertEquals(setting.getString(R.string.upload_fail), AppDriver.lastMessage());
        // The rejected package is removed from storage.
        assertFalse(apk.exists());
    }

    /** Taps the update dialog's download button while the package cannot be had: the failure is told and the progress dialog goes. */
    private void downloadFails() {
        shownUpdateDialog().findViewById(R.id.positiveBtn).performClick();
        // Right after the tap, the newest dialog must be the showing progress dialog.
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        // Gives the download time to fail before the dialog and message are checked.
        AppDriver.idle(1500);
        assertFalse(progress.isShowing());
        assertEquals(app.getString(R.string.upload_fail), AppDriver.lastMessage());
    }

    @Test
    public void aFailedDownloadClosesTheProgressDialogOnLoginSettingAndAnyScreen() throws Exception {
        // With the blob gone, every download attempt in this test fails.
        backend.store.blobs.remove("timebox.apk");
        AppDriver.login("13800000003", "123456");
        Robolectric.buildActivity(MainActivity.class).setup(); // the launcher, which watches the home key
        publish(1);
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        setting.get().findViewById(R.id.check_version_layout).performClick();
        AppDriver.idle(1000);
        downloadFails();

        setting.pause().stop(); // the home key, then back: BaseActivity offers the update
        // The system's close-dialogs broadcast with reason "homekey" is how the app learns the
        // home key was pressed; setPackage limits it to this app.
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).setPackage(app.getPackageName()).putExtra("reason", "homekey"));
        // Lets the receiver handle the broadcast before the screen comes back.
        AppDriver.idle(200);
        setting.restart().start().resume();
        AppDriver.idle(1000);
        downloadFails();

        // A third path: a fresh Login offers the update and its download fails the same way.
        Robolectric.buildActivity(LoginActivity.class).setup();
        AppDriver.idle(1000);
        downloadFails();
    }

    @Test
    public void aScreenBackAfterTheHomeKeyChecksForAnUpdateAndRefusesAPackageSignedByAnother() throws Exception {
        AppDriver.login("13800000003", "123456");
        Robolectric.buildActivity(MainActivity.class).setup(); // after the login, which would otherwise follow the screen it starts
        publish(1);
        ActivityController<SettingActivity> setting = Robolectric.buildActivity(SettingActivity.class).setup();
        setting.pause().stop();
        app.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).setPackage(app.getPackageName()).putExtra("reason", "homekey"));
        AppDriver.idle(200);
        setting.restart().start().resume();
        AppDriver.idle(1000);
        File apk = signedBy("0d0e0f");
        // Drops starts recorded so far, so the null check below sees only what the download tap
        // starts.
        shadowOf(setting.get()).clearNextStartedActivities();
        shownUpdateDialog().findViewById(R.id.positiveBtn).performClick();
        AppDriver.idle(1500);
        assertNull(shadowOf(setting.get()).getNextStartedActivity()); // a package signed by another is not installed
        assertEquals(app.getString(R.string.upload_fail), AppDriver.lastMessage());
        assertFalse(apk.exists());
    }
}
