package com.quatetix.grow.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.quatetix.grow.android.R;

/**
 * Asks where the pictures of a blog come from: the gallery, an activity, or cancel. Every click
 * goes to the listener, which tells the buttons apart by id and dismisses the dialog itself.
 */
public class BlogSlectPicDialog extends Dialog implements View.OnClickListener {
	private LeaveMyDialogListener listener;

	public BlogSlectPicDialog(Context context, int theme, LeaveMyDialogListener listener) {
		super(context, theme);
		this.listener = listener;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_blog_select_pic);
		findViewById(R.id.btn_select_nagetive).setOnClickListener(this);
		findViewById(R.id.btn_select_activity).setOnClickListener(this);
		findViewById(R.id.cancel).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		listener.onClick(v);
	}

	public interface LeaveMyDialogListener {
		public void onClick(View view);
	}
}
