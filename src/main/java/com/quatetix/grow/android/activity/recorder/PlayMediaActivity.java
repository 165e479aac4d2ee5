/*
 * Plays one media file named by the "fileName" intent extra, starting as soon as the screen opens,
 * with a play/pause image, a progress bar and an elapsed/total time label. startOrEndPlay is the
 * state machine, driven by two flags: flag_play marks a playback run that has begun and not
 * completed, and flag_play_click marks that playback is currently ticking. While ticking,
 * self-rescheduling runnables on the shared handler refresh the bar every 10 ms and the label
 * every second. On completion a short animation fills the bar, and the next tap builds a new
 * player and plays from the start.
 */
package com.quatetix.grow.android.activity.recorder;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.util.Utils;

import java.io.IOException;

public class PlayMediaActivity extends Activity implements View.OnClickListener {
    /**
     * Durations are in milliseconds except initTime, which holds whole seconds; endDurationTime is
     * the part of the track the end-of-track bar animation still has to cover.
     */
    private long time, upThreadObjectId = -1, endDurationTime, initTime;
    private Button head_btn_left;
    private ProgressBar uplod_progress_bar;
    private TextView tv_play_time;
    private ImageView iv_play;
    private MediaPlayer mPlayer = null;
    private boolean flag_play = false, flag_play_click = false;
    public boolean endFlagPlay = false, isSleepFlag = false;
    public String fileName = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_play);
        fileName = getIntent().getStringExtra("fileName");
        if (StringUtil.hasLength(fileName)) {
            // This first player supplies the duration for the initial label; startOrEndPlay
            // releases it and builds a new one.
            mPlayer = MediaPlayer.create(this, Uri.parse(fileName));
            if (mPlayer != null) {
                time = mPlayer.getDuration();
                // Both arms divide by 1000, so a 65400 ms file gives initTime 65.
                initTime = time / 1000 > 0 ? time / 1000 : time / 1000;
            } else {
                showError("该资源不存在");
            }
        } else {
            showError("该资源不存在");
        }
        initUi();
        // Both flags are still false here, so playback starts at once through the create-and-start
        // path.
        startOrEndPlay();
    }

    /**
     * Clearing both flags sends the next tap through the create path again instead of trying to
     * pause or resume a missing player.
     */
    private void showError(String errorMsg) {
        endFlagPlay = false;
        flag_play = false;
        flag_play_click = false;
        ToastUtil.showToast(this, errorMsg, 500);
    }

    private void initUi() {
        head_btn_left = (Button) findViewById(R.id.head_btn_left);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        uplod_progress_bar = (ProgressBar) findViewById(R.id.uplod_progress_bar);
        tv_play_time = (TextView) findViewById(R.id.tv_play_time);
        head_btn_left.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        tv_play_time.setText(Utils.formatDataDuration(0L) + "/" + Utils.formatDataDuration(initTime));
    }

    @Override
    public void onClick(View v) {
        // Taps that BtnClickUtils.isFastDoubleClick reports are ignored.
        if (!BtnClickUtils.isFastDoubleClick()) {
            switch (v.getId()) {
                case R.id.head_btn_left:
                    finish();
                    break;
                case R.id.iv_play:
                    startOrEndPlay();
                    break;
            }
        }
    }

    /**
     * Each runnable re-checks flag_play_click when it fires, so clearing the flag stops its chain
     * even if a post is already queued.
     */
    private Runnable mUpdateTextView = new Runnable() {
        public void run() {
            if (flag_play_click) {
                updateTextView();
            }
        }
    };
    private Runnable mUpdateSeekBar = new Runnable() {
        public void run() {
            if (flag_play_click) {
                updateSeekBar();
            }
        }
    };
    private Runnable mUpdateSeekBarEnd = new Runnable() {
        public void run() {
            if (flag_play_click) {
                updateSeekBarEnd();
            }
        }
    };

    private void updateTextView() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            tv_play_time.setText(Utils.formatDataDuration(mPlayer.getCurrentPosition() / 1000) + "/" + Utils.formatDataDuration(time / 1000));
            // Reschedules itself once a second; the chain ends on its own once the player stops
            // playing.
            handler.postDelayed(mUpdateTextView, 1000);
        }
    }

    private void updateSeekBar() {
        if (mPlayer != null && mPlayer.isPlaying()) {
            uplod_progress_bar.setProgress(mPlayer.getCurrentPosition());
            // Progress is in milliseconds because the bar maximum is set to the duration.
            handler.postDelayed(mUpdateSeekBar, 10);
        }
    }

    private void updateSeekBarEnd() {
        // Steps the bar 10 ms per 10 ms post: with time 5000 and completion at 4970,
        // endDurationTime 30 gives progress 4980, 4990, 5000, then the else arm sets the full
        // label and the play icon.
        if (endDurationTime >= 10L) {
            endDurationTime = endDurationTime - 10L;
            uplod_progress_bar.setProgress((int) (time - endDurationTime));
            handler.postDelayed(mUpdateSeekBarEnd, 10);
        } else {
            flag_play_click = false;
            tv_play_time.setText(Utils.formatDataDuration(time / 1000) + "/" + Utils.formatDataDuration(time / 1000));
            uplod_progress_bar.setProgress((int) time);
            iv_play.setImageResource(R.drawable.play_white3x);
        }
    }

    private void startOrEndPlay() {
        if (!flag_play) {
            // 开始播放
            flag_play = true;
            // This branch runs when completion has cleared flag_play while flag_play_click is
            // still set, as during the end animation; clearing flag_play_click stops that
            // animation and the player is paused.
            if (flag_play_click) {
                flag_play_click = flag_play_click ? false : true;
                mPlayer.pause();
                iv_play.setImageResource(R.drawable.play_white3x);
            } else {
                flag_play_click = flag_play_click ? false : true;
                try {
                    if (mPlayer != null) {
                        // The old player is released before a new one replaces it.
                        mPlayer.release();
                        mPlayer = null;
                    }
                    if (!StringUtil.hasLength(fileName)) {
                        showError("该资源不存在");
                        return;
                    }
                    // A fresh player for each run makes replay after completion start from
                    // position zero.
                    mPlayer = MediaPlayer.create(this, Uri.parse(fileName));
                    if (mPlayer == null) {
                        showError("该资源不存在");
                        return;
                    }
                    mPlayer.prepare();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                // time is re-read from the new player so the bar maximum, the label and the end
                // animation all use its duration.
                time = mPlayer.getDuration();
                mPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        endFlagPlay = false;
                        flag_play = false;
                        // The part of the track not yet reached becomes the stretch
                        // updateSeekBarEnd animates; flag_play_click is left set so that
                        // animation's reposts pass the runnable guard.
                        endDurationTime = time - mPlayer.getCurrentPosition();
                        updateSeekBarEnd();
                        if (time % 1000 == 0) {
                            tv_play_time.setText(Utils.formatDataDuration(time / 1000) + "/" + Utils.formatDataDuration(time / 1000));
                        } else {
                            tv_play_time.setText(Utils.formatDataDuration((time / 1000)) + "/" + Utils.formatDataDuration(time / 1000));
                        }
                    }
                });
                mPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
                    @Override
                    public boolean onError(MediaPlayer mp, int what, int extra) {
                        showError("资源出错");
                        endFlagPlay = true;
                        // Returning false makes MediaPlayer go on to call the completion listener,
                        // which then runs the end animation.
                        return false;
                    }
                });
                mPlayer.start();
                uplod_progress_bar.setMax((int) time);
                uplod_progress_bar.setVisibility(View.VISIBLE);
                iv_play.setImageResource(R.drawable.play_pause3x);
                updateSeekBar();
                updateTextView();
            }
        } else {
            // 正在播放 再次点击播放按钮
            if (flag_play_click) {
                // 暂停播放
                flag_play_click = flag_play_click ? false : true;
                // flag_play stays true, so the next tap takes the resume branch below and keeps
                // the current position.
                mPlayer.pause();
                iv_play.setImageResource(R.drawable.play_white3x);
            } else {
                // 开始播放
                flag_play_click = flag_play_click ? false : true;
                // Both update chains are restarted because the pause let them lapse.
                mPlayer.start();
                iv_play.setImageResource(R.drawable.play_pause3x);
                updateSeekBar();
                updateTextView();
            }
        }
    }

    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Message 1 copies the player position into the bar and label, each branch formatting
            // current seconds over total seconds; message 2 resets upThreadObjectId to -1.
            switch (msg.what) {
                case 1:
                    uplod_progress_bar.setProgress(mPlayer.getCurrentPosition());
                    if (time % 1000 == 0) {
                        if (mPlayer.getCurrentPosition() % 1000 == 0) {
                            tv_play_time.setText(Utils.formatDataDuration((mPlayer.getCurrentPosition() / 1000)) + "/" + Utils.formatDataDuration(time / 1000));
                        } else {
                            tv_play_time.setText(Utils.formatDataDuration((mPlayer.getCurrentPosition() / 1000)) + "/" + Utils.formatDataDuration(time / 1000));
                        }
                    } else {
                        if (mPlayer.getCurrentPosition() % 1000 == 0) {
                            tv_play_time.setText(Utils.formatDataDuration((mPlayer.getCurrentPosition() / 1000)) + "/" + Utils.formatDataDuration(time / 1000));
                        } else {
                            tv_play_time.setText(Utils.formatDataDuration(mPlayer.getCurrentPosition() / 1000) + "/" + Utils.formatDataDuration(time / 1000));
                        }
                    }

                    break;
                case 2:
                    upThreadObjectId = -1;
                    break;
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // Only flag_play_click is cleared, so flag_play stays set and a later tap resumes from the
        // paused position.
        endFlagPlay = true;
        flag_play_click = false;
        iv_play.setImageResource(R.drawable.play_white3x);
        if (mPlayer != null && mPlayer.isPlaying()) {
            mPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        endFlagPlay = true;
        flag_play_click = true;
        // With the player nulled, the null checks in updateTextView and updateSeekBar skip any
        // update still queued.
        if (mPlayer != null) {
            mPlayer.release();
            mPlayer = null;
        }
    }
}
