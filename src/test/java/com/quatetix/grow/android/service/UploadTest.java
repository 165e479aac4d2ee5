/*
 * Runs whole upload flows against the test backend, the simulated media store and the simulated
 * microphone that AppDriver starts for each test. The first test adds a picture album on a mobile
 * network, checks that only the thumbnail is uploaded and placed on the record, then switches to
 * wifi and triggers the sync service so the original follows, and finally looks for the thumbnail
 * in the feed. The second test records audio through the picker and recorder screens and checks
 * the uploaded resource, its processing job and its output file. It then checks that the album
 * editor shows the recording once the album's detail has been opened.
 */
package com.quatetix.grow.android.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.graphics.drawable.BitmapDrawable;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.quatetix.grow.android.activity.act.ActInfoDetailActivity;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.activity.fragment.Feeds;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.activity.recorder.RecorderMediaActivity;
import com.quatetix.grow.android.activity.selectimage.SelectImageActivity;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.ConscryptMode;

import start.AppDriver;
import start.Microphone;
import start.MediaStoreProvider;

/** okhttp 3.2, which the qiniu SDK uses, reads the JDK's TLS trust manager; Robolectric's Conscrypt provider hides it. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploadTest {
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

    @Test
    public void uploadsThePicturesThumbnailAtOnceAndItsOriginalOnWifiAndTheFeedShowsIt() throws Exception {
        // On a mobile network only the thumbnail is uploaded at once, which is what makes the wifi
        // step below observable.
        AppDriver.network(ConnectivityManager.TYPE_MOBILE);
        Activity main = AppDriver.login("13800000003", "123456");
        // A 64×48 picture, whose size is checked again on the server side.
        MediaStoreProvider.addPicture("park.jpg", 64, 48);
        AlbumAddAndModifyActivity album = AppDriver.addRecord(main, 0, AlbumAddAndModifyActivity.class);
        AppDriver.pickPictures(album, 1);
        ((EditText) album.findViewById(R.id.record_title)).setText("公园");
        album.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500); // the album is created and the thumbnail made

        // Runs the service that the save started until the backend holds a resource placement.
        AppDriver.runStartedService(() -> !backend.store.table("recordResources").isEmpty());
        JSONObject placed = backend.store.table("recordResources").values().iterator().next();
        JSONObject res = backend.store.get("resources", placed.getLong("resourceId"));
        // The placement points at the only album on the backend.
        assertEquals(backend.store.table("album").keySet().iterator().next().longValue(), placed.getLong("recordId"));
        String thumb = res.getString("resourceUrl");
        assertNotNull(backend.store.blobs.get(thumb));
        assertEquals(64, res.getInt("width"));
        assertEquals(48, res.getInt("height"));
        AppDriver.idle(1000);
        assertFalse(res.has("original")); // originals wait for wifi

        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        // After the switch to wifi, this broadcast should start PhotoSynchronizeService again; it
        // is only peeked here so runStartedService can still run it.
        app.sendBroadcast(new Intent(StartupReceiver.PHOTO_SYNC_RECEIVER).setPackage(app.getPackageName()));
        AppDriver.idle(300);
        assertEquals(PhotoSynchronizeService.class, Class.forName(Shadows.shadowOf(app).peekNextStartedService().getComponent().getClassName()));
        AppDriver.runStartedService(() -> res.has("original"));
        JSONObject original = res.getJSONObject("original");
        assertTrue(backend.store.blobs.containsKey(original.getString("resourceUrl")));
        assertEquals(64, original.getInt("width"));

        Activity home = AppDriver.launch(new Intent(app, MainFragmentActivity.class));
        ImageView shown = null; // the album's picture in the feed, once loaded
        // Polls up to 20 times at 250 ms for the feed image, stopping once it holds a bitmap 64
        // pixels wide.
        for (int i = 0; i < 20 && !(shown != null && shown.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth() == 64); i++) {
            AppDriver.idle(250);
            shown = home.findViewById(R.id.iv_single_image);
        }
        assertEquals(64, ((BitmapDrawable) shown.getDrawable()).getBitmap().getWidth()); // the thumbnail the stand-in serves
        String url = "http://backend.example/files/" + thumb + "-m.0.jpg";
        // The loader's memory-cache keys are the thumbnail URL with the -m.0.jpg suffix followed
        // by an underscore.
        assertTrue(ImageLoader.getInstance().getMemoryCache().keys().stream().anyMatch(k -> k.startsWith(url + "_")));
    }

    @Test
    public void uploadsARecordingWithItsProcessingJob() throws Exception {
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        // Turned on before the recording and off once the results have been passed back.
        Microphone.on();
        Activity main = AppDriver.login("13800000003", "123456");
        AlbumAddAndModifyActivity album = AppDriver.addRecord(main, 0, AlbumAddAndModifyActivity.class);
        SelectImageActivity picker = AppDriver.follow(album, SelectImageActivity.class, 1000);
        GridView tiles = picker.findViewById(R.id.gridview);
        // The first tile of the picker opens the recorder.
        tiles.performItemClick(tiles.getChildAt(0), 0, 0);
        RecorderMediaActivity recorder = AppDriver.follow(picker, RecorderMediaActivity.class, 1000);
        // The first click starts recording and the second click, 1.3 s later, stops it.
        recorder.findViewById(R.id.iv_recorder_start).performClick();
        AppDriver.idle(1300);
        recorder.findViewById(R.id.iv_recorder_start).performClick();
        AppDriver.idle(600);
        recorder.findViewById(R.id.head_btn_right).performClick();
        // Results are passed back down the chain one screen at a time, recorder to picker and then
        // picker to album.
        AppDriver.returnResult(picker, recorder);
        AppDriver.returnResult(album, picker);
        Microphone.off();
        ((EditText) album.findViewById(R.id.record_title)).setText("唱歌");
        album.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);

        AppDriver.runStartedService(() -> backend.store.table("resources").values().stream().anyMatch(r -> r.has("original")));
        JSONObject res = backend.store.table("resources").values().iterator().next();
        // The uploaded resource reports types 2 and at least one unit in times.
        assertEquals(2, res.getInt("types"));
        assertTrue(res.getLong("times") >= 1);
        String job = res.getJSONObject("original").getString("persistentId");
        JSONObject file = backend.store.first("files", "persistentId", job); // the audio token asks for a processing job
        // The processed file must be longer than 88200 bytes (44100 × 2), and its key becomes the
        // resource's showUrl.
        assertTrue(backend.store.blobs.get(file.getString("key")).length > 44100 * 2);
        assertEquals(file.getString("key"), res.getString("showUrl"));

        // The album's detail stores what the server holds; editing the album then shows the recording.
        Activity home = AppDriver.launch(new Intent(app, MainFragmentActivity.class));
        AppDriver.idle(1500);
        Feeds.rowOfType(home, 1).findViewById(R.id.tv_title).performClick();
        // Opening the detail screen stores the album as the server holds it, which the editor then
        // reads.
        AppDriver.follow(home, ActInfoDetailActivity.class, 2000);
        AppDriver.idle(1500);
        long albumId = backend.store.table("album").keySet().iterator().next();
        AlbumAddAndModifyActivity editor = AppDriver.launch(new Intent(app, AlbumAddAndModifyActivity.class).putExtra("albumId", albumId));
        AppDriver.idle(500);
        assertEquals(2, ((GridView) editor.findViewById(R.id.gridview)).getCount()); // the recording and the add button
    }
}
