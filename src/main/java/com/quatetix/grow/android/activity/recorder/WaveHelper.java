/*
 * Drives WaveView's waveShiftRatio from 0 to 1 once a second, at a steady rate and without end,
 * through an ObjectAnimator that reaches the value through setWaveShiftRatio. cancel has nothing
 * to stop until start has run.
 */
package com.quatetix.grow.android.activity.recorder;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * Keeps a WaveView's wave moving until cancelled.
 */
public class WaveHelper {
	private final WaveView waveView;
	private ObjectAnimator animator;

	public WaveHelper(WaveView waveView) {
		this.waveView = waveView;
	}

	public void start() {
		animator = ObjectAnimator.ofFloat(waveView, "waveShiftRatio", 0f, 1f);
		animator.setRepeatCount(ValueAnimator.INFINITE);
		animator.setDuration(1000);
		animator.setInterpolator(new LinearInterpolator());
		animator.start();
	}

	public void cancel() {
		if (animator != null) {
			animator.cancel();
		}
	}
}
