/*
 * Records audio from the picture picker's recorder tile and plays it back, with Microphone
 * supplying input around each test and ShadowMediaPlayer told each source's duration. The first
 * test checks the returned item, the WAV file that was written, and the player's final time and
 * progress. The other two check the player with no file, and the recorder when its take cannot be
 * played.
 */
package com.quatetix.grow.android.activity.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.TextView;

import backend.Backend;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.activity.selectimage.SelectImageActivity;
import com.quatetix.grow.android.util.Utils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;

import start.AppDriver;
import start.Microphone;

@RunWith(RobolectricTestRunner.class)
public class RecorderTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = AppDriver.startBackend();
        // Turned on for every test and off again in tearDown, before the backend stops.
        Microphone.on();
    }

    @After
    public void tearDown() {
        Microphone.off();
        AppDriver.stopBackend(backend);
    }

    @Test
    public void recordsAudioFromThePickerAndPlaysIt() throws Exception {
        AppDriver.login("13800000003", "123456");
        SelectImageActivity picker = AppDriver.launch(new Intent(RuntimeEnvironment.getApplication(), SelectImageActivity.class));
        GridView grid = picker.findViewById(R.id.gridview);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        RecorderMediaActivity recorder = AppDriver.follow(picker, RecorderMediaActivity.class, 1000);
        // Save stays disabled until something has been recorded.
        assertTrue(!recorder.findViewById(R.id.head_btn_right).isEnabled());
        // Start, about 2300 ms of recording, then stop; the shown duration is read right after
        // stopping, to compare with the returned item.
        recorder.findViewById(R.id.iv_recorder_start).performClick();
        AppDriver.idle(2300);
        recorder.findViewById(R.id.iv_recorder_start).performClick();
        String shown = ((TextView) recorder.findViewById(R.id.tv_play_time1)).getText().toString();
        AppDriver.idle(600);
        recorder.findViewById(R.id.head_btn_right).performClick();
        AppDriver.returnResult(picker, recorder);

        Intent picked = Shadows.shadowOf(picker).getResultIntent();
        ImageItem audio = picked.getParcelableExtra("photograph");
        // The returned item has data type 2 and a duration of at least two seconds, formatted the
        // same way as the recorder's label.
        assertEquals(2, audio.getDataType());
        assertTrue(audio.getDataTime() >= 2);
        assertEquals(shown, Utils.formatDataDuration(audio.getDataTime()));
        File file = new File(audio.getImagePath());
        // The file must begin with the RIFF tag and hold more than 88200 bytes.
        try (RandomAccessFile wav = new RandomAccessFile(file, "r")) {
            byte[] head = new byte[4];
            wav.readFully(head);
            assertEquals("RIFF", new String(head, "US-ASCII"));
            assertTrue(wav.length() > 88200);
        }

        // Treats the file as a 44-byte header followed by 88200 bytes per second; for example, a
        // 176444-byte file gives (176444 - 44) * 1000 / 88200 = 2000 ms.
        int ms = (int) ((file.length() - 44) * 1000 / 88200);
        // The shadow player reports that duration for every source, so playback ends at exactly
        // that point.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(ms, 0));
        PlayMediaActivity player = Robolectric.buildActivity(PlayMediaActivity.class,
                new Intent().putExtra("fileName", audio.getImagePath())).setup().get();
        AppDriver.idle(1500); // plays to the end
        // At the end, the label shows the whole length on both sides of the slash, and the
        // progress bar sits at ms, so progress counts milliseconds.
        String length = Utils.formatDataDuration(ms / 1000);
        assertEquals(length + "/" + length, ((TextView) player.findViewById(R.id.tv_play_time)).getText().toString());
        assertEquals(ms, ((ProgressBar) player.findViewById(R.id.uplod_progress_bar)).getProgress());
    }

    @Test
    public void playerRefusesAMissingFile() {
        // With no fileName extra there is nothing to play, and the player shows a toast instead.
        Robolectric.buildActivity(PlayMediaActivity.class, new Intent()).setup();
        assertEquals("该资源不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void playingATakeThatCannotBeOpenedKeepsTheRecorder() {
        // Without logging in, a 600 ms take is recorded; when the player cannot open it, tapping
        // play must leave save enabled.
        RecorderMediaActivity recorder = Robolectric.buildActivity(RecorderMediaActivity.class).setup().get();
        recorder.findViewById(R.id.iv_recorder_start).performClick();
        AppDriver.idle(600);
        recorder.findViewById(R.id.iv_recorder_start).performClick();
        AppDriver.idle(600);
        ShadowMediaPlayer.setMediaInfoProvider(source -> null); // the player cannot open the take
        recorder.findViewById(R.id.iv_play).performClick();
        assertTrue(recorder.findViewById(R.id.head_btn_right).isEnabled());
    }
}
