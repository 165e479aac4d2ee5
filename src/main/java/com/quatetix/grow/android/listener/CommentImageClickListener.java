/*
 * Resolves the resource record behind a commented image and hands it to a callback. The owner
 * calls setProperties with the source id, record type and list position before a click. onClick
 * maps the type to one of five resource DB services and looks the record up by id. It then passes
 * the position, id and record to OnCommentImageClickListener.
 */
package com.quatetix.grow.android.listener;

import android.view.View;

import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;

public class CommentImageClickListener implements View.OnClickListener{

	private long sourceId;

	private int recordType;

	private int indexPosition;
	
	private OnCommentImageClickListener listener;
	
	
	public CommentImageClickListener(OnCommentImageClickListener listener) {
		super();
		this.listener = listener;
	}

	/**
	 * The values stay until the next call, so a reused listener reports whatever was set last.
	 */
	public void setProperties(long sourceId, int recordType,int indexPosition) {
		this.recordType = recordType;
		this.sourceId = sourceId;
		this.indexPosition = indexPosition;
	}

	@Override
	public void onClick(View v) {
		RecordResource rr = getRecordResource();
		listener.commentImageClick(indexPosition,sourceId,rr);
	}

	public RecordResource getRecordResource()
	{
		RecordResource rr = null;
		// Types 3 and 4 both read from the notice service. Any type outside 1 to 6 leaves rr null,
		// and that null is passed on to the callback.
		switch (recordType)
		{
			case 1:
				rr = AlbumResourceDBService.getInstance().findById(sourceId);
			
				break;
			case 2:
				rr = ActivityResourceDBService.getInstance().findById(sourceId);
			
				break;
			case 3:
			case 4:
				rr = NoticeResourceDBService.getInstance().findById(sourceId);
			
				break;
			case 5:
				rr = BlogResourceDBService.getInstance().findById(sourceId);
			
				break;
			case 6:
				rr = CookBookResourceDBService.getInstance().findById(sourceId);
			
				break;
	
		}
		return rr;
	}
	
	public interface OnCommentImageClickListener
	{
		public void commentImageClick(int position,long sourceId,RecordResource rr);
	}

}
