/*
 * Lets the user pick who a notice goes to: students of one class when the index type is 3,
 * otherwise the school's classes grouped by grade plus a whole-school checkbox. onCreate binds the
 * views, reads the previous choice from the intent, and posts an event whose onEventAsync handler
 * fetches JSON over the network. The results are wrapped in check-state objects that register as
 * observers of one another, then appended to scList. A RefreshMainEvent then hands scList to the
 * adapter on the main thread. The confirm button turns the checked items into targetType, ids and
 * names returned through setResult.
 */
package com.quatetix.grow.android.activity.notice;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.adapter.SelectRangeExpandableListAdapter;
import com.quatetix.grow.android.activity.makerelation.SchoolClass3;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.myentity.PrincipalObj;
import com.quatetix.grow.android.myentity.SchoolClassObj;
import com.quatetix.grow.android.myentity.StudentObj;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.StringUtil;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 发布通知->选择范围
 */
public class SelectRangeActivity extends BaseActivity implements View.OnClickListener{

    private static final String LOG_TAG=SelectRangeActivity.class.getName();

    private BaseApplication app;

    private ExpandableListView expandableListView;
    
    private SelectRangeExpandableListAdapter listAdapter;

    /**
     * Groups shown by the adapter, which holds this same list. In class mode it has one group for
     * the class, with its students as children. In school mode it has one group per grade, with
     * its classes as children.
     */
    private ArrayList<SchoolClassObj> scList=new ArrayList<SchoolClassObj>();

    // 从发通知界面传过来的值
    private int targetType=1;
    /**
     * Comma-separated ids of the previous selection, used only to pre-check items.
     */
    private String targetIds;
    
    /**
     * Class id when indexType is 3, school id otherwise; it is -1 when the extra is absent, and it
     * is the only parameter sent to the server.
     */
    private long targetSchoolIdOrClassId;
    
    /**
     * Trimmed entries of targetIds; "12, 15" becomes ["12","15"].
     */
    private List<String>selectIds=new ArrayList<String>();

    private TextView headTitle;
    
    private Button headBtnLeft;
    
    private Button headBtnRight;
    
    // 判断是否为教师登录
    private boolean isTeacher;
    // 判断通知发送范围
    private int indexType;
    
    /**
     * The app's current class, used as the single group in class mode.
     */
    private SchoolClass sc;
    
    private TextView group_text;
    
    private LinearLayout include_layout;
    
    private boolean isCreate=true;
   
    private CheckBox group_checkbox;
    
    private Principal principal;
    
    /**
     * Created only in addObserver2, so it stays null in class mode; the checkbox listener checks
     * for null, and the handler cases that dereference it are reached only in school mode.
     */
    private PrincipalObj prObj;
    
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_range);
        initViews();
        initData();
    }
    
    private void initViews(){
        headTitle=(TextView)findViewById(R.id.head_title);
        headBtnLeft=(Button)findViewById(R.id.head_btn_left);
        headBtnRight=(Button)findViewById(R.id.head_btn_right);
        headBtnRight.setBackgroundResource(R.drawable.bt_sure);
        expandableListView=(ExpandableListView)findViewById(R.id.expandable_listview);
        include_layout=(LinearLayout)findViewById(R.id.include_layout);
        group_text=(TextView)findViewById(R.id.group_text);
        group_checkbox=(CheckBox)findViewById(R.id.group_checkbox);
        headTitle.setText("选择");
        
        headBtnLeft.setOnClickListener(this);
        headBtnRight.setOnClickListener(this);
        group_text.setText("全园");
        // Toggles the whole-school object, redraws the list and re-evaluates whether the confirm
        // button is enabled.
        group_checkbox.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if(prObj!=null){
                   prObj.changeChecked();
                   listAdapter.notifyDataSetChanged();
                   checkRange();
                   Log.i(LOG_TAG, "group_checkbox click flag = "+prObj.isChecked());
                }
            }
        });
        // Consuming group clicks stops groups from collapsing; RefreshMainEvent expands them all
        // instead.
        expandableListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

            @Override
            public boolean onGroupClick(ExpandableListView parent, View view, int groupPosition, long id) {
                // 分组不响应点击，保持展开
                return true;
            }
        });
        expandableListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

            @Override
            public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition,
                    long id) {
                // In school mode this child is a class, because class data is copied into Student
                // objects before wrapping.
                StudentObj stuObj = scList.get(groupPosition).getStuObjList().get(childPosition);
                stuObj.changeChecked();
                listAdapter.notifyDataSetChanged();
                checkRange();
                return false;
            }
        });
    }

    private void initData() {
        app = (BaseApplication) getApplication();
        // Only identity type 1 counts as a teacher; any other type looks up a Principal identity,
        // which stays null if the identity is of another class.
        isTeacher = app.getIdentityType() == 1;
        if(!isTeacher){
            Identity identity=app.getCurrentIdentity();
            if(identity instanceof Principal){
                principal=(Principal)identity;
            }
        }
       sc=app.getIndexSchoolClass();
       //获取通知发送目标
        Intent intent=getIntent();
        // The previous target type defaults to 1 and is overwritten by selectRangeFinish before
        // being returned.
        targetType=intent.getIntExtra("targetType", 1);
        targetIds=intent.getStringExtra("targetIds");
        targetSchoolIdOrClassId=intent.getLongExtra("targetSchoolIdOrClassId", -1);
        Log.i(LOG_TAG, "targetSchoolIdOrClassId=="+targetSchoolIdOrClassId);
        //获取通知的目标类型
        indexType=GrowBookUtils.convertNoticeTargetTypeToIndexType(targetType);
        if(indexType!=3){
            expandableListView.setDivider(null);
        }
      // 将已选id保存到selectIds
        if(StringUtil.hasLength(targetIds)){
            String[] ids=targetIds.split(",");
            for(String id:ids){
                selectIds.add(id.trim());
            }
            Log.i(LOG_TAG, "ids=="+ids);
        }
        
        // The adapter receives the still-empty scList; the loaders append to that same list later.
        listAdapter=new SelectRangeExpandableListAdapter(SelectRangeActivity.this, scList, isTeacher, indexType);
        expandableListView.setAdapter(listAdapter);
        
        // The event type chooses which onEventAsync overload runs: students of the class, or
        // classes of the school.
        if(indexType==3){
            eventBus.post(new LoadHttpAsyncEvent());
        }else{
            eventBus.post(new RequestDataEvent());
        }
    }

    private class LoadHttpAsyncEvent{}
    @SuppressWarnings("unused")
    public void onEventAsync(LoadHttpAsyncEvent event){
        String url=GrowBookUtils.getBaseUrl(this)+"schoolclass/students";
        List<NameValuePair> values=new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("classId", targetSchoolIdOrClassId+""));
        String str=BaseRequest.postRequest(url, values);
        Log.i(LOG_TAG, "str=="+str);
        if(StringUtil.hasLength(str)){
            try {
                JSONObject obj = new JSONObject(str);
                int res = obj.getInt("result");
                if(res == 0){
                    List<Student> student = JsonParseUtil.parseMyStudents(obj.getJSONArray("data"),targetSchoolIdOrClassId);
                    addObserver(student);
                }
            } catch (JSONException e) {
                Log.e(LOG_TAG, "error:", e);
            }
            
        }
        
        eventBus.post(new RefreshMainEvent());
    }
    private class RefreshMainEvent{
    }

    @SuppressWarnings("unused")
    public void onEventMainThread(RefreshMainEvent event){
        if(indexType!=3){
            Message msg=Message.obtain();
            msg.what=10;
            handler.sendMessage(msg);
        }
        listAdapter.setList(scList);
        for(int i=0;i<listAdapter.getGroupCount();i++){
            expandableListView.expandGroup(i);
        }
    }
    /**
     * 把班级学生包装成可互相通知勾选状态的对象
     * @param stuList
     */
    private void addObserver(List<Student> stuList){
        List<StudentObj> stuObjList=new ArrayList<StudentObj>();
        SchoolClassObj scObj=new SchoolClassObj();
        scObj.setSchoolClass(sc);
        scObj.setStuObjList(stuObjList);
        boolean flag=false;
        
        if(targetType==1&&selectIds.contains(""+targetSchoolIdOrClassId)){
            flag=true;
            scObj.setChecked(true);
        }
        for (Student student : stuList) {
            StudentObj stuObj = new StudentObj();
            stuObj.setStudent(student);
            stuObjList.add(stuObj);
            if(flag||(targetType==2&&selectIds.contains(""+student.getId()))){
                stuObj.setChecked(true);
            }
            // The two-way registration links a student and its class so each can hear the other's
            // check changes.
            stuObj.addObserver(scObj);
            scObj.addObserver(stuObj);
        }
        scList.add(scObj);
    }
    
    /**
     * 按年级分组的班级列表，与全园选项互相关联
     * @param classList
     */
   private void addObserver2(List<List<Student>>classList){
        prObj=new PrincipalObj();
        prObj.setHander(handler);
       if(targetType==3&&selectIds!=null&&!selectIds.isEmpty()&&selectIds.get(0).equals(""+targetSchoolIdOrClassId)){
           prObj.setChecked(true);
       }else{
           prObj.setChecked(false);
       }
       prObj.setPrincipal(principal);
       
       for (int i=0;i<classList.size();i++) {
           List<Student> stuList=classList.get(i);
           List<StudentObj> stuObjList=new ArrayList<StudentObj>();
           SchoolClassObj scObj=new SchoolClassObj();
           SchoolClass sc=new SchoolClass();
           sc.setGradeName(stuList.get(0).getHeadUrl());
           sc.setId(stuList.get(0).getChildId());
           scObj.setSchoolClass(sc);
           scObj.setStuObjList(stuObjList);
           boolean flag=false;
           // A grade starts checked only when every class in it is checked. With classes 3 and 4
           // and type 4 ids ["3"], class 3 is checked and the grade is not.
           boolean Allflag=true;
           
           // A previous whole-school target checks every grade and class.
           if(targetType==3&&selectIds.contains(""+targetSchoolIdOrClassId)){
               flag=true;
               scObj.setChecked(true);
           }
           for(Student student : stuList){
                  StudentObj stuObj = new StudentObj();
                  stuObj.setStudent(student);
                  stuObjList.add(stuObj);
                  stuObj.addObserver(scObj);
                  scObj.addObserver(stuObj);
                  
                  if(!(flag||(targetType==4&&selectIds.contains(""+student.getId())))){
                      Allflag=false;
                  }
                  if(flag||(targetType==4&&selectIds.contains(""+student.getId()))){
                      stuObj.setChecked(true);
                  }
                  
                  // Links each class to the whole-school object, and below links its grade to it
                  // too, so changes can travel between all three levels.
                  prObj.addObserver(stuObj);
                  stuObj.addObserver(prObj);
                  
                  scObj.addObserver(prObj);
                  prObj.addObserver(scObj);
           }
           // This overrides the setChecked(true) above; when flag is true Allflag stays true, so
           // the result agrees.
           scObj.setChecked(Allflag);
           scList.add(scObj);
        
           prObj.setScObjList(scList);
           scObj.addObserver(prObj);
           prObj.addObserver(scObj);
           
       }
   }

    private class RequestDataEvent{};
    @SuppressWarnings("unused")
    public void onEventAsync(RequestDataEvent event){
        String url=GrowBookUtils.getBaseUrl(this);
        url=url+"school/serchSchoolClass";
        List<NameValuePair> values=new ArrayList<NameValuePair>();
        values.add(new BasicNameValuePair("schoolId", String.valueOf(targetSchoolIdOrClassId)));
        String res=BaseRequest.postRequest(url, values);
        Log.i(LOG_TAG, "res=="+res);
        if(res!=null){
            
            try {
              //解析data数据
                JSONObject jsonObject=new JSONObject(res);
                int result=jsonObject.getInt("result");
                if(result==0){
                    
                    List<SchoolClass3> classList=new ArrayList<SchoolClass3>();
                    classList=JsonParseUtil.parseSchoolClass3s(jsonObject.getJSONArray("data"),1);
                    List<Student>student=new ArrayList<Student>();
                    List<List<Student>>studentlist=new ArrayList<List<Student>>();
                    List<String>ids=new ArrayList<String>();
                    // Collects distinct grade ids in first-seen order; grades [2,1,2] give
                    // ["2","1"], and each grade then gathers its classes in response order.
                    for(int i=0;i<classList.size();i++){
                        if(!ids.contains(classList.get(i).getGradeId()+"")){
                            ids.add(classList.get(i).getGradeId()+"");
                         }
                    }
                    if(ids!=null){
                        Log.i(LOG_TAG, "ids.size=="+ids.size());
                    }
                    for(int k=0;k<ids.size();k++){
                        String gradeIds=ids.get(k);
                        student=new ArrayList<Student>();
                        for(int j=0;j<classList.size();j++){
                            if(gradeIds.equals(classList.get(j).getGradeId()+"")){
                                Student stu=new Student();
                                stu.setId(classList.get(j).getId());
                                stu.setName(classList.get(j).getName());
                                stu.setHeadUrl(classList.get(j).getGradeName());
                                stu.setChildId(classList.get(j).getGradeId());
                                student.add(stu);
                            }
                        }
                        studentlist.add(student);
                    }  
                    // An empty response produces no groups, which leaves the confirm button
                    // disabled.
                    addObserver2(studentlist);
              
                    if(classList.size()==0){
                        Log.i(LOG_TAG, "没有结果");
                    }
                    eventBus.post(new RefreshMainEvent());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }
    
  /**
   * Receives the messages sent by this activity, and prObj is also given this handler. Message 0
   * clears the whole-school checkbox if prObj is unchecked, and 1 ticks it if prObj is checked;
   * both then refresh the confirm button. Message 10 ticks it on first display when the previous
   * target was the whole school, and then shows the row. Other values are ignored.
   */
  private Handler handler = new Handler(){
            
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {

                case 0:
                    if(!prObj.isChecked()){
                        group_checkbox.setChecked(false);
                    }
                    checkRange();
                    break;
                case 1:
                    if(prObj.isChecked()){
                        group_checkbox.setChecked(true);
                    }
                    checkRange();
                    break;
                case 10:
                    if(isCreate){
                        if(targetType==3){
                            if(prObj.isChecked()){
                                group_checkbox.setChecked(true);
                            }
                        }
                    }
                    include_layout.setVisibility(View.VISIBLE);
                    }
            };
        };
    

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.head_btn_left:
                finish();
                break;
            case R.id.head_btn_right:
                selectRangeFinish();
                break;
            default:
                break;
        }
    }

    /**
     * The LinkedHashMap keeps insertion order, so ids and names line up. In class mode a checked
     * class gives type 1 with only the class id; otherwise each checked student gives type 2. In
     * school mode each checked class gives type 4 with grade name plus class name. If a
     * non-teacher checked every class, the map is replaced by the school id with type 3. If
     * nothing is checked, the map stays empty and, in class mode, targetType keeps its incoming
     * value.
     */
    private void selectRangeFinish() {
       
        Map<String,String>map=new LinkedHashMap<String,String>();
        
        // Starts false for an empty list, so an empty school never collapses to a whole-school
        // target.
        boolean flag=!scList.isEmpty();
        if(indexType==3){
            int i=0;
            for(SchoolClassObj scObj:scList){
                if(scObj.isChecked()){
                    targetType = 1;
                    map.put(String.valueOf(targetSchoolIdOrClassId), "全班");
                }else{
                    for (StudentObj stuObj : scObj.getStuObjList()) {
                        Student stu=stuObj.getStudent();
                        if (stuObj.isChecked()) {
                            targetType = 2;
                            map.put(String.valueOf(stu.getId()), stu.getName());
                        }
                    }
                }
                i++;
            }
        }else{
            int i=0;
            for(SchoolClassObj scObj : scList){
                SchoolClass sc=scObj.getSchoolClass();
                for (StudentObj stuObj : scObj.getStuObjList()) {
                    Student stu=stuObj.getStudent();
                    if (stuObj.isChecked()) {
                        targetType = 4;
                        map.put(String.valueOf(stu.getId()), stu.getHeadUrl()+stu.getName());
                   }else{
                       if(!isTeacher){
                           flag=false;
                           targetType = 4;
                       }
                   }
                }
                i++;
            }
           if(!isTeacher&&indexType!=3){
               if(flag){
                   targetType = 3;
                   map.clear();   
                   map.put(String.valueOf(targetSchoolIdOrClassId), "全园");
               }else{
                   targetType=4;
               }
           }
        }

        Intent intent = new Intent();
        intent.putExtra("targetType", targetType);
        // The key and value sets render as bracketed lists such as "[3, 7]" before trimTargetName
        // processes them.
        intent.putExtra("targetIds",GrowBookUtils.trimTargetName(map.keySet().toString().trim()));
        intent.putExtra("targetNames", GrowBookUtils.trimTargetName(map.values().toString().trim()));
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Enables the confirm button when at least one group or child is checked, and disables it for
     * an empty list. The inner loop does not stop early; the outer loop stops on its next pass.
     */
    public void checkRange() {
        boolean checked = false;
        for (SchoolClassObj scObj : scList) {
            if (checked) {
                break;
            }
                if (scObj.isChecked()) {
                    checked = true;
                } else {
                    for (StudentObj stuObj : scObj.getStuObjList()) {
                        if (stuObj.isChecked()) {
                            checked = true;
                        }
                    }
                }
        }
        headBtnRight.setEnabled(checked);
    }

}
