/*
 * Shows the students of one class in a grid, preferring fresh server data and falling back to the
 * local database when offline. onCreate binds the views and then calls initData, which either
 * starts AsyncRequestData or reads stored students straight into the adapter. The task posts the
 * class id to the server, replaces the class's stored students, and marks the students whose child
 * belongs to the given parent account. onPostExecute then rereads the database and binds the
 * adapter. Tapping a cell opens PersonalInfo for that student.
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
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * @功能：我的学生
 */

public class MyStudentsActivity extends BaseActivity {
	private GridView gv_myclassmates; //学生列表
	private ImageLoader imageLoader; //学生头像
	private MyClassmatesAdapter myAdapter; //适配器
	private List<Student> myClassmates; //所有学生信息
	private TextView head_title; //头标题
	private Button head_btn_left; //左侧按钮
	private Button btn_add;
	
    /**
     * Read from the "schoolClassId" extra and defaults to 0. It keys both the server request and
     * every database query and delete.
     */
    private long schoolClassId;//班级id
    private StudentDBService studentDBService; //学生
    private ChildDBService childDBService; //孩子
    
    private long stuId;
    /**
     * Read from the "accountId" extra; -1 means no parent account was passed, which makes the task
     * save students without marking any of them.
     */
    private long account_id;//家长账号id
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mystudents);
        imageLoader = BaseApplication.getInstance().getImageLoader();
        
        // initview must run first because the offline branch of initData calls setAdapter on the
        // grid that initview looks up.
        initview();
        initData();
    }

	@Override
	protected void onResume() {
		super.onResume();
	}
  
	/**
	 * 初始化view
	 */
    private void initview() {
    	head_btn_left = (Button)findViewById(R.id.head_btn_left);
    	head_title = (TextView) findViewById(R.id.head_title);
    	gv_myclassmates = (GridView) findViewById(R.id.gv_myclassmates);
    	head_title.setText("我的学生");
    	head_btn_left.setOnClickListener(this);
    	
    	//GridView的点击事件
    	gv_myclassmates.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because the adapter's getItem returns elements of its Student
				// list.
				Student stu = (Student) parent.getItemAtPosition(position);
				String name = stu.getName();
				String cellphone = stu.getCellphone();
				
				Intent PIintent = new Intent(MyStudentsActivity.this,PersonalInfo.class);
				PIintent.putExtra("name", name);
				PIintent.putExtra("cellphone", cellphone);
				// PersonalInfo reads this as "studentId" and passes it on to the records page.
				PIintent.putExtra("studentId", stu.getId());
				MyStudentsActivity.this.startActivity(PIintent);
			}
		});
    }

    @Override
	public void onClick(View v) {
    	super.onClick(v);
    	//退出当前页
    	if (v.getId() == R.id.head_btn_left) {
			finish();
		}
	}

    
	
	/**
	 *数据
	 */
	private void initData() {
		studentDBService = StudentDBService.getInstance();
		childDBService = ChildDBService.getInstance();
		
		//从intent中取班级id
		schoolClassId = getIntent().getLongExtra("schoolClassId", 0);
        account_id = getIntent().getLongExtra("accountId",-1);
    	//创建一个List，作为存放数据的容器
    	myClassmates = new ArrayList<Student>();
    	
    	// The adapter is created before the branch because requestData hands it to the task, which
    	// fills it later.
    	myAdapter = new MyClassmatesAdapter();
        // With a network the server refresh runs; without one the grid shows whatever is already
        // stored for this class.
        if(NetworkUtil.isNetworkAvailableNoTip(MyStudentsActivity.this)){
        	requestData();
        }else{
        	myClassmates = studentDBService.findMyClassmates(schoolClassId);
        	myAdapter.setMyclassmates(myClassmates);
        	gv_myclassmates.setAdapter(myAdapter);
        }
        clearlist();
	}
	
	/**
	 * 清空list
	 */
	private void clearlist() {
	
	}
	
	/**
	 * 网络请求数据
	 */
	private void requestData() {
			String url = GrowBookUtils.getBaseUrl(this);
		    List<NameValuePair> values = new ArrayList<NameValuePair>();
		    url = url+"schoolclass/students";
		    values.add(new BasicNameValuePair("classId", String.valueOf(schoolClassId)));
		    
		    new AsyncRequestData(url,values,myAdapter,gv_myclassmates).execute();
	}

	public class AsyncRequestData extends AsyncTask<Void, Void, List<Student>>{
		private MyClassmatesAdapter myAdapter;
		private GridView gv_myclassmates; //学生列表
		private String url; //接口地址
		private List<NameValuePair> values;

		public AsyncRequestData(String url , List<NameValuePair> values,
									MyClassmatesAdapter myAdapter,GridView gv_myclassmates) {
			
			this.url = url;
			this.values = values;
			this.myAdapter = myAdapter;
			this.gv_myclassmates = gv_myclassmates;
		}

		@Override
		protected List<Student> doInBackground(Void... params) {
			String response = BaseRequest.postRequest(url, values);
			if(response!=null){
				try {
					// The "data" array is parsed with the class id, and the stored rows are then
					// looked up by that same id.
					List<Student> students = JsonParseUtil.parseMyStudents(new JSONObject(response).getJSONArray("data"), schoolClassId);
					//清空原始数据
					studentDBService.deleteAllBySchoolClassId(schoolClassId);
					List<Student> stus = new ArrayList<Student>();
                    if(account_id != -1){
                        List<Child> childs= childDBService.findChildIdByAccountId(account_id);
                        // Copies the parent's child ids into an array. A student is then marked
                        // with account_id when its childId matches one of them. For example, with
                        // children {7, 9}, a student with childId 9 is marked and one with childId
                        // 4 is left unchanged.
                        long[] childId = new long[childs.size()];
                        for(int i = 0;i < childId.length;i++){
                            childId[i] = childs.get(i).getId();
                        }
                        for(Student student : students){
                            long id = student.getChildId();
                            for(int i = 0;i< childId.length;i++){
                                if(id == childId[i]){
                                    student.setAccountId(account_id);
                                }
                            }
                            // Each student is saved one at a time, whether or not it was marked.
                            studentDBService.saveOrReplaceStudent(student);
                        }
                        return students;
                    }else if(account_id == -1){
                        // Without an account the whole parsed list is saved in one call and no
                        // marking is done.
                        studentDBService.saveStudents(students);
                        return students;
                    }
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// Reached when the response is null or parsing throws. The stored rows are then left
			// untouched.
			return null;
		}
		
		@Override
		protected void onPostExecute(List<Student> result) {
			super.onPostExecute(result);
			// The returned list is ignored and the database is read again. On failure the grid
			// therefore shows whatever rows are still stored for the class.
			myClassmates = studentDBService.findMyClassmates(schoolClassId);
			myAdapter.setMyclassmates(myClassmates);
			gv_myclassmates.setAdapter(myAdapter);
		}
	}
	
	/**
	 * 数据适配器
	 */
	public class MyClassmatesAdapter extends BaseAdapter{
		public List<Student> myclassmates;
		public List<Student> getMyclassmates() {
			return myclassmates;
		}
		public void setMyclassmates(List<Student> myclassmates) {
			this.myclassmates = myclassmates;
		}
		@Override
		public int getCount() {
			// Needs myclassmates to be set first. Both paths call setMyclassmates before
			// setAdapter, so the list is in place before the grid asks for the count.
			return myclassmates.size();
		}

		@Override
		public Object getItem(int position) {
			return myclassmates.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as the item id, since no stable id is exposed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Student stu = myclassmates.get(position);
			// A recycled row is reused. Its child views are still looked up again on every call.
			if (convertView == null) {
				convertView = LayoutInflater.from(MyStudentsActivity.this).inflate(R.layout.myclassmates_item, null);
			}
			ImageView iv_studentImg = (ImageView) convertView.findViewById(R.id.iv_studentImg);
			TextView tv_studentName = (TextView) convertView.findViewById(R.id.tv_studentName);
		
			String headUrl = stu.getHeadUrl();
			// With no head URL, a default drawable is picked by sex: 0 gets the girl image and any
			// other value gets the boy image.
			if(headUrl==null){
				if(stu.getHeadUrl()==null){
					if(stu.getSex()==0){
						iv_studentImg.setImageDrawable(getResources().getDrawable(R.drawable.head_default_girl));
					}else{
						iv_studentImg.setImageDrawable(getResources().getDrawable(R.drawable.head_default_boy));
					}
				}
			}else{
				// A non-null path is turned into a full address by GrowBookUtils.getHeadUrl and
				// loaded by the shared ImageLoader with the app's head-image options.
				imageLoader.displayImage(GrowBookUtils.getHeadUrl(MyStudentsActivity.this,headUrl), iv_studentImg, BaseApplication.getInstance().getHeadImageOptions());
			}
			String name;
			name = stu.getName();
			// Names longer than five characters are cut to their first five. For example, a
			// seven-character name shows only its first five characters.
			if (name.length() > 5) {
			name = name.substring(0, 5);
			}
			tv_studentName.setText(name);
			return convertView;
		}
	}
}
