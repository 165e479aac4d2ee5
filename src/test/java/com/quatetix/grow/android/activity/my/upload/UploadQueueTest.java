/*
 * Exercises the upload queue screen and its background upload service against a local test backend
 * while switching the network type the app sees. Publishing an album with one picture queues the
 * uploads, and the tests then pause, resume, retry and clear them. The helpers must run in order:
 * publishAlbum() logs in and sets main, which openQueue() needs. uploaded() reads the backend's
 * resources table, and firstCell() finds the queue's first grid cell.
 */
package com.quatetix.grow.android.activity.my.upload;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.album.AlbumAddAndModifyActivity;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersGridView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowDialog;

import java.net.ServerSocket;

import start.AppDriver;
import start.MediaStoreProvider;

/** The qiniu SDK's okhttp 3.2 reads the JDK's TLS trust manager, which Robolectric's Conscrypt provider hides. */
@RunWith(RobolectricTestRunner.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class UploadQueueTest {
    private Backend backend;
    private Application app;
    /**
     * Set only by publishAlbum(); openQueue() taps its Me menu, so publishAlbum() must run first.
     */
    private Activity main;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        AppDriver.stopBackend(backend);
    }

    /** Logs in as the parent and publishes an album with one picture. */
    private void publishAlbum() throws Exception {
        main = AppDriver.login("13800000003", "123456");
        // Adds a 64x48 picture to the fake media store, then picks one picture in the album editor
        // opened from main.
        MediaStoreProvider.addPicture("park.jpg", 64, 48);
        AlbumAddAndModifyActivity album = AppDriver.addRecord(main, 0, AlbumAddAndModifyActivity.class);
        AppDriver.pickPictures(album, 1);
        ((EditText) album.findViewById(R.id.record_title)).setText("公园");
        album.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(1500);
    }

    private JSONObject uploaded() {
        // The first row of the backend's resources table, or null while nothing has been uploaded
        // yet.
        return backend.store.table("resources").values().stream().findFirst().orElse(null);
    }

    /** Opens the upload queue from the Me tab, past its first-visit hint. */
    private UploadFragmentActivity openQueue() {
        AppDriver.tapMeMenu(main, 2, 1);
        UploadFragmentActivity queue = AppDriver.launch(AppDriver.nextStarted(main, 3000));
        // The hint shows up as the latest dialog; its cover layout is tapped to get past it before
        // the test touches the queue.
        ShadowDialog.getLatestDialog().findViewById(R.id.cover_btn_layout).performClick();
        AppDriver.idle(300);
        return queue;
    }

    private static View firstCell(Activity queue) {
        StickyGridHeadersGridView grid = queue.findViewById(R.id.asset_gird); // the uploading tab
        // Sticky headers shift grid positions, so adapter position 0 is first turned into a grid
        // position and then made relative to the first visible position to index the grid's
        // children.
        return grid.getChildAt(grid.translateAdapterPosition(0) - grid.getFirstVisiblePosition());
    }

    @Test
    public void pausesAWaitingUploadResumesItThenClearsTheUploadedList() throws Exception {
        AppDriver.network(ConnectivityManager.TYPE_MOBILE);
        publishAlbum();
        AppDriver.runStartedService(() -> uploaded() != null); // the thumbnail goes at once, the original waits for wifi
        UploadFragmentActivity queue = openQueue();
        View cell = firstCell(queue);
        // Tapping a waiting item pauses it, and its label then reads 暂停.
        cell.findViewById(R.id.item_layout).performClick();
        assertEquals("暂停", ((TextView) cell.findViewById(R.id.tv_percent)).getText().toString());

        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        // With wifi on and a condition that never holds, the service gets a full run, yet the
        // paused item's original must still be missing.
        AppDriver.runStartedService(() -> false);
        assertFalse(uploaded().has("original"));

        // A second tap resumes the item and clears its label, and this run goes on until the
        // original is stored.
        cell.findViewById(R.id.item_layout).performClick();
        assertEquals("", ((TextView) cell.findViewById(R.id.tv_percent)).getText().toString());
        AppDriver.runStartedService(() -> uploaded().has("original"));
        AppDriver.idle(500);
        // With the original uploaded, the uploading tab shows its empty view.
        assertEquals(View.VISIBLE, queue.findViewById(R.id.no_content).getVisibility()); // nothing left to upload

        // The uploaded tab lists the one finished action, and the right header button clears it
        // from the local database.
        queue.findViewById(R.id.uploaded_layout).performClick();
        AppDriver.idle(300);
        assertEquals(1, SynchronizeActionDBService.getInstance().findAllUploadedOrderByDataTypeAndRecordCreateAtDesc().size());
        queue.findViewById(R.id.head_btn_right).performClick();
        AppDriver.idle(300);
        assertTrue(SynchronizeActionDBService.getInstance().findAllUploadedOrderByDataTypeAndRecordCreateAtDesc().isEmpty());
    }

    @Test
    public void retriesAnUploadThatFailedWhileTheServerWasOut() throws Exception {
        AppDriver.network(ConnectivityManager.TYPE_WIFI);
        publishAlbum();
        // Binding port 0 makes the system pick a free port, and closing the socket right away
        // leaves a port that nothing listens on.
        int dead;
        try (ServerSocket s = new ServerSocket(0)) {
            dead = s.getLocalPort();
        }
        // With the proxy pointed at the dead port, uploads fail until the first uploading action's
        // prior reaches 30; then the proxy goes back to the backend's port so the retry can get
        // through.
        System.setProperty("http.proxyPort", String.valueOf(dead));
        AppDriver.runStartedService(() -> SynchronizeActionDBService.getInstance().findAllUploadingOrderByDataTypeAndRecordCreateAt().get(0).getPrior() >= 30);
        System.setProperty("http.proxyPort", String.valueOf(backend.port()));

        UploadFragmentActivity queue = openQueue();
        View cell = firstCell(queue);
        // The failed item reads 失败; tapping it clears the label, and the next run must store the
        // original.
        assertEquals("失败", ((TextView) cell.findViewById(R.id.tv_percent)).getText().toString());
        cell.findViewById(R.id.item_layout).performClick();
        assertEquals("", ((TextView) cell.findViewById(R.id.tv_percent)).getText().toString());
        AppDriver.runStartedService(() -> uploaded() != null && uploaded().has("original"));
        assertTrue(uploaded().has("original"));
    }
}
