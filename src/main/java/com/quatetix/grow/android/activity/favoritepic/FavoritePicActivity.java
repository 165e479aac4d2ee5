/*
 * Lets the user assign students to each photo of an activity: a ViewPager shows the photos one by
 * one and a grid lists the students as check cells, with position 0 a select-all cell. On create
 * it reads the intent extras and, if a network is up, posts an event whose handler fetches the
 * stored assignments, parses them into mPics and mAllStus, and snapshots a copy into mPicsOrigin.
 * A following main-thread event builds the pager and jumps to the requested photo. Each page
 * change reloads the grid from that photo's student id list, and grid taps edit that list in
 * place. The right header button diffs every photo against its snapshot, sends only additions and
 * removals as JSON, and finishes returning the current photo's id and idx.
 */
package com.quatetix.grow.android.activity.favoritepic;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CheckedTextView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.favoritepic.FavoritePicObject.FavoriteAsync;
import com.quatetix.grow.android.activity.favoritepic.FavoritePicObject.FavoritePic;
import com.quatetix.grow.android.activity.favoritepic.FavoritePicObject.FavoriteStu;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.HackyViewPager;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class FavoritePicActivity extends BaseActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {
	private Button headBtnLeft, headBtnRight;
	private TextView headTitle;

	private GridView gridView;
	private Button btnPicAbove, btnPicNext;
	private HackyViewPager viewPager;

	private long objectId;
	private SchoolClass sc;
	private Identity identity;
	private MyGridAdapter gridAdapter;
	/**
	 * Index requested through the idx extra, -1 when absent; matched against each photo's idx to
	 * choose the starting page.
	 */
	private int mIdx = -1;
	/**
	 * Photos shown by the pager; each holds the student id list assigned to it, which grid taps
	 * change directly.
	 */
	private List<FavoritePic> mPics = null;
	/**
	 * Snapshot of mPics taken right after parsing; compared with mPics index by index when saving,
	 * so both lists must keep the same order.
	 */
	private List<FavoritePic> mPicsOrigin = null;
	/**
	 * Grid rows: index 0 is the select-all placeholder and real students start at 1.
	 */
	private List<FavoriteStu> mAllStus = null;
	/**
	 * The current photo's own student id list, not a copy, so edits here change mPics.
	 */
	private List<Long> mCurrSeletedStus = null;
	private int mCurrPageNo = 0;
	/**
	 * True when every real student is selected for the current photo; kept equal to the
	 * placeholder row's selected flag.
	 */
	private boolean mAllSelected = false;
	private BaseApplication app;
	private ImageLoader mImageLoader;
	private MyPagerAdapter pageAdapter;
	private DisplayImageOptions options;
	private ProgressBar pb;

	private boolean fromComment = false;
	/**
	 * Set in onEventMainThread when a photo matches resourceId or mIdx; together with fromComment
	 * it locks paging.
	 */
	private boolean exist = false; // 评论相册是否在指定索引存在情况下，只显示一张

	private String imageUrl = null;

	/**
	 * Id of the photo to open on, 0 when the extra is absent.
	 */
	private long resourceId;
	/**
	 * Entries beyond the size of mPics are appended as photos with no students once the pager is
	 * built.
	 */
	private List<RecordResource> resourceList = new ArrayList<RecordResource>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_picture);

		// Views must exist first, because events posted from initData lead to handlers that use
		// gridAdapter and viewPager.
		initViews();
		initData();
	}

	private void initViews() {

		headTitle = (TextView) findViewById(R.id.head_title);

		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headBtnLeft.setOnClickListener(this);

		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		headBtnRight.setClickable(true);
		headBtnRight.setOnClickListener(this);

		btnPicAbove = (Button) findViewById(R.id.id_btn_pic_above);
		btnPicAbove.setOnClickListener(this);
		btnPicNext = (Button) findViewById(R.id.id_btn_pic_next);
		btnPicNext.setOnClickListener(this);

		pb = (ProgressBar) findViewById(R.id.progress);
		gridView = (GridView) findViewById(R.id.gridview);
		gridAdapter = new MyGridAdapter();
		gridView.setAdapter(gridAdapter);
		gridView.setOnItemClickListener(this);
		gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));

		viewPager = (HackyViewPager) findViewById(R.id.viewpager);
		// Keeps one page on each side of the current one instantiated.
		viewPager.setOffscreenPageLimit(1);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(final int position) {
				mCurrPageNo = position;
				headTitle.setText("");
				// The title shows a 1-based page: position 2 of 5 photos gives 3/5, and an empty
				// list gives 0/0.
				int currTitlePage = mPics.size() == 0 ? 0 : position + 1;
				headTitle.setText("照片派发(" + currTitlePage + "/" + mPics.size()
						+ ")");
				// Reloads the grid check states from the newly shown photo.
				resetCurrSeletedStus();
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});
	}

	private void initData() {

		app = (BaseApplication) getApplication();
		identity = app.getCurrentIdentity();
		sc = app.getIndexSchoolClass();
		mImageLoader = app.getImageLoader();
		options = app.getFavoriteImageOptions();

		Intent intent = getIntent();
		objectId = intent.getLongExtra("objectId", 0);
		resourceId = intent.getLongExtra("resourceId", 0);
		mIdx = intent.getIntExtra("idx", -1);

		// 是不是从评论跳进来这的
		resourceList = (List<RecordResource>) intent.getSerializableExtra("resourceList");
		fromComment = intent.getBooleanExtra("fromComment", false);
		// Creates the lists, including the placeholder row, before any fetch fills them.
		makeList();

		// With no network no fetch is posted, so FreshMainEvent never arrives and the pager gets
		// no adapter.
		if (NetworkUtil.isNetworkAvailable(this)) {
			eventBus.post(new GetStoreAsyncEvent());
		}
		

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.id_btn_pic_above:
			// When opened from a comment on a matched photo, paging is locked to that one photo
			// and both arrow buttons do nothing.
			if (!(fromComment && exist)) {
				if (mCurrPageNo != 0) {
					viewPager.setCurrentItem(mCurrPageNo - 1);
				}
			}
			break;

		case R.id.id_btn_pic_next:
			if (!(fromComment && exist)) {
				// Next on the last page, or with no photos, does nothing.
				if (mCurrPageNo < mPics.size() - 1) {
					viewPager.setCurrentItem(mCurrPageNo + 1);
				}
			}
			break;

		case R.id.head_btn_left:
			// Finishes without setting a result.
			finishWithAnim(false);
			break;

		case R.id.head_btn_right:
			// Disabled before saving so further taps cannot start the save again.
			headBtnRight.setClickable(false);
			prepareAsyncData();
			break;

		case R.id.id_cbox:
			// The select-all cell is a CheckBox wired to this listener in MyGridAdapter.getView,
			// so its clicks arrive here, not in onItemClick.
			selectAll();
			break;
		default:
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// Only student cells are CheckedTextViews; the state read is the one shown before the tap,
		// which modifyCurrSeletedStus inverts.
		if (view instanceof CheckedTextView) {
			CheckedTextView ckTextView = (CheckedTextView) view;
			boolean checked = ckTextView.isChecked();
			modifyCurrSeletedStus(position, checked);
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finishWithAnim(false);
	}

	private void finishWithAnim(boolean sendback) {

		// With sendback true and at least one photo, returns the current photo's id and idx as
		// RESULT_OK; otherwise finishes with no result set.
		if (sendback) {
			if (mPics.size() != 0) {
				Intent it = new Intent();
				it.putExtra("resourceId", mPics.get(mCurrPageNo).getId());
				it.putExtra("mIdx", mPics.get(mCurrPageNo).getIdx());

				setResult(Activity.RESULT_OK, it);
			}
		}
		this.finish();

		Utils.exitBottomAnim(this);
	}

	// 初始化数据和资源
	private void makeList() {

		// Each list is created only once; later calls, such as the one before every parse, keep
		// existing contents and the placeholder.
		if (mPics == null) {
			mPics = new ArrayList<FavoritePic>();
		}

		if (mAllStus == null) {
			mAllStus = new ArrayList<FavoriteStu>();
			mAllStus.add(new FavoriteStu(-1, -1, null, false)); // 做个占位
		}

		if (mPicsOrigin == null) {
			mPicsOrigin = new ArrayList<FavoritePic>();
		}
	}

	// 保存原始数据，用于最后比较提交请求的修改之处
	private void saveOrign() {

		// Copies each student list element by element so later edits to mPics stay out of the
		// snapshot; it appends, so it must run once per parse.
		for (FavoritePic pic : mPics) {
			List<Long> id = new ArrayList<Long>();
			for (int i = 0; i < pic.getStudents().size(); i++) {
				id.add(pic.getStudents().get(i));
			}
			mPicsOrigin.add(new FavoritePic(pic.getId(), pic.getIdx(), pic
					.getResourceId(), pic.getResourceUrl(), id, pic
					.getDataType()));
		}
	}

	// 按照映射重设照片对应的小朋友选中状态
	private void resetCurrSeletedStus() {
		// With no photos mCurrSeletedStus is left unchanged (null before any page), and selectAll
		// then does nothing.
		if (mPics.isEmpty()) {
			return;
		}
		mCurrSeletedStus = mPics.get(mCurrPageNo).getStudents();
		if (mCurrSeletedStus != null) { // 逻辑上不会为空
			// Starts true only if at least one real student exists; any unselected one clears it.
			// E.g. students 7 and 9 with photo list [7] leave 7 checked, 9 unchecked and
			// select-all off.
			mAllSelected = mAllStus.size() > 1 ? true : false;
			for (int i = 1; i < mAllStus.size(); i++) {
				FavoriteStu temp = mAllStus.get(i);
				if (temp != null) {
					if (mCurrSeletedStus.contains(temp.getId())) {
						temp.setSelected(true);
					} else {
						temp.setSelected(false);
						mAllSelected = false;
					}
				}
			}
			mAllStus.get(0).setSelected(mAllSelected);
			gridAdapter.notifyDataSetChanged();
		}
	}

	// 根据用户操作更改照片和小朋友选中状态的映射
	private void modifyCurrSeletedStus(int pos, boolean checked) {
		// pos is both the grid position and the mAllStus index; the row is set to the opposite of
		// its shown state.
		long id = mAllStus.get(pos).getId();
		mAllStus.get(pos).setSelected(!checked);
		if (mCurrSeletedStus.contains(id)) {
			// The cast to Long picks remove(Object), so the id is removed by value and not used as
			// an index.
			mCurrSeletedStus.remove((Long) id);
			if (mAllSelected) {
				mAllSelected = false;
				mAllStus.get(0).setSelected(false);
			}
		} else {
			mCurrSeletedStus.add(id);
			// Adding the last missing id makes the list size equal the real student count; e.g.
			// with 3 students the third add gives 3 == 4 - 1 and turns select-all on.
			if (mCurrSeletedStus.size() == (mAllStus.size() - 1)) {
				mAllSelected = true;
				mAllStus.get(0).setSelected(true);
			}
		}
		gridAdapter.notifyDataSetChanged();
	}

	// 根据用户操作改变小朋友的选中状态
	private void selectAll() {
		if (mCurrSeletedStus != null) {
			// Switching on refills the list with every real student id in grid order; switching
			// off leaves it empty.
			mCurrSeletedStus.clear();
			mAllSelected = !mAllSelected;
			for (int i = 1; i < mAllStus.size(); i++) {
				mAllStus.get(i).setSelected(mAllSelected);
				if (mAllSelected)
					mCurrSeletedStus.add(mAllStus.get(i).getId());

			}
			mAllStus.get(0).setSelected(mAllSelected);
			gridAdapter.notifyDataSetChanged();
		}
	}

	// 比较原始数据和最终数据的区别,生产json数据,调用发起请求的线程
	private void prepareAsyncData() {
		// One entry per photo whose students changed, pairing mPicsOrigin[i] with mPics[i] by
		// index.
		List<FavoriteAsync> params = new ArrayList<FavoriteAsync>();
		for (int i = 0; i < mPicsOrigin.size(); i++) {
			List<Long> delete = new ArrayList<Long>();
			List<Long> add = new ArrayList<Long>();
			List<Long> orign = mPicsOrigin.get(i).getStudents();
			List<Long> curr = mPics.get(i).getStudents();
			int j;

			// Ids in the snapshot but not the current list become removals, each sent as the
			// matching student's childId; ids with no matching student are dropped.
			for (j = 0; j < orign.size(); j++) {
				if (!curr.contains(orign.get(j))) {
					for (int k = 0; k < mAllStus.size(); k++) {
						if (orign.get(j) == mAllStus.get(k).getId()) {
							delete.add(mAllStus.get(k).getChildId());
							break;
						}
					}
				}
			}

			for (j = 0; j < curr.size(); j++) {
				if (!orign.contains(curr.get(j))) {
					for (int k = 0; k < mAllStus.size(); k++) {
						if (curr.get(j) == mAllStus.get(k).getId()) {
							add.add(mAllStus.get(k).getChildId());
							break;
						}
					}
				}
			}

			// Unchanged photos produce no entry.
			if (((delete != null && delete.size() > 0) || (add != null && add
					.size() > 0))) {
				params.add(new FavoriteAsync(mPicsOrigin.get(i).getId(), add,
						delete));
			}
		}
		String res = "";
		try {
			res = JsonUtil.genFavoriteJSON(params);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Skips the request and finishes with the current photo as result when the JSON is null,
		// holds an empty resource array, or there is no network.
		if (res == null || res.equals("{\"resource\":[]}") || !NetworkUtil.isNetworkAvailable(this)) {
			finishWithAnim(true);
			return;
		}
       // The save runs in onEventAsync(SendStoreAsyncEvent), which also finishes the activity.
       eventBus.post(new SendStoreAsyncEvent(res));
	}

	// 发送保存请求时改变pb状态
	public void chanegePbstus(final boolean show) {

		// Posts to the UI thread because the async save handler calls this as well as the main
		// thread.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (show) {
					pb.setVisibility(View.VISIBLE);
				} else {
					pb.setVisibility(View.GONE);
				}
			}
		});
	}

	private class GetStoreAsyncEvent {
	}

	public void onEventAsync(GetStoreAsyncEvent event) {
		// Fetches the stored assignments for the class and activity off the main thread, so view
		// and list work goes through runOnUiThread.
		String url = GrowBookUtils.getBaseUrl(this)
				+ "activity/batchGetStore";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("schoolClassId", GrowBookUtils
				.getIndexSchoolClassId(identity, sc) + ""));
		values.add(new BasicNameValuePair("activityId", objectId + ""));
		String str = BaseRequest.postRequest(url, values);
		if (StringUtil.hasLength(str)) {

			try {
				JSONObject obj = new JSONObject(str);
				int result = obj.getInt("result");

				// Only result 0 is parsed; another code, an empty response or bad JSON skips
				// parsing but FreshMainEvent is still posted below.
				if (result == 0) {
					final JSONObject data = obj.getJSONObject("data");
					runOnUiThread(new Runnable() {

						@Override
						public void run() {
							try {
								// Parsing and snapshotting run on the UI thread, the same thread
								// on which the adapters read these lists.
								makeList();
								JsonParseUtil.parseFavorite(data, mPics, mAllStus);
								saveOrign(); // 数据解析完毕后保存原始数据，用于检查请求数据改变部分
							} catch (Exception e) {
								e.printStackTrace();
							}
							gridAdapter.notifyDataSetChanged();
						}
					});
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		// Queued after the parse runnable from the same thread, so FreshMainEvent is handled once
		// the lists are filled.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				eventBus.post(new FreshMainEvent());
			}
		});
	}

	private class SendStoreAsyncEvent {
		private String json;

		public SendStoreAsyncEvent(String jsonStr) {
			this.json = jsonStr;
		}

		public String getJson() {
			return json;
		}

	}

	public void onEventAsync(SendStoreAsyncEvent event) {
		// Shows the progress bar around a request whose response is not read, then hides it and
		// finishes returning the current photo.
		chanegePbstus(true);
		String url = GrowBookUtils.getBaseUrl(this)
				+ "activity/batchEditStore";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("editStoreJsonList", event.getJson()));
		BaseRequest.postRequest(url, values);
		chanegePbstus(false);
		finishWithAnim(true);
	}

	private class FreshMainEvent {
	}

	public void onEventMainThread(FreshMainEvent event) {

		// A new adapter is set so the pager counts the parsed photos.
		pageAdapter = new MyPagerAdapter();
		viewPager.setAdapter(pageAdapter);
		chanegePbstus(false);
		/*
		 * 如果从相册列表获取的资源个数和从讨论记录获取的资源个数有差，将讨论中的资源补齐
		 */
		for(int i = mPics.size();resourceList != null && i < resourceList.size();i++){
			RecordResource r = resourceList.get(i);
			if(r != null){
				// Null id, idx and resourceId become 0; appended photos start with no students and
				// have no snapshot, so prepareAsyncData never compares them.
				mPics.add(new FavoritePicObject.FavoritePic((r.getId() == null? 0:r.getId()), (r.getIdx() == null ?0 :r.getIdx()), 
				(r.getResourceId() == null? 0 : r.getResourceId()), r.getResourceUrl(),new ArrayList<Long>(),r.getDataType()));
			}
		}
		pageAdapter.notifyDataSetChanged();
		// The first photo matching resourceId or mIdx becomes the current page; with no match the
		// page stays where it was and exist stays false.
		for (int j = 0; j < mPics.size(); j++) {
			if (resourceId == mPics.get(j).getId() || mIdx == mPics.get(j).getIdx()) {
				mCurrPageNo = j;
				exist = true;
				break;
			}
		}
		viewPager.setCurrentItem(mCurrPageNo);
		int currTitlePage = mPics.size() == 0 ? 0 : mCurrPageNo + 1;
		headTitle.setText("照片派发(" + currTitlePage + "/" + mPics.size() + ")");

		// From a comment with a match, swiping is turned off and the title forced to 1/1, though
		// the other photos stay in the adapter.
		if (fromComment && exist) {
			viewPager.setNoScroll(true);
			headTitle.setText("照片派发(1/1)");
		}
		// Needed because onPageSelected does not fire when the page is unchanged, e.g. staying at
		// 0.
		resetCurrSeletedStus();
	}

	/**
	 * Two view types keep the select-all CheckBox at position 0 from being recycled into a student
	 * cell, or the reverse.
	 */
	private class MyGridAdapter extends BaseAdapter {

		private static final int TYPE_COUNT = 2;
		private static final int TYPE_ALL = 0;
		private static final int TYPE_MAIN = 1;
		private LayoutInflater inflater;

		public MyGridAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return mAllStus != null ? mAllStus.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return mAllStus != null ? mAllStus.get(position) : null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public int getItemViewType(int position) {
			return position == 0 ? TYPE_ALL : TYPE_MAIN;
		}

		@Override
		public int getViewTypeCount() {
			return TYPE_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int type = getItemViewType(position);
			FavoriteStu student = (FavoriteStu) getItem(position);

			// New views get a holder in their tag; recycled views of the same type reuse it and
			// only rebind the checked state and text.
			if (convertView == null) {
				switch (type) {
				case TYPE_ALL:
					convertView = inflater.inflate(
							R.layout.favorite_grid_item_select, parent, false);
					SeletAllHolder allHolder = new SeletAllHolder();
					allHolder.cbTextView = (CheckBox) convertView
							.findViewById(R.id.id_cbox);
					allHolder.cbTextView.setChecked(student.isSelected());
					allHolder.cbTextView
							.setOnClickListener(FavoritePicActivity.this);
					allHolder.cbTextView.setText("全部");
					convertView.setTag(allHolder);
					break;

				case TYPE_MAIN:
					StuHolder holder = new StuHolder();
					convertView = inflater.inflate(R.layout.favorite_grid_item,
							parent, false);
					holder.ckTextView = (CheckedTextView) convertView
							.findViewById(R.id.id_ctv_stuname);
					holder.ckTextView.setChecked(student.isSelected());
					holder.ckTextView.setText(student.getName());
					convertView.setTag(holder);
					break;

				}
			} else {
				switch (type) {
				case TYPE_MAIN:
					StuHolder mHolder = (StuHolder) convertView.getTag();
					mHolder.ckTextView.setChecked(student.isSelected());
					mHolder.ckTextView.setText(student.getName());
					break;
				case TYPE_ALL:
					SeletAllHolder sHolder = (SeletAllHolder) convertView
							.getTag();
					sHolder.cbTextView.setChecked(student.isSelected());
					sHolder.cbTextView.setText("全部");
					break;
				}
			}
			return convertView;
		}

	}

	private class StuHolder {
		CheckedTextView ckTextView;
	}

	private class SeletAllHolder {
		CheckBox cbTextView;
	}

	private class MyPagerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPics != null ? mPics.size() : 0;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Each page object is its inflated layout, so identity comparison is enough.
			return arg0 == arg1;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {

			LinearLayout viewpage = (LinearLayout) LayoutInflater.from(
					FavoritePicActivity.this).inflate(
					R.layout.favorite_viewpage, null);
			final MyImageView imageView = (MyImageView) viewpage
					.findViewById(R.id.favorite_image);
			imageView.setId(position);

			try {
				FavoritePic fp = mPics.get(position);

				if (fp != null) {
					// Audio entries show a local background drawable instead of a server image.
					if (GrowBookUtils.isAudioData(fp.getDataType())) {
						imageUrl = GrowBookUtils
								.getLocalDrawableUrl(R.drawable.audio_bg);
					} else {
						imageUrl = GrowBookUtils.getImageUrl(
								FavoritePicActivity.this,
								mPics.get(position).getResourceUrl(), "s", 0);
					}
					mImageLoader.displayImage(imageUrl, imageView, options,
							loadingListener);
				}
			} catch (Exception e) {
			}
			// Added even if binding threw, so the pager still has a view for the position.
			container.addView(viewpage, ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			return viewpage;
		}
	}

	ImageLoadingListener loadingListener = new ImageLoadingListener() {

		public void onLoadingCancelled(String imageUri, View view) {
		}

		public void onLoadingComplete(String imageUri, View view,
				Bitmap loadedImage) {

		}

		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {

			try {
				// Retries by requesting the same URI into the same view with this same listener.
				mImageLoader.displayImage(imageUri, (MyImageView) view,
						options, loadingListener);
			} catch (Exception e) {

			}
		}

		public void onLoadingStarted(String imageUri, View view) {

		}
	};

}
