/*
 * Tests the message list of parent 301 using two server messages stored in setUp. The first is a
 * comment on an album of child 401; the second is a request to link child 402, of parent 302, with
 * child 401. After login, the list must show the request. Tapping the comment's content opens the
 * album's detail screen. Agreeing to the request and confirming moves parent 302 to child 401 and
 * removes child 402. The header's right button then clears the messages, both in the local
 * database and on screen.
 */
package com.quatetix.grow.android.activity.my;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.act.ActInfoDetailActivity;
import com.quatetix.grow.android.dbservice.MessageDBService;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import start.AppDriver;

@RunWith(RobolectricTestRunner.class)
public class MessageTest {
    private Backend backend;
    /**
     * The album stored in setUp; the detail screen must receive this id as objectId.
     */
    private long albumId;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        long now = System.currentTimeMillis();
        albumId = backend.store.insert("album", new JSONObject().put("kind", "album").put("childId", 401).put("rangeType", 1).put("senderId", 301)
                .put("senderType", 3).put("status", 1).put("name", "春游").put("startAt", now).put("createAt", now).put("indexId", backend.store.next())).optLong("id");
        // The comment is stored as a JSON string inside contents, not as a nested object; sourceId
        // points back at the album.
        String comment = new JSONObject().put("albumId", albumId).put("sourceType", 1).put("sourceId", albumId).put("operatorId", 202)
                .put("operatorType", 1).put("operatorName", "李老师").put("commentContent", "真棒").put("name", "春游").toString();
        // Created a second earlier than the link request, so the request is the newer of the two
        // messages.
        backend.store.insert("messages", new JSONObject().put("ownerId", 301).put("ownerType", 3).put("types", 2).put("createAt", now - 1000).put("contents", comment));
        backend.store.insert("children", new JSONObject("{id:402,name:'明明',sex:0,headUrl:''}"));
        backend.store.insert("parents", new JSONObject("{id:302,accountId:102,childId:402,relation:'爸爸'}"));
        String merge = new JSONObject().put("sender", 302).put("senderType", 3).put("operationName", "明明").put("relation", "爸爸")
                .put("senderChildId", 402).put("targetChildId", 401).put("contents", "明明爸爸申请关联小明").toString();
        // Type 4 marks the link request; its contents name sender 302 and the two child ids the
        // agreement acts on.
        backend.store.insert("messages", new JSONObject().put("ownerId", 301).put("ownerType", 3).put("types", 4).put("createAt", now).put("contents", merge));
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** The view id in the first row that holds a view rowMark. */
    private static View find(ListView list, int rowMark, int id) {
        // Only laid-out rows are searched. Returns null when none holds rowMark, and also when the
        // first row that holds it has no view with the given id.
        for (int i = 0; i < list.getChildCount(); i++)
            if (list.getChildAt(i).findViewById(rowMark) != null) return list.getChildAt(i).findViewById(id);
        return null;
    }

    @Test
    public void opensARecordMergesAChildAndClears() {
        AppDriver.login("13800000003", "123456");
        MyMessageActivity messages = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyMessageActivity.class));
        AppDriver.idle(1500);
        assertTrue(AppDriver.visibleTexts(messages).contains("明明爸爸申请关联小明"));
        ListView list = messages.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);

        // The row with squareLayout is the comment's; its content text is what opens the detail
        // screen.
        find(list, R.id.squareLayout, R.id.content_textview).performClick();
        Intent detail = AppDriver.nextStarted(messages, 2000);
        assertEquals(ActInfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(albumId, detail.getLongExtra("objectId", -1));

        // Passing the agree button as both the mark and the target clicks the first agree button
        // shown.
        find(list, R.id.agree_btn, R.id.agree_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        confirm.findViewById(R.id.positiveBtn).performClick();
        AppDriver.idle(1000);
        assertEquals(401, backend.store.get("parents", 302).optLong("childId"));
        assertNull(backend.store.get("children", 402));

        messages.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1000);
        // No messages for owner 301 remain in the local database once the list is cleared.
        assertTrue(MessageDBService.getInstance().findByPageOrderByDate(301L, 3, 0, 21).isEmpty());
        assertFalse(AppDriver.visibleTexts(messages).contains("明明爸爸申请关联小明"));
    }
}
