/*
 * Robolectric tests of login against a backend started fresh for each test. A correct password
 * saves the teacher relation, the last login identity and the session id locally, then opens the
 * main screen. A wrong or empty password stays on the login screen with a toast, and a relaunch
 * logs in again with the saved session until the backend drops it.
 */
package com.quatetix.grow.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;

import backend.Backend;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.db.entity.LoginIdentity;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.LoginIdentityDBService;
import com.quatetix.grow.android.dbservice.TeacherClassRelationDBService;
import com.quatetix.grow.android.util.PreferencesUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Backend backend;
    private BaseApplication app;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        app = BaseApplication.getInstance();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    @Test
    public void loginSavesTheIdentitiesAndOpensTheMainScreen() {
        LoginActivity login = AppDriver.submitLogin("13800000002", "123456");
        AppDriver.intentTo(login, MainFragmentActivity.class, 5000);

        // Account 102 is the account this phone logs into; its first teacher relation must carry
        // the server's name and class.
        TeacherClassRelation teacher = TeacherClassRelationDBService.getInstance().findTeacherListByAccountId(102).get(0);
        assertEquals("李", teacher.getName());
        assertEquals(11L, (long) teacher.getSchoolClassId());
        LoginIdentity last = LoginIdentityDBService.getInstance().findByAccountId(102);
        assertEquals(202L, (long) last.getLastLoginId());
        assertEquals(1, (int) last.getLastLoginType());
        assertEquals(backend.store.get("accounts", 102).optString("sessionId"),
                PreferencesUtils.getStringPreference(app, "sharePreference", "sessionId", null));
    }

    @Test
    public void aWrongPasswordShowsTheErrorAndAnEmptyFieldIsStoppedOnTheScreen() {
        LoginActivity login = AppDriver.submitLogin("13800000002", "654321");
        // No activity starts within two seconds of a rejected login.
        assertNull(AppDriver.nextStarted(login, 2000));
        assertEquals(app.getString(R.string.account_error_tip), AppDriver.lastToast());
        // 0 is also the default passed in, so this holds whether the key is absent or zero; either
        // way, no account id was saved.
        assertEquals(0, PreferencesUtils.getLongPreference(app, "sharePreference", "accountId", 0));

        ((EditText) login.findViewById(R.id.cet_password)).setText("");
        login.findViewById(R.id.btn_login).performClick();
        assertEquals("请您输入密码！", AppDriver.lastToast());
        assertFalse(login.isFinishing());
    }

    @Test
    public void comingBackLogsInAgainWithTheSavedSession() throws Exception {
        AppDriver.intentTo(AppDriver.submitLogin("13800000002", "123456"), MainFragmentActivity.class, 5000);
        // Renames the teacher only on the backend, so the name in the local database shows whether
        // the relaunch fetched fresh data.
        backend.store.get("teachers", 202).put("name", "李红");

        MainActivity start = AppDriver.launch(new Intent(app, MainActivity.class));
        // A relaunch through MainActivity reaches the main screen without a password being typed,
        // using the session saved by the first login.
        AppDriver.intentTo(start, MainFragmentActivity.class, 8000);
        assertEquals("李红", TeacherClassRelationDBService.getInstance().findTeacherListByAccountId(102).get(0).getName());

        backend.store.get("accounts", 102).remove("sessionId"); // the session ended, e.g. by a logout on another phone
        start = AppDriver.launch(new Intent(app, MainActivity.class));
        // With no session left on the backend, the relaunch ends on the login screen instead.
        AppDriver.follow(start, LoginActivity.class, 8000);
    }
}
