/*
 * A Robolectric test of the three-step password reset. Step one asks for the phone number and
 * sends a code. Step two takes the code the fake backend last issued for that phone. Step three
 * sets the new password twice and saves, which returns to login. The test then checks the stored
 * password of account 103 and that logging in with the new password reaches MainFragmentActivity.
 */
package com.quatetix.grow.android.activity.forgetpw;

import static org.junit.Assert.assertEquals;

import android.widget.EditText;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.LoginActivity;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ForgetPwTest {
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
    public void aNewPasswordSetWithTheTextedCodeLogsIn() {
        LoginActivity login = AppDriver.openLogin();
        login.findViewById(R.id.btn_forget_pw).performClick();
        // follow waits up to the given milliseconds for the current screen to start the next one.
        ForgetPwActivityOne one = AppDriver.follow(login, ForgetPwActivityOne.class, 2000);
        ((EditText) one.findViewById(R.id.cellphone_number)).setText("13800000003");
        one.findViewById(R.id.send_check_code_btn).performClick();

        // The longer waits allow for the backend requests that send and check the code.
        ForgetPwActivityTwo two = AppDriver.follow(one, ForgetPwActivityTwo.class, 5000);
        ((EditText) two.findViewById(R.id.phone_check_code)).setText(backend.lastCode("13800000003"));
        two.findViewById(R.id.next_step_btn).performClick();

        ForgetPwActivityThree three = AppDriver.follow(two, ForgetPwActivityThree.class, 5000);
        ((EditText) three.findViewById(R.id.new_password)).setText("abc12345");
        ((EditText) three.findViewById(R.id.makesure_new_password)).setText("abc12345");
        three.findViewById(R.id.head_btn_right).performClick();
        LoginActivity again = AppDriver.follow(three, LoginActivity.class, 5000);

        // The new password is stored on account 103, which is the account behind phone
        // 13800000003.
        assertEquals("abc12345", backend.store.get("accounts", 103).optString("password"));
        // The login uses the new password and must lead to the main screen within five seconds.
        AppDriver.intentTo(AppDriver.submitLogin(again, "13800000003", "abc12345"), MainFragmentActivity.class, 5000);
    }
}
