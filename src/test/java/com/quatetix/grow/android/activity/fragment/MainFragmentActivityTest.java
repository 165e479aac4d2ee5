/*
 * Checks the main screen's new-message prompt and its tab switching. Before login, the test uses
 * Feeds to create an activity and stores a comment on it. After the poll, the feed should show a
 * row of type -7 reading one new message, and the room tab's new icon should be shown. Clicking
 * the Discover and class-room tabs moves the pager to pages 1 and 0. Tapping the prompt starts
 * MyMessageActivity.
 */
package com.quatetix.grow.android.activity.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.my.MyMessageActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {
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
    public void newMessagePollShowsTheCountAndTheTabsSwitch() {
        long id = Feeds.activity(backend, "Kite day", 0);
        // Added before login, so the first poll after login already counts it.
        AppDriver.post(backend, "comment/add", "sourceId", id, "sourceType", 2, "sTargetId", 301, "sTargetType", 3, "contents", "Thanks!");
        MainFragmentActivity main = (MainFragmentActivity) AppDriver.login("13800000002", "123456");
        // Idling 1.5 s lets the poll answer and the feed rebuild before rowOfType scans it.
        AppDriver.idle(1500);

        // rowOfType returns null when no -7 row shows within 5 s. A missing prompt therefore fails
        // here with a NullPointerException, before the text assertion is reached.
        View message = Feeds.rowOfType(main, -7).findViewById(R.id.ll_new_message_layout);
        assertEquals("你有1条新消息", ((TextView) message.findViewById(R.id.tv_new_message_count)).getText().toString());
        assertTrue(main.findViewById(R.id.my_room_new_icon).isShown());

        ViewPager pager = main.findViewById(R.id.viewpager);
        main.findViewById(R.id.find_layout).performClick();
        assertEquals(1, pager.getCurrentItem());
        main.findViewById(R.id.class_room_layout).performClick();
        assertEquals(0, pager.getCurrentItem());

        message.performClick();
        Intent next = AppDriver.nextStarted(main, 1000);
        assertEquals(MyMessageActivity.class.getName(), next.getComponent().getClassName());
    }
}
