/*
 * Drives sign-up and WeChat login through real screens under Robolectric, with a backend started
 * before each test and stopped after it. Each test opens Login through AppDriver and taps buttons.
 * It waits with AppDriver.idle or AppDriver.follow for the next screen, then checks what the
 * backend store holds and what the app kept in its application object, preferences and local
 * database. confirmPhone serves both the sign-up and bind screens. It needs the screen already
 * open and relies on the backend recording the last code it sent for each phone number.
 */
package com.quatetix.grow.android.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.activity.my.AddChildActivity;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.util.PreferencesUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
    /**
     * Read back to check what the app sent, and edited directly to set up a case before the
     * screens run.
     */
    private Backend backend;
    /**
     * Application singleton; the tests compare the account id it holds with the account row in the
     * backend store.
     */
    private BaseApplication app;

    @Before
    public void setUp() throws Exception {
        // Started here and passed to stopBackend in tearDown, so every test gets its own backend
        // for its whole run.
        backend = AppDriver.startBackend();
        app = BaseApplication.getInstance();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** Types the phone, asks for a code, types the code the stand-in sent and taps the screen's main button. */
    private void confirmPhone(LoginBaseActivity screen, String phone) {
        ((EditText) screen.findViewById(R.id.cellphone_editText)).setText(phone);
        screen.findViewById(R.id.btn_send_code).performClick();
        // Polls at most 50 times with 100 ms of idle time each, so the code has about 5 seconds to
        // arrive; the loop stops as soon as lastCode returns a value for this phone.
        for (int i = 0; i < 50 && backend.lastCode(phone) == null; i++) {
            AppDriver.idle(100);
        }
        ((EditText) screen.findViewById(R.id.code_editText)).setText(backend.lastCode(phone));
        // Tapped only after the code is typed; the same button id works on both screens that
        // extend LoginBaseActivity.
        screen.findViewById(R.id.btn_sign_up).performClick();
    }

    @Test
    public void signUpRegistersLogsInAndAsksForAChild() {
        LoginActivity login = AppDriver.openLogin();
        login.findViewById(R.id.btn_sign_up).performClick();
        // follow waits up to 2000 ms for the sign-up screen that the tap starts.
        SignUpActivity signUp = AppDriver.follow(login, SignUpActivity.class, 2000);

        TextView agreement = signUp.findViewById(R.id.terms_of_service);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        TermsOfServiceActivity terms = AppDriver.launch(AppDriver.nextStarted(signUp, 1000));
        // The terms screen must have loaded the privacy_uri string resource into its web view.
        assertEquals(terms.getString(R.string.privacy_uri), Shadows.shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
        // Leaves the terms screen before the phone is confirmed on the sign-up screen.
        terms.findViewById(R.id.head_btn_left).performClick();

        confirmPhone(signUp, "13900000009");
        // A confirmed new phone leads to AddChildActivity within 5 s, which is the "asks for a
        // child" part of the test name.
        AppDriver.follow(signUp, AddChildActivity.class, 5000);
        // The account is found by phone; both its id and its sessionId must match what the app
        // stored after login.
        JSONObject account = backend.store.first("accounts", "phone", "13900000009");
        assertEquals(account.optLong("id"), app.getAccountId());
        assertEquals(account.optString("sessionId"), PreferencesUtils.getStringPreference(app, "sharePreference", "sessionId", null));
    }

    /** Opens Login and taps its WeChat button; the stand-in WeChat signs this device's WeChat user in and hands the answer back. */
    private static LoginActivity tapWeChat() {
        LoginActivity login = AppDriver.openLogin();
        AppDriver.idle(600); // the screen ignores a tap within 500 ms of the last
        login.findViewById(R.id.btn_login_weixin).performClick();
        return login;
    }

    @Test
    public void weChatLoginBindsThePhoneOnceToOneMainScreenThenLogsInStraightAway() {
        LoginActivity login = tapWeChat();
        BindActivity bind = AppDriver.follow(login, BindActivity.class, 5000);
        confirmPhone(bind, "13800000003");
        List<String> started = new ArrayList<>();
        // Collects every activity the bind screen starts until none arrives within 3 s, so a
        // second main screen would fail the assertion below just as a missing one would.
        for (Intent next; (next = AppDriver.nextStarted(bind, 3000)) != null; ) started.add(next.getComponent().getClassName());
        assertEquals(List.of(MainFragmentActivity.class.getName()), started);
        // Login finishes itself once the bind succeeds; end then releases it before the second
        // WeChat tap opens a new Login.
        assertTrue(login.isFinishing());
        AppDriver.end(login);
        // Account 103 is the one this phone binds to, as the last test's getAccountId check also
        // shows.
        String unionId = backend.store.get("accounts", 103).optString("unionId");
        assertFalse(unionId.isEmpty());
        // The first child stored locally for the account carries the same unionId the backend
        // saved on binding.
        assertEquals(unionId, ChildDBService.getInstance().findAllByAccountId(103).get(0).getUnionId());

        // A second WeChat login goes straight to the main screen without the bind step.
        assertNotNull(AppDriver.intentTo(tapWeChat(), MainFragmentActivity.class, 5000));
    }

    @Test
    public void aPhoneBoundToAnotherWeChatUserLogsInFromTheAlreadyBoundDialog() throws Exception {
        // Gives account 103 a different unionId, so binding this phone hits the already-bound case
        // and shows a dialog.
        backend.store.get("accounts", 103).put("unionId", "another WeChat user");
        LoginActivity login = tapWeChat();
        BindActivity bind = AppDriver.follow(login, BindActivity.class, 5000);
        confirmPhone(bind, "13800000003");
        // Gives the bind request time to finish and the dialog to show before its positive button
        // is tapped.
        AppDriver.idle(1000);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveBtn).performClick();
        assertNotNull(AppDriver.intentTo(bind, MainFragmentActivity.class, 5000));
        // Accepting the dialog logs in as the phone's existing account 103.
        assertEquals(103, app.getAccountId());
    }
}
