/*
 * Exercises the settings screen as a parent who is account 103 in the backend store. setUp logs
 * in, taps the Me menu cell (2, 2), keeps the started intent in `opened`, launches settings from
 * it, and waits past the screen's tap guard. The tests then drive WeChat binding and unbinding,
 * the upload toggle, logout, the two-step phone change and the password change. After each action
 * they check both the backend account record and the app's stored preferences.
 */
package com.quatetix.grow.android.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.LoginActivity;
import com.quatetix.grow.android.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SettingTest {
    private Backend backend;
    private BaseApplication app;
    private Activity main;
    private SettingActivity settings;
    /**
     * The intent that opened settings. The logout step hands settings' result back to main under
     * this same intent.
     */
    private Intent opened;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        main = AppDriver.login("13800000003", "123456");
        app = (BaseApplication) RuntimeEnvironment.getApplication();
        AppDriver.tapMeMenu(main, 2, 2);
        settings = AppDriver.launch(opened = AppDriver.nextStarted(main, 1000));
        AppDriver.idle(600); // settings ignores a tap within 500 ms of the last
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /**
     * Sets the text straight on the field, without key events, before a button that reads it is
     * tapped.
     */
    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void bindsAndUnbindsWeChatTogglesUploadsAndLogsOut() {
        settings.findViewById(R.id.ll_bind_wx).performClick();
        AppDriver.launch(AppDriver.nextStarted(settings, 1000)); // WeChat answers through WXEntryActivity
        AppDriver.idle(1000);
        // A bind leaves a non-empty unionId on account 103.
        assertFalse(backend.store.get("accounts", 103).optString("unionId").isEmpty());
        assertEquals(app.getString(R.string.wx_binded), ((TextView) settings.findViewById(R.id.tv_bind_wx_text)).getText().toString());

        settings.findViewById(R.id.ll_bind_wx).performClick();
        // Unbinding goes through a confirm dialog, and only its positive button carries on.
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        AppDriver.idle(1000);
        // Unbinding removes the unionId field altogether rather than leaving it empty.
        assertFalse(backend.store.get("accounts", 103).has("unionId"));

        // Each tap on settings needs its own wait, because the previous one fell inside the 500 ms
        // window.
        AppDriver.idle(600);
        settings.findViewById(R.id.img_open_close).performClick();
        // The read defaults to false, so true here can only come from the toggle having been
        // stored.
        assertTrue(PreferencesUtils.getBooleanPreference(app, "growPreference", "synchroniseState", false));

        AppDriver.idle(600);
        settings.findViewById(R.id.logout_btn).performClick();
        AppDriver.idle(1000);
        // Logout clears the session both on the server account and in local preferences.
        assertFalse(backend.store.get("accounts", 103).has("sessionId"));
        assertNull(PreferencesUtils.getStringPreference(app, "sharePreference", "sessionId", null));
        // Robolectric does not deliver activity results by itself. Settings' result intent is
        // passed to main under the original intent, and main is expected to start the login screen
        // next.
        Shadows.shadowOf(main).receiveResult(opened, Activity.RESULT_OK, Shadows.shadowOf(settings).getResultIntent());
        assertEquals(LoginActivity.class.getName(), AppDriver.nextStarted(main, 1000).getComponent().getClassName());
    }

    @Test
    public void changesThePhoneNumber() {
        settings.findViewById(R.id.ll_change_phone).performClick();
        Activity one = AppDriver.launch(AppDriver.nextStarted(settings, 1000));
        type(one, R.id.cellphone_number, "13900000001");
        one.findViewById(R.id.send_code_check).performClick();
        // Sending the code opens the second step, where the code is entered.
        Activity two = AppDriver.launch(AppDriver.nextStarted(one, 3000));
        // lastCode returns the code the backend issued for that number, as a user would read it
        // from an SMS.
        type(two, R.id.check_code, backend.lastCode("13900000001"));
        two.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertEquals("13900000001", backend.store.get("accounts", 103).optString("phone"));
        assertEquals("13900000001", PreferencesUtils.getStringPreference(app, "sharePreference", "cellphone", null));
        // A successful change closes the code screen and stores the new number both on the server
        // and locally.
        assertTrue(two.isFinishing());
    }

    @Test
    public void changesThePasswordButRefusesAWrongOldOne() {
        settings.findViewById(R.id.ll_change_pw).performClick();
        Activity change = AppDriver.launch(AppDriver.nextStarted(settings, 1000));
        // The stored password is 123456, the one used to log in, so 654321 is a wrong old
        // password.
        type(change, R.id.activity_old_password, "654321");
        type(change, R.id.activity_new_password, "abcdef");
        type(change, R.id.activity_new_password_sure, "abcdef");
        change.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertEquals(app.getString(R.string.old_password_error), ShadowToast.getTextOfLatestToast());
        // After the refusal, the toast shows the error and the stored password is still the old
        // one.
        assertEquals("123456", backend.store.get("accounts", 103).optString("password"));

        // Only the old-password field is retyped; both new-password fields still hold abcdef from
        // before.
        type(change, R.id.activity_old_password, "123456");
        change.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertEquals("abcdef", backend.store.get("accounts", 103).optString("password"));
        assertTrue(change.isFinishing());
    }
}
