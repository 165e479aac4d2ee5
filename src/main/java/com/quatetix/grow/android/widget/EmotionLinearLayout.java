/*
 * The constructor inflates the input row and the grid into this layout and sends taps on the blank
 * view and the two buttons to onClick, which passes each one to the single listener. The text
 * lives only in the EditText, where getContent, setContent and grid taps all read or change it.
 */
package com.quatetix.grow.android.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;

import com.quatetix.grow.android.R;

/**
 * Comment input row (smiley button, text, send button) with a grid of emoji under it. It starts
 * hidden; showEmotionView shows it with the grid, hideEmotionView hides it. The smiley button asks
 * the listener to switch between the grid (true) and the keyboard (false).
 */
public class EmotionLinearLayout extends LinearLayout implements View.OnClickListener {
	/**
	 * Filled once, when the class loads, with 56 consecutive code points from 0x1F600. Each lies
	 * above 0xFFFF, so Character.toChars gives a surrogate pair and every entry is a two-char
	 * String.
	 */
	private static final String[] EMOTIONS = new String[56];
	static {
		for (int i = 0; i < EMOTIONS.length; i++) {
			EMOTIONS[i] = new String(Character.toChars(0x1F600 + i));
		}
	}

	private EditText etContent;
	private GridView emotionGrid;
	private OnEmotionLayoutListener listener;

	public EmotionLinearLayout(Context context) {
		this(context, null);
	}

	public EmotionLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.layout_emotion, this);
		etContent = (EditText) findViewById(R.id.emotion_edit_text);
		emotionGrid = (GridView) findViewById(R.id.emotion_grid);
		emotionGrid.setAdapter(new ArrayAdapter<String>(context, R.layout.emotion_grid_item, EMOTIONS));
		emotionGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getSelectionStart is -1 when the field has no cursor. The clamp turns that into
				// 0, so the emoji goes in at the start instead of failing on a negative index.
				etContent.getText().insert(Math.max(etContent.getSelectionStart(), 0), EMOTIONS[position]);
			}
		});
		findViewById(R.id.emotion_blank_view).setOnClickListener(this);
		findViewById(R.id.emotion_smiley_btn).setOnClickListener(this);
		findViewById(R.id.emotion_send_btn).setOnClickListener(this);
		setVisibility(GONE);
	}

	@Override
	public void onClick(View v) {
		// With no listener set, none of the three taps does anything, not even clearing sent text.
		if (listener == null) {
			return;
		}
		switch (v.getId()) {
		case R.id.emotion_blank_view:
			listener.emotionOutsideClick();
			break;
		case R.id.emotion_smiley_btn:
			// Passes true when the grid is hidden, so the tap asks for the grid, and false when
			// the grid shows, so it asks for the keyboard.
			listener.smileyBtnClick(emotionGrid.getVisibility() != VISIBLE);
			break;
		case R.id.emotion_send_btn:
			String content = getContent();
			// Blank or whitespace-only text is not sent, and the box keeps it.
			if (content.trim().length() > 0) {
				listener.sendMessage(content);
				// A sent comment leaves the box; one kept open (e.g. too long) keeps its text.
				if (!isShown()) {
					setContent("");
				}
			}
			break;
		}
	}

	public String getContent() {
		return etContent.getText().toString();
	}

	public void setContent(String content) {
		etContent.setText(content);
		// Moves the cursor to the end, so the next grid tap appends rather than inserting at the
		// front.
		etContent.setSelection(etContent.length());
	}

	public void setContentHint(String hint) {
		etContent.setHint(hint);
	}

	public void setEmotionLayoutHeight(int height) {
		// Edits the grid's existing LayoutParams in place; requestLayout is what makes the new
		// height take effect.
		emotionGrid.getLayoutParams().height = height;
		emotionGrid.requestLayout();
	}

	public void showEmotionView() {
		emotionGrid.setVisibility(VISIBLE);
		setVisibility(VISIBLE);
	}

	public void hideEmotionView() {
		setVisibility(GONE);
	}

	public void setOnEmotionLayoutListener(OnEmotionLayoutListener listener) {
		this.listener = listener;
	}

	public interface OnEmotionLayoutListener {
		void sendMessage(String content);

		void smileyBtnClick(boolean showEmotion);

		void emotionOutsideClick();
	}
}
