/*
 * Lets the user pick photos from a class's blog activities, fetched page by page, and returns them
 * to the caller. onCreate wires the views and triggers requestData, which posts an event that
 * onEventAsync handles off the main thread. That handler POSTs to blog/getActivityResources,
 * stores the parsed page in pending and posts a FreshActMainEvent; refreshGridView then appends
 * pending to blogActivitiList on the main thread. ActivityAdapter shows one row per activity, each
 * with a nested SelectImageGridViewAdapter grid. Taps in these grids, and the per-row select-all
 * toggle, add or remove entries in selectItemMap, keyed by resource id. finishSelectImage returns
 * that map's values as the result.
 */
package com.quatetix.grow.android.activity.blog;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.blog.entity.BlogActiviti;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.activity.viewholder.SelectImageGridItemHolder;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.NoScrollGridView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.Mode;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择活动照片
 * 
 * **/
public class BlogSelectActivityPicActivity extends BaseActivity {
	
	private final static String LOG_TAG = "BlogSelectActivityPicActivity";

	private long accountId;
	private static final int PHOTOGRAPH = 3;
	/**
	 * 刷新列表event的type,按位判断:
	 * 低到高第一位,无内容;第二位,加载更多;第三位,没有更多内容.不能加载
	 **/
	private static final int CONTENT_NONE = 1;
	private static final int MORE = 2;
	private static final int NO_MORE = 4;
	private static final int VIEW_BIG_IMAGE = 4;
	private BaseApplication app;
	/**
	 * Images whose resource id is a key here are drawn checked and disabled, and get no click
	 * listeners, so they cannot be toggled.
	 */
	private Map<String, ImageItem> selectedItemMap = new LinkedHashMap<String, ImageItem>();
	/**选择的图片集合**/
	private Map<String, ImageItem> selectItemMap = new LinkedHashMap<String, ImageItem>();
	private ArrayList<ImageItem> gridPicList = new ArrayList<ImageItem>();
	private SchoolClass schoolClass;
	private String schoolClassId;

	private TextView head_title;
	private Button head_btn_left, head_btn_right;

	private static final int RESET_SELECT_IMG_COUNT = 1;

	private CheckBox checkBox;

	private ArrayList<ImageItem> imageItemList = new ArrayList<ImageItem>();
	private LinearLayout no_content;
	private LinearLayout ll_check;

	private DisplayImageOptions options;

	private boolean isEndIndex = false;// 是否已到最后一页

	/**
	 * Holds only the most recently parsed page; each response replaces it before part or all of it
	 * is copied into pending.
	 */
	private ArrayList<BlogActiviti> blogActivitiListNet = new ArrayList<BlogActiviti>();
	/**
	 * The list every adapter method reads; rows are only appended to it, in refreshGridView, and
	 * its last element is the paging cursor.
	 */
	private ArrayList<BlogActiviti> blogActivitiList = new ArrayList<BlogActiviti>();
	private PullToRefreshListView refreshListView;
	private NoScrollGridView gridView;
	private SelectImageGridViewAdapter gridAdapter;
	/**
	 * True until the first successful parse, so the first request sends empty startAt and id
	 * values instead of a cursor.
	 */
	private boolean isFirst = true;

	private TextView selectAllParent;
	private TextView selectAllChild;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_blog_select_pic);
		// initUi must run first because initData sets text, listeners and the adapter on the views
		// it looks up.
		initUi();
		initData();
	}

	/**
	 * 界面控件初始化
	 **/
	private void initUi() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_btn_left = (Button) findViewById(R.id.head_btn_left);
		head_btn_right = (Button) findViewById(R.id.head_btn_right);
		no_content = (LinearLayout) findViewById(R.id.no_content);
		refreshListView = (PullToRefreshListView) findViewById(R.id.pull_listview);
	}

	/**
	 * 界面数据加载
	 **/
	private void initData() {
		// The extra must be a serializable Long or the cast throws; without it schoolClassId stays
		// null and is sent that way in every request.
		if (getIntent().hasExtra("schoolClassId")) {
			schoolClassId = ""
				+ ((Long) getIntent().getSerializableExtra("schoolClassId")).longValue();
		}
		head_title.setText("选择照片");
		head_btn_right.setText("完成");
		// With the left button hidden, the right button and the back key are the only exits, and
		// both return the current selection.
		head_btn_left.setVisibility(View.GONE);
		head_btn_right.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishSelectImage();
			}
		});

		app = (BaseApplication) getApplication();
		accountId = app.getAccountId();
		schoolClass = app.getIndexSchoolClass();
		mImageLoader = app.getImageLoader();
		options = app.getMainPageGridViewImageOptions();

		adapter = new ActivityAdapter(this, blogActivitiList, accountId);
		refreshListView.setAdapter(adapter);
		// Only pulling up from the bottom loads more, so the pull-down callback below is
		// intentionally empty.
		refreshListView.setMode(Mode.PULL_FROM_END);
		refreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
			"上拉加载...");
		refreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
			"正在加载...");
		refreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
			"松开加载更多...");

		refreshListView
			.setOnRefreshListener(new OnRefreshListener2<ListView>() {
				@Override
				public void onPullUpToRefresh(
					PullToRefreshBase<ListView> arg0) {
					requestData();
				}

				@Override
				public void onPullDownToRefresh(
					PullToRefreshBase<ListView> arg0) {
				}
			});

		// Loads the first page as soon as the screen opens, without waiting for a pull.
		requestData();// 刷新数据
	}

	/**
	 * 请求网络数据
	 */
	public void requestData() {
		// loading is set here and cleared only in refreshGridView, so a second pull during an
		// active request is dropped rather than fetching the same page twice.
		if (loading) {
			return;
		}
		if (NetworkUtil.isNetworkAvailable(this)) {
			loading = true;
			eventBus.post(new LoadHttpAsyncEvent());
		} else {
			// Without a network the pull spinner is stopped and loading stays false, so the next
			// pull retries.
			refreshListView.onRefreshComplete();
		}
	}

	/**
	 * Marker event with no fields; posting it only asks the async handler to fetch the next page.
	 */
	private class LoadHttpAsyncEvent {
	}

	@SuppressWarnings("unchecked")
	public void onEventAsync(LoadHttpAsyncEvent event) {
		if (isEndIndex) {// 如果已经是最后一页,提示没有了
			eventBus.post(new FreshActMainEvent(NO_MORE));
		} else {
			String url = GrowBookUtils.getBaseUrl(this)
				+ "blog/getActivityResources";
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("schoolClassId", schoolClassId));
			if (isFirst) {
				values.add(new BasicNameValuePair("startAt", ""));
				values.add(new BasicNameValuePair("id", ""));
			} else {
				// The cursor is the last loaded activity: for example, if the list ends with an
				// activity whose startAt is 1500000000 and id is 42, those two values are sent as
				// strings.
				values.add(new BasicNameValuePair("startAt",
					blogActivitiList.get(blogActivitiList.size() - 1)
						.getStartAt() + ""));
				values.add(new BasicNameValuePair("id", blogActivitiList.get(
					blogActivitiList.size() - 1).getId()
					+ ""));
			}

			String str = BaseRequest.postRequest(url, values);
			DebugUtils.d(LOG_TAG, "博客活动str==" + str);

			// Tracks whether a result event was already posted; an empty body, a non-zero result,
			// a JSON error or a null parse all leave it false.
			boolean posted = false;
			if (StringUtil.hasLength(str)) {

				try {
					JSONObject obj = new JSONObject(str);
					int res = obj.getInt("result");
					if (res == 0) {
						JSONArray dataObj = obj.getJSONArray("data");
						// Clearing before reassigning matters only for the old list object, which
						// may still be referenced by pending from the previous page.
						blogActivitiListNet.clear();
						blogActivitiListNet = (ArrayList<BlogActiviti>) JsonParseUtil
							.parseBlogActivities(dataObj, mHandler);

						if (blogActivitiListNet != null) {
							DebugUtils.d(LOG_TAG, "blogActivitiListNet.size=="
								+ blogActivitiListNet.size());
						}
						if (blogActivitiListNet != null) {
							posted = true;
							// Fewer than six items marks the last page: for example, 3 items are
							// all appended and NO_MORE is posted, while 0 items posts CONTENT_NONE
							// and shows the empty layout.
							if (blogActivitiListNet.size() < 6) {// 不足一页,已是最后一页
								isFirst = false;
								isEndIndex = true;
								if (blogActivitiListNet.size() > 0) {
									pending = blogActivitiListNet;
									eventBus.post(new FreshActMainEvent(
										NO_MORE));
								} else {// 没有数据,显示空布局
									eventBus.post(new FreshActMainEvent(
										CONTENT_NONE));
								}
							} else {
								isFirst = false;
								isEndIndex = false;
								// With six or more items only indexes 0 to 4 are kept: for
								// example, of 8 returned activities the first five are appended,
								// and the fifth becomes the cursor for the next request.
								pending = blogActivitiListNet.subList(0, 5);
								eventBus.post(new FreshActMainEvent(
									MORE));
							}
						} else {
							// A null parse stops further paging, yet posted stays false, so the
							// fallback below still ends the refresh.
							isEndIndex = true;
						}

					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Posting MORE on failure is what resets loading and stops the spinner; pending is
			// unchanged in this case, so no rows are added.
			if (!posted) {
				eventBus.post(new FreshActMainEvent(MORE));
			}
		}
	}

	/**
	 * Each flag is tested as a bit, but the code only ever posts single-flag values, so exactly
	 * one branch runs per event.
	 */
	public void onEventMainThread(FreshActMainEvent event) {
		if ((event.type & CONTENT_NONE) == CONTENT_NONE) {
			refreshGridView(CONTENT_NONE);
		}
		if ((event.type & MORE) == MORE) {
			refreshGridView(MORE);
		}
		if ((event.type & NO_MORE) == NO_MORE) {
			refreshGridView(NO_MORE);
		}
	}

	/**
	 * Runs on the main thread. It clears the loading guard first so the next pull can start, then
	 * merges pending before notifying the adapter, so getCount never sees rows the adapter was not
	 * told about.
	 */
	private void refreshGridView(int flag) {
		loading = false;
		if (pending != null) { // the adapter's list changes only on the main thread
			blogActivitiList.addAll(pending);
			pending = null;
		}
		switch (flag) {
		case CONTENT_NONE:
			refreshListView.onRefreshComplete();
			no_content.setVisibility(View.VISIBLE);
			break;
		case MORE:
			refreshListView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			break;
		case NO_MORE:
			refreshListView.onRefreshComplete();
			adapter.notifyDataSetChanged();
			break;
		}
	}

	/**
	 * 刷新列表的event
	 **/
	private class FreshActMainEvent {
		public FreshActMainEvent(int type) {
			this.type = type;
		}

		public int type;// 记录type
	}

	/**
	 * 是否全选
	 * 
	 * @param type
	 *            ：判断全选还是取消全选
	 **/
	private void freshCheck(int type) {
		// Updates only the select-all label of the visible row whose activity id equals
		// blogActivityId; the id is compared by unboxing, so the null check must come first.
		for (int m = 0; m < blogActivitiList.size(); m++) {
			if (blogActivitiList.get(m).getId() != null
				&& blogActivitiList.get(m).getId() == blogActivityId) {
				ListView listView = refreshListView.getRefreshableView();
				int firstPo = listView.getFirstVisiblePosition();
				int lastPo = listView.getLastVisiblePosition();
				// Maps the list index to a child view: for example, m = 4 with first visible
				// position 2 gives child 3. An off-screen row yields null from getChildAt and is
				// skipped.
				int relativePo = m - firstPo + 1;
				View view = listView.getChildAt(relativePo);
				DebugUtils.d(LOG_TAG, "i==" + m + " view==" + view);
				if (view != null) {
					selectAllChild = (TextView) view
						.findViewById(R.id.tv_select_all);
					if (selectAllChild != null) {
						switch (type) {
						case 1:
							selectAllChild.setText("取消全选");
							break;
						case 2:
							selectAllChild.setText("全选");
							break;
						}
					}
				}
			}
		}
	}

	/**
	 * 给每个子孩子全选和取消全选
	 * 
	 * @param ActivityId
	 *            活动的id
	 * @param type
	 *            ：判断全选还是取消全选
	 **/
	private void freshChildCheck(long ActivityId, int type) {
		// Unlike freshCheck, this also changes the images: it sets the row label, then checks or
		// unchecks every grid cell, updates each item's selectType and adds or removes it from
		// selectItemMap. Type 1 selects, type 2 deselects.
		for (int m = 0; m < blogActivitiList.size(); m++) {
			if (blogActivitiList.get(m).getId() != null
				&& blogActivitiList.get(m).getId() == ActivityId) {
				ListView listView = refreshListView.getRefreshableView();
				int firstPo = listView.getFirstVisiblePosition();
				int lastPo = listView.getLastVisiblePosition();
				int relativePo = m - firstPo + 1;
				View view = listView.getChildAt(relativePo);
				DebugUtils.d(LOG_TAG, "i==" + m + " view==" + view);
				if (view != null) {
					selectAllParent = (TextView) view
						.findViewById(R.id.tv_select_all);
					if (selectAllParent != null) {
						switch (type) {
						case 1:
							selectAllParent.setText("取消全选");
							break;
						case 2:
							selectAllParent.setText("全选");
							break;
						}
					}

					gridView = (NoScrollGridView) view
						.findViewById(R.id.my_gridview);
					List<ImageItem> arrayList = blogActivitiList.get(m)
						.getActivityResourceImageItemList();
					// Grid cells are reached by index through getChildAt, so an item whose cell
					// view is not a current child of the grid is skipped and keeps its old state
					// and map entry.
					if (arrayList != null && arrayList.size() > 0) {
						for (int n = 0; n < arrayList.size(); n++) {
							View view2 = gridView.getChildAt(n);
							DebugUtils.d(LOG_TAG, "j==" + n + " view2==" + view2);
							if (view2 != null) {
								checkBox = (CheckBox) view2
									.findViewById(R.id.checkbox);
								if (checkBox != null) {
									switch (type) {
									case 1:
										checkBox.setChecked(true);
										// Adding only when absent keeps an earlier entry's
										// position in the LinkedHashMap, which sets the order of
										// the returned list.
										arrayList.get(n).setSelectType(1);
										if (selectItemMap.get(arrayList.get(n)
											.getResourceId()) == null) {
											selectItemMap.put(arrayList.get(n)
												.getResourceId(), arrayList
												.get(n));
										}
										break;
									case 2:
										checkBox.setChecked(false);
										arrayList
											.get(n)
											.setSelectType(0);
										if (selectItemMap.get(arrayList.get(n)
											.getResourceId()) != null) {
											selectItemMap.remove(arrayList
												.get(n).getResourceId());
										}
										break;
									}
								}
							}
						}
					}
				}
			}
		}
	}

	private ActivityAdapter adapter;
	/**
	 * Batch handed from the async handler to refreshGridView; null means nothing waits to be
	 * appended.
	 */
	private List<BlogActiviti> pending;
	private boolean loading;
	private ImageLoader mImageLoader;
	/**
	 * Activity id last received by mHandler; freshCheck reads it to find the row whose label
	 * changes.
	 */
	private long blogActivityId;
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case RESET_SELECT_IMG_COUNT:
				blogActivityId = (Long) msg.obj;
				DebugUtils.d(LOG_TAG, "显示取消全选==blogActivityId=="
					+ blogActivityId);
				freshCheck(1);
				break;
			case 2:
				blogActivityId = (Long) msg.obj;
				DebugUtils.d(LOG_TAG, "显示全选==blogActivityId=="
					+ blogActivityId);
				freshCheck(2);
				break;
			}
		}
	};

	/**
	 * Rows come from the outer blogActivitiList, not from the constructor's list argument, so
	 * appending there plus notifyDataSetChanged is the only way to change the rows.
	 */
	public class ActivityAdapter extends BaseAdapter {
		private Context ctx;
		private ArrayList<BlogActiviti> list = new ArrayList<BlogActiviti>();
		private LayoutInflater inflater;

		public ActivityAdapter(Context ctx, ArrayList<BlogActiviti> list,
			long accountId) {
			this.ctx = ctx;
			this.inflater = LayoutInflater.from(ctx);
		}

		@Override
		public int getCount() {
			return blogActivitiList.size();
		}

		@Override
		public BlogActiviti getItem(int position) {
			return blogActivitiList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final BlogActiviti um = getItem(position);
			ViewHolderActivity holder = null;
			SelectImageGridViewAdapter gvAdapter;

			// A new row gets its views and a grid adapter cached on it; a recycled row reuses
			// both, and the bind below points the grid at the new activity's images.
			if (convertView == null) {
				convertView = inflater.inflate(
					R.layout.select_pic_from_act, parent, false);
				holder = new ViewHolderActivity();
				holder.titleTV = (TextView) convertView
					.findViewById(R.id.tv_title);
				holder.dateTV = (TextView) convertView
					.findViewById(R.id.tv_time);
				holder.selectAll = (TextView) convertView
					.findViewById(R.id.tv_select_all);
				holder.gridView = (NoScrollGridView) convertView
					.findViewById(R.id.my_gridview);

				// The grid adapter's constructor does not keep the list it is given, so images are
				// only set through setList during the bind.
				gvAdapter = new SelectImageGridViewAdapter(ctx, um
					.getActivityResourceImageItemList(), position);
				holder.gridView.setAdapter(gvAdapter);
				holder.gridView.setTag(position);

				convertView.setTag(holder);
				// The keyed setTag requires an application resource id as the key, which the grid
				// view's id satisfies; it keeps the grid adapter beside the holder.
				convertView.setTag(holder.gridView.getId(), gvAdapter);
			} else {
				holder = (ViewHolderActivity) convertView.getTag();
				gvAdapter = (SelectImageGridViewAdapter) convertView
					.getTag(holder.gridView.getId());
			}

			if (TextUtils.isEmpty(um.getName())) {
				holder.titleTV.setVisibility(View.GONE);
			} else {
				holder.titleTV.setText(um.getName());
				holder.titleTV.setVisibility(View.VISIBLE);
			}

			// selectType 1 means the whole activity is selected, so the label offers to cancel it.
			if (um.getSelectType() == 1) {
				holder.selectAll.setText("取消全选");
			} else {
				holder.selectAll.setText("全选");
			}

			// Replaced on every bind so the listener always refers to the activity now shown in
			// this possibly recycled row.
			holder.selectAll.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View arg0) {

					if (um.getSelectType() == 1) {
						um.setSelectType(0);
						freshChildCheck(um.getId(), 2);
					} else {
						um.setSelectType(1);
						freshChildCheck(um.getId(), 1);
					}
				}
			});

			// startAt is treated as seconds and formatted as a year-month-day date in the local
			// style.
			holder.dateTV.setText(DateUtil.parseDateToString(DateUtil
				.convertSecondsToDate(um.getStartAt()), "yyyy年MM月dd日"));
			
			// An empty activity hides its grid and skips setList, so a recycled grid adapter may
			// keep the previous row's images while hidden.
			if (um.getActivityResourceImageItemList().isEmpty()) {
				holder.gridView.setVisibility(View.GONE);
			} else {
				gvAdapter.setList(um.getActivityResourceImageItemList());
				holder.gridView.setVisibility(View.VISIBLE);
			}

			return convertView;
		}

	}

	/**
	 * Grid adapter for one activity's images. Its list starts empty and is replaced through
	 * setList, and each cell's checked state comes from selectedItemMap and selectItemMap.
	 */
	private class SelectImageGridViewAdapter extends BaseAdapter {
		private Context ctx;
		private List<ImageItem> list = new ArrayList<ImageItem>();
		private LayoutInflater inflater;
		private ImageLoader mImageloader;
		private DisplayImageOptions options;

		private static final int TYPE_COUNT = 1;
		private int parentPosition;
		private long accountId;

		public SelectImageGridViewAdapter(Context ctx,
			List<ImageItem> list, final int parentPosition) {
			this.ctx = ctx;
			this.inflater = getLayoutInflater();
			this.parentPosition = parentPosition;
		}

		/**
		 * Swapping the list and notifying at once is what lets a recycled row show a different
		 * activity's images.
		 */
		public void setList(List<ImageItem> activityResourceImageItemList) {
			this.list = activityResourceImageItemList;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public ImageItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			return position;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageItem imageItem = getItem(position);
			DebugUtils.d(LOG_TAG, "imageItem.getCategory=="
				+ imageItem.getCategory());

			SelectImageGridItemHolder gridHolder;

			if (convertView == null) {
				convertView = inflater.inflate(
					R.layout.layout_select_image_grid_item, parent, false);
				gridHolder = new SelectImageGridItemHolder();
				gridHolder.imageView = (ImageView) convertView
					.findViewById(R.id.grid_image);
				gridHolder.checkBox = (CheckBox) convertView
					.findViewById(R.id.checkbox);
				gridHolder.tvTimeDuration = (TextView) convertView
					.findViewById(R.id.tv_time_duration);

				// Storing the checkbox as the image's tag lets the image click listener toggle the
				// checkbox without a separate lookup.
				gridHolder.imageView.setTag(gridHolder.checkBox);
				convertView.setTag(gridHolder);
			} else {
				gridHolder = (SelectImageGridItemHolder) convertView.getTag();
			}

			String imageUrl = GrowBookUtils
				.getGridItemImageUrlAndSetMediaTime(ctx, imageItem,
					gridHolder.tvTimeDuration, BaseApplication.getInstance()
						.getAudioDrawable(), BaseApplication.getInstance()
						.getVideoDrawable());
			mImageLoader.displayImage(imageUrl, gridHolder.imageView,
				BlogSelectActivityPicActivity.this.options);

			// The selectedItemMap check wins over selectItemMap, so a locked image stays checked
			// and disabled whatever the current selection holds.
			if (selectedItemMap.get(imageItem.getResourceId()) != null) {
				gridHolder.checkBox.setChecked(true);
				gridHolder.checkBox.setEnabled(false);
			} else {
				gridHolder.checkBox.setEnabled(true);

				if (selectItemMap.get(imageItem.getResourceId()) != null) {
					gridHolder.checkBox.setChecked(true);
				} else {
					gridHolder.checkBox.setChecked(false);
				}

				gridHolder.imageView.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Membership in selectItemMap decides the toggle: a present resource id is
						// removed and unchecked, an absent one is added and checked, and both
						// paths also call changeChecked on the item.
						if (selectItemMap.get(imageItem.getResourceId()) != null) {
							// 图片已经在 selectItemMap中
							((CheckBox) v.getTag()).setChecked(false);
							selectItemMap.remove(imageItem.getResourceId());
							imageItem.changeChecked();
						} else {
							((CheckBox) v.getTag()).setChecked(true);
							selectItemMap.put(imageItem.getResourceId(),
								imageItem);
							imageItem.changeChecked();
						}
					}
				});

				// Same toggle for taps on the checkbox itself, so tapping either the image or the
				// box gives the same result.
				gridHolder.checkBox.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {

						if (selectItemMap.get(imageItem.getResourceId()) != null) {
							// 图片已经在 selectItemMap中
							((CheckBox) v).setChecked(false);
							selectItemMap.remove(imageItem.getResourceId());
							imageItem.changeChecked();
						} else {
							((CheckBox) v).setChecked(true);
							selectItemMap.put(imageItem.getResourceId(),
								imageItem);
							imageItem.changeChecked();
						}
					}
				});
			}

			return convertView;
		}
	}

	/**
	 * 完成选择图片
	 */
	private void finishSelectImage() {
		// Returns the selection in the order the images were first added, since selectItemMap is a
		// LinkedHashMap; an empty selection still comes back as an empty list with RESULT_OK.
		ArrayList<ImageItem> selectPicList = getSelectPicList(selectItemMap);

		Intent intent = new Intent();
		intent.putParcelableArrayListExtra("selectPicList", selectPicList);
		setResult(RESULT_OK, intent);
		finish();
		Utils.exitBottomAnim(this);
	}

	/**
	 * Copies the map's values into a new list, so later changes to the map do not alter what was
	 * placed in the intent.
	 */
	private ArrayList<ImageItem> getSelectPicList(Map<String, ImageItem> map) {
		ArrayList<ImageItem> selectPicList = new ArrayList<ImageItem>();
		for (ImageItem imageItem : map.values()) {
			selectPicList.add(imageItem);
		}
		return selectPicList;
	}

	@Override
	public void onBackPressed() {
		// Back therefore also hands back the selection with RESULT_OK instead of cancelling.
		finishSelectImage();
		super.onBackPressed();
	}

	/**
	 * Holds one activity row's views so recycled rows skip the findViewById lookups.
	 */
	private static class ViewHolderActivity {

		private TextView titleTV;
		private TextView dateTV;
		private NoScrollGridView gridView;
		private TextView selectAll;

	}
}
