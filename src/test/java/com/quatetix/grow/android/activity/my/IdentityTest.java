/*
 * Tests the identity list and its edit screen for the account that setUp logs in. setUp first adds
 * child 402, linked to account 103 through parent 302. One test picks row 1 and expects that child
 * to become current and the list to finish. Another deletes the first child in the edit screen and
 * expects parent 302 to be gone. The last makes the other child current and reopens the list
 * offline. It then deletes the first child after backing out of an add, and expects the current
 * identity to fall back to child 402 with no screen started.
 */
package com.quatetix.grow.android.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.ListView;

import backend.Backend;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {
    private Backend backend;
    private BaseApplication app;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // Child 402 and parent 302 give account 103 one more child in the list.
        backend.store.insert("children", new JSONObject("{id:402,name:'小红',sex:1,headUrl:'',openStatus:1,commentStatus:1,flowers:0}"));
        backend.store.insert("parents", new JSONObject("{id:302,accountId:103,childId:402,relation:'爸爸'}"));
        AppDriver.login("13800000003", "123456");
        app = (BaseApplication) RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    @Test
    public void switchesToAnotherChild() {
        MyIdentityActivity screen = AppDriver.launch(new Intent(app, MyIdentityActivity.class));
        AppDriver.idle(1500);
        ListView list = screen.findViewById(R.id.list_view);
        // With two children the list reports three rows; row 1 is the one picked below.
        assertEquals(3, list.getCount());
        list.performItemClick(list.getChildAt(1), 1, 1);
        AppDriver.idle(500);
        assertEquals("小明", app.getCurrentIdentity().getName());
        assertTrue(screen.isFinishing());
    }

    /** Opens the edit screen from the identity list, deletes the first child there, opens and backs out of adding a child if asked, and saves. */
    private static ManageMyIdentity deleteTheFirstChild(MyIdentityActivity identities, boolean cancelAnAdd) {
        identities.findViewById(R.id.head_btn_right).performClick();
        ManageMyIdentity manage = AppDriver.launch(AppDriver.nextStarted(identities, 1000));
        // findViewById returns the first delete view in the list, which is the first row's.
        manage.findViewById(R.id.list_view).findViewById(R.id.delete).performClick();
        if (cancelAnAdd) {
            manage.findViewById(R.id.return_home_layout).performClick();
            AddChildActivity add = AppDriver.launch(AppDriver.nextStarted(manage, 1000));
            add.findViewById(R.id.head_btn_left).performClick();
            // The cancelled add screen's result is handed back to the edit screen before it saves.
            AppDriver.returnResult(manage, add);
        }
        manage.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        return manage;
    }

    @Test
    public void deletesAnUnrelatedChild() {
        MyIdentityActivity identities = AppDriver.launch(new Intent(app, MyIdentityActivity.class));
        AppDriver.idle(1500);
        ManageMyIdentity manage = deleteTheFirstChild(identities, false);
        // Only the parent link 302 is checked as removed.
        assertNull(backend.store.get("parents", 302));
        assertTrue(manage.isFinishing());
    }

    @Test
    public void deletingTheCurrentChildSwitchesToTheOtherAfterACancelledAdd() {
        backend.store.table("students").remove(501L); // 小明 is no longer in a class either
        MyIdentityActivity identities = AppDriver.launch(new Intent(app, MyIdentityActivity.class));
        AppDriver.idle(1500);
        ListView list = identities.findViewById(R.id.list_view);
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("小明", app.getCurrentIdentity().getName());
        // Opened offline, the screen shows what is stored and starts no refresh whose reply could land after the delete.
        Shadows.shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        identities = AppDriver.launch(new Intent(app, MyIdentityActivity.class));
        AppDriver.idle(1500);
        // The network is restored before the delete, so the save can reach the server.
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        ManageMyIdentity manage = deleteTheFirstChild(identities, true);
        // The edit screen's result is handed to the identity list, which then reacts to the
        // delete.
        AppDriver.returnResult(identities, manage);
        AppDriver.idle(1000);
        // A wait of 0 checks for a started activity without waiting; null means nothing, not even
        // the add-child screen, opened after the current child was deleted.
        assertNull(AppDriver.nextStarted(identities, 0));
        assertEquals("小红", app.getCurrentIdentity().getName());
    }
}
