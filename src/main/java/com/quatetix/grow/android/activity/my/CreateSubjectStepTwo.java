/*
 * Runs one screen that creates a subject, creates one that refers to an existing subject, or edits
 * and deletes one, with the mode taken from the "flag" intent extra (0, 1 or 2). The user types a
 * name and description and picks a start and end day from bottom-anchored date dialogs; saving
 * validates these and sends them as form pairs along with the class and teacher ids of the
 * application's current identity. All network work goes through eventBus: the onEventAsync
 * handlers make the blocking POST requests and then set the activity result and finish, while the
 * onEventMainThread handlers write results into views. When a subjectId is passed, initData posts
 * a load event whose handler fetches the subject and its HTML body, then posts an event whose
 * handler fills the inputs and the shared date fields. The save check reads those same date
 * fields, so they must be set either by the pickers or by that load.
 */
package com.quatetix.grow.android.activity.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.Subject;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.quatetix.grow.android.widget.MyDatePickerDialog;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Subject create, refer and edit form, wired to eventBus handlers that are matched by event class.
 */
public class CreateSubjectStepTwo extends BaseActivity{
	
	private TeacherClassRelation teacher;
	private Button headBtnLeft,headBtnRight,btnStartDate,btnEndDate,deleteSubject,btn_clear;
	private TextView title,startDate,endDate;
	private EditText inputSubjectName,inputSubjectContent;
	private String subjectName,subjectContent;
	/**
	 * Day strings formatted with sdf; the save check parses these back, so it compares whole days
	 * only.
	 */
	private String startDateStr,endDateStr;
	/**
	 * Exact picked or loaded instants; save sends these as epoch milliseconds, and a null value
	 * blocks saving.
	 */
	private Date startDateSub,endDateSub;
	/**
	 * Mode from the intent: 0 creates, 1 creates a referring subject, 2 updates and allows delete;
	 * any other value sends nothing on save.
	 */
	private int flag;
	/**
	 * Id of the subject to load, refer to, update or delete; 0 means none was passed and nothing
	 * is loaded.
	 */
	private long subjectId;
	private Dialog deleteDialog,alertDialog;
	private SimpleDateFormat sdf;
	private BaseApplication app;
	/**
	 * Replaced by the parsed subject when the detail request succeeds; the main-thread fill
	 * handler reads it.
	 */
	private Subject ss;
	/**
	 * Shared by both pickers, so each picker listener reads whichever dialog was opened last,
	 * which is the one that is showing.
	 */
	private MyDatePickerDialog dialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
	super.onCreate(savedInstanceState);
	setContentView(R.layout.activity_create_subject_step_two);
	initViews();
	initData();
    }

    private void initData() {
	app = (BaseApplication)getApplication();
	teacher = (TeacherClassRelation) app.getCurrentIdentity();
	ss = new Subject();
	sdf = new SimpleDateFormat("yyyy-MM-dd");
	// The mode defaults to 0 (create) when the extra is missing.
	flag = getIntent().getIntExtra("flag", 0);
	if (flag != 0) {
	    if (flag == 2) {
		title.setText("编辑主题");
		// Only edit mode shows the delete button, so the delete path runs only with flag 2.
		deleteSubject.setVisibility(View.VISIBLE);
	    }
	    subjectId = getIntent().getLongExtra("subjectId", 0);
	    // Refer and edit modes preload the subject's fields only when a nonzero id came with the
	    // intent.
	    if (subjectId !=0) {
    	    	eventBus.post(new AsyncEvent4());
    	    }
	}
	
    }

    private void initViews() {
	title = (TextView) findViewById(R.id.head_title);
	title.setText("新建主题");
	headBtnRight = (Button) findViewById(R.id.head_btn_right);
	headBtnLeft = (Button) findViewById(R.id.head_btn_left);
	inputSubjectName =(EditText)findViewById(R.id.input_subject_name);
	startDate = (TextView)findViewById(R.id.show_start_date);
	endDate = (TextView)findViewById(R.id.show_end_date);
	btnStartDate = (Button)findViewById(R.id.start_date);
	btnEndDate = (Button)findViewById(R.id.end_date);
	inputSubjectContent = (EditText)findViewById(R.id.input_subject_content);
	
	btn_clear = (Button)findViewById(R.id.btn_create_subject_clear);
	btnEndDate.setOnClickListener(this);
	btnStartDate.setOnClickListener(this);
	headBtnRight.setOnClickListener(this);
	headBtnLeft.setOnClickListener(this);
	
	deleteSubject = (Button)findViewById(R.id.btn_delete_subject);
	deleteSubject.setOnClickListener(this);
	
	startDate.setOnClickListener(this);
	endDate.setOnClickListener(this);
	
	btn_clear.setOnClickListener(this);
	
	// Must run after inputSubjectName and btn_clear are looked up, since the listeners use both.
	AddWatcher();
    }

    //input数据变化监听函数
    private void AddWatcher() {
	
	inputSubjectName.addTextChangedListener(new TextWatcher() {
	    	@Override
	    	public void onTextChanged(CharSequence s, int start, int before, int count) {}

	    	@Override
	    	public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

	    	@Override
	    	public void afterTextChanged(Editable s) {
	    		// The clear button shows while the name has text and hides once it is emptied,
	    		// including after clear().
	    		if (StringUtil.hasLength(s.toString())) {
	    			btn_clear.setVisibility(View.VISIBLE);
	    		} else {
	    			btn_clear.setVisibility(View.INVISIBLE);
	    		}
	    	}
	});
		
	inputSubjectName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
	    	@Override
	    	public void onFocusChange(View v, boolean hasFocus) {
	    		EditText ed = (EditText)v;
	    		// On focus change the button shows only when the field is focused and not empty;
	    		// leaving the field always hides it.
	    		if (hasFocus && StringUtil.hasLength(ed.getText().toString())) {
	    			btn_clear.setVisibility(View.VISIBLE);
	    		} else {
	    			btn_clear.setVisibility(View.INVISIBLE);
	    		}
	    	}
	});
	
    }
    
    @Override
    public void onClick(View v) {
    	super.onClick(v);
    	int id = v.getId();
    	switch (id) {
		case R.id.btn_create_subject_clear:
		    clear();
		    break;
		case R.id.show_start_date:
		    showStartTime();
		    break;
			case R.id.start_date:
				showStartTime();
				break;
			case R.id.show_end_date:
				showEndTime();
				break;
			case R.id.end_date:
				showEndTime();
				break;

			case R.id.btn_delete_subject:
			    deleteConfirmFinish();
			    break;
		case R.id.head_btn_left:
		    confirmFinish();
		    break;
		case R.id.head_btn_right:
		    // With no network, returns before any check, so nothing is validated or sent.
		    if (!NetworkUtil.isNetworkAvailable(this)) return;
		    subjectName = inputSubjectName.getText().toString();
		    subjectContent = inputSubjectContent.getText().toString();
		    // Checks run in a fixed order and each failure shows one message and stops: content
		    // too long, name too long, empty name, empty content, no start, no end, end day before
		    // start day. For example, a 16-character name fails the second check.
		    if (subjectContent.length()>10000){
			showMsg("主题描述不能超过10000字！");
			break;
		    }
		    if (subjectName.length()>15) {
			showMsg("主题名称不能超过15字！");
			break;
		    }
		    if (subjectName.length()<=0) {
			showMsg("请您输入主题名称！");
			break;
		    }
		    if (subjectContent.length()<=0) {
			showMsg("请您输入主题描述！");
			break;
		    }
		    if (startDateSub==null) {
			showMsg("请您输入开始时间！");
			break;
		    }
		    if (endDateSub==null) {
			showMsg("请您输入结束时间！");
			break;
		    }
		    try {
			// Parses the day strings, not the instants, so an end on the same day as the start
			// passes even when its time of day is earlier.
			if(sdf.parse(endDateStr).before(sdf.parse(startDateStr))){
			    showMsg("结束时间要大于开始时间呦！");
			    break;
			}
			Long startTime=startDateSub.getTime();
			// Raises the end to the start in that same-day case: if the start instant is later in
			// the day than the end instant, endTime becomes equal to startTime, so the sent range
			// is never reversed.
			Long endTime=Math.max(startTime, endDateSub.getTime());
			String content=subjectContent;
			
			String url = GrowBookUtils.getBaseUrl(this);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("startTime",String.valueOf(startTime)));
			values.add(new BasicNameValuePair("endTime",String.valueOf(endTime)));
			values.add(new BasicNameValuePair("content",String.valueOf(content)));
			values.add(new BasicNameValuePair("name", subjectName));
			values.add(new BasicNameValuePair("schoolClassId",String.valueOf(teacher.getSchoolClassId())));
			values.add(new BasicNameValuePair("teacherId",String.valueOf(teacher.getTeacherId())));
			
			// Create and refer use AsyncEvent2, whose handler checks the reply's result field;
			// update uses AsyncEvent3 like delete does.
			if (flag == 0) {
			    url += "subject/create";
			    eventBus.post(new AsyncEvent2(url,values));
			} else if (flag == 1) {
			    url += "subject/refer";
			    // Refer mode sends the loaded subject's id as referSubjectId, but it still goes to
			    // the new-subject list like a create.
			    values.add(new BasicNameValuePair("referSubjectId", String.valueOf(subjectId)));
			    eventBus.post(new AsyncEvent2(url,values));
			} else if (flag == 2) {
			    values.add(new BasicNameValuePair("id",String.valueOf(subjectId)));
			    url += "subject/update";
			    eventBus.post(new AsyncEvent3(url,values));
			}
		    
		    }catch (Exception e) {
			e.printStackTrace();
		    }
		    
		    break;

    	}
    }

    //清空主题输入框
    private void clear() {
	// Clears only the name; the description and dates stay as they are.
	inputSubjectName.setText("");
    }
    
    @Override
	public void onBackPressed() {
    	// Back goes through the same confirmation as the left header button instead of closing at
    	// once.
    	confirmFinish();
    }

    //删除主题
    private void deleteSubject() {
	if (!NetworkUtil.isNetworkAvailable(this)) return;
	    String url = GrowBookUtils.getBaseUrl(this);
	    List<NameValuePair> values = new ArrayList<NameValuePair>();
	    values.add(new BasicNameValuePair("id",String.valueOf(subjectId)));
	    url += "subject/delete";
	    // Uses the same handler as update, so a successful delete also sets result 11 and
	    // finishes.
	    eventBus.post(new AsyncEvent3(url, values));
    }

    //删除对话框
    private void deleteConfirmFinish() {
	// The dialog is built once and reused on later taps; the positive button starts the delete
	// request.
	if (deleteDialog == null) {
	    deleteDialog = new AlertDialog.Builder(this)
	    .setMessage("您确定要删除吗？")
	    .setPositiveButton("确定", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    deleteSubject();
		}
	    }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
		    deleteDialog.dismiss();
		}
	    }).create();
	}
	deleteDialog.show();
    }
    
    //开始时间选择器
    private void showStartTime(){
    	final Calendar calendar = Calendar.getInstance();
    	// Each tap builds a new dialog starting from the current time; the dialog is not primed
    	// with an earlier choice.
    	dialog = new MyDatePickerDialog(this,R.style.myDialogTheme,"开始日期",calendar, new MyDatePickerDialog.MyDatePickerDialogListener() {
    	
    	@Override
    	public void onClick(View view) {
    		switch (view.getId()) {
    			case R.id.sure_btn:
    				// Only the confirm button stores a date; any other button in the dialog does
    				// nothing here. The text view is updated later through MainThreadEvent.
    				startDateSub = dialog.getSetCalendar().getTime();
    				startDateStr = sdf.format(startDateSub);
    				eventBus.post(new MainThreadEvent());
    				dialog.dismiss();
    				break;
    			default:
    				break;
    		}
    	}
        });
        // Anchored to the bottom at full width, and a touch outside dismisses it without storing a
        // date.
        dialog.setCanceledOnTouchOutside(true);	
    	Window window = dialog.getWindow();
    	window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    	window.setWindowAnimations(R.style.dateDialogStyle);
    	window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	dialog.show();
    }
    
    //结束时间选择器
    private void showEndTime(){
    	final Calendar calendar = Calendar.getInstance();
    	// Mirrors showStartTime, but confirming stores the end fields and posts MainThreadEvent2
    	// instead.
    	dialog = new MyDatePickerDialog(this, R.style.myDialogTheme,"完成日期",calendar, new MyDatePickerDialog.MyDatePickerDialogListener() {
    		
    	@Override
    	public void onClick(View view) {
    		switch (view.getId()) {
    			case R.id.sure_btn:
    				endDateSub =dialog.getSetCalendar().getTime();
    				endDateStr = sdf.format(endDateSub);
    				eventBus.post(new MainThreadEvent2());
    				dialog.dismiss();
    				break;
    			default:
    				break;
    		}
    	}
        });
    	dialog.setCanceledOnTouchOutside(true);	
    	Window window = dialog.getWindow();
    	window.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL);
    	window.setWindowAnimations(R.style.dateDialogStyle);
    	window.setLayout(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    	dialog.show();
    }


    /**
     * Handles both update and delete: it sets result code 11 whatever the reply, and closes the
     * screen only when the reply text is not empty.
     */
    public void onEventAsync(AsyncEvent3 event) {//修改或删除主题
	String res = BaseRequest.postRequest(event.getUrl(),event.getValues());
	Intent finishIntent = new Intent();
	this.setResult(11,finishIntent);
	if (!"".equals(res)) {
	    this.finish();
	}
    }

    /**
     * Create and refer close the screen and show the success toast only when the reply's result is 0.
     */
    public void onEventAsync(AsyncEvent2 event) {//新建主题，引用主题
	// Needs a JSON reply; a reply that cannot be parsed or has no result field falls into the
	// catch and leaves the screen open with no message.
	String res = BaseRequest.postRequest(event.getUrl(),event.getValues());
	try {
	    if (new JSONObject(res).getInt("result") != 0) {
		return;
	    }
	} catch (Exception e) {
	    return;
	}
	Intent finishIntent = new Intent();
	this.setResult(RESULT_OK,finishIntent);
	// The toast goes through a main-thread event so that it is not shown from this request
	// handler.
	eventBus.post(new toastMain());
	this.finish();
    }

    //新建或引用主题成功Toast
    public void onEventMainThread(toastMain event) {
	ToastUtil.ImageToast(getApplicationContext(), R.drawable.add_success_right, getString(R.string.add_success), 0);
    }

    //获取主题内容
    public void onEventAsync(AsyncEvent4 event) {
	String url = GrowBookUtils.getBaseUrl(this);
	List<NameValuePair> values = new ArrayList<NameValuePair>();
	url += "subject/detail";
	values.add(new BasicNameValuePair("id",String.valueOf(subjectId)));
	String str = BaseRequest.postRequest(url, values);
	try {
	    // Needs the reply's "data" object; any failure here is logged and the form stays empty.
	    ss = JsonParseUtil.parseSubject(new JSONObject(str).getJSONObject("data"));
	    String contenturl = ss.getContentUrl();
	    // The body is fetched in a second request from contentUrl, and it is null if that read
	    // fails.
	    String content = readHtmlFile(contenturl);
	    ss.setContent(content);
	    // The fill is handed to a main-thread handler because it writes to views.
	    eventBus.post(new MainThreadEvent3());
	} catch (Exception e) {
	    e.printStackTrace();
	}
    }

    //主题内容读取成功
    public void onEventMainThread(MainThreadEvent3 event) {
	inputSubjectName.setText(ss.getName());
	startDate.setText(sdf.format(ss.getStartAt()));
	endDate.setText(sdf.format(ss.getEndAt()));
	inputSubjectContent.setText(ss.getContent());
	// Setting the date fields as well as the text views lets an edit be saved without picking the
	// dates again.
	startDateSub = ss.getStartAt();
	endDateSub = ss.getEndAt();
	startDateStr = sdf.format(startDateSub);
	endDateStr = sdf.format(endDateSub);
    }

  //开始时间选择器日期显示
  @Override
  public void onEventMainThread(MainThreadEvent event) {
    super.onEventMainThread(event);
  	// Also runs the base class handler, and skips the view update while no start day has been
  	// picked.
  	if(startDateStr!=null){
  	    startDate.setText(startDateStr);
  	}
   }
    
    //结束时间选择器日期显示
   public void onEventMainThread(MainThreadEvent2 event) {
   	// Skips the update while no end day has been picked.
   	if(endDateStr!=null){
   	    endDate.setText(endDateStr);
   	}
    }
    
    
    //主题内容读取，失败时返回null
    public String readHtmlFile(String sourceurl){
		// Builds the address by putting the head-image base URL in front of the relative path,
		// then reads it as UTF-8 line by line and adds a newline after each line; a body with no
		// lines returns an empty string.
		String content ="";String line = "";int linenum = 0;BufferedReader input = null;
		  try { 
				URL url = new URL(GrowBookUtils.getHeadImageUrl(this)+sourceurl);
		        InputStream inputStream = url.openStream();
		        InputStreamReader inputStreamReader = new InputStreamReader(inputStream, "utf-8");  
		        input = new BufferedReader(inputStreamReader);  
		        while ((line = input.readLine()) != null) { linenum++;  
		                 content += line+"\n";  }  
		        return content;
		      } catch (Exception e) { e.printStackTrace(); return null;
		      } finally {  try {  if (input != null) {input.close();}  } catch (IOException e) { e.printStackTrace(); }
		      }  
	}
    
    //新建主题修改主题退出提示
    private void confirmFinish(){
	// Built once and reused; confirming finishes without saving and cancelling only dismisses it.
	if(alertDialog==null){
	    alertDialog = new AlertDialog.Builder(this)
	  		.setMessage(getString(R.string.dialog_confirm_finish_title))
	  		.setPositiveButton(getString(R.string.ok),
	  				new DialogInterface.OnClickListener() {
	  					@Override
	  					public void onClick(DialogInterface dialog, int which) {
	  						finish();
	  					}
	  				}).setNegativeButton(getString(R.string.cancel),
	  				new DialogInterface.OnClickListener() {

	  					@Override
	  					public void onClick(DialogInterface dialog, int which) {
	  						alertDialog.dismiss();
	  					}
	  				}).create();	  
	  	}
	  	alertDialog.show();
    }
    /**
     * Carries the address and form pairs for an update or delete request.
     */
    private class AsyncEvent3 {
	private String url;
	private List<NameValuePair> values;
	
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

	public AsyncEvent3(String url, List<NameValuePair> values) {
	    this.url = url;
	    this.values = values;
	}
	
    }
    /**
     * Used for both create and refer, whose handler only finishes when the reply's result is 0.
     */
    private class AsyncEvent2 {

	private String url;
	private List<NameValuePair> values;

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

	public AsyncEvent2(String url, List<NameValuePair> values) {
	    this.url = url;
	    this.values = values;
	}
	
    }
    /**
     * Marker that starts the subject detail load.
     */
    private class AsyncEvent4{
	
    }
    /**
     * Marker that shows the picked end day.
     */
    private class MainThreadEvent2 {

    }
    /**
     * Marker that fills the form from ss after a load.
     */
    private class MainThreadEvent3{
	
    }
    /**
     * Marker that shows the add-success toast.
     */
    private class toastMain {

    }
}
