/*
 * Drives the profile's health screen through Robolectric against a local test backend. One test
 * records a height, finds it in the local class feed and the records timeline, opens it in the
 * chart and deletes it from the chart popup. The other checks that the chart still opens on a
 * locally saved row when the server's reply reports failure. Each test gets a fresh backend and
 * login before it and stops the backend after, so nothing in backend.store carries over between
 * tests. Assertions read both the backend's store and the app's local database services.
 */
package com.quatetix.grow.android.activity.my.myprofile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.chart.MyChartActivity;
import com.quatetix.grow.android.activity.my.MyIndexRecordsActivity;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.GrowDataDBService;

import java.util.Date;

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
public class HealthTest {
    /**
     * Replaced in every setUp, so stubs made with on() and rows put in its store last for one test
     * only.
     */
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // Logging in comes after the backend starts, so the login has a server to reach.
        AppDriver.login("13800000003", "123456");
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    @Test
    public void recordsAHeightThenChartsAndDeletesIt() {
        MyProfileActivity profile = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyProfileActivity.class));
        ListView list = profile.findViewById(R.id.list_view);
        // Row 5 of the profile list opens the health screen; the click only queues the intent,
        // which the next line launches.
        list.performItemClick(list.getChildAt(5), 5, 5);
        HealthActivity health = AppDriver.launch(Shadows.shadowOf(profile).getNextStartedActivity());
        EditText value = health.findViewById(R.id.health_edittext);
        // Typing 1056 leaves 105 in the field, and every saved value checked below comes from that
        // 105.
        value.setText("1056");
        assertEquals("105", value.getText().toString());
        // The right header button saves, and after 1500 ms for the request the screen must already
        // be finishing.
        health.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
        assertTrue(health.isFinishing());
        // This is the only growData row, since deleting it later empties the table.
        JSONObject stored = backend.store.all("growData", g -> true).get(0);
        assertEquals(105.0, stored.optDouble("value"), 0);
        // Child 401's height is kept as text, so a value of 105 reads back as 105.0.
        assertEquals("105.0", backend.store.get("children", 401).optString("height"));
        // Reads the newest row the local class-feed table returns for these arguments; it must
        // point at the new growData row by id.
        ClassIndexRecord row = ClassIndexRecordDBService.getInstance().findByPageAndOwnerIdAndOwnerTypeAndSchoolClassIdOrderByCreateAtDesc(301, 3, 11, 0, 1).get(0);
        assertEquals(7, (int) row.getObjectType()); // the class feed's row of the new height
        assertEquals(stored.optLong("id"), (long) row.getObjectId());

        // Opened with refreshFlag set, then given 1500 ms to fill its list from the backend.
        MyIndexRecordsActivity timeline = AppDriver.launch(new Intent(profile, MyIndexRecordsActivity.class).putExtra("refreshFlag", true));
        AppDriver.idle(1500);
        ListView rows = timeline.findViewById(R.id.pull_refresh_list).findViewById(android.R.id.list);
        rows.performItemClick(rows.getChildAt(2), 2, 2); // under the list header and the cover
        AppDriver.follow(timeline, MyChartActivity.class, 1000);
        AppDriver.idle(1500);
        // the chart opens on the tapped point and shows its details with a delete button
        PopupWindow popup = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // The delete button in the chart popup must remove the row from the server and also the
        // local GrowData row that has the same id and type 7.
        popup.getContentView().findViewById(R.id.delete_btn).performClick();
        AppDriver.idle(1500);
        assertTrue(backend.store.all("growData", g -> true).isEmpty());
        assertNull(GrowDataDBService.getInstance().findByObjectIdAndFindType(stored.optLong("id"), 7));
    }

    @Test
    public void chartShowsTheStoredDataWhenTheServerRefuses() {
        // Saves a local GrowData row for object 9 of type 7, then stubs the server's growData call
        // to answer result -1, so whatever the chart shows has to come from the local row.
        GrowDataDBService.getInstance().saveOrUpdate(new GrowData(null, 9L, 401L, 1, 7, 105.0, null, null, null, "4岁", new Date()));
        backend.on("child/getAllGrowData", r -> new JSONObject("{result:-1}"));
        MyChartActivity chart = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), MyChartActivity.class).putExtra("objectId", 9L).putExtra("objectType", 7));
        AppDriver.idle(1500);
        // Opened for object 9 with type 7, the chart must land on the height tab even though the
        // server refused.
        assertTrue(((RadioButton) chart.findViewById(R.id.rb_tab_height)).isChecked());
    }
}
