/*
 * Dialog confirming deletion of a comment: onCreate inflates the delete layout and passes clicks
 * on its delete and cancel buttons to the listener given to the four-argument constructor.
 */
package com.quatetix.grow.android.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.Comment;

public class DeleteDialog extends Dialog implements android.view.View.OnClickListener{
	private Context context;
	private LeaveMyDialogListener listener;
	private TextView txt;
	private Button delete_comment;
	private Button delete_cancel;
	private Comment comment;
	
	public DeleteDialog(Context context) {
		super(context);
		// 这个地方设置默认的dialog样式
		this.context = context;  
	}
	public DeleteDialog(Context context, int theme,Comment comment,LeaveMyDialogListener listener) {
		super(context, theme);
		// 自己的dialog样式传到父类中
		this.context = context;
		this.listener = listener;
		this.comment = comment;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_delete_dialog);
		delete_comment = (Button) this.findViewById(R.id.delete_comment);
		delete_cancel = (Button) this.findViewById(R.id.delete_cancel);
		delete_comment.setOnClickListener(this);
		delete_cancel.setOnClickListener(this);
		
	}
	
	@Override
	public void onClick(View v) {
		// Both buttons arrive here; dismissing the dialog and acting on the choice are left to the
		// listener, which can compare the view's id with R.id.delete_comment and
		// R.id.delete_cancel.
		listener.onClick(v);
	}
	
	/**
	 * 设置点击事件的接口
	 */
	public interface LeaveMyDialogListener{
		public void onClick(View view);
	}
	
}
