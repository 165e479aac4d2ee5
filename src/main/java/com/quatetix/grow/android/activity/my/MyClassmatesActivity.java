/*
 * Shows the students of one school class as a grid of avatars and names, using the class id and
 * account id passed in the launching intent. On create it wires the header and grid, then either
 * fetches the class roster from the server in a background task or, when offline, reads the
 * students stored locally for that class. The task replaces the class's stored rows with the
 * parsed reply, and then the grid is rebuilt from the local database. Both paths therefore end by
 * displaying stored rows. Tapping a cell opens the records screen for that student.
 */
package com.quatetix.grow.android.activity.my;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的同学
 */
public class MyClassmatesActivity extends BaseActivity {

	private Button head_btn_left;
	private TextView head_title;
	private GridView gv_myclassmates;//我的同学
	private List<Student> myClassmates;//我的同学
	private StudentDBService studentDBService;
	private MyClassmatesAdapter myAdapter;
	private ChildDBService childDBService;
	private long schoolClassId;
	private long account_id;
	// universal-image-loader
	private ImageLoader imageLoader;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myclassmates);
		imageLoader = BaseApplication.getInstance().getImageLoader();
		
		initview();
		// Must run after initview, because it binds the adapter to gv_myclassmates and hands that
		// view to the task; with the order reversed the grid reference would still be null.
		initData();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	private void initview() {
		head_btn_left=(Button) findViewById(R.id.head_btn_left);
		head_title=(TextView) findViewById(R.id.head_title);
		
		gv_myclassmates=(GridView) findViewById(R.id.gv_myclassmates);
		
		head_title.setText("我的同学");
		// Passing the activity itself works because it acts as the click listener, and onClick
		// below routes the back button to finish.
		head_btn_left.setOnClickListener(this);
		
		gv_myclassmates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item comes from the adapter's getItem, so the student's own id is sent
				// rather than the grid position that getItemId returns.
				Student stu=(Student) parent.getItemAtPosition(position);
				long stuId=stu.getId();
				
				Intent intent = new Intent(MyClassmatesActivity.this,
						MyIndexRecordsActivity.class);
				intent.putExtra("refreshFlag", true);
				intent.putExtra("studentId", stuId);
				startActivity(intent);
			}
		});
		
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		case R.id.head_btn_left:
			finish();
			break;
		}
	}
	
	/**
	 * 初始化数据
	 */
	private void initData() {
		studentDBService=StudentDBService.getInstance();
		childDBService=ChildDBService.getInstance();
		// A missing class id defaults to 0; a missing account id defaults to -1, which later
		// selects plain saving instead of carrying over local fields.
		schoolClassId=getIntent().getLongExtra("schoolClassId", 0);
		account_id=getIntent().getLongExtra("accountId", -1);
		
		myClassmates=new ArrayList<Student>();
		myAdapter=new MyClassmatesAdapter();
		// When offline, the cached list is bound at once; when online, the grid has no adapter
		// until the background task finishes.
		if (NetworkUtil.isNetworkAvailableNoTip(MyClassmatesActivity.this)) {
			requestData();
		} else {
			myClassmates=studentDBService.findMyClassmates(schoolClassId);
			myAdapter.setMyclassmates(myClassmates);
			gv_myclassmates.setAdapter(myAdapter);
		}
		clearlist();
	}

	private void clearlist() {
	}
	
	/**
	 * 请求我的同学列表 数据
	 */
	private void requestData() {
		String url = GrowBookUtils.getBaseUrl(MyClassmatesActivity.this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		// The endpoint path is appended to the base URL, and the class id is sent as a form
		// parameter.
		url+="schoolclass/students";
		values.add(new BasicNameValuePair("classId", String.valueOf(schoolClassId)));
		new AsyncRequestData(url, values, myAdapter, gv_myclassmates).execute();
	}
	
	/**
	 * 我的同学GridView适配器
	 */
	public class MyClassmatesAdapter extends BaseAdapter {
		// 同学数组
		public List<Student> myclassmates;
		public List<Student> getMyclassmates() {
			return myclassmates;
		}
		public void setMyclassmates(List<Student> myclassmates) {
			this.myclassmates = myclassmates;
		}
		@Override
		public int getCount() {
			// The list must be set before the adapter is attached to the grid; both callers call
			// setMyclassmates first.
			return myclassmates.size();
		}
		@Override
		public Object getItem(int position) {
			return myclassmates.get(position);
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Student stu=myclassmates.get(position);
			if (convertView == null) {
				convertView = LayoutInflater.from(MyClassmatesActivity.this).inflate(R.layout.myclassmates_item, null);
			}
			
			ImageView iv_studentImg=(ImageView) convertView.findViewById(R.id.iv_studentImg);//学生用户头像
			TextView tv_studentName=(TextView) convertView.findViewById(R.id.tv_studentName);//学生名称
			
			//加载学生用户头像
			String headUrl=stu.getHeadUrl();
			// A null head URL falls back to a default picture by sex: 0 selects the girl image,
			// and any other value selects the boy image.
			if(headUrl==null){
				if(stu.getHeadUrl()==null){
					if(stu.getSex()==0){//女
						iv_studentImg.setImageDrawable(getResources().getDrawable(R.drawable.head_default_girl));
					}else{//男
						iv_studentImg.setImageDrawable(getResources().getDrawable(R.drawable.head_default_boy));
					}
				}
			}else{//显示服务器用户头像
				// A non-null path is resolved through getHeadUrl and loaded by the image loader
				// with the shared head-image options.
				imageLoader.displayImage(GrowBookUtils.getHeadUrl(MyClassmatesActivity.this, headUrl), iv_studentImg, BaseApplication.getInstance().getHeadImageOptions());
			}
			
			//学生名称
			String name=stu.getName();
			// Names longer than five characters are cut, so a seven-character name shows only its
			// first five (counted in UTF-16 units).
			if(name.length()>5){
				name=name.substring(0, 5);
			}
			tv_studentName.setText(name);

			return convertView;
		}

	}

	/**
	 * 异步请求我的同学列表数据
	 */
	public class AsyncRequestData extends AsyncTask<Void, Void, List<Student>> {
		private String url;
		private List<NameValuePair> values;
		/**
		 * The task keeps its own references to the adapter and grid, but it writes the result into
		 * the activity's myClassmates field.
		 */
		private MyClassmatesAdapter myAdapter;
		private GridView gv_myclassmates;

		public AsyncRequestData(String url, List<NameValuePair> values,
				MyClassmatesAdapter myAdapter, GridView gv_myclassmates) {
			super();
			this.url = url;
			this.values = values;
			this.myAdapter = myAdapter;
			this.gv_myclassmates = gv_myclassmates;
		}

		@Override
		protected List<Student> doInBackground(Void... params) {
			// This runs off the UI thread; a null reply skips every database change and returns
			// null.
			String str = BaseRequest.postRequest(url, values);

			if (str != null) {
				// Indexes every locally stored student by id string, so each parsed student can
				// find its older row.
				List<Student> stuList=studentDBService.findAllMyStudent();
				Map<String, Student> map=new HashMap<String,Student>();
				for (Student student : stuList) {
					map.put(String.valueOf(student.getId()), student);
				}
				
				try {
					JSONObject json_data = new JSONObject(str);
					List<Student> ss=JsonParseUtil.parseMyStudents(json_data.getJSONArray("data"),schoolClassId);
					// The class's local rows are removed once the response has parsed, so the saved
					// list always comes from the server reply, not a merge with older rows.
					studentDBService.deleteAllBySchoolClassId(schoolClassId);

					//采用(保持accountId)方案
					if (account_id != -1) {
						// For example, a parsed student with id 12 takes accountId and wish from
						// local row 12; students without a local row keep their parsed values.
						for (Student s : ss) {
							Student stu=map.get(String.valueOf(s.getId()));
							if(stu!=null){
								s.setAccountId(stu.getAccountId());
								s.setWish(stu.getWish());
							}
						}
						studentDBService.saveOrReplaceStudents(ss);
					} else {
						studentDBService.saveStudents(ss);
					}
					
					
					return ss;
				} catch (JSONException e) {
					// A reply without a data array lands here before the delete runs, so the
					// stored rows stay unchanged and the method returns null.
					e.printStackTrace();
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(List<Student> result) {
			super.onPostExecute(result);
			// Runs on the UI thread and ignores the result; it always reloads the class from the
			// database, so a failed request still shows whatever rows were stored.
			myClassmates=studentDBService.findMyClassmates(schoolClassId);
			myAdapter.setMyclassmates(myClassmates);
			gv_myclassmates.setAdapter(myAdapter);
		}
	}

	
	
}
