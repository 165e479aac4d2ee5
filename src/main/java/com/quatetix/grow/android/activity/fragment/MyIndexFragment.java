/*
 * Builds the personal "me" tab of the main screen: a header with the current identity's avatar,
 * name and class, and a list whose rows each hold three menu cells chosen by identity type.
 * Lifecycle order matters: onCreate takes the application and image loader and registers the
 * broadcast receiver, onCreateView inflates the views, onActivityCreated runs initData to build
 * the menu and adapter, and onResume refreshes the header and three badge icons. The flat menu
 * list and the row list share the same item objects, so changing an icon in one shows in the other
 * after notifyDataSetChanged. Cell taps arrive through MyViewClickListener and open the matching
 * screens, and three of those screens report back through onActivityResult.
 */
package com.quatetix.grow.android.activity.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.LoginActivity;
import com.quatetix.grow.android.activity.act.AttendenceActivity;
import com.quatetix.grow.android.activity.adapter.My_Index_Adapter;
import com.quatetix.grow.android.activity.my.AddChildActivity;
import com.quatetix.grow.android.activity.my.MyClassActivity;
import com.quatetix.grow.android.activity.my.MyClassmatesActivity;
import com.quatetix.grow.android.activity.my.MyIdentityActivity;
import com.quatetix.grow.android.activity.my.MyIndexItem;
import com.quatetix.grow.android.activity.my.MyIndexRecordsActivity;
import com.quatetix.grow.android.activity.my.MyKindergartenActivity;
import com.quatetix.grow.android.activity.my.MyMessageActivity;
import com.quatetix.grow.android.activity.my.MyStudentsActivity;
import com.quatetix.grow.android.activity.my.MyTeacherPlanActivity;
import com.quatetix.grow.android.activity.my.SettingActivity;
import com.quatetix.grow.android.activity.my.myprofile.MyProfileActivity;
import com.quatetix.grow.android.activity.my.upload.UploadFragmentActivity;
import com.quatetix.grow.android.activity.selectimage.head.SelectHeadImageActivity;
import com.quatetix.grow.android.activity.shop.Shop_MyRecordDetailActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.RefreshHistory;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.BtnClickUtils;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class MyIndexFragment extends IndexBaseFragment{


	private static final String TAG = MyIndexFragment.class.getSimpleName();
	
	/**
	 * Broadcast actions for this fragment; the receiver handles both the same way and tells them
	 * apart by extras, not by action.
	 */
	public static final String MY_INDEX_RECEIVER = "com.quatetix.grow.android.activity.myspace.myIndex";
	public static final String MY_UPLOD_RECEIVER = "com.quatetix.grow.android.activity.my.findIndexFragment.findRed";

	private TextView headTitle;
	private Button headBtnRight;
	private ListView listView;
	private ImageView identityHead;
	private TextView identityName;
	private TextView identityClass;
	private My_Index_Adapter adapter;
	/**
	 * Rows of the menu grid: each element wraps a list of at most three cells. It is cleared and
	 * refilled by initData.
	 */
	private ArrayList<MyIndexItem> myIndexItemList = new ArrayList<MyIndexItem>();
	private MainFragmentActivity parentActivity;
	private View headview, footerview;
	private BaseApplication app;

	private long accountId;

	private SchoolClass sc;

	/**
	 * Menu cell ids that MyViewClickListener switches on; SETTING and EDIT_TEACHER_INFO double as
	 * request codes for onActivityResult, and refreshGridView matches cells by the values of
	 * MY_MESSAGES (6), MY_UPLOAD (15) and SETTING (9).
	 */
	private final int EMPTY = -1;
	private final int MY_IDENTITY = 1;
	private final int MY_TEACHER_PLAN = 2;
	private final int MY_KINDERGARTEN = 3;
	private final int MY_SCHOOL_CLASS = 4;
	private final int MY_STUDENTS = 5;
	private final int MY_MESSAGES = 6;
	private final int MY_GROW_RECORDS = 7;
	private final int MY_CLASSMATES = 8;
	private final int SETTING = 9;
	private final int EDIT_TEACHER_INFO = 11;
	private final int DIMENSIONAL_BARCODE= 12;
	private final int My_Friend = 13;
	private final int MY_ATTENDANCE = 14;
	private final int MY_UPLOAD = 15;
	private final int MY_NEWVERSION = 16;
	private final int MY_ORDER = 17;
	private final int MY_FLOWER = 18;
	private long roleId;

	private LinearLayout myInfoLayout;
	private LinearLayout my_info_layout_flower;
	/**
	 * Identity type from the application; the menu and header logic treat 1, 2 and 3 as separate
	 * cases, and 3 pairs with the Child identity checks.
	 */
	private int identityType;
	/**
	 * Flat menu cells in display order, already padded to a multiple of three; refreshGridView
	 * searches this list.
	 */
	private ArrayList<MyIndexItem> miList;
	private RefreshHistory refreshHistory;
	private long childId;
	
	protected EventBus eventBus = EventBus.getDefault();
	/**
	 * True only when the current identity is a Child and a student record exists for childId; it
	 * gates the flower header, the class line and most parent menu cells.
	 */
	private boolean isRelated=false;
	private Identity currentIdentity;
	private ImageLoader mImageLoader;

	@Override
	public void onInflate(Activity activity, AttributeSet attrs,
			Bundle savedInstanceState) {
		super.onInflate(activity, attrs, savedInstanceState);
		DebugUtils.d(TAG, "onInflate-----");
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		DebugUtils.d(TAG, "onAttach-----");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		DebugUtils.d(TAG, "onCreate------");
		// The cast assumes the fragment is always hosted by MainFragmentActivity; many later calls
		// rely on its methods.
		parentActivity = (MainFragmentActivity) getActivity();
		app = (BaseApplication) parentActivity.getApplication();
		mImageLoader = app.getImageLoader();
	
		IntentFilter filter = new IntentFilter();
		filter.addAction(MY_INDEX_RECEIVER);
		filter.addAction(MY_UPLOD_RECEIVER);
		// Registered on the activity here and unregistered in onDestroy, so the receiver lives
		// from creation to destruction of the fragment, not just while visible.
		parentActivity.registerReceiver(myBroadcastReceiver, filter);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		DebugUtils.d(TAG, "onCreateView------");
		View view = inflater.inflate(R.layout.my_room_layout_new, container,
				false);

		headTitle = (TextView) view.findViewById(R.id.head_title);
		headBtnRight = (Button) view.findViewById(R.id.head_btn_right);
		listView = (ListView) view.findViewById(R.id.list_view);


		// Header and footer are added here, before initData sets the adapter, so the list shows
		// them above and below the menu rows.
		headview = inflater.inflate(R.layout.header_my_index, container, false);
		footerview = inflater.inflate(R.layout.fooder_view_my_index, container, false);
		myInfoLayout = (LinearLayout) headview.findViewById(R.id.my_info_layout);
		my_info_layout_flower= (LinearLayout) headview.findViewById(R.id.my_info_layout_flower);
		identityHead = (ImageView)headview.findViewById(R.id.identity_head);
		identityName = (TextView)headview.findViewById(R.id.identity_name);
		identityClass = (TextView)headview.findViewById(R.id.identity_class);


		
		headTitle.setText("我");
		headBtnRight.setVisibility(View.GONE);
		listView.addHeaderView(headview);
		listView.addFooterView(footerview);
		
		setUpListener();
		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		DebugUtils.d(TAG, "onActivityCreated------");
		
		// Runs after onCreateView so every view field and the app reference are already set.
		initData();
	}
	
	
	
	/**
	 * Recomputes isRelated from the current identity; for any non-Child identity it is false
	 * without a database lookup.
	 */
	public void judgeRelated(long childId){
		if(currentIdentity instanceof Child){
			StudentDBService service = StudentDBService.getInstance();
			if(service.findByChildId(childId)){
				isRelated = true;
			}else{
				isRelated = false;
			}
		}else{
			isRelated = false;
		}
	}

	private void setUpListener() {
		
		myInfoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (!BtnClickUtils.isFastDoubleClick()) {
					// Identity type 3 opens the profile screen; the others pick a new head image
					// and report back under EDIT_TEACHER_INFO.
					if (identityType == 3) {
						Intent intent = new Intent(parentActivity,
								MyProfileActivity.class);
						startActivity(intent);

					} else {
						Intent intent = new Intent(parentActivity,
								SelectHeadImageActivity.class);
						// This branch runs only when identityType is not 3, so the conditional
						// passes roleId.
						intent.putExtra("roleId", identityType == 3 ? childId : roleId);
						intent.putExtra("identityType", identityType);
						MyIndexFragment.this.startActivityForResult(intent, EDIT_TEACHER_INFO);
						Utils.enterBottomAnim(parentActivity);
					}
				}
			}
		});
		
		my_info_layout_flower.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!BtnClickUtils.isFastDoubleClick()) {
                    // Without a network connection the tap is ignored with no message.
                    if (NetworkUtil.isNetworkAvailable(parentActivity)) {
                        String url = GrowBookUtils.getFlowerUrl(parentActivity);
                        Intent intent = new Intent(parentActivity,
                                Shop_MyRecordDetailActivity.class);
                        intent.putExtra("url", url);
                        intent.putExtra("isRefreash", false);
                        startActivity(intent);
                    }
                }
            }
        });
	}

	private void initData() {
		// Identity data is reloaded from the application each time, so returning from the identity
		// screen (request code 1) picks up a switched identity.
		currentIdentity = app.getCurrentIdentity();
		identityType = app.getIdentityType();
		roleId = app.getIdentityId();
		accountId = app.getAccountId();
		childId = app.getChildId();
		// Must run before initIdentityMenu, since the type 3 menu depends on isRelated; sc and
		// refreshHistory are read next for the same reason, for the attendance check and the
		// message icon.
		judgeRelated(childId);
		if(isRelated == true) {
			my_info_layout_flower.setVisibility(View.VISIBLE);
		}else{
			my_info_layout_flower.setVisibility(View.GONE);
		}
		sc = app.getSchoolClass();
		refreshHistory = parentActivity.getMyIndexRefreshHistory();
		
		// initIdentityMenu already pads to a multiple of three, so every row built below holds
		// exactly three cells.
		miList = initIdentityMenu();
		
		if(myIndexItemList != null && myIndexItemList.size()>0) {
			myIndexItemList.clear();
		}
		// group the menu items into rows of three
		int count = 0;
        if(miList != null && miList.size()>0) {
        	ArrayList<MyIndexItem> list = new ArrayList<MyIndexItem>();
        	for(int i=0;i<miList.size();i++) {
        		// A new row starts at each multiple of three; with six cells, indexes 0 to 2 form
        		// row 0 and 3 to 5 form row 1.
        		if(count%3==0) {
        			MyIndexItem myIndexItems=new MyIndexItem();
        			list = new ArrayList<MyIndexItem>();
        			myIndexItems.setMyIndexItemList(list);
        			myIndexItemList.add(myIndexItems);
        		}
        		list.add(miList.get(i));
        		count++;
        	}
        }

		// A new adapter is built on each call, and the fragment is passed in so cells can report
		// taps to MyViewClickListener.
		adapter = new My_Index_Adapter(parentActivity, myIndexItemList,this);
		listView.setAdapter(adapter);
	}
	
	private void refreshProfileInfo(){
		currentIdentity = app.getCurrentIdentity();
		if(currentIdentity != null){
			if(currentIdentity instanceof Child){
				// A Child shows its name followed by the relation text; the grade and class line
				// appears only when the child is related and a class is loaded.
				identityName.setText(currentIdentity.getName() + ((Child)currentIdentity).getRelation());
				if(isRelated && sc != null){
					identityClass.setText(sc.getGradeName() + sc.getClassName());
				}else{
					identityClass.setText("");
				}
			}else if(currentIdentity instanceof TeacherClassRelation){
				identityName.setText(((TeacherClassRelation)currentIdentity).getName() + parentActivity.getString(R.string.teacher_str));
				identityClass.setText("");
			}else if(currentIdentity instanceof Principal){
				identityName.setText(currentIdentity.getName() + GrowBookUtils.getPrincipalRoleName(parentActivity, ((Principal)currentIdentity).getRoleName()));
				identityClass.setText("");
			}
		
			// Runs for every non-null identity, including types outside the three branches, whose
			// text fields are left as they were.
			mImageLoader.displayImage(GrowBookUtils.getHeadUrl(parentActivity, currentIdentity.getHeadUrl()),identityHead, app.getHeadImageOptions());
		}
	}



	@Override
	public void onStart() {
		DebugUtils.d(TAG, "onStart----->");
		super.onStart();
		
	}

	@Override
	public void onResume() {
		DebugUtils.d(TAG, "onResume----->");
		super.onResume();
		// isRelated is recomputed before the header refresh, but the menu cells are not rebuilt
		// here; only initData rebuilds them.
		judgeRelated(childId);
		refreshProfileInfo();
		// Updates the badge icons for messages (1), the upload queue (2) and settings (3) in turn;
		// each call re-reads the refresh history and notifies the adapter.
		refreshGridView(1);
		refreshGridView(2);
		refreshGridView(3);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		DebugUtils.d(TAG, "onSaveInstanceState----->");
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		DebugUtils.d(TAG, "onConfigurationChanged----->");
		super.onConfigurationChanged(newConfig);
	}

	@Override
	public void onPause() {
		super.onPause();
		DebugUtils.d(TAG, "onpause------");
	}

	@Override
	public void onStop() {
		super.onStop();
		DebugUtils.d(TAG, "onStop------");
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		DebugUtils.d(TAG, "ondestoryView------");
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		DebugUtils.d(TAG, "ondestory------");
		// The receiver field is set at construction, so this check is always true and the
		// unregister matches the one in onCreate.
		if(myBroadcastReceiver != null)
			parentActivity.unregisterReceiver(myBroadcastReceiver);
	}

	@Override
	public void onDetach() {
		super.onDetach();
		DebugUtils.d(TAG, "onDetach------");
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		DebugUtils.d(TAG, "onActivityResult------");
		// Results other than RESULT_OK are ignored for every request code.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			// Request code 1 comes from the identity cell. A "close" extra set to true sends the
			// user to add a child and finishes the main activity; otherwise the menu is rebuilt
			// for the identity now in use.
			case 1:
				parentActivity.setClassIndexImageAndText();
				if (data != null) {
					boolean close = data.getBooleanExtra("close", false);
					if (close) {
						Intent intent = new Intent();
						intent.setClass(parentActivity, AddChildActivity.class);
						intent.putExtra("notfirstAdd", false);
						startActivity(intent);
						parentActivity.finish();
					} else {
						// A "home" extra switches to the first tab and asks for new message tags;
						// without it the tab icons are only reset.
						if (data.hasExtra("home")) {
							parentActivity.setTabSelection(0,true);
							parentActivity.requestNewMessageTag();
						} else {
							parentActivity.resetTagIcon();
						}
						initData();
					}
				} else {
					initData();
					parentActivity.resetTagIcon();
				}
				break;
			case SETTING:
				// Only the presence of the "logout" extra counts, not its value; it sends the user
				// back to the login screen and ends the main activity.
				if(data != null && data.hasExtra("logout")){
					Intent intent = new Intent(parentActivity, LoginActivity.class);
					startActivity(intent);
					parentActivity.finish();
				}
				break;
			case EDIT_TEACHER_INFO:
				if(data != null && data.hasExtra("imageUrl")){
					// The new image URL is saved on teacher and principal identities only; the
					// header is refreshed in every case, even with no data.
					if(currentIdentity instanceof TeacherClassRelation){
						TeacherClassRelation tcr = (TeacherClassRelation) currentIdentity;
						tcr.setHeadUrl(data.getStringExtra("imageUrl"));
						tcr.update();
					}else if(currentIdentity instanceof Principal){
						Principal principal = (Principal) currentIdentity;
						principal.setHeadUrl(data.getStringExtra("imageUrl"));
						principal.update();
					}
				}
				refreshProfileInfo();
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected boolean onBackPressed() {
		return false;
	}

	/**
	 * Receives cell taps from the adapter: the view tag holds the row index in myIndexItemList,
	 * and position is the cell index within that row, so tag 1 and position 2 select the sixth
	 * cell.
	 */
	public class MyViewClickListener {
		public void onClick(View view, int position) {
			if (!BtnClickUtils.isFastDoubleClick()) {
				int tag = (Integer) view.getTag();
				MyIndexItem mItem = myIndexItemList.get(tag);
				MyIndexItem mi = (MyIndexItem) mItem.getMyIndexItemList().get(position);
				Log.i(TAG, "view.getTag()==" + view.getTag() + "mi.getId()=="
						+ mi.getId());

				switch (mi.getId()) {
				// Padding cells have no action.
				case EMPTY:
					break;
				case MY_IDENTITY:
					Intent intent = new Intent(parentActivity,
							MyIdentityActivity.class);
					MyIndexFragment.this.startActivityForResult(intent, 1);
					break;
				case MY_TEACHER_PLAN:
					Intent intent2 = new Intent(parentActivity,
							MyTeacherPlanActivity.class);
					startActivity(intent2);
					break;
				case MY_KINDERGARTEN:
					// Principals get a path built from their school id with a fixed suffix; every
					// other identity relies on sc being loaded and uses the class id and its
					// school name.
					String url = "kindergarten/mykindergarten/";
					String schoolName = "";
					if(currentIdentity instanceof Principal){
						url += ((Principal)currentIdentity).getSchoolId() + "/V3.5/";
						schoolName = ((Principal)currentIdentity).getSchoolName();
					}else{
						url += sc.getId();
						schoolName = sc.getSchoolName();
					}
					Intent intent3 = new Intent(parentActivity,
							MyKindergartenActivity.class);
					intent3.putExtra("url", url);
					intent3.putExtra("schoolName", schoolName);
					startActivity(intent3);
					break;
				case MY_SCHOOL_CLASS:
					String className = sc.getClassName();
					Intent intent4 = new Intent(parentActivity,
							MyClassActivity.class);
					intent4.putExtra("className", className);
					intent4.putExtra("schoolClassId", sc.getId());
					startActivity(intent4);
					break;
				case MY_STUDENTS:
					Intent intent5 = new Intent(parentActivity,
							MyStudentsActivity.class);
					intent5.putExtra("schoolClassId", sc.getId());
					intent5.putExtra("accountId", accountId);
					startActivity(intent5);
					break;
				case MY_MESSAGES:
					// When the message history is flagged (status 1), it is marked as seen and the
					// cell falls back to the plain icon before the message screen opens.
					if(refreshHistory != null && refreshHistory.getStatus() == 1){
						parentActivity.updateMyRefreshHistory();
						mi.setDrawableId(R.drawable.my_message);
						adapter.notifyDataSetChanged();
					}
					Intent intent6 = new Intent(parentActivity,
							MyMessageActivity.class);
					startActivity(intent6);
					break;
				case MY_GROW_RECORDS:
					Intent intent7 = new Intent(parentActivity,
							MyIndexRecordsActivity.class);
					// Asks the records screen to refresh when history type 3 is flagged, or when a
					// grow history exists but was never refreshed; the history is updated after
					// the screen starts.
					intent7.putExtra("refreshFlag", parentActivity.getRefreshHistoryStatus(3)
											|| (parentActivity.getMyGrowRefreshHistory() != null && parentActivity.getMyGrowRefreshHistory().getLastRefreshTime() == null));
					startActivity(intent7);
					parentActivity.updateMyGrowRefreshHistory();
					break;
				case MY_CLASSMATES:
					Intent intent8 = new Intent(getActivity(),
							MyClassmatesActivity.class);
					intent8.putExtra("schoolClassId", sc.getId());
					intent8.putExtra("accountId", accountId);
					startActivity(intent8);
					break;
				case SETTING:
					Intent intent9 = new Intent(parentActivity,
							SettingActivity.class);
					MyIndexFragment.this.startActivityForResult(intent9, SETTING);
					break;
				case MY_ATTENDANCE:
					if (NetworkUtil.isNetworkAvailable(parentActivity)) {
						Intent intent_attend = new Intent(parentActivity, AttendenceActivity.class);
						String urlAttend = GrowBookUtils.getWxUrl(parentActivity);
						
						// Parents get a record URL keyed by roleId, teachers one keyed by class id
						// and roleId, both with the stored session token; other identities get the
						// base URL unchanged.
						if (currentIdentity instanceof Child) { // parent
							urlAttend += "subscribe/attendance/parentRecord?parentId="
									+ roleId
									+ "&token="
									+ PreferencesUtils.getStringPreference(parentActivity, "sharePreference", "sessionId", "");
						} else if (currentIdentity instanceof TeacherClassRelation) { // teacher
							urlAttend += "subscribe/attendance/"
									+ sc.getId()
									+ "/"
									+ roleId
									+ "/index?token="
									+ PreferencesUtils.getStringPreference(parentActivity, "sharePreference", "sessionId", "");
						}
						intent_attend.putExtra("url", urlAttend);
						startActivity(intent_attend);
					}
					break;
				case MY_UPLOAD:
					Intent intent11 = new Intent(parentActivity, UploadFragmentActivity.class);
					startActivity(intent11);
					break;
				case MY_ORDER:
					// The order URL has to be fetched from the network first, so this is done on a
					// separate thread.
					if (NetworkUtil.isNetworkAvailable(parentActivity))
						new MyThread().start();
					break;
				case MY_FLOWER:
					if (NetworkUtil.isNetworkAvailable(parentActivity)) {
						Intent myflower= new Intent(parentActivity, Shop_MyRecordDetailActivity.class);
						myflower.putExtra("url", GrowBookUtils.getMyFlowerUrl(parentActivity));
						startActivity(myflower);
					}
					break;	
				default:
					break;
				}

			}
		}
	}

	/**
	 * Builds the flat menu for identityType: every menu starts with identity and ends with upload
	 * queue and settings, and types 1, 2 and 3 add their own cells between them. For example, type
	 * 2 gives identity, order, kindergarten, messages, upload and settings, six cells and no
	 * padding.
	 */
	private ArrayList<MyIndexItem> initIdentityMenu() {
		MyIndexItem mi;

		// This local list shadows the row field of the same name; only the returned flat list is
		// used.
		ArrayList<MyIndexItem> myIndexItemList = new ArrayList<MyIndexItem>();
		mi = new MyIndexItem(MY_IDENTITY, "身份", R.drawable.identity_image);
		myIndexItemList.add(mi);

		switch (identityType) {
		case 1:
			mi = new MyIndexItem(MY_FLOWER, "鲜花榜", R.drawable.my_flower);
			myIndexItemList.add(mi);
			mi = new MyIndexItem(MY_TEACHER_PLAN, "教学计划",
					R.drawable.my_teaching_program);
			myIndexItemList.add(mi);
			// The attendance cell is added only when a class is loaded and its year string equals
			// "9999".
			if(sc != null && sc.getYear().equals("9999")){
				mi = new MyIndexItem(MY_ATTENDANCE, "考勤", R.drawable.my_attendence);
				myIndexItemList.add(mi);
			}
			mi = new MyIndexItem(MY_ORDER, "订单",R.drawable.my_order);
			myIndexItemList.add(mi);
			mi = new MyIndexItem(MY_KINDERGARTEN, "幼儿园",
					R.drawable.my_kindergarten);
			myIndexItemList.add(mi);
			mi = new MyIndexItem(MY_SCHOOL_CLASS, "班级",
					R.drawable.my_class);
			myIndexItemList.add(mi);
			mi = new MyIndexItem(MY_STUDENTS, "学生", R.drawable.my_student);
			myIndexItemList.add(mi);
			mi = new MyIndexItem(MY_MESSAGES, "消息", getMyMessageDrawableId());
			myIndexItemList.add(mi);
			break;
		case 2:
			mi = new MyIndexItem(MY_ORDER, "订单", R.drawable.my_order);
			myIndexItemList.add(mi);
			mi = new MyIndexItem(MY_KINDERGARTEN, "幼儿园",
					R.drawable.my_kindergarten);
			myIndexItemList.add(mi);
			mi = new MyIndexItem(MY_MESSAGES, "消息", getMyMessageDrawableId());
			myIndexItemList.add(mi);
			break;
		case 3:
			mi = new MyIndexItem(MY_GROW_RECORDS, "成长记录",
					R.drawable.my_grow_record);
			myIndexItemList.add(mi);
			if(isRelated){
				if(sc != null && sc.getYear().equals("9999")){
					mi = new MyIndexItem(MY_ATTENDANCE, "考勤", R.drawable.my_attendence);
					myIndexItemList.add(mi);
				}
				mi = new MyIndexItem(MY_ORDER, "订单", R.drawable.my_order);
				myIndexItemList.add(mi);
				mi = new MyIndexItem(MY_KINDERGARTEN, "幼儿园", R.drawable.my_kindergarten);
				myIndexItemList.add(mi);
				mi = new MyIndexItem(MY_SCHOOL_CLASS, "班级", R.drawable.my_class);
				myIndexItemList.add(mi);
				mi = new MyIndexItem(MY_CLASSMATES, "同学", R.drawable.my_classmate);
				myIndexItemList.add(mi);
			}
			// A type 3 identity that is not related has only identity and grow records at this
			// point, so order is added here; a related one already has order from the block above.
			if (myIndexItemList.size() == 2){
				mi = new MyIndexItem(MY_ORDER, "订单", R.drawable.my_order);
				myIndexItemList.add(mi);
			}
			mi = new MyIndexItem(MY_MESSAGES, "消息", getMyMessageDrawableId());
			myIndexItemList.add(mi);
			break;
		default:
			break;
		}
		mi = new MyIndexItem(MY_UPLOAD, "上传队列", getMyUplodDrawableId());
		myIndexItemList.add(mi);
		mi = new MyIndexItem(SETTING, "设置", getSettingDrawableId());
		myIndexItemList.add(mi);
		// pad with empty cells to fill the last row
		while(myIndexItemList.size()%3 != 0){
			mi = new MyIndexItem(EMPTY, null, R.drawable.white_bg);
			myIndexItemList.add(mi);
		}
		return myIndexItemList;

	}
	private int getMyMessageDrawableId(){
		// The new-message icon is used only when a refresh history exists and its status is 1.
		return (refreshHistory != null && refreshHistory.getStatus() == 1) ? R.drawable.my_new_message : R.drawable.my_message;
		
	}
	private int getMyUplodDrawableId(){
		// The flag is stored per account and defaults to true, so the tips icon shows only while
		// the flag has been set to false.
		boolean isUplodEnd = PreferencesUtils.getBooleanPreference(parentActivity, "growPreference", "new_uploading_flag_" + app.getAccountId(), true);
		int i = (int) SynchronizeActionDBService.getInstance().findCount();
		return !isUplodEnd ? R.drawable.upload_queue_tips : R.drawable.upload_queue_default;
	}
	private int getSettingDrawableId(){
		// The settings badge follows a boolean "version" preference that defaults to false.
		boolean newVersion = PreferencesUtils.getBooleanPreference(parentActivity, "preference", "version", false);
		return newVersion ? R.drawable.setting_new : R.drawable.setting;
	}
	//	1代表刷新消息 2代表刷新上传队列 3代表刷新设置
	private void refreshGridView(int flag){
		// Maps the flag to a cell id: 1 to MY_MESSAGES, 2 to MY_UPLOAD and 3 to SETTING; any other
		// flag keeps 6 but changes no icon.
		int id = 6;
		if(flag == 1){
			id = 6;
		} else if(flag == 2){
			id = 15;
		}else if(flag == 3){
			id = 9;
		}

		refreshHistory = parentActivity.getMyIndexRefreshHistory();
		// Cells in miList are the same objects held by the rows, so setting an icon here changes
		// what the adapter draws after the notify.
		for (MyIndexItem mItem : miList) {
			if (mItem.getId() != id)
				continue;
			if (flag == 1) {
				mItem.setDrawableId(getMyMessageDrawableId());
			} else if (flag == 2) {
				mItem.setDrawableId(getMyUplodDrawableId());
			}else if (flag == 3) {
				mItem.setDrawableId(getSettingDrawableId());
			}
			// Each id appears at most once in the menu, so the search stops at the first match.
			break;
		}
		adapter.notifyDataSetChanged();
	}
	private BroadcastReceiver myBroadcastReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(final Context context, final Intent intent) {

			// A "newMessage" extra refreshes the message icon; a "MyIndex" extra marks uploads as
			// finished, updates the tab status and refreshes the upload icon.
			if (intent.hasExtra("newMessage")) {
				refreshGridView(1);
			} else if (intent != null && intent.hasExtra("MyIndex")) {
				DebugUtils.d(TAG, "MyIndex:所有图片上传完成");
				parentActivity.updateMyTabRefreshStatus();
				refreshGridView(2);
			}
		}
	};
	

	private class MyThread extends Thread{

		public MyThread() {
		}

		@Override
		public void run() {
			String url  = "https://m.company.example/uploads/versions/version3.6";
			String responseStr = BaseRequest.getRequest(url);
			String orderListUrl = "";
			if(responseStr != null){
				try {
					JSONObject orderListJson = new JSONObject(responseStr);
					orderListUrl = JsonUtil.getString(orderListJson, "orderListUrl");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				if (orderListUrl != null &&StringUtil.hasLength(orderListUrl)) {
					Intent intent = new Intent(parentActivity,
							Shop_MyRecordDetailActivity.class);
					intent.putExtra("url", orderListUrl);
					startActivity(intent);
				}
			}
		}
		
		
	}

}
