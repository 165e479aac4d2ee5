/*
 * Fetches the parents who have already asked and sends this child's own request, with both network
 * calls kept off the UI thread by the event bus. onCreate posts LoadWishesEvent; its onEventAsync
 * handler calls post("wish/list") and, on success, posts WishesLoadedEvent, whose
 * onEventMainThread handler refills heads and refreshes HeadAdapter. The wish button takes the
 * same route with AddWishEvent and WishAddedEvent. Both requests carry the same child and class
 * parameters from wishParams.
 */
package com.quatetix.grow.android.activity.wish;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A parent asks for the class teacher to join while the class is not open yet. The screen lists
 * the parents who have already asked (wish/list) and sends this child's wish (wish/add); once sent
 * it returns the "relate" extra, and the class feed drops its invite row.
 */
public class AddWish extends BaseActivity {
	private Button headBtnLeft;
	private Button wishBtn;
	/**
	 * Changed only in the main-thread handler and read by HeadAdapter, so the list and the adapter
	 * stay in step.
	 */
	private final List<HeadImage> heads = new ArrayList<HeadImage>();
	private HeadAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_wish);
		((TextView) findViewById(R.id.head_title)).setText(R.string.invite_teacher_to_time_box_str);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		wishBtn = (Button) findViewById(R.id.btn_wish);
		headBtnLeft.setOnClickListener(this);
		wishBtn.setOnClickListener(this);
		adapter = new HeadAdapter();
		((ListView) findViewById(R.id.list_view)).setAdapter(adapter);
		// With no network nothing is requested and the list stays empty, with no message shown.
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new LoadWishesEvent());
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;
		case R.id.btn_wish:
			if (NetworkUtil.isNetworkAvailable(this)) {
				// Disabled to block a second submit while the request runs; only a failed
				// WishAddedEvent turns it back on.
				wishBtn.setEnabled(false);
				eventBus.post(new AddWishEvent());
			}
			break;
		}
	}

	private List<NameValuePair> wishParams() {
		BaseApplication app = (BaseApplication) getApplication();
		SchoolClass sc = app.getSchoolClass();
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("childId", String.valueOf(app.getChildId())));
		// With no current class the request still goes out, with -1 as the class id.
		params.add(new BasicNameValuePair("schoolClassId", String.valueOf(sc == null ? -1 : sc.getId())));
		return params;
	}

	/** The reply's JSON when its result is 0, otherwise null. */
	private JSONObject post(String path) {
		// Blocks on the network, so it is called only from the onEventAsync handlers.
		String str = BaseRequest.postRequest(GrowBookUtils.getBaseUrl(this) + path, wishParams());
		try {
			if (StringUtil.hasLength(str)) {
				JSONObject obj = new JSONObject(str);
				// An empty reply, a non-zero result or a missing "result" key (JSONException,
				// caught below) all end in null.
				if (obj.getInt("result") == 0) {
					return obj;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	private class LoadWishesEvent {
	}

	private class WishesLoadedEvent {
		List<HeadImage> heads;
	}

	private class AddWishEvent {
	}

	private class WishAddedEvent {
		boolean success;
	}

	/**
	 * On null or unparsable data nothing is posted and the list keeps its current rows.
	 */
	public void onEventAsync(LoadWishesEvent event) {
		JSONObject obj = post("wish/list");
		if (obj != null) {
			WishesLoadedEvent loaded = new WishesLoadedEvent();
			try {
				loaded.heads = JsonParseUtil.parseHeadImages(obj.getJSONArray("data"));
				eventBus.post(loaded);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	public void onEventMainThread(WishesLoadedEvent event) {
		// Replacing rather than appending keeps a repeated load from duplicating rows.
		heads.clear();
		heads.addAll(event.heads);
		adapter.notifyDataSetChanged();
	}

	public void onEventAsync(AddWishEvent event) {
		WishAddedEvent added = new WishAddedEvent();
		// Success means only that the server answered with result 0; the reply body is not read.
		added.success = post("wish/add") != null;
		eventBus.post(added);
	}

	public void onEventMainThread(WishAddedEvent event) {
		if (event.success) {
			Intent intent = new Intent();
			intent.putExtra("relate", true);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			wishBtn.setEnabled(true);
			showMsg(getString(R.string.faild_str));
		}
	}

	private class HeadAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return heads.size();
		}

		@Override
		public HeadImage getItem(int position) {
			return heads.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A recycled row is reused as it is, and both of its views are overwritten below.
				convertView = getLayoutInflater().inflate(R.layout.add_wish_item, parent, false);
			}
			HeadImage head = getItem(position);
			BaseApplication app = BaseApplication.getInstance();
			app.getImageLoader().displayImage(GrowBookUtils.getHeadUrl(AddWish.this, head.getHeadUrl()),
					(ImageView) convertView.findViewById(R.id.head_image), app.getHeadImageOptions());
			((TextView) convertView.findViewById(R.id.tv_name)).setText(head.getName() + head.getRelation());
			return convertView;
		}
	}
}
