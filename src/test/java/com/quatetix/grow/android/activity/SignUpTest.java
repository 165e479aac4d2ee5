package com.quatetix.grow.android.activity;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.os.Bundle;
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
import com.quatetix.grow.android.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.modelmsg.SendAuth;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class SignUpTest {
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

    /** Types the phone, asks for a code, types the code the stand-in sent and taps the screen's main button. */
    private void confirmPhone(LoginBaseActivity screen, String phone) {
        ((EditText) screen.findViewById(R.id.cellphone_editText)).setText(phone);
        screen.findViewById(R.id.btn_send_code).performClick();
        for (int i = 0; i < 50 && backend.lastCode(phone) == null; i++) {
            AppDriver.idle(100);
        }
        ((EditText) screen.findViewById(R.id.code_editText)).setText(backend.lastCode(phone));
        screen.findViewById(R.id.btn_sign_up).performClick();
    }

    @Test
    public void signUpRegistersLogsInAndAsksForAChild() {
        LoginActivity login = AppDriver.openLogin();
        login.findViewById(R.id.btn_sign_up).performClick();
        SignUpActivity signUp = AppDriver.follow(login, SignUpActivity.class, 2000);

        TextView agreement = signUp.findViewById(R.id.terms_of_service);
        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        TermsOfServiceActivity terms = AppDriver.launch(AppDriver.nextStarted(signUp, 1000));
        assertEquals(terms.getString(R.string.privacy_uri), Shadows.shadowOf((WebView) terms.findViewById(R.id.web_view)).getLastLoadedUrl());
        terms.findViewById(R.id.head_btn_left).performClick();

        confirmPhone(signUp, "13900000009");
        AppDriver.follow(signUp, AddChildActivity.class, 5000);
        JSONObject account = backend.store.first("accounts", "phone", "13900000009");
        assertEquals(account.optLong("id"), app.getAccountId());
        assertEquals(account.optString("sessionId"), PreferencesUtils.getStringPreference(app, "sharePreference", "sessionId", null));
    }

    /** WeChat hands its sign-in answer to WXEntryActivity, as it does after the person agrees in WeChat. */
    private void weChatAnswers(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.code = code;
        Bundle extras = new Bundle();
        resp.toBundle(extras);
        AppDriver.launch(new Intent(app, WXEntryActivity.class).putExtras(extras));
    }

    @Test
    public void weChatLoginBindsThePhoneOnceThenLogsInStraightAway() {
        LoginActivity login = AppDriver.openLogin();
        weChatAnswers("wx-7");
        BindActivity bind = AppDriver.follow(login, BindActivity.class, 5000);
        confirmPhone(bind, "13800000003");
        AppDriver.intentTo(bind, MainFragmentActivity.class, 5000);
        assertEquals("wx-7", backend.store.get("accounts", 103).optString("unionId"));
        assertEquals("wx-7", ChildDBService.getInstance().findAllByAccountId(103).get(0).getUnionId());

        login = AppDriver.openLogin();
        weChatAnswers("wx-7");
        assertEquals(MainFragmentActivity.class.getName(), AppDriver.nextStarted(login, 5000).getComponent().getClassName());
    }
}
