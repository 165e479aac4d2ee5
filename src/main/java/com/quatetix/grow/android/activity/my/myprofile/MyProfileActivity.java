/*
 * Shows the current child's profile as a list of rows and sends each row to an editor. Gender and
 * birthday use picker dialogs here; the head image, height, weight, relation and text fields use
 * other activities. Rows come from initList, which reads the Child into a fixed-order list of
 * MyProfileItem with null entries as separators, and both MyAdapter and the click listener index
 * that shared list. Changes that need the server go out as an UpdateProfileEvent, whose handler
 * sends the request and posts a RefreshMainEvent. That event, also posted directly for values
 * edited in other activities, writes the value into the Child, saves it and rebuilds the rows.
 */
package com.quatetix.grow.android.activity.my.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.selectimage.head.SelectHeadImageActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.myentity.MyProfileItem;
import com.quatetix.grow.android.util.Constant;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.MyDatePickerDialog;
import com.quatetix.grow.android.widget.MyRelationDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class MyProfileActivity extends BaseActivity {

	/**
	 * Each TYPE_ value tags one profile row. It is also the request code for
	 * startActivityForResult and the type carried by both event classes, so the values must stay
	 * distinct.
	 */
	protected static final int TYPE_HEAD_URL = 1;
	protected static final int TYPE_CHILD_NAME = 2;
	protected static final int TYPE_NICK_NAME = 3;
	protected static final int TYPE_GENDER = 4;
	protected static final int TYPE_BIRTHDAY = 5;
	protected static final int TYPE_HEIGHT = 6;
	protected static final int TYPE_WEIGHT = 7;
	protected static final int TYPE_FATHER_NAME = 8;
	protected static final int TYPE_MOTHER_NAME = 9;
	protected static final int TYPE_RELATION = 10;
	protected static final int TYPE_LIKE_FOOD = 11;
	
	private BaseApplication app;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;

	private TextView headTitle;
	private Button headBtnLeft;
	private ListView listView;
	private MyAdapter adapter;
	/**
	 * Rows in display order, including null separator entries. initList reassigns this field, and
	 * the adapter and click listener read it on every call, so they see the latest list.
	 */
	private List<MyProfileItem> list = new ArrayList<MyProfileItem>();
	
	/**
	 * Each dialog is created on first use and then reused; genderDialog reuses the relation picker
	 * class with a different item array.
	 */
	private MyDatePickerDialog dateDialog;
	private MyRelationDialog relationDialog;
	private MyRelationDialog genderDialog;

	private Identity currentIdentity;
	private Child child;
	
	/**
	 * Identity id of the signed-in user, taken from the application; it is sent as parentId with
	 * relation updates and passed to HealthActivity.
	 */
	private long parentId;
	
	/**
	 * Last relation value drawn by the adapter and handed to ChooseRelationActivity, so it holds a
	 * value only after the relation row has been rendered.
	 */
	private String relationShip;
	
	private int identityType;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_profile);
		// Views must be found before the listener and the adapter are attached to them.
		setUpView();
		setUpListener();
		initData();
	}

	private void setUpView() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		listView = (ListView) findViewById(R.id.list_view);
		
		headTitle.setText("我的个人资料");
	}

	private void setUpListener() {
		
		headBtnLeft.setOnClickListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// Separator rows are null entries, so this check makes clicks on them do nothing.
				MyProfileItem mfi = list.get(position);
				if (mfi != null) {
					Intent intent;
					switch (mfi.getType()) {
						// The request code equals the row type, which onActivityResult switches
						// on.
						case TYPE_HEAD_URL:
							intent=new Intent(MyProfileActivity.this,SelectHeadImageActivity.class);
							intent.putExtra("roleId", child.getId());
							intent.putExtra("identityType", identityType);
							startActivityForResult(intent, mfi.getType());
							Utils.enterBottomAnim(MyProfileActivity.this);
							break;
						// Gender and birthday are edited in dialogs on this screen and sent
						// through UpdateProfileEvent instead of coming back as an activity result.
						case TYPE_GENDER:
							showGenderDialog();
							break;
						case TYPE_BIRTHDAY:
							showDateDialog();
							break;
						case TYPE_HEIGHT:
						case TYPE_WEIGHT:
							intent=new Intent(MyProfileActivity.this,HealthActivity.class);
							intent.putExtra("parentId", parentId);
							intent.putExtra("myProfileItem", mfi);
							startActivityForResult(intent, mfi.getType());
							break;
						case TYPE_RELATION:
							intent=new Intent(MyProfileActivity.this,ChooseRelationActivity.class);
							intent.putExtra("relation", relationShip);
							startActivityForResult(intent, TYPE_RELATION);
							break;
						// Only name, nickname, father, mother and liked-food rows reach this
						// branch; they are edited as text in MyProfileEditActivity.
						default:
							intent = new Intent(MyProfileActivity.this, MyProfileEditActivity.class);
							intent.putExtra("myProfileItem", mfi);
							intent.putExtra("childId", child.getId());
							startActivityForResult(intent, mfi.getType());
							break;
					}
				}
			}
		});
	}

	private void initData() {

		// The identity, image loader settings and ids all come from the application object.
		app = (BaseApplication) this.getApplication();
		currentIdentity=app.getCurrentIdentity();
		imageLoader = app.getImageLoader();
		options = app.getHeadImageOptions();
		identityType=app.getIdentityType();
		parentId=app.getIdentityId();
		
		// Only a Child identity has a profile here; any other identity closes the screen at once.
		if (currentIdentity instanceof Child) {
			if (currentIdentity != null) {
				child = (Child) currentIdentity;
				child.refresh();
	
				list = initList(child);
	
				adapter = new MyAdapter();

				listView.setAdapter(adapter);

			}
		}else{
			finish();
		}
		
	}

	@Override
	public void onClick(View v) {

		// Only the title bar's left button is handled, and it closes the screen; other ids are
		// ignored.
		switch (v.getId()) {
			// 标题栏-左
			case R.id.head_btn_left:
				this.finish();
				break;
			default:
				break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Cancelled results leave the child and the rows unchanged.
		if (resultCode == RESULT_OK) {
			MyProfileItem mfi = null;
			String relation= null;
			switch (requestCode) {
				// The new image URL goes through the same RefreshMainEvent path as
				// server-confirmed edits, which also writes it to the student table.
				case TYPE_HEAD_URL:
					if(data.hasExtra("imageUrl")){
						eventBus.post(new RefreshMainEvent(true, requestCode,data.getStringExtra("imageUrl")));
					}
					break;
				case TYPE_CHILD_NAME:
				case TYPE_NICK_NAME:
				case TYPE_HEIGHT:
				case TYPE_WEIGHT:
				case TYPE_FATHER_NAME:
				case TYPE_MOTHER_NAME:
				case TYPE_LIKE_FOOD:
					// The editing activity returns the edited item, and the item's own type, not
					// the request code, picks the field to set.
					if (data.hasExtra("myProfileItem")) {
						mfi = (MyProfileItem) data.getSerializableExtra("myProfileItem");
						eventBus.post(new RefreshMainEvent(true, mfi.getType(),mfi.getValue()));
					}
					break;
				// The chosen relation still has to reach the server, so it goes through
				// UpdateProfileEvent; without a network nothing is posted and the row keeps its
				// old value.
				case TYPE_RELATION:
					Log.i("TAG", "TYPE_RELATION");
					relation=data.getStringExtra("relation");
					if(NetworkUtil.isNetworkAvailable(this)){
						eventBus.post(new UpdateProfileEvent(TYPE_RELATION, relation));
					}
					break;
				default:
					break;
			}
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds 13 entries in a fixed order: head, name, nickname, gender, birthday, height, weight,
	 * separator, father, mother, relation, separator, liked food. getView styles rows by positions
	 * 6, 8, 10 and 12, so inserting or moving an entry shifts those dividers.
	 */
	private List<MyProfileItem> initList(Child child) {

		List<MyProfileItem> mfiList = new ArrayList<MyProfileItem>();
		mfiList.add(new MyProfileItem(TYPE_HEAD_URL, "头像", child.getHeadUrl()));
		mfiList.add(new MyProfileItem(TYPE_CHILD_NAME, "姓名", child.getName()));
		mfiList.add(new MyProfileItem(TYPE_NICK_NAME, "小名", child.getNickName()));
		// The sex code is shown by name through GENDER_TO_NAME_MAP; a code missing from the map
		// gives a null value.
		mfiList.add(new MyProfileItem(TYPE_GENDER, "性别",Constant.GENDER_TO_NAME_MAP.get(child.getSex())));
		// A missing birthday shows the same fixed default date that getChildBirthDay gives the
		// picker.
		mfiList.add(new MyProfileItem(TYPE_BIRTHDAY, "出生日期", child.getBirthday()==null?"2011年01月01日":DateUtil.parseDateToString(child.getBirthday(), "yyyy年MM月dd日")));
		// An empty height or weight becomes an empty string, and getView still appends the unit to
		// it.
		mfiList.add(new MyProfileItem(TYPE_HEIGHT, "身高", StringUtil.hasLength(child.getHeight()) ? child.getHeight() : ""));
		mfiList.add(new MyProfileItem(TYPE_WEIGHT, "体重", StringUtil.hasLength(child.getWeight()) ? child.getWeight() : ""));
		mfiList.add(null);
		mfiList.add(new MyProfileItem(TYPE_FATHER_NAME, "爸爸", child.getFatherName()));
		mfiList.add(new MyProfileItem(TYPE_MOTHER_NAME, "妈妈", child.getMotherName()));
		
		mfiList.add(new MyProfileItem(TYPE_RELATION, "您与宝宝之间的关系", child.getRelation()));
		
		mfiList.add(null);
		mfiList.add(new MyProfileItem(TYPE_LIKE_FOOD, "喜欢吃的食物", child.getLikeFood()));
		return mfiList;
	}

	/**
	 * The dialog is built once; later calls only reset its calendar to the child's current
	 * birthday before showing it.
	 */
	private void showDateDialog() {
		if (dateDialog == null) {
			dateDialog = new MyDatePickerDialog(this, R.style.myDialogTheme, "出生日期", getChildBirthDay(), new MyDatePickerDialog.MyDatePickerDialogListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						// 确定
						case R.id.sure_btn:
							if (NetworkUtil.isNetworkAvailable(MyProfileActivity.this)) {
								// The chosen date is sent as epoch milliseconds in string form.
								// The dialog stays open until a successful RefreshMainEvent hides
								// it, and with no network nothing is sent.
								eventBus.post(new UpdateProfileEvent(TYPE_BIRTHDAY, String.valueOf(dateDialog.getSetCalendar().getTimeInMillis())));
							}
							break;
					}
				}
			});
			dateDialog.setCanceledOnTouchOutside(true);
			Window window = dateDialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.dateDialogStyle);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			dateDialog.setCalendar(getChildBirthDay());
		}
		dateDialog.show();
	}

	/**
	 * Called only after a successful birthday update, so a failed request leaves the picker open.
	 */
	private void hideDateDialog() {
		if (dateDialog != null && dateDialog.isShowing()) {
			dateDialog.dismiss();
		}
	}

	/**
	 * A missing birthday falls back to the fixed default date; if parsing that string fails, the
	 * calendar keeps the current time.
	 */
	private Calendar getChildBirthDay() {
		Calendar calendar = Calendar.getInstance();
		try {
			if (child.getBirthday() != null) {
				calendar.setTime(child.getBirthday());
			} else {
				calendar.setTime(DateUtil.parseStringToDate("2011年01月01日", "yyyy年MM月dd日"));
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return calendar;
	}

	private void showRelationDialog() {
		if (relationDialog == null) {
			relationDialog = new MyRelationDialog(this, R.style.myDialogTheme, 5, "关系", Constant.ARRAY_CHILD_RELATION, getChildRelationIndex(), new MyRelationDialog.MyPickerDialogListener() {
				@Override
				public void onClick(View view) {
					switch (view.getId()) {
						// 确定
						case R.id.sure_btn:
							if (NetworkUtil.isNetworkAvailable(MyProfileActivity.this)) {
								eventBus.post(new UpdateProfileEvent(TYPE_RELATION, relationDialog.getResult()));
							}
							break;
					}
				}
			});
			relationDialog.setCanceledOnTouchOutside(true);
			Window window = relationDialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.dateDialogStyle);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			relationDialog.setSelectIndex(getChildRelationIndex());
		}
		relationDialog.show();
	}

	private void hideRelationDialog() {
		if (relationDialog != null && relationDialog.isShowing()) {
			relationDialog.dismiss();
		}
	}

	private int getChildRelationIndex() {
		int result = 0;
		String relation = "妈妈";
		if (StringUtil.hasLength(child.getRelation())) {
			relation = child.getRelation();
		}
		for (int i = 0; i < Constant.ARRAY_CHILD_RELATION.length; i++) {
			if (Constant.ARRAY_CHILD_RELATION[i].equals(relation)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * Unlike the date dialog, this listener does not check which view was clicked; each callback
	 * sends the selected gender.
	 */
	private void showGenderDialog() {
		if (genderDialog == null) {
			genderDialog = new MyRelationDialog(this, R.style.myDialogTheme, 3, "性别", Constant.ARRAY_GENDER, getGenderIndex(), new MyRelationDialog.MyPickerDialogListener() {
				@Override
				public void onClick(View view) {
					if (NetworkUtil.isNetworkAvailable(MyProfileActivity.this)) {
						// The picked name is turned back into its code with NAME_TO_GENDER_MAP and
						// sent as a string; for example, code 1 is sent as "1".
						eventBus.post(new UpdateProfileEvent(TYPE_GENDER, Constant.NAME_TO_GENDER_MAP.get(genderDialog.getResult())+""));
					}
				}
			});
			genderDialog.setCanceledOnTouchOutside(true);
			Window window = genderDialog.getWindow();
			window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
			window.setWindowAnimations(R.style.dateDialogStyle);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			genderDialog.setSelectIndex(getGenderIndex());
		}
		genderDialog.show();
	}

	private void hideGenderDialog() {
		if (genderDialog != null && genderDialog.isShowing()) {
			genderDialog.dismiss();
		}
	}

	/**
	 * Falls back to index 0 when the child's gender name is not found in ARRAY_GENDER.
	 */
	private int getGenderIndex() {
		int result = 0;
		String genderName = getChildGenderName();
		for (int i = 0; i < Constant.ARRAY_GENDER.length; i++) {
			if (Constant.ARRAY_GENDER[i].equals(genderName)) {
				result = i;
				break;
			}
		}
		return result;
	}

	/**
	 * A null sex counts as code 0 before the map lookup.
	 */
	private String getChildGenderName() {
		int sex = 0;
		if (child.getSex() != null) {
			sex = child.getSex();
		}
		return Constant.GENDER_TO_NAME_MAP.get(sex);
	}

	/**
	 * Handles each UpdateProfileEvent. It builds form parameters for the child/update endpoint,
	 * sends them with GrowBookUtils.zan, and posts the boolean outcome as a RefreshMainEvent with
	 * the same type and value.
	 */
	public void onEventAsync(UpdateProfileEvent event) {

		String url = GrowBookUtils.getBaseUrl(MyProfileActivity.this) + "child/update";

		String key = "";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		// The child id is always the first parameter; the switch then picks the field name for the
		// value.
		values.add(new BasicNameValuePair("id", String.valueOf(child.getId())));

		switch (event.type) {
			case TYPE_GENDER:
				key = "sex";
				break;
			case TYPE_BIRTHDAY:
				key = "childBirthday";
				break;
			// Relation is sent with the parent's id as well; for child 3 and parentId 7 the list
			// becomes id=3, parentId=7, relation=<value>.
			case TYPE_RELATION:
				key = "relation";
				values.add(new BasicNameValuePair("parentId", String.valueOf(parentId)));
				break;
			default:
				break;
		}
		values.add(new BasicNameValuePair(key, event.value));

		Log.i("TAG", values.toString());
		
		eventBus.post(new RefreshMainEvent(GrowBookUtils.zan(url, values), event.type,event.value));
	}

	/**
	 * Applies a change on the main thread: it sets the field on the child, saves it with update(),
	 * rebuilds the rows and redraws. A false flag shows the network-disconnect message and leaves
	 * the child and the rows untouched.
	 */
	public void onEventMainThread(RefreshMainEvent event) {
		if (event.flag) {
			
			switch (event.type) {
				case TYPE_HEAD_URL:
					child.setHeadUrl(event.value);
					// The head URL and gender are also copied into the student table through
					// updateStudentInfo.
					updateStudentInfo(event.type,event.value);
					break;
				case TYPE_CHILD_NAME:
					child.setName(event.value);
					break;
				case TYPE_NICK_NAME:
					child.setNickName(event.value);
					break;
				case TYPE_GENDER:
					child.setSex(Integer.parseInt(event.value));
					updateStudentInfo(event.type,event.value);
					// Hiding the picker only on success keeps it open for another try when the
					// update fails.
					hideGenderDialog();
					break;
				case TYPE_BIRTHDAY:
					child.setBirthday(DateUtil.convertSecondsToDate(event.value));
					hideDateDialog();
					break;
				case TYPE_HEIGHT:
					child.setHeight(event.value);
					break;
				case TYPE_WEIGHT:
					child.setWeight(event.value);
					break;
				case TYPE_FATHER_NAME:
					child.setFatherName(event.value);
					break;
				case TYPE_MOTHER_NAME:
					child.setMotherName(event.value);
					break;
				case TYPE_RELATION:
					child.setRelation(event.value);
					break;
				case TYPE_LIKE_FOOD:
					child.setLikeFood(event.value);
					break;
			}
			child.update();

			// initList replaces the list field, which the adapter reads on each call, so notifying
			// the adapter is enough to show the new rows.
			list = initList(child);
			adapter.notifyDataSetChanged();
		} else {
			showMsg(getString(R.string.net_disconnect_tip));
		}
	}
	
	/**
	 * Mirrors head URL or gender changes into StudentDBService; any other type does nothing.
	 */
	private void updateStudentInfo(int type,String value){
		if(type==TYPE_HEAD_URL){
			child.setHeadUrl(value);
			StudentDBService.getInstance().updateHeadUrlByChildId(child.getId(), value);
		}else if(type==TYPE_GENDER){
			child.setSex(Integer.parseInt(value));
			String headUrl=null;
			// a default head image is swapped to the one matching the new gender
			if("/uploads/head_images/1987/0101/01/0000000000001/thumb.jpg".equals(child.getHeadUrl())
					|| "/uploads/head_images/1987/0101/01/0000000000002/thumb.jpg".equals(child.getHeadUrl())){
				// Sex code 1 selects the second default image and any other code the first. A
				// custom head image is kept, and headUrl then stays null for the database call.
				if(Integer.parseInt(value)==1){
					headUrl="/uploads/head_images/1987/0101/01/0000000000002/thumb.jpg";
				}else{
					headUrl="/uploads/head_images/1987/0101/01/0000000000001/thumb.jpg";
				}
				child.setHeadUrl(headUrl);
			}
			// The child is saved before the student row is updated.
			child.update();
			StudentDBService.getInstance().updateSexByChildId(child.getId(), Integer.parseInt(value), headUrl);
		}
	}

	/**
	 * Request to send one field change to the server: type is a TYPE_ value and value is its
	 * string form.
	 */
	private class UpdateProfileEvent {
		
		public int type;
		public String value;
		
		public UpdateProfileEvent(int type, String value) {
			super();
			this.type = type;
			this.value = value;
		}
	}

	/**
	 * Outcome of an update. When flag is true, onEventMainThread applies the value locally; when
	 * it is false, it only shows the network-disconnect message.
	 */
	private class RefreshMainEvent {
		
		public boolean flag;
		public int type;
		public String value;
		
		public RefreshMainEvent(boolean flag, int type,String value) {
			super();
			this.flag = flag;
			this.type = type;
			this.value=value;
		}
	}

	/**
	 * Holder for separator rows, which have no views to bind.
	 */
	private class ViewHolder {
	}

	private class ViewHolder1 {
		ImageView imageView;
	}

	/**
	 * view1 to view3 are divider lines whose visibility getView sets by row position.
	 */
	private class ViewHolder2 {
		View view1;
		View view2;
		View view3;
		TextView name;
		TextView content;
	}

	/**
	 * Uses three row layouts: a separator for null entries, an image row for the head URL and a
	 * label-value row for every other item.
	 */
	private class MyAdapter extends BaseAdapter {

		private final int LAYOUT_NULL = 0;
		private final int LAYOUT_HEAD_IMAGE = 1;
		private final int LAYOUT_MAIN = 2;

		private final int LAYOUT_COUNT = 3;

		private LayoutInflater inflater;

		public MyAdapter() {
			inflater = getLayoutInflater();
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public MyProfileItem getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Must stay within getViewTypeCount so the ListView recycles only views of the same
		 * layout, which keeps the getTag casts in getView valid.
		 */
		@Override
		public int getItemViewType(int position) {

			int result = LAYOUT_NULL;

			MyProfileItem mfi = getItem(position);

			if (mfi != null) {
				switch (mfi.getType()) {
					case TYPE_HEAD_URL:

						result = LAYOUT_HEAD_IMAGE;
						break;
					default:
						result = LAYOUT_MAIN;
						break;
				}
			}
			return result;
		}

		@Override
		public int getViewTypeCount() {
			return LAYOUT_COUNT;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {

			MyProfileItem mfi = getItem(position);

			ViewHolder holder;
			ViewHolder1 holder1 = null;
			ViewHolder2 holder2 = null;

			int type = getItemViewType(position);

			// New views are inflated for the row type and tagged with their holder; recycled views
			// give that holder back.
			if (convertView == null) {
				switch (type) {
					case LAYOUT_NULL:
						convertView = inflater.inflate(R.layout.activity_my_profile_list_item_null, null);
						holder = new ViewHolder();
						convertView.setTag(holder);
						break;
					case LAYOUT_HEAD_IMAGE:
						convertView = inflater.inflate(R.layout.activity_my_profile_list_item_head, null);
						holder1 = new ViewHolder1();
						holder1.imageView =(ImageView) convertView.findViewById(R.id.head_image);
						convertView.setTag(holder1);
						break;
					case LAYOUT_MAIN:
						convertView = inflater.inflate(R.layout.activity_my_profile_list_item, null);
						holder2 = new ViewHolder2();
						holder2.view1 = convertView.findViewById(R.id.grey_line1);
						holder2.view2 = convertView.findViewById(R.id.grey_line2);
						holder2.view3 = convertView.findViewById(R.id.grey_line3);
						holder2.name = (TextView) convertView.findViewById(R.id.name_textview);
						holder2.content = (TextView) convertView.findViewById(R.id.content_textview);
						convertView.setTag(holder2);
						break;
					default:
						break;
				}
			} else {
				switch (type) {
					case LAYOUT_NULL:
						holder = (ViewHolder) convertView.getTag();
						break;
					case LAYOUT_HEAD_IMAGE:
						holder1 = (ViewHolder1) convertView.getTag();
						break;
					case LAYOUT_MAIN:
						holder2 = (ViewHolder2) convertView.getTag();
						break;
					default:
						break;
				}
			}
			// In initList's order, 8 and 12 are the rows right after each separator, and 6, 10 and
			// 12 are the rows before a separator or at the end. All of them are label-value rows,
			// so holder2 is set here.
			if (position == 8 || position == 12) {
				holder2.view1.setVisibility(View.GONE);
				holder2.view2.setVisibility(View.VISIBLE);
			}
			if (position == 6 || position == 10 || position == 12) {
				holder2.view3.setVisibility(View.VISIBLE);
			}

			switch (type) {
				case LAYOUT_HEAD_IMAGE:
					imageLoader.displayImage(GrowBookUtils.getHeadUrl(MyProfileActivity.this, mfi.getValue()), holder1.imageView, options);
					break;
					
				case LAYOUT_MAIN:
					holder2.name.setText(mfi.getName());
					String value = mfi.getValue();
					// Units are added only for display; the stored value has none.
					if (mfi.getType() == TYPE_HEIGHT) {
						value += "cm";
					} else if (mfi.getType() == TYPE_WEIGHT) {
						value += "kg";
					}else if(mfi.getType()==TYPE_RELATION){
						// Rendering the relation row is what fills relationShip, the value sent to
						// ChooseRelationActivity.
						relationShip=mfi.getValue();
					}
					holder2.content.setText(value);
					break;
				default:
					break;
			}
			return convertView;
		}
	}
}
