package com.quatetix.grow.android.activity.coverpage;

import android.graphics.Rect;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.selectimage.head.ScreenShotActivity;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.util.Utils;

import java.util.Map;

/**
 * Crops a cover: the frame is the 140dp band CoverClipView draws. The cover is uploaded for the
 * current identity at once, and its stored url goes back as "coverUrl".
 */
public class CoverScreenShotActivity extends ScreenShotActivity {

	@Override
	protected int getLayoutId() {
		return R.layout.activity_cover_screen_shot;
	}

	@Override
	protected Rect getClipRect(int width, int height) {
		int coverHeight = Utils.dip2px(this, 140);
		return new Rect(CoverClipView.SX, (height - coverHeight) / 2, width - CoverClipView.EX, (height + coverHeight) / 2);
	}

	@Override
	protected String getUploadPath() {
		return "cover/upload";
	}

	@Override
	protected String getUploadedUrlField() {
		return "picUrl";
	}

	@Override
	protected String getResultKey() {
		return "coverUrl";
	}

	/** A teacher's cover is that of the class whose feed she is in. */
	@Override
	protected void putUploadParams(Map<String, String> params) {
		SchoolClass sc = BaseApplication.getInstance().getIndexSchoolClass();
		if (identityType == 1 && sc != null) {
			params.put("schoolClassId", String.valueOf(sc.getId()));
		}
	}

	@Override
	protected boolean uploadsAtOnce() {
		return true;
	}
}
