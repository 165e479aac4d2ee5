/*
 * Seeds one album record for child 401, opens the signed-in parent's timeline and checks that the
 * album is listed. It then clicks the like area of the first row that has one. The test passes
 * when the likes table holds exactly one entry with operator 301.
 */
package com.quatetix.grow.android.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.quatetix.grow.android.R;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class TimelineTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        long now = System.currentTimeMillis();
        // indexId takes the store's next sequence value.
        backend.store.insert("album", new JSONObject().put("kind", "album").put("childId", 401).put("rangeType", 1).put("senderId", 301)
                .put("senderType", 3).put("status", 1).put("name", "春游").put("startAt", now).put("createAt", now).put("indexId", backend.store.next()));
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    @Test
    public void showsTheChildsRecordsAndLikesOne() {
        AppDriver.login("13800000003", "123456");
        MyIndexRecordsActivity timeline = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyIndexRecordsActivity.class)
                .putExtra("refreshFlag", true));
        AppDriver.idle(2000);
        assertTrue(AppDriver.visibleTexts(timeline).contains("春游"));
        // The rows sit in the platform list inside the pull-to-refresh view, so the lookup goes
        // through android.R.id.list.
        ListView list = timeline.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
        View like = null;
        // The loop stops at the first row that has a like area. If no row has one, like stays
        // null.
        for (int i = 0; i < list.getChildCount() && like == null; i++) like = list.getChildAt(i).findViewById(R.id.rl_like_count_layout);
        like.performClick();
        AppDriver.idle(1000);
        assertEquals(1, backend.store.all("likes", l -> l.optLong("operatorId") == 301).size());
    }
}
