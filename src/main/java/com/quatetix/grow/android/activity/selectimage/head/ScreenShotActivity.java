package com.quatetix.grow.android.activity.selectimage.head;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.Constant;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StorageUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Crops the picture in the intent's data to the frame drawn by the clip view; the picture can be
 * dragged and pinched under the frame. For a new child ("isAddChild") the cropped file goes back as
 * the "imageUri" extra, and the child form uploads it. For an existing identity ("roleId", with
 * "identityType") it is uploaded at once and the stored url goes back as "imageUrl".
 */
public class ScreenShotActivity extends BaseActivity implements View.OnTouchListener {
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;

	protected long roleId;
	protected int identityType;
	private ImageView srcPic;
	private View okBtn;
	private Bitmap bitmap;
	private final Matrix matrix = new Matrix();
	private final Matrix savedMatrix = new Matrix();
	private final PointF start = new PointF();
	private final PointF mid = new PointF();
	private float startDistance;
	private int mode = NONE;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(getLayoutId());
		roleId = getIntent().getLongExtra("roleId", -1);
		identityType = getIntent().getIntExtra("identityType", -1);
		srcPic = (ImageView) findViewById(R.id.src_pic);
		okBtn = findViewById(R.id.head_btn_right);
		findViewById(R.id.head_btn_left).setOnClickListener(this);
		okBtn.setOnClickListener(this);

		Uri uri = getIntent().getData();
		bitmap = uri == null ? null : Utils.resizeBitmap(uri.getPath(), 800);
		if (bitmap == null) {
			finish();
			return;
		}
		srcPic.setImageBitmap(bitmap);
		srcPic.setOnTouchListener(this);
		srcPic.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@Override
			public void onGlobalLayout() {
				if (srcPic.getWidth() > 0) {
					srcPic.getViewTreeObserver().removeGlobalOnLayoutListener(this);
					fitToFrame();
				}
			}
		});
	}

	protected int getLayoutId() {
		return R.layout.activity_screen_shot;
	}

	/** The crop frame inside a view of the given size, as ClipView draws it. */
	protected Rect getClipRect(int width, int height) {
		return new Rect(ClipView.SX, (height - width) / 2, width - ClipView.EX, (height + width) / 2);
	}

	/** Server path, relative to the base url, the cropped picture is uploaded to. */
	protected String getUploadPath() {
		return "headImage/upload";
	}

	/** Field of the reply's data holding the stored url. */
	protected String getUploadedUrlField() {
		return "headUrl";
	}

	/** Extra under which the stored url goes back to the caller. */
	protected String getResultKey() {
		return "imageUrl";
	}

	/** Adds the fields a subclass's upload needs besides the identity. */
	protected void putUploadParams(Map<String, String> params) {
	}

	protected boolean uploadsAtOnce() {
		return roleId > 0;
	}

	/** Scales the picture to cover the frame and centres it there. */
	private void fitToFrame() {
		Rect frame = getClipRect(srcPic.getWidth(), srcPic.getHeight());
		float scale = Math.max((float) frame.width() / bitmap.getWidth(), (float) frame.height() / bitmap.getHeight());
		matrix.setScale(scale, scale);
		matrix.postTranslate(frame.centerX() - bitmap.getWidth() * scale / 2,
				frame.centerY() - bitmap.getHeight() * scale / 2);
		srcPic.setImageMatrix(matrix);
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			savedMatrix.set(matrix);
			start.set(event.getX(), event.getY());
			mode = DRAG;
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			startDistance = distance(event);
			if (startDistance > 10f) {
				savedMatrix.set(matrix);
				mid.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
				mode = ZOOM;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (mode == DRAG) {
				matrix.set(savedMatrix);
				matrix.postTranslate(event.getX() - start.x, event.getY() - start.y);
			} else if (mode == ZOOM && event.getPointerCount() > 1) {
				float scale = distance(event) / startDistance;
				matrix.set(savedMatrix);
				matrix.postScale(scale, scale, mid.x, mid.y);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			break;
		}
		keepFrameInPicture();
		srcPic.setImageMatrix(matrix);
		return true;
	}

	/** Scales the picture up and moves it as far as needed for the frame to stay within it. */
	private void keepFrameInPicture() {
		Rect frame = getClipRect(srcPic.getWidth(), srcPic.getHeight());
		RectF pic = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		matrix.mapRect(pic);
		float scale = Math.max((float) frame.width() / pic.width(), (float) frame.height() / pic.height());
		if (scale > 1) {
			matrix.postScale(scale, scale, pic.centerX(), pic.centerY());
			pic.set(0, 0, bitmap.getWidth(), bitmap.getHeight());
			matrix.mapRect(pic);
		}
		matrix.postTranslate(Math.min(0, frame.left - pic.left) + Math.max(0, frame.right - pic.right),
				Math.min(0, frame.top - pic.top) + Math.max(0, frame.bottom - pic.bottom));
	}

	private static float distance(MotionEvent event) {
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return (float) Math.sqrt(x * x + y * y);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;
		case R.id.head_btn_right:
			Uri uri = Utils.saveBitmapAsFile(crop(), StorageUtil.getCacheDirectory(this) + File.separator
					+ Constant.TEMP_PATH, "clip_" + System.currentTimeMillis() + ".jpg");
			if (!uploadsAtOnce()) {
				Intent intent = new Intent();
				intent.putExtra("imageUri", uri);
				setResult(RESULT_OK, intent);
				finish();
			} else if (NetworkUtil.isNetworkAvailable(this)) {
				okBtn.setEnabled(false);
				eventBus.post(new UploadEvent(new File(uri.getPath())));
			}
			break;
		}
	}

	/** The part of the picture under the frame, at screen scale. */
	private Bitmap crop() {
		Rect frame = getClipRect(srcPic.getWidth(), srcPic.getHeight());
		Bitmap clip = Bitmap.createBitmap(Math.max(frame.width(), 1), Math.max(frame.height(), 1), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(clip);
		canvas.translate(-frame.left, -frame.top);
		canvas.concat(matrix);
		canvas.drawBitmap(bitmap, 0, 0, null);
		return clip;
	}

	private class UploadEvent {
		File file;

		UploadEvent(File file) {
			this.file = file;
		}
	}

	private class UploadedEvent {
		String url;

		UploadedEvent(String url) {
			this.url = url;
		}
	}

	public void onEventAsync(UploadEvent event) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("roleId", String.valueOf(roleId));
		params.put("identityType", String.valueOf(identityType));
		putUploadParams(params);
		String str = BaseRequest.postMultipartRequest(GrowBookUtils.getBaseUrl(this) + getUploadPath(), "image",
				event.file, params);
		String url = null;
		try {
			if (StringUtil.hasLength(str)) {
				JSONObject obj = new JSONObject(str);
				if (obj.getInt("result") == 0) {
					url = JsonUtil.getString(obj.getJSONObject("data"), getUploadedUrlField());
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		eventBus.post(new UploadedEvent(url));
	}

	public void onEventMainThread(UploadedEvent event) {
		if (StringUtil.hasLength(event.url)) {
			Intent intent = new Intent();
			intent.putExtra(getResultKey(), event.url);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			okBtn.setEnabled(true);
			showMsg(getString(R.string.upload_fail));
		}
	}
}
