/*
 * Records audio into a per-account cache file, then lets the user play it back, delete it, or
 * return it to the calling activity. Tapping record starts ExtAudioRecorder and a timer thread
 * that counts time2 once a second and posts messages to the main-thread handler. Tapping record
 * again stops recording, freezes the length into time1 and enables the done button. Playback uses
 * a MediaPlayer whose progress bar and remaining-time label are driven by self-reposting
 * runnables. Only the done button keeps the file; onDestroy deletes it otherwise, and onPause
 * discards a recording still in progress.
 */
package com.quatetix.grow.android.activity.recorder;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.Constant;
import com.quatetix.grow.android.util.StorageUtil;
import com.quatetix.grow.android.util.Utils;

import java.io.File;
import java.text.SimpleDateFormat;

public class RecorderMediaActivity extends Activity implements View.OnClickListener {

    private static final String LOG_TAG = "RecorderMediaActivity";

    private static final int SEEK_BAR_MAX = 10000;

    /**
     * Each tick, the timer thread compares itself with this field, so a thread replaced by a newer
     * one exits; volatile makes the replacement visible to the running thread.
     */
    private volatile MyTimeThread myTimeThread; // 计时线程
    /**
     * Set only by the done button; onDestroy keeps the recorded file only when this is true.
     */
    private boolean flag_finish = false;
    /**
     * True once a MediaPlayer has been created for the current recording; deletePlay clears it so
     * the next play builds a fresh player.
     */
    private boolean flag_play = false;
    /**
     * True while audio is actually playing, not paused; the playback runnables stop reposting once
     * it is false.
     */
    private boolean flag_play_click = false;
    /**
     * True while the recorder is running; the record button and onPause use it to choose between
     * starting and stopping.
     */
    private boolean flag_recorde = false;
    /**
     * False after a recording is stopped, until deletePlay resets it; the timer thread also reads
     * it to decide between showing and hiding the live time.
     */
    private boolean flag_recorde_click = true;

    private int originalProgress = 0;
    /**
     * Playback length in milliseconds from MediaPlayer.getDuration, also used as the progress bar
     * maximum.
     */
    private long durationTime;
    /**
     * Milliseconds left to animate on the bar after completion; updateSeekBarEnd counts it down.
     */
    private long endDurationTime;
    private long time1; // 录音结束时的时长（秒）
    private long time2; // 录音过程中的时长（秒）
    private File file = null;
    private MediaPlayer mPlayer = null;
    private MediaRecorder mRecorder = null;

    private long accountId;
    /**
     * Loop condition of the timer thread: the MyTimeThread constructor clears it, and deletePlay
     * and onDestroy set it.
     */
    public boolean endFlag = false; // 计时线程结束标记
    public boolean isSleepFlag = false; // 计时线程休眠标记

    private WaveHelper mWaveHelper;

    private LinearLayout rl_gif;
    private RelativeLayout rl_start_delete;
    private ImageView iv_play, iv_delete, iv_recorder_start;
    private TextView tv_play_time1, tv_play_time2;
    private ProgressBar uplod_progress_bar;

    private View viewFrame, viewBottom;
    private Button head_btn_left, head_btn_right;
    private TextView head_title;

    private long upThreadObjectId = -1;

    private String FileName = null;
    private WaveView waveView;
    private boolean isDraw = false;
    private ExtAudioRecorder extAudioRecorder;

    private ImageView animationIV;
    private AnimationDrawable animationDrawable;
    private SimpleDateFormat sdf;

    /**
     * Built in a field initializer on the main thread, so messages from the timer thread run on
     * the UI thread: what 1 shows the running time2 and what 2 hides the label.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                tv_play_time2.setText(Utils.formatDataDuration(time2));
                break;
            case 2:
                tv_play_time2.setVisibility(View.INVISIBLE);
                break;
            default:
                break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_recorder);
        initUI();
        accountId = BaseApplication.getInstance().getAccountId();
        extAudioRecorder = ExtAudioRecorder.getInstanse(false);
    }

    /**
     * Each recording gets a new millisecond-stamped name under the account's cache folder, so
     * FileName changes on every start.
     */
    private void setFilePath() {
        String camera_path = StorageUtil.getCacheDirectory(this) + File.separator + Constant.TEMP_PATH
                + accountId + File.separator + Constant.ORIGINAL_PATH;
        Utils.createFileNomedia(camera_path);
        String local_filename = System.currentTimeMillis() + ".amv"; // 生成的录音文件名
        FileName = camera_path + local_filename;
    }

    private void initUI() {
        head_btn_left = (Button) findViewById(R.id.head_btn_left);
        head_btn_right = (Button) findViewById(R.id.head_btn_right);
        head_title = (TextView) findViewById(R.id.head_title);
        rl_gif = (LinearLayout) findViewById(R.id.rl_gif);
        rl_start_delete = (RelativeLayout) findViewById(R.id.rl_start_delete);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        tv_play_time1 = (TextView) findViewById(R.id.tv_play_time1);
        iv_delete = (ImageView) findViewById(R.id.iv_delete);
        uplod_progress_bar = (ProgressBar) findViewById(R.id.uplod_progress_bar);
        tv_play_time2 = (TextView) findViewById(R.id.tv_play_time2);
        iv_recorder_start = (ImageView) findViewById(R.id.iv_recorder_start);
        viewFrame = findViewById(R.id.viewFrame);
        viewBottom = findViewById(R.id.viewBottom);
        animationIV = (ImageView) findViewById(R.id.animationIV);

        head_title.setText("录音");
        rl_gif.setVisibility(View.GONE);
        rl_start_delete.setVisibility(View.GONE);
        tv_play_time2.setVisibility(View.INVISIBLE);
        uplod_progress_bar.setVisibility(View.GONE);
        // The done button stays disabled until a recording has been stopped and a file exists.
        head_btn_right.setEnabled(false);
        head_btn_left.setOnClickListener(this);
        head_btn_right.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_delete.setOnClickListener(this);
        iv_recorder_start.setOnClickListener(this);

        waveView = (WaveView) findViewById(R.id.wv_gif);
    }

    /**
     * 录音时更新动画
     */
    private Runnable mUpdateVideoView = new Runnable() {
        // Hides the frame and then calls updateVideoView, which finds the frame gone and does not
        // repost again.
        public void run() {
            viewFrame.setVisibility(View.GONE);
            viewBottom.setVisibility(View.VISIBLE);
            updateVideoView();
        }
    };

    /**
     * 播放时更新文本
     */
    private Runnable mUpdateTextView = new Runnable() {
        public void run() {
            if (flag_play_click) {
                updateTextView();
            }
        }
    };

    /**
     * 播放时更新进度条
     */
    private Runnable mUpdateSeekBar = new Runnable() {
        public void run() {
            if (flag_play_click) {
                updateSeekBar();
            }
        }
    };

    /**
     * 播放结束时更新进度条
     */
    private Runnable mUpdateSeekBarEnd = new Runnable() {
        public void run() {
            if (flag_play_click) {
                updateSeekBarEnd();
            }
        }
    };

    /**
     * 录音时更新动画
     */
    private void updateVideoView() {
        // Reposts the video runnable every 300 ms only while the frame is visible.
        if (viewFrame.getVisibility() == View.VISIBLE) {
            viewBottom.setVisibility(View.INVISIBLE);
            handler.postDelayed(mUpdateVideoView, 300);
        }
    }

    /**
     * 播放时更新文本
     */
    private void updateTextView() {
        // Remaining whole seconds are total seconds minus elapsed seconds, both truncated: a
        // duration of 12500 ms at position 3400 gives 12 - 3 = 9. It reposts every second only
        // while the player is playing, so a pause ends the loop and startOrEndPlay restarts it.
        if ((mPlayer != null) && mPlayer.isPlaying()) {
            tv_play_time1.setText(Utils.formatDataDuration((durationTime / 1000)
                    - (mPlayer.getCurrentPosition() / 1000)));
            handler.postDelayed(mUpdateTextView, 1000);
        }
    }

    /**
     * 播放时更新进度条
     */
    private void updateSeekBar() {
        // The bar maximum is durationTime in milliseconds, so the position maps onto it directly;
        // the update repeats every 10 ms while playing.
        if ((mPlayer != null) && mPlayer.isPlaying()) {
            uplod_progress_bar.setProgress(mPlayer.getCurrentPosition());
            handler.postDelayed(mUpdateSeekBar, 10);
        }
    }

    /**
     * 播放结束时更新进度条
     */
    private void updateSeekBarEnd() {
        // Completion fires before the bar reaches its end, so the rest is stepped down 10 ms per
        // 10 ms tick. For example, with a 5000 ms duration and the position at 4980, 20 ms remain;
        // the bar shows 4990, then 5000, and then resets. Once fewer than 10 ms remain, the bar
        // returns to zero, the label shows the full length and the icon goes back to play.
        if (endDurationTime >= 10) {
            endDurationTime -= 10;
            uplod_progress_bar.setProgress((int) (durationTime - endDurationTime));
            handler.postDelayed(mUpdateSeekBarEnd, 10);
        } else {
            flag_play_click = false;
            uplod_progress_bar.setProgress(0);
            tv_play_time1.setText(Utils.formatDataDuration(durationTime / 1000));
            iv_play.setImageResource(R.drawable.luyin_play3x);
        }
    }

    public void onClick(View v) {
        // Taps that BtnClickUtils reports as a fast double click are ignored.
        if (!BtnClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
            case R.id.head_btn_left:
                finish();
                break;
            case R.id.head_btn_right:
                // Done does nothing until a stopped recording has produced an existing file.
                if (file == null || !file.exists()) {
                    return;
                }
                flag_recorde = false;
                flag_finish = true;
                Intent intent = new Intent();
                // The caller receives the file path and the length in whole seconds counted by the
                // timer.
                intent.putExtra("recorderPath", FileName);
                intent.putExtra("recorderTime", time1);
                setResult(RESULT_OK, intent);
                finish();
                break;
            case R.id.iv_play:
                startOrEndPlay();
                break;
            case R.id.iv_delete:
                deletePlay();
                break;
            case R.id.iv_recorder_start:
                // After a recording has stopped, the record button ignores taps until delete
                // resets the flag.
                if (flag_recorde_click) {
                    startOrEndRecorder();
                }
                break;
            }
        }
    }

    /** 删除播放 */
    private void deletePlay() {
        // 暂停播放
        if (mPlayer != null && flag_play) {
            // The player is only paused here, not released; the next first play releases it before
            // creating a new one.
            mPlayer.pause();
        }

        // 初始化标识符
        flag_finish = false;
        flag_play = false;
        flag_play_click = false;
        flag_recorde = false;
        flag_recorde_click = true;
        // Setting endFlag ends the timer thread after its current one-second sleep.
        endFlag = true;
        isSleepFlag = false;
        // 初始化界面UI,播放时间设置为0
        time1 = 0;
        time2 = 0;
        rl_gif.setVisibility(View.GONE);
        rl_start_delete.setVisibility(View.GONE);
        tv_play_time2.setVisibility(View.INVISIBLE);
        uplod_progress_bar.setVisibility(View.GONE);
        iv_recorder_start.setImageResource(R.drawable.luyin_record3x);
        iv_play.setImageResource(R.drawable.luyin_play3x);

        // 有录音文件则删除
        if (file != null && file.exists()) {
            // Deletes the file only after file has been set, either by stopping a recording or by
            // onPause.
            file.delete();
        }
        // 完成按钮设置为不可继续点击
        head_btn_right.setEnabled(false);
    }

    /**
     * 录音完毕，点击播放，处理点击播放/暂停切换逻辑
     */
    private void startOrEndPlay() {
        // 表示未开始播放
        if (!flag_play) {
            // This branch runs for the first play of a recording; the else branch toggles pause
            // and resume on the existing player.
            flag_play = true;
            // 已经开始播放，点击则暂停播放，否则开始播放
            if (flag_play_click) {
                // The ternary simply negates the flag.
                flag_play_click = flag_play_click ? false : true;
                mPlayer.pause();
                iv_play.setImageResource(R.drawable.luyin_play3x);
            } else {
                flag_play_click = flag_play_click ? false : true;
                if (mPlayer != null) {
                    mPlayer.release();
                }
                // MediaPlayer.create returns null when the file cannot be opened; resetting both
                // flags lets a later tap try again.
                mPlayer = MediaPlayer.create(this, Uri.parse(FileName));
                if (mPlayer == null) {
                    flag_play = false;
                    flag_play_click = false;
                    return;
                }
                durationTime = mPlayer.getDuration();
                // 设置播放结束监听器，播放结束更新进度条
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        // Records how much of the bar is still unfilled at completion, so
                        // updateSeekBarEnd can finish it.
                        endDurationTime = durationTime - mPlayer.getCurrentPosition();
                        updateSeekBarEnd();
                    }
                });
                // 设置最大进度
                uplod_progress_bar.setMax((int) durationTime);
                // 设置进度为0
                uplod_progress_bar.setProgress(0);
                uplod_progress_bar.setVisibility(View.VISIBLE);
                iv_play.setImageResource(R.drawable.luyin_pause3x);
                mPlayer.start();
                // Both updaters are started after start() because each stops reposting unless
                // isPlaying is true.
                updateSeekBar();
                updateTextView();
            }
        } else {
            if (flag_play_click) {
                flag_play_click = flag_play_click ? false : true;
                mPlayer.pause();
                iv_play.setImageResource(R.drawable.luyin_play3x);
            } else {
                flag_play_click = flag_play_click ? false : true;
                // Resuming must restart both updaters, because their loops ended when the player
                // paused.
                mPlayer.start();
                iv_play.setImageResource(R.drawable.luyin_pause3x);
                updateSeekBar();
                updateTextView();
            }
        }
    }

    /**
     * 播放动画
     */
    private void setWave() {
        // isDraw allows only one WaveHelper to be created; later recordings reuse the running
        // animation.
        if (!isDraw) {
            isDraw = true;
            waveView.setShapeType(WaveView.ShapeType.SQUARE);
            waveView.setAmplitudeRatio(0.4f);
            waveView.setWaterLevelRatio(0.5f);
            mWaveHelper = new WaveHelper(waveView);
            mWaveHelper.start();
        }
    }

    /**
     * 开始/结束录音
     */
    private void startOrEndRecorder() {
        if (!flag_recorde) {

            time2 = 0;
            rl_gif.setVisibility(View.VISIBLE);
            viewBottom.setVisibility(View.VISIBLE);
            rl_start_delete.setVisibility(View.GONE);
            tv_play_time2.setVisibility(View.VISIBLE);
            tv_play_time2.setText(Utils.formatDataDuration(time2));
            iv_recorder_start.setImageResource(R.drawable.luyin_ing3x);
            flag_recorde = true;
            setFilePath();
            setWave();
            // 开始录音时重新获取录音实例
            extAudioRecorder = ExtAudioRecorder.getInstanse(false);
            extAudioRecorder.setOutputFile(FileName);
            extAudioRecorder.prepare();
            extAudioRecorder.start();
            // The new thread replaces the field, so a leftover thread fails the identity check on
            // its next tick and exits.
            myTimeThread = new MyTimeThread(0);
            myTimeThread.start();
        } else {
            flag_recorde = false;
            // Clearing this makes the timer thread send what 2 on its next tick and end its own
            // loop.
            flag_recorde_click = false;

            extAudioRecorder.stop();
            extAudioRecorder.release();

            file = new File(FileName);
            // time1 captures the seconds counted so far; the timer's final tick still increments
            // time2 but no longer affects time1.
            time1 = time2;
            tv_play_time1.setText(Utils.formatDataDuration(time1));
            rl_gif.setVisibility(View.GONE);
            rl_start_delete.setVisibility(View.VISIBLE);
            tv_play_time2.setVisibility(View.INVISIBLE);
            iv_recorder_start.setImageResource(R.drawable.luyin_gray3x);
            head_btn_right.setEnabled(true);
        }

    }

    @Override
    protected void onDestroy() {
        // endFlag plus interrupt wakes the timer thread from its sleep so it can exit the loop.
        endFlag = true;
        if (myTimeThread != null)
            myTimeThread.interrupt();
        // 结束动画
        if (isDraw && mWaveHelper != null) {
            mWaveHelper.cancel();
        }

        // 释放MediaPlayer资源
        if (mPlayer != null) {
            mPlayer.stop();
            mPlayer.release();
            mPlayer = null;
        }

        // 释放录音资源
        if (extAudioRecorder != null) {
            extAudioRecorder.stop();
            extAudioRecorder.release();
        }

        // 如果flag_finish为true，代表完成按钮已被点击，保留录音文件
        if (!flag_finish) {
            if (file != null && file.exists()) {
                file.delete();
            }
        }
        // 移除handler中的所有事件，防止内存泄露
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // A recording in progress is stopped and then discarded through deletePlay; file is set
        // first so deletePlay can delete it.
        if (extAudioRecorder != null && flag_recorde) {
            extAudioRecorder.stop();
            extAudioRecorder.release();
            file = new File(FileName);
            deletePlay();
        } else if (mPlayer != null && flag_play_click) {
            // Playback is paused instead, and the icon shows play; the updater loops stop on their
            // own because isPlaying is now false.
            flag_play_click = flag_play_click ? false : true;
            mPlayer.pause();
            iv_play.setImageResource(R.drawable.luyin_play3x);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * 计时线程，每秒更新一次录音时长
     */
    public class MyTimeThread extends Thread {
        long time1 = 0;

        public MyTimeThread(long time) {
            this.time1 = time;
            endFlag = false;
        }

        public void run() {
            while (!endFlag) {
                try {
                    // isSleepFlag is true for the whole sleep and cleared only after a tick has
                    // been prepared.
                    isSleepFlag = true;
                    sleep(1000);
                    if (myTimeThread != this) {
                        break;
                    }
                    Message message = handler.obtainMessage();
                    // While the record button is still active, the live time is shown; after
                    // recording stops, the label is hidden and flipping endFlag makes this the
                    // last tick.
                    if (flag_recorde_click) {
                        message.what = 1;
                    } else {
                        message.what = 2;
                        endFlag = !endFlag;
                    }
                    isSleepFlag = false;
                    time2++;
                    handler.sendMessage(message);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
