/*
 * Lets the user review their principal, teacher and parent identities and remove unlinked
 * children, then reports the outcome to the calling screen. onCreate reads the identity lists from
 * the launching intent, assembleData flattens them into the shared list that MyAdapter renders,
 * and delete taps only mark children in delList until the right header button submits them.
 * Submission and reloading after adding a child go through eventBus: a background handler does the
 * network or database work and posts a second event whose handler updates the UI or finishes with
 * a result. The same list object is owned jointly by the activity and the adapter, so edits
 * through either are seen by both.
 */
package com.quatetix.grow.android.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.LoginIdentity;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.LoginIdentityDBService;
import com.quatetix.grow.android.dbservice.SchoolClassDBService;
import com.quatetix.grow.android.dbservice.TeacherClassRelationDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 身份管理页面
 * 
 */
public class ManageMyIdentity extends BaseActivity {
	/**
	 * Request code for AddChildActivity; onActivityResult reloads only when this code comes back
	 * with RESULT_OK.
	 */
	private static int REQUEST_ADD = 124;

	private Button headBtnLeft;
	private Button headBtnRight;
	private TextView headTitle;
	private ListView mListView;
	private MyAdapter myAdapter;
	private RelativeLayout addChildLayout;
	/**
	 * Holds the row most recently built by getView; each call replaces it with a newly inflated
	 * layout.
	 */
	private View view = null;
	private long accountId;
	private Identity currentIdentity;

	private List<TeacherClassRelation> tcrList = new ArrayList<TeacherClassRelation>();// 教师身份
	private List<Child> sList = new ArrayList<Child>();// 家长身份
	private List<Child> childList = new ArrayList<Child>();
	/**
	 * Flattened rows shown by the adapter: principals, a null separator, teachers, another null
	 * separator, then parent and unlinked children; the adapter holds this same object.
	 */
	private List<Identity> list = new ArrayList<Identity>();
	private List<Principal> pList = new ArrayList<Principal>();
	/**
	 * Children whose delete button was tapped; their parent ids are sent to the server on submit.
	 */
	private List<Child> delList = new ArrayList<Child>();
	private boolean isCurrentIdentityDeleted = false;
	private boolean notfirstAdd = true;
	/**
	 * Count compared with the number of deletions to decide whether every identity is gone; see
	 * assembleData for how it is derived.
	 */
	private int sumOfList = 0 ;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_manage_identity);
		initView();
		initData();
		setUpListenner();
	}

	private void initView() {
		headTitle = (TextView) findViewById(R.id.head_title);
		headBtnLeft = (Button) findViewById(R.id.head_btn_left);
		headBtnRight = (Button) findViewById(R.id.head_btn_right);
		mListView = (ListView) findViewById(R.id.list_view);
		addChildLayout = (RelativeLayout) findViewById(R.id.return_home_layout);
		headTitle.setText("身份管理");
	}

	private void initData() {
		currentIdentity = BaseApplication.getInstance().getCurrentIdentity();
		accountId = currentIdentity.getAccountId();
		// 教师
		tcrList = (List<TeacherClassRelation>) getIntent().getSerializableExtra("tcrList");
		// 家长身份
		sList = (List<Child>) getIntent().getSerializableExtra("sList");
		// 未关联身份
		childList = (List<Child>) getIntent().getSerializableExtra("childList");
		pList = (List<Principal>) getIntent().getSerializableExtra("pList");

		assembleData();

		myAdapter = new MyAdapter(list);
		mListView.setAdapter(myAdapter);
	}

	/**
	 * Appends in fixed order, adding a null after principals and after teachers, which
	 * getItemViewType renders as a spacer row.
	 */
	private void assembleData() {

//		 校长身份
		if(pList!=null && !pList.isEmpty()){
			list.addAll(pList);
			list.add(null);//占位符、空格式
		}
		
//		教师身份
		if (tcrList!= null && tcrList.size()>0) {
			list.addAll(tcrList);
			list.add(null);// 占位符、空格式
		}
		
//		家长身份
		if (sList!= null && sList.size()>0) {
			list.addAll(sList);
		}
		
//		未关联宝贝
		if (childList!= null && childList.size()>0) {
			list.addAll(childList);
		}

		// Example: one principal, one teacher, two parent children and one unlinked child give
		// list.size() 7 (two of them nulls), and sumOfList 6 after the teacher decrement.
		sumOfList = list.size();
		if (tcrList!= null && tcrList.size()>0) {
			sumOfList--;
		}
		Log.d("TAG", "list.size:"+list.size());
	}

	private void setUpListenner() {
		headBtnLeft.setOnClickListener(this);
		headBtnRight.setOnClickListener(this);
		addChildLayout.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int clickId = v.getId();
		switch (clickId) {
		case R.id.head_btn_left:
			Intent intent = new Intent();
			intent.putExtra("isCurrentIdentityDeleted", false);
			setResult(RESULT_OK, intent);
			finish();
			break;
		case R.id.head_btn_right:
			if (NetworkUtil.isNetworkAvailable(this)) {
				// With nothing marked for deletion there is nothing to send, so the screen closes
				// reporting no deletion.
				if (delList.size() > 0) {
					// 提交数据并更新数据库
					submit();
				} else {
					Intent intent2 = new Intent();
					intent2.putExtra("isCurrentIdentityDeleted", false);
					setResult(RESULT_OK, intent2);
					finish();
				}
			}
			break;
		case R.id.return_home_layout:
			// Without a network, taps on the add-child row and the right header button do nothing.
			if (NetworkUtil.isNetworkAvailable(this)) {
				addChild();
			}
			break;

		default:
			break;
		}

	}

	private void addChild() {
		Intent intentAddChild = new Intent(this, AddChildActivity.class);
		// notfirstAdd is never changed, so AddChildActivity always receives true.
		intentAddChild.putExtra("notfirstAdd", notfirstAdd);
		startActivityForResult(intentAddChild, REQUEST_ADD);
	}

	/**********************************
	 * 增加删除孩子的功能
	 */

	private class DeleteChildsEvent {
	}

	private class UpdateFinishEvent {
		public UpdateFinishEvent(boolean jumpToAddChild) {
			this.jumpToAddChild = jumpToAddChild;
		}

		boolean jumpToAddChild;
	}

	private void submit() {
		eventBus.post(new DeleteChildsEvent());
	}

	/**
	 * Handles the event posted by submit: collects each marked child's parent id and posts them to
	 * account/deleteParent with the stored session token.
	 */
	public void onEventAsync(DeleteChildsEvent event) {
		List<Long> delIds = new ArrayList<Long>();
		for (int i = 0; i < delList.size(); i++) {
			delIds.add(delList.get(i).getParentId());
		}
		String token = PreferencesUtils.getStringPreference(this, "sharePreference", "sessionId", null);
		String url = GrowBookUtils.getBaseUrl(this) + "account/deleteParent";
		// List.toString gives the bracketed, comma-separated form, e.g. "[5, 9]", which is then
		// passed through trimTargetName before sending.
		String parentIds = delIds.toString();
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("token", token));
		values.add(new BasicNameValuePair("parentIds", GrowBookUtils.trimTargetName(parentIds)));
		String result = BaseRequest.postRequest(url, values);
		// A null response, a non-zero result code or unparsable JSON posts no UpdateFinishEvent,
		// so the screen stays open and delList keeps its entries.
		if (result != null) {
			try {
				JSONObject obj = new JSONObject(result);
				int code = JsonUtil.getInt(obj, "result");
				if (code == 0) {
					for (int i = 0; i < delIds.size(); i++) {
						ChildDBService.getInstance().deleteAllByParentId(delIds);
					}
					boolean jumpToAddChild = false;
					Log.e("TAG", "delIds.size()" + delIds.size() + "sumOfList" + sumOfList);

					// Only when the number of deleted parent ids equals sumOfList is the user
					// treated as having removed everything.
					if ( delIds.size() == sumOfList) {
						jumpToAddChild = true;
					}
					eventBus.post(new UpdateFinishEvent(jumpToAddChild));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Runs after a successful delete and always finishes the screen; the result carries close to
	 * tell the caller whether every identity was removed.
	 */
	public void onEventMainThread(UpdateFinishEvent event) {
		Log.i("TAG", "是否全部删除了" + event.jumpToAddChild);
		Intent intent = new Intent();
		if (event.jumpToAddChild) {
			// With every identity removed, stored login identities are cleared as well and the
			// caller is told to close.
			LoginIdentityDBService.getInstance().deleteAll();
			intent.putExtra("close", true);
			setResult(RESULT_OK, intent);
			finish();
		} else {
			intent.putExtra("close", false);
			intent.putExtra("isCurrentIdentityDeleted", isCurrentIdentityDeleted);
			setResult(RESULT_OK, intent);
			finish();
		}
	}

	@Override
	protected void onActivityResult(int arg0, int arg1, Intent arg2) {
		super.onActivityResult(arg0, arg1, arg2);
		if (arg1 == RESULT_OK && arg0 == REQUEST_ADD) {
			GrowBookUtils.cancelUpdate();
			 delList.clear();
			// The reload rebuilds the list from the database, so earlier delete taps no longer count.
			isCurrentIdentityDeleted = false ;
			reLoadData();

		}
	}

	private class loadData {

	}

	private void reLoadData() {
		eventBus.post(new loadData());

	}

	/**
	 * Rebuilds the teacher, parent and unlinked lists from the database after a child was added,
	 * then posts ReFreshMain so the visible list is rebuilt.
	 */
	public void onEventAsync(loadData event) {
		this.tcrList.clear();
		sList.clear();
		childList.clear();
//		 教师
		List<TeacherClassRelation> tList = TeacherClassRelationDBService.getInstance().findByAccountIdOrderBySchoolClass(accountId);
		if (!tList.isEmpty()) {
			// Only the first teacher relation is kept, so teachers show as a single row.
			tcrList.add(tList.get(0));
		}
		// 家长
		List<Child> cList = ChildDBService.getInstance().findAllByAccountIdAndRelateStudentOrderByName(accountId, 1);
		if (!cList.isEmpty()) {
			for (Child child : cList) {
				// Children with relateStatus 1 get their first SchoolClass attached;
				// getItemViewType uses a non-null class to pick the linked row layout.
				if (child.getRelateStatus() == 1) {
					// 更新班级信息
					List<SchoolClass> scList = SchoolClassDBService.getInstance().findByChildIdOrderBySchoolClass(child.getId());
					if (!scList.isEmpty()) {
						child.setSchoolClass(scList.get(0));
					}
				}
			}
			sList.addAll(cList);
		}
//		 未关联孩子
		List<Child> cList2 = ChildDBService.getInstance().findAllUnrelateByAccountIdAndOrderByName(accountId, 1);
		if (!cList2.isEmpty()) {
			childList.addAll(cList2);
		}

		LoginIdentity li = LoginIdentityDBService.getInstance().findByAccountId(accountId);
		if (li != null) {
			switch (li.getLastLoginType()) {
			// 老师登录
			case 1:
				List<TeacherClassRelation> tcrList = TeacherClassRelationDBService.getInstance().findByTeacherIdOrderBySchoolClass(li.getLastLoginId());
				if (!tcrList.isEmpty()) {
					Identity identity = tcrList.get(0);
				}
				break;

			// 家长登录

			case 3:
				ChildDBService.getInstance().findById(li.getLastLoginId());

				break;

			default:
				break;
			}
		}

		eventBus.post(new ReFreshMain());
	}

	/**
	 * Clears and refills the shared list in place, so the adapter, which holds the same object,
	 * picks up the new rows on notifyDataSetChanged.
	 */
	public void onEventMainThread(ReFreshMain event) {
		list.clear();
		assembleData();
		myAdapter.notifyDataSetChanged();
	}

	private class ReFreshMain {

	}

	/********************************************
	 * 这是一个适配器
	 */
	private class MyAdapter extends BaseAdapter {
		/**
		 * View type ids returned by getItemViewType; they must stay below LAYOUT_COUNT.
		 */
		private final int RELATED_LAYOUT = 0;
		private final int UNRELATED_LAYOUT = 1;
		private final int SPLIT_LAYOUT = 2;
		private final int LAYOUT_COUNT = 3;
		private List<Identity> mData = new ArrayList<Identity>();
		private LayoutInflater inflater;
		private ImageLoader mImageLoader;
		private DisplayImageOptions options;

		public MyAdapter(List<Identity> mData) {
			this.mData = mData;
			inflater = LayoutInflater.from(ManageMyIdentity.this);
			mImageLoader = BaseApplication.getInstance().getImageLoader();
			options = BaseApplication.getInstance().getHeadImageOptions();
		}

		public List<Identity> getmData() {
			return mData;
		}

		public void setmData(List<Identity> mData) {
			this.mData = mData;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Identity getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Null items are separators; a Child without a SchoolClass is unlinked and gets the
		 * deletable layout; every other identity, including linked children, uses the linked
		 * layout.
		 */
		@Override
		public int getItemViewType(int position) {
			Identity id = getItem(position);
			int result = SPLIT_LAYOUT;
			if (id != null) {
				result = RELATED_LAYOUT;
				if (id instanceof Child) {
					Child child = (Child) id;
					if (child.getSchoolClass() == null) {
						result = UNRELATED_LAYOUT;
					}
				}
			}
			return result;
		}

		public final int getViewTypeCount() {
			return LAYOUT_COUNT;
		}

		public View getView(int position, View convertView, ViewGroup parent) {

			final Identity identity = getItem(position);
			int type = getItemViewType(position);
			switch (type) {
			case RELATED_LAYOUT:
				view = inflater.inflate(R.layout.activity_manage_identity_list_item, null);
				ImageView headImage = (ImageView) view.findViewById(R.id.head_image);
				TextView tv_name = (TextView) view.findViewById(R.id.name_textview);
				TextView class_textview = (TextView) view.findViewById(R.id.class_textview);
				TextView school_textview = (TextView) view.findViewById(R.id.school_textview);
				mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ManageMyIdentity.this, identity.getHeadUrl()), headImage, options);

				if (identity instanceof TeacherClassRelation) {
					tv_name.setText(identity.getName() + getString(R.string.teacher_str));
					class_textview.setVisibility(View.GONE);
					school_textview.setVisibility(View.GONE);
				} else if (identity instanceof Child) {
					Child child = (Child) identity;
					SchoolClass sc = child.getSchoolClass();
					tv_name.setText(child.getName() + child.getRelation());
					// Safe to dereference because the linked layout is chosen for a Child only
					// when its SchoolClass is non-null.
					class_textview.setText(sc.getGradeName() + sc.getClassName());
					school_textview.setText(sc.getSchoolName());
				} else if (identity instanceof Principal) {
					tv_name.setText(identity.getName() + GrowBookUtils.getPrincipalRoleName(ManageMyIdentity.this, ((Principal) identity).getRoleName()));
					class_textview.setVisibility(View.GONE);
					school_textview.setVisibility(View.GONE);
				}
				break;
			case UNRELATED_LAYOUT:
				view = inflater.inflate(R.layout.activity_manage_identity_delete_item, null);
				TextView tv_name2 = (TextView) view.findViewById(R.id.name_textview);
				ImageView headImage2 = (ImageView) view.findViewById(R.id.head_image);
				Button btn_del = (Button) view.findViewById(R.id.delete);
				mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ManageMyIdentity.this, identity.getHeadUrl()), headImage2, options);
				final Child child2 = (Child) identity;
				tv_name2.setText(child2.getName() + child2.getRelation());
				btn_del.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Log.i("DEL", "删除前" + mData.size());
						// mData is the activity's list, so removing here also removes the row from
						// what assembleData built; setmData passes back the same object.
						mData.remove(identity);
						Log.i("DEL", "删除后" + mData.size());
						myAdapter.setmData(mData);
						myAdapter.notifyDataSetChanged();
						// The child is only queued here; nothing reaches the server until the
						// right header button triggers submit.
						delList.add(child2);
						// Once set, the flag stays true until a child is added, even if other
						// rows are deleted afterwards.
						if (!isCurrentIdentityDeleted) {
							if (identity.getId().equals(currentIdentity.getId())) {
								isCurrentIdentityDeleted = true;
							}
						}
					}
				});
				break;

			case SPLIT_LAYOUT:
				view = inflater.inflate(R.layout.activity_my_identity_list_item_null, null);
				break;
			}
			return view;
		}
	}

}
