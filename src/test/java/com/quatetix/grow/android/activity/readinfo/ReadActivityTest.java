/*
 * Checks ReadActivity, the read-status list of a feed record, against a local test backend. It
 * covers which parents have and have not viewed an activity, and reminding a parent who has not,
 * including after the activity is deleted. rows() and lastToast() turn the list and the toast
 * queue into plain text for the assertions.
 */
package com.quatetix.grow.android.activity.readinfo;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.fragment.Feeds;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class ReadActivityTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    private static List<String> rows(Activity read) {
        ListView list = read.findViewById(R.id.id_lv_readinfo);
        List<String> out = new ArrayList<>();
        // Header rows carry a title view and parent rows an identity view, so each child row
        // yields the text of whichever one it has.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView t = list.getChildAt(i).findViewById(R.id.id_readlist_title);
            out.add((t != null ? t : (TextView) list.getChildAt(i).findViewById(R.id.id_readlist_item_identity)).getText().toString());
        }
        return out;
    }

    private static String lastToast(Activity a) {
        List<android.widget.Toast> toasts = Shadows.shadowOf(a.getApplication()).getShownToasts();
        // Reads the newest toast the application showed; with no toast at all, get(-1) throws.
        return ((TextView) toasts.get(toasts.size() - 1).getView()).getText().toString();
    }

    @Test
    public void teacherSeesWhoReadARecordAndRemindsTheOthers() throws Exception {
        // Adds a second child, 小红, in class 11 with parent 302, so the class has one parent who
        // has not read the record.
        backend.store.insert("children", new JSONObject().put("id", 402).put("name", "小红"));
        backend.store.insert("parents", new JSONObject().put("id", 302).put("childId", 402).put("relation", "爸爸"));
        backend.store.insert("students", new JSONObject().put("id", 502).put("childId", 402).put("classId", 11).put("name", "小红"));
        long id = Feeds.activity(backend, "Kite day");
        // Posting the detail request as target 301 of type 3 counts that parent as a reader, which
        // puts 小明 家长 under the read section.
        AppDriver.post(backend, "activity/detail", "id", id, "targetId", 301, "targetType", 3, "showCommentsAndLikes", true);

        Activity main = AppDriver.login("13800000002", "123456");
        AppDriver.idle(1500);
        // The activity's row in the teacher's feed, found by type 2, opens the visitor list from
        // its count.
        Feeds.rowOfType(main, 2).findViewById(R.id.rl_visitor_count_layout).performClick();
        ReadActivity read = AppDriver.follow(main, ReadActivity.class, 2000);
        AppDriver.idle(1500);
        assertEquals(List.of("尚未浏览的家长", "小红 家长", "已浏览的家长", "小明 家长"), rows(read));

        // Child 1 is 小红's parent row, just under the unread header.
        View remind = ((ListView) read.findViewById(R.id.id_lv_readinfo)).getChildAt(1).findViewById(R.id.id_readlist_item_inform);
        remind.performClick();
        AppDriver.idle(1000);
        // Reminding stores a remind for this activity whose target is parent 302, and shows 已提醒.
        assertEquals(302, backend.store.first("reminds", "objectId", id).optLong("targetId"));
        assertEquals("已提醒", lastToast(read));

        // Once the activity is deleted, the same tap shows 提醒失败 and adds no second remind.
        AppDriver.post(backend, "activity/delete", "id", id);
        remind.performClick();
        AppDriver.idle(1000);
        assertEquals("提醒失败", lastToast(read));
        assertEquals(1, backend.store.table("reminds").size());
    }
}
