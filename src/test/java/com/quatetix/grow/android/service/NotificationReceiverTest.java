/*
 * Checks the app's handling of push notifications against a backend started by AppDriver before
 * each test and stopped after it. click sends the broadcast that the push service would send, and
 * started drains the activities opened since its last call. A message push opens the message list
 * over the main screen. An evaluation push sent to a teacher who is also a parent switches to the
 * child identity. A push for another account logs the user out on the device and on the server.
 */
package com.quatetix.grow.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import backend.Backend;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.activity.MainActivity;
import com.quatetix.grow.android.activity.eval.CheckEvaluationActivity;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.tencent.android.tpush.service.XGPushService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {
    private Backend backend;
    private Application app;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** A push click as XG delivers it: a broadcast to the receiver the manifest registers. */
    private void click(String customContent) {
        // setPackage limits the broadcast to the app's own receiver.
        app.sendBroadcast(new Intent(NotificationReceiver.NOTIFICATION_RECEIVER).setPackage(app.getPackageName())
                .putExtra("customContent", customContent));
        // Idling lets the receiver and the work it starts finish before the test checks what was
        // started.
        AppDriver.idle(1000);
    }

    private Intent nextStarted() {
        return shadowOf(app).getNextStartedActivity();
    }

    /** The screens started since the last call, by class (a stack of screens comes top first). */
    private List<String> started() {
        List<String> names = new ArrayList<>();
        // Each getNextStartedActivity call removes one intent, so the loop stops once the queue is
        // empty.
        for (Intent i; (i = nextStarted()) != null; ) names.add(i.getComponent().getShortClassName());
        return names;
    }

    private String alias() {
        return app.getSharedPreferences("tpush", Context.MODE_PRIVATE).getString("alias", null);
    }

    @Test
    public void registersWithPushAndAMessagePushOpensTheMessageList() {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Setting up the main screen registers with push and stores the token it receives.
        assertNotNull(app.getSharedPreferences("tpush", Context.MODE_PRIVATE).getString("token", null));
        assertEquals(XGPushService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());

        AppDriver.login("13800000003", "123456");
        // The alias is set from the account id 103 at login.
        assertEquals("alias_103", alias());
        // Drops the screens opened by the login, so the next call sees only those the push opened.
        started();
        click("{\"type\":1,\"permission\":1,\"accountId\":103,\"studentId\":501,\"schoolClassId\":11}");
        assertEquals(Arrays.asList(".activity.my.MyMessageActivity", ".activity.fragment.MainFragmentActivity"), started());
    }

    @Test
    public void anEvaluationPushSwitchesATeacherToTheChildIdentity() throws Exception {
        // Makes account 102 a parent of child 401, so the login offers a child identity next to
        // the teacher one.
        backend.store.insert("parents", new JSONObject().put("accountId", 102).put("childId", 401).put("relation", "爸爸"));
        AppDriver.login("13800000002", "123456");
        assertEquals(1, BaseApplication.getInstance().getIdentityType());
        started();
        click("{\"type\":2,\"permission\":1,\"accountId\":102,\"studentId\":501,\"subjectId\":9,\"schoolClassId\":11}");
        // The identity type moves from 1 to 3 after the evaluation push.
        assertEquals(3, BaseApplication.getInstance().getIdentityType());
        Intent eval = nextStarted();
        assertEquals(CheckEvaluationActivity.class.getName(), eval.getComponent().getClassName());
        assertEquals(MainFragmentActivity.class.getName(), nextStarted().getComponent().getClassName());
        // The student and subject ids are forwarded to the evaluation screen from the push
        // payload.
        assertEquals(501, eval.getLongExtra("studentId", 0));
        assertEquals(9, eval.getLongExtra("subjectId", 0));
    }

    @Test
    public void aPushForAnotherAccountLogsOut() {
        AppDriver.login("13800000003", "123456");
        assertTrue(backend.store.get("accounts", 103).has("sessionId"));
        started();
        click("{\"type\":1,\"permission\":1,\"accountId\":999}");
        assertEquals(Arrays.asList(".activity.LoginActivity"), started());
        // Logging out replaces the alias with "*".
        assertEquals("*", alias());
        assertFalse(app.getSharedPreferences("sharePreference", Context.MODE_PRIVATE).contains("sessionId"));
        assertFalse(backend.store.get("accounts", 103).has("sessionId"));
    }
}
