/*
 * Checks under Robolectric that a boot-completed broadcast sent to this app leads to
 * PhotoSynchronizeService being started.
 */
package com.quatetix.grow.android.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartupReceiverTest {
    @Test
    public void bootStartsTheUploadService() {
        Application app = RuntimeEnvironment.getApplication();
        // setPackage limits delivery to this app's own receivers.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.getPackageName()));
        // Robolectric queues the broadcast on the main looper; idling it runs the receivers before
        // the assertion.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(PhotoSynchronizeService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
