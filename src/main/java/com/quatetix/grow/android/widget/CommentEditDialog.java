/*
 * Puts an EmotionLinearLayout into a dialog pinned to the bottom of the screen at full width and
 * content height. Each public method forwards straight to that layout, so the dialog keeps no
 * text, hint or listener state of its own.
 */
package com.quatetix.grow.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

/**
 * Bottom dialog holding the comment input row of an EmotionLinearLayout, without the emoji grid.
 */
public class CommentEditDialog extends Dialog {
	private EmotionLinearLayout emotionLayout;

	public CommentEditDialog(Context context, int theme) {
		super(context, theme);
		emotionLayout = new EmotionLinearLayout(context);
		// EmotionLinearLayout sets itself GONE at the end of its constructor, so without this the
		// dialog would open empty.
		emotionLayout.setVisibility(View.VISIBLE);
		setContentView(emotionLayout);
		Window window = getWindow();
		window.setGravity(Gravity.BOTTOM);
		window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	public String getContent() {
		return emotionLayout.getContent();
	}

	public void setContent(String content) {
		emotionLayout.setContent(content);
	}

	public void setContentHint(String hint) {
		emotionLayout.setContentHint(hint);
	}

	public void setOnEmotionLayoutListener(EmotionLinearLayout.OnEmotionLayoutListener listener) {
		emotionLayout.setOnEmotionLayoutListener(listener);
	}
}
