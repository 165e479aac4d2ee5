/*
 * Shows a teacher's plans (subjects) for one school class as a list with a banner row on top and a
 * fixed link row at the bottom. Loading always ends in the local database: when the network is up,
 * AsyncRequestData posts to the server, stores each returned subject (downloading its HTML body
 * unless a cached copy has the same content URL) and then runs AsyncQueryLocalData; offline, that
 * query runs directly. The query rebuilds the shared subjectObjs list as banner (type -1),
 * subjects (type 1) and a trailing row (type 2), and ThemeAdapter draws each row by its type. The
 * add button sends an event-bus request whose main-thread reply picks which creation screen opens,
 * and results from child screens either swap the banner cover in place or trigger a reload.
 */
package com.quatetix.grow.android.activity.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.adapter.ForumNoticeAdapter;
import com.quatetix.grow.android.activity.coverpage.CoverListSelcectActivity;
import com.quatetix.grow.android.activity.viewholder.ForumNoticeHolder;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.Subject;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.SubjectDBService;
import com.quatetix.grow.android.myentity.MyForumNotice;
import com.quatetix.grow.android.myentity.SubjectObj;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.viewpagerindicator.CirclePageIndicator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 *  老师我的计划
 */

public class MyTeacherPlanActivity extends BaseActivity {
	private Button headBtnLeft, headBtnRight;
	private TextView headTitle;
	private ListView reFreshListView;
	private ImageLoader imageLoader;
	private BaseApplication app;
	/**
	 * Written by AsyncQueryLocalData with the database subjects of schoolClassId before they are
	 * wrapped as rows.
	 */
	private List<Subject> subjects;
	/**
	 * The rows the list shows. The adapter holds this same list instance, so clearing or filling
	 * it changes the adapter's contents directly.
	 */
	private List<SubjectObj> subjectObjs;
	/**
	 * Class whose plans are shown; taken from the teacher relation, or from the application's
	 * school class when the relation has none.
	 */
	private Long schoolClassId;
	private Long teacherId;
	private ThemeAdapter adapter;
	private SubjectDBService subjectDBService;
	private DisplayImageOptions coverOptions;
	private SubjectObj noSubAct;
	private TeacherClassRelation teacher;
	private SchoolClass schoolClass;
	private List<Subject> ss;
	private Dialog clipDialog;
	private Button btnClipBoard;
	private String clipBoardContent;
	/**
	 * Cover of the banner row; clearlist copies it into row 0 and a cover-selection result
	 * replaces it.
	 */
	private String coverUrl = "";
	private MyClipBoardLongClickListener clipBoardLongClickListener = null;
	/**
	 * Request code for the cover picker, told apart from code 1 used for the subject screens.
	 */
	private static final int RESOURCE_COVER = 5;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myteacherplan);

		imageLoader = BaseApplication.getInstance().getImageLoader();
		subjectDBService = SubjectDBService.getInstance();

		// Views must exist before initData starts loading, because the query task's onPostExecute
		// attaches the adapter to reFreshListView.
		initView();
		initData();
	}

	private void initData() {
		app = (BaseApplication) getApplication();
		coverOptions = BaseApplication.getInstance().getCoverImageOptions();

		// 老师
		teacher = (TeacherClassRelation) app.getCurrentIdentity();
		schoolClassId = teacher.getSchoolClassId();
		// Fallback when the teacher relation carries no class id.
		if (schoolClassId == null) {
			schoolClassId = app.getSchoolClass().getId();
		}

		coverUrl = teacher.getBgPicUrl();
		subjectObjs = new ArrayList<SubjectObj>();
		// Passing subjectObjs here, rather than a copy, is what lets clearlist and the query task
		// update the list the adapter reads.
		adapter = new ThemeAdapter(this, subjectObjs, teacher);
		ss = new ArrayList<Subject>();

		refreshData(adapter);
	}

	private void initView() {
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		headTitle = (TextView) findViewById(R.id.head_title);
		headTitle.setText(R.string.title_plan);
		headBtnRight.setBackgroundResource(R.drawable.record_add_btn);

		reFreshListView = (ListView) findViewById(R.id.plan_pull_refresh_list);
		headBtnRight.setOnClickListener(this);
		headBtnLeft.setOnClickListener(this);
	}

	/**
	 * Both branches end in queryLocalData: the network branch reaches it from
	 * AsyncRequestData.onPostExecute after saving server data.
	 */
	protected void refreshData(ThemeAdapter adapter) {
		if (NetworkUtil.isNetworkAvailableNoTip(this)) {
			requestData();
		} else {
			queryLocalData(adapter);
		}
	}

	/**
	 * Reducing the list to the banner row and notifying first means only the banner shows while
	 * the database query runs.
	 */
	private void queryLocalData(ThemeAdapter adapter) {
		clearlist();
		adapter.notifyDataSetChanged();
		new AsyncQueryLocalData().execute();
	}

	/**
	 * Posts schoolClassId as text to the base URL plus "subject/list"; an id of 42 is sent as
	 * "42".
	 */
	private void requestData() {
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		url += "subject/list";
		values.add(new BasicNameValuePair("schoolClassId",
				String.valueOf(schoolClassId)));
		new AsyncRequestData(url, values).execute();
	}

	// 初始化list列表第一项头像跟背景
	private void clearlist() {
		subjectObjs.clear();
		SubjectObj s = new SubjectObj(null, -1, coverUrl);
		subjectObjs.add(s);
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);

		int id = v.getId();
		switch (id) {
		case R.id.head_btn_left:
			finish();
			break;
		case R.id.head_btn_right:
			if (NetworkUtil.isNetworkAvailable(this)) {
				// Kept disabled until onEventMainThread re-enables it, so repeated taps cannot
				// start overlapping requests. With no network nothing happens and the button stays
				// enabled.
				headBtnRight.setEnabled(false);
				String url = GrowBookUtils.getBaseUrl(this) + "subject/grade/all";
				List<NameValuePair> values = new ArrayList<NameValuePair>();
				values.add(new BasicNameValuePair("schoolclassId", String
						.valueOf(schoolClassId)));
				// onEventAsync performs this POST, and its MainThreadEvent reply is handled by
				// onEventMainThread.
				eventBus.post(new AsyncEvent2(url, values));
			}
			break;
		// The copy button inside the clip dialog; showClipDialog registers this activity as its
		// listener and stores the text to copy.
		case R.id.btn_clip_board:
			hideClipDialog();
			Utils.setClipboard(getApplicationContext(), clipBoardContent);
			break;
		default:
			break;
		}
	}

	public void onEventAsync(AsyncEvent2 event) {
		// Blocking call; the raw response, possibly null, is forwarded unchanged.
		String res = BaseRequest.postRequest(event.getUrl(), event.getValues());
		eventBus.post(new MainThreadEvent(res));
	}

	public void onEventMainThread(MainThreadEvent event) {
		// A non-empty reply opens CreateSubjectActivity; an empty or null reply opens
		// CreateSubjectStepTwo with flag 0. Both use request code 1, so a RESULT_OK return reloads
		// the list.
		headBtnRight.setEnabled(true);
		if (!TextUtils.isEmpty(event.str)) {
			// 同等级老师有计划
			Intent intentNew = new Intent(this, CreateSubjectActivity.class);
			intentNew.putExtra("schoolClassId", schoolClassId);
			startActivityForResult(intentNew, 1);
		} else {
			// 没有任何老师有计划
			Intent intentNew = new Intent(this, CreateSubjectStepTwo.class);
			intentNew.putExtra("schoolClassId", schoolClassId);
			intentNew.putExtra("flag", 0);
			startActivityForResult(intentNew, 1);
		}
	}

	/**
	 * Reads the URL as UTF-8 line by line, appending a newline after each, so a body "a\nb" comes
	 * back as "a\nb\n". Any exception yields null; the finally block closes the reader on both
	 * paths.
	 */
	public String readHtmlFile(String sourceurl) {
		BufferedReader bufferedReader = null;
		try {
			try {
				URL url = new URL(sourceurl);
				bufferedReader = new BufferedReader(new InputStreamReader(
						url.openStream(), "utf-8")); // utf-8编码
				String str = null;
				int linenum = 0;
				String content = "";
				while ((str = bufferedReader.readLine()) != null) {
					linenum++;
					content += str + "\n"; // 以换行符为界，否则会变成一整行文本
				}
				return content;
			} catch (Exception e) {
				e.printStackTrace();
			}
		} finally {
			if (bufferedReader != null) {
				try {
					bufferedReader.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return null;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A chosen cover only changes the banner row, so the list is patched in place instead of
		// being reloaded.
		if ((resultCode == RESULT_OK && requestCode == RESOURCE_COVER)) {
			if (data.hasExtra("coverUrl")) {
				int clickPosition = -1;
				String cover = data.getStringExtra("coverUrl");
				// Finds the first banner row, normally index 0, and records where it sits.
				for (int i = 0; i < subjectObjs.size(); i++) {
					if (subjectObjs.get(i) != null && subjectObjs.get(i).getType() == -1) {
						subjectObjs.get(i).setCoverUrl(cover);
						coverUrl = cover;
						clickPosition = i;
						break;
					}
				}
				if (clickPosition != -1) {
					int firstPo = reFreshListView.getFirstVisiblePosition();
					int lastPo = reFreshListView.getLastVisiblePosition();
					// ListView children cover only visible rows: with the banner at 0 and the list
					// scrolled so that row 2 is first, relativePo is -2, getChildAt returns null,
					// and only the data is updated.
					int relativePo = clickPosition - firstPo;
					View view = reFreshListView.getChildAt(relativePo);
					if (view == null) {
						return;
					}

					ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
					if (cover != null && StringUtil.hasLength(cover)) {
						imageLoader.displayImage(GrowBookUtils.getCoverImageUrl(this, cover, "m", 0), imageView, coverOptions);
					} else {
						imageView.setBackgroundResource(R.drawable.list_item_none_pic);
					}
				}
			}
		} else if ((resultCode == RESULT_OK || resultCode == 12)) {
			refreshData(adapter);
		}
	}

	/**
	 * Syncs the server's subjects for the class into the database, then always reloads from the
	 * database in onPostExecute, even when the request or parsing failed.
	 */
	public class AsyncRequestData extends AsyncTask<Void, Void, String> {
		private String url;
		private List<NameValuePair> values;
		public AsyncRequestData(String url, List<NameValuePair> values) {
			this.url = url;
			this.values = values;
		}
		@Override
		protected String doInBackground(Void... params) {
			String res = BaseRequest.postRequest(url, values);

			Subject subject = new Subject();
			if (res != null) {
				try {
					JSONObject jsonObject = new JSONObject(res);
					List<Subject> ss = new ArrayList<Subject>();
					// Subjects come from the "data" array of the response object.
					ss = JsonParseUtil.parseSubjects(jsonObject
							.getJSONArray("data"));
					try {
						// Base address that each subject's content URL is appended to when
						// downloading its body.
						URL txtUrl = new URL(
								GrowBookUtils.getHeadImageUrl(MyTeacherPlanActivity.this));
						if (ss != null) {
							subjectDBService
									.update(schoolClassId, ss);
							Date date1 = new Date();
							Log.i("TAG", "time1:" + date1.getTime());
							// For each subject: reuse the cached body when the stored row has
							// content and the same content URL, otherwise download it; then save
							// or replace the row. Downloads run here on the background thread.
							for (Subject s : ss) {
								Subject temp = subjectDBService.findById(s
										.getId());
								if (temp != null) {
									if (temp.getContent() != null
											&& temp.getContentUrl().equals(
													s.getContentUrl())) {
										// 如果已存在数据库并且内容是一样的从数据库取数据
										s.setContent(temp.getContent());
									} else {
										// 如果已存在数据库但是内容是不一样的从服务器下载
										s.setContent(readHtmlFile(txtUrl
												+ s.getContentUrl()));
									}

								} else {
									// 如果不存在数据库的从服务器下载
									s.setContent(readHtmlFile(txtUrl
											+ s.getContentUrl()));
								}
								subjectDBService
										.saveOrReplaceSubject(s);
							}
							Date date2 = new Date();
							Log.i("TAG", "time2:" + date2.getTime());
							// Logs the milliseconds the per-subject loop took.
							Log.i("TAG", "总用时:" + (date2.getTime() -
									date1.getTime()) + "ms");
						}
					} catch (MalformedURLException e) {
						e.printStackTrace();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			queryLocalData(adapter);

		}
	}

	/**
	 * Reads the class's subjects off the main thread into rows, a list owned by this task, and
	 * applies them on the main thread.
	 */
	public class AsyncQueryLocalData extends AsyncTask<Void, Void, Void> {
		private List<SubjectObj> rows = new ArrayList<SubjectObj>();
		@Override
		protected Void doInBackground(Void... params) {
			subjectDBService = SubjectDBService.getInstance();
			subjects = null;
			subjects = subjectDBService.findAll(schoolClassId);
			if (subjects != null) {
				for (int i = 0; i < subjects.size(); i++) {
					SubjectObj s = new SubjectObj(subjects.get(i), 1, "");
					rows.add(s);
				}
			}
			// 最下面的 活动列表
			noSubAct = new SubjectObj(null, 2, "");
			// Added even when no subjects are found, so the list always ends with the
			// activity-link row.
			rows.add(noSubAct);
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			// Final order is banner, subjects, trailing row; three subjects give five rows, banner
			// at 0, subjects at 1 to 3, trailing row at 4.
			clearlist();
			subjectObjs.addAll(rows);
			adapter.setSubjectObjs(subjectObjs);
			adapter.notifyDataSetInvalidated();
			reFreshListView.setAdapter(adapter);

		}
	}

	/**
	 * Maps each row's type to a layout: -1 banner pager, 1 subject card, 2 fixed link row; binds
	 * the data and sets a row click per type.
	 */
	private class ThemeAdapter extends BaseAdapter {

		public static final int ITEM_TYPE_SUBJECT = 1; // 学期
		public static final int ITEM_TYPE_NOSUBJECT_ACT = 2;
		public static final int BG_IMAGE_ID = -1;
		private static final int ITEM_TYPE_NULL = 0; // 空
		private Context context;
		private LayoutInflater inflater;
		private List<SubjectObj> subjectObjs;
		private TextView subjectTitle;
		private TextView subjectBody;
		private TeacherClassRelation teacher;
		/**
		 * Notices for the banner pager, fetched once when the adapter is built.
		 */
		private List<MyForumNotice> fnList = new ArrayList<MyForumNotice>();
		/**
		 * Scratch values reused on every subject bind.
		 */
		private Date startDate;
		private Date endDate;

		public ThemeAdapter(Context context, List<SubjectObj> subjectObjs,
							TeacherClassRelation teacher) {
			this.context = context;
			this.subjectObjs = subjectObjs;
			inflater = LayoutInflater.from(context);
			this.teacher = teacher;
			fnList = GrowBookUtils.getForumNoticeList(context);
		}

		public TeacherClassRelation getTeacher() {
			return teacher;
		}

		public void setTeacher(TeacherClassRelation teacher) {
			this.teacher = teacher;
		}

		public Context getContext() {
			return context;
		}

		public void setContext(Context context) {
			this.context = context;
		}

		public List<SubjectObj> getSubjectObjs() {
			return subjectObjs;
		}

		public void setSubjectObjs(List<SubjectObj> subjectObjs) {
			this.subjectObjs = subjectObjs;
		}

		@Override
		public int getItemViewType(int position) {
			// Rows of type 0 or of any value not handled below are reported as ITEM_TYPE_NULL.
			int result = ITEM_TYPE_NULL;
			SubjectObj st = (SubjectObj) getItem(position);

			if (st.getType() == 0) {
				result = ITEM_TYPE_NULL;
			} else {
				switch (st.getType()) {
					case BG_IMAGE_ID:
						result = BG_IMAGE_ID;
						break;
					case ITEM_TYPE_SUBJECT:
						result = ITEM_TYPE_SUBJECT;
						break;
					case ITEM_TYPE_NOSUBJECT_ACT:
						result = ITEM_TYPE_NOSUBJECT_ACT;
						break;
					default:
						break;
				}
			}
			return result;
		}

		@Override
		public int getViewTypeCount() {
			// Counts the four values getItemViewType can return: 0, -1, 1 and 2.
			return 4;
		}

		@Override
		public int getCount() {
			return subjectObjs.size();
		}

		@Override
		public Object getItem(int position) {
			return subjectObjs.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Inflates a new view per type or reuses convertView; holders and listeners are stored as
		 * tags, keyed by child view ids, so a recycled row gets the same objects back without
		 * creating new ones.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			SubjectObj s = subjectObjs.get(position);
			int type = getItemViewType(position);
			SubjuctViewHold subjectViewHold = null;
			MyClipBoardLongClickListener clipBoardLongClickListener = null;
			MyContentClickListener contentClickListener = null;

			ForumNoticeAdapter fnAdapter = null;
			if (convertView == null) {
				switch (type) {
					case BG_IMAGE_ID:
						convertView = inflater.inflate(R.layout.index_forum_notice_layout_new,parent, false);
						ForumNoticeHolder fnHolder = new ForumNoticeHolder();
						fnHolder.viewpager = (ViewPager) convertView.findViewById(R.id.viewpager);
						fnHolder.indicator = (CirclePageIndicator) convertView.findViewById(R.id.indicator);
						// The pager adapter is kept as a keyed tag so a recycled banner can be
						// refreshed through resetList.
						fnAdapter = new ForumNoticeAdapter(context, fnList);
						fnHolder.viewpager.setAdapter(fnAdapter);
						fnHolder.indicator.setViewPager(fnHolder.viewpager);
						convertView.setTag(fnHolder);
						convertView.setTag(fnHolder.viewpager.getId(), fnAdapter);
						break;
					case ITEM_TYPE_SUBJECT:
						convertView = inflater.inflate(
								R.layout.my_teacher_plan_subject_item_new, parent, false);
						subjectViewHold = new SubjuctViewHold();
						subjectViewHold.view = convertView.findViewById(R.id.line);
						subjectViewHold.subjectTitle = (TextView) convertView
								.findViewById(R.id.plan_subject_title);
						subjectViewHold.subjectBody = (TextView) convertView
								.findViewById(R.id.subject_body);
						subjectViewHold.view_left = convertView.findViewById(R.id.view_left);
						subjectViewHold.tv_day = (TextView) convertView.findViewById(R.id.tv_date);
						subjectViewHold.down_icon = (ImageView) convertView.findViewById(R.id.down_icon);
						subjectViewHold.end_day = (TextView) convertView.findViewById(R.id.end_day);

						// One long-click listener per inflated subject view serves both text
						// views; it copies whatever text was pressed.
						clipBoardLongClickListener = new MyClipBoardLongClickListener();
						subjectViewHold.subjectTitle.setOnLongClickListener(clipBoardLongClickListener);
						subjectViewHold.subjectBody.setOnLongClickListener(clipBoardLongClickListener);

						// Created once per view; only its position changes on each bind, so a tap
						// on the title or body opens the row currently shown.
						contentClickListener = new MyContentClickListener();
						subjectViewHold.subjectTitle.setOnClickListener(contentClickListener);
						subjectViewHold.subjectBody.setOnClickListener(contentClickListener);

						convertView.setTag(subjectViewHold);
						convertView.setTag(subjectViewHold.subjectTitle.getId(),
								clipBoardLongClickListener);
						convertView.setTag(subjectViewHold.subjectBody.getId(),
								contentClickListener);
						break;
					case ITEM_TYPE_NOSUBJECT_ACT:
						// Inflated with no parent, so layout params from the item's root are not
						// applied.
						convertView = inflater.inflate(
								R.layout.no_subject_activity_item_new, null);
						break;
					default:
						break;
				}
			} else {
				switch (type) {
					case BG_IMAGE_ID:
						ForumNoticeHolder fnHolder = (ForumNoticeHolder) convertView.getTag();
						fnAdapter= (ForumNoticeAdapter) convertView.getTag(fnHolder.viewpager.getId());
						break;
					case ITEM_TYPE_SUBJECT:
						subjectViewHold = (SubjuctViewHold) convertView.getTag();
						clipBoardLongClickListener = (MyClipBoardLongClickListener) convertView
								.getTag(subjectViewHold.subjectTitle.getId());
						contentClickListener = (MyContentClickListener) convertView
								.getTag(subjectViewHold.subjectBody.getId());
						break;
					case ITEM_TYPE_NOSUBJECT_ACT:
						break;
					default:
						break;
				}
			}

			// 赋值 控件
			switch (type) {
				case BG_IMAGE_ID:
					fnAdapter.resetList(fnList);
					break;

				case ITEM_TYPE_SUBJECT:
					subjectViewHold.subjectTitle.setText(s.getSubject().getName());
					if (s.getSubject().getContent() != null) {
						// Bodies longer than 200 characters are cut; a 350-character body shows
						// characters 0 to 199, and one of exactly 200 is shown whole.
						if(s.getSubject().getContent().length()<200){
							subjectViewHold.subjectBody.setText(s.getSubject().getContent());
						}else {
							subjectViewHold.subjectBody.setText(s.getSubject().getContent().substring(0,200));
						}
					} else {
						subjectViewHold.subjectBody.setText("");
					}
					startDate=s.getSubject().getStartAt();
					endDate=s.getSubject().getEndAt();
					subjectViewHold.view_left.setBackgroundColor(Color.parseColor("#bad68e"));
					subjectViewHold.tv_day.setTextColor(Color.parseColor("#bad68e"));
					subjectViewHold.end_day.setTextColor(Color.parseColor("#bad68e"));
					subjectViewHold.down_icon.setImageResource(R.drawable.arrow);
					subjectViewHold.down_icon.setVisibility(View.VISIBLE);
					subjectViewHold.end_day.setVisibility(View.VISIBLE);
					// A missing date shows the literal "0月0日" instead of a formatted day.
					if (startDate != null) {
						subjectViewHold.tv_day.setText(DateUtil.parseDateToString(startDate, "M月d日"));
					} else {
						subjectViewHold.tv_day.setText("0月0日");
					}
					if (endDate != null) {
						subjectViewHold.end_day.setText(DateUtil.parseDateToString(endDate, "M月d日"));
					} else {
						subjectViewHold.end_day.setText("0月0日");
					}

					contentClickListener.setPosition(position);
					break;
				case ITEM_TYPE_NOSUBJECT_ACT:
					break;
				default:
					break;
			}

			// A new click listener is attached on every bind, replacing the previous one, and
			// captures this row's type and data.
			final int TYPE = type;
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Taps that come too fast after the last one are ignored.
					if (!BtnClickUtils.isFastDoubleClick()) {
						switch (TYPE) {
							case BG_IMAGE_ID:
								Intent intent0 = new Intent(
										MyTeacherPlanActivity.this,
										CoverListSelcectActivity.class);
								intent0.putExtra("isFromFindIndexOrMyTeacher", true);
								coverUrl = s.getCoverUrl();
								intent0.putExtra("coverUrl", coverUrl);
								// Result handled in onActivityResult under RESOURCE_COVER, which
								// patches the banner image.
								startActivityForResult(intent0, RESOURCE_COVER);
								break;
							case ITEM_TYPE_SUBJECT:
								Intent intent = new Intent(
										MyTeacherPlanActivity.this,
										SubjectDetailsActivity.class);
								intent.putExtra("subjectId", s.getSubject().getId());
								startActivityForResult(intent, 1);
								break;
							case ITEM_TYPE_NOSUBJECT_ACT:
								startActivity(new Intent(
										MyTeacherPlanActivity.this,
										SubjectActsActivity.class));
								break;
							default:
								break;
						}
					}
				}
			});

			return convertView;
		}

	}

	/**
	 * Opens the copy dialog with the pressed text; returning true consumes the long press so no
	 * click follows.
	 */
	public class MyClipBoardLongClickListener implements View.OnLongClickListener {

		@Override
		public boolean onLongClick(View v) {

			if (v instanceof TextView) {
				showClipDialog(((TextView) v).getText().toString());
			}

			return true;
		}

	}

	/**
	 * Handles taps on a subject's title and body, which would otherwise not reach the row's
	 * listener; it reads from the activity's subjectObjs, the same list the adapter shows.
	 */
	public class MyContentClickListener implements View.OnClickListener {
		private int position;

		public void setPosition(int position) {
			this.position = position;
		}

		@Override
		public void onClick(View v) {
			SubjectObj sObj = subjectObjs.get(position);
			if (sObj != null) {
				if (sObj.getType() == ThemeAdapter.ITEM_TYPE_SUBJECT) {
					Intent intent = new Intent(MyTeacherPlanActivity.this,
							SubjectDetailsActivity.class);
					intent.putExtra("subjectId", sObj.getSubject().getId());
					startActivityForResult(intent, 1);
				} else if (sObj.getType() == ThemeAdapter.ITEM_TYPE_NOSUBJECT_ACT) {
					startActivity(new Intent(MyTeacherPlanActivity.this,
							SubjectActsActivity.class));
				}
			}
		}
	}

	private class TopImageViewHold {
		ImageView imageview;
		ImageView teacherHead;
		TextView teacherName;
	}

	/**
	 * Views of a subject row, stored as the row's tag so recycling skips the lookups.
	 */
	private class SubjuctViewHold {
		View view;
		TextView subjectTitle;
		TextView subjectBody;
		TextView tv_day;
		View view_left;
		ImageView down_icon;
		TextView endMonth;
		TextView end_day;
	}

	/**
	 * Carries the URL and form values from the add button to onEventAsync.
	 */
	private class AsyncEvent2 {
		private String url;
		private List<NameValuePair> values;

		public AsyncEvent2(String url, List<NameValuePair> values) {
			super();
			this.url = url;
			this.values = values;
		}

		public String getUrl() {
			return url;
		}

		public void setUrl(String url) {
			this.url = url;
		}

		public List<NameValuePair> getValues() {
			return values;
		}

		public void setValues(List<NameValuePair> values) {
			this.values = values;
		}

	}

	/**
	 * Carries the add-button response, possibly null, back to the main thread.
	 */
	private class MainThreadEvent {
		public String str;

		public MainThreadEvent(String str) {
			super();
			this.str = str;
		}

	}

	private void showClipDialog(String content) {
		// Built once and reused; only clipBoardContent changes per long press.
		if (clipDialog == null) {
			clipDialog = new Dialog(this);
			clipDialog.setContentView(R.layout.dialog_clip_board);
			Window window = clipDialog.getWindow();
			window.setBackgroundDrawableResource(R.color.vifrification);

			WindowManager.LayoutParams wl = window.getAttributes();

			wl.gravity = Gravity.CENTER;

			// Dialog width is 80% of the screen, e.g. 864 pixels on a 1080-pixel-wide screen.
			wl.width 	 = (int) (ScreenUtil.screenWidthPixels(this) * 0.8);

			// 设置窗口的高和宽
			window.setAttributes(wl);

			btnClipBoard = (Button) clipDialog.findViewById(R.id.btn_clip_board);
			btnClipBoard.setOnClickListener(this);
		}

		clipBoardContent = content;
		clipDialog.show();
	}

	private void hideClipDialog() {
		if (clipDialog != null) {
			// Hidden rather than dismissed so the next long press can reuse the same dialog.
			clipDialog.hide();
		}
	}

	@Override
	protected void onDestroy() {
		// Since hideClipDialog only hides the dialog, it is dismissed here before the activity
		// goes away.
		if (clipDialog != null) {
			clipDialog.dismiss();
		}
		super.onDestroy();
	}
}
