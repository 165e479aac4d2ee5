/*
 * Dialog for blocking or unblocking a comment. onCreate inflates the block layout, shows either
 * the block or the cancel-block button depending on the comment, and passes clicks on all three
 * buttons to the listener from the four-argument constructor. setComment applies the same choice
 * for a new comment, so it relies on onCreate having already looked up the buttons.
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

public class BlockDialog extends Dialog implements android.view.View.OnClickListener{
	private Context context;
	private LeaveMyDialogListener listener;
	private TextView txt;
	private Button block_comment;
	private Button cancel_block;
	private Button cancel;
	private Comment comment;
	
	public BlockDialog(Context context) {
		super(context);
		// 这个地方设置默认的dialog样式
		this.context = context;  
	}
	public BlockDialog(Context context, int theme,Comment comment,LeaveMyDialogListener listener) {
		super(context, theme);
		// 自己的dialog样式传到父类中
		this.context = context;
		this.listener = listener;
		this.comment = comment;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.comment_block_dialog);
		block_comment = (Button) this.findViewById(R.id.block_comment);
		cancel_block = (Button) this.findViewById(R.id.cancel_block);
		cancel = (Button) this.findViewById(R.id.cancel);
		// A block status of 1 shows only the cancel-block button; a null comment or any other
		// status shows only the block button.
		if (comment!=null&&comment.getBlockStatus()==1) {
			block_comment.setVisibility(View.GONE);
			cancel_block.setVisibility(View.VISIBLE);
		}else{
			block_comment.setVisibility(View.VISIBLE);
			cancel_block.setVisibility(View.GONE);
		}
		block_comment.setOnClickListener(this);
		cancel_block.setOnClickListener(this);
		cancel.setOnClickListener(this);
	}
	
	public void setComment(Comment comment){
		this.comment = comment;
		// Same visibility rule as onCreate; the button fields stay null until onCreate has run.
		if (comment!=null&&comment.getBlockStatus()==1) {
			block_comment.setVisibility(View.GONE);
			cancel_block.setVisibility(View.VISIBLE);
		}else{
			block_comment.setVisibility(View.VISIBLE);
			cancel_block.setVisibility(View.GONE);
		}
	}
	
	@Override
	public void onClick(View v) {
		// Every button ends up here, so the listener tells them apart by view id; the dialog
		// itself neither dismisses nor changes the comment.
		listener.onClick(v);
	}
	
	/**
	 * 设置点击事件的接口
	 */
	public interface LeaveMyDialogListener{
		public void onClick(View view);
	}
	
}
