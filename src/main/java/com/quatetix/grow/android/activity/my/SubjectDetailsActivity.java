/*
 * Shows one subject's date range, name and content, first from the local database and then
 * refreshed from the server when a network is available. View setup and the header buttons branch
 * on the identity type read in onCreate: role 1 can open CreateSubjectStepTwo, and role 3 can open
 * CheckEvaluationActivity once the server reports evaluation contents. Tapping the evaluation row
 * either opens an existing evaluation or asks the server which evaluation step to open. The
 * onEventAsync handlers make the HTTP calls and post result events to onEventMainThread handlers,
 * which update the views; the small private classes at the end are those events.
 */
package com.quatetix.grow.android.activity.my;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.eval.CheckEvaluationActivity;
import com.quatetix.grow.android.activity.eval.TeacherEvaluteActivity;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.db.entity.Subject;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.dbservice.SubjectDBService;
import com.quatetix.grow.android.myentity.Evaluation;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectDetailsActivity extends BaseActivity {
	
	private TextView	  head_title;
	private Button		  head_btn_left;
	private Button		  head_btn_right;
	/**
	 * Set from the local record, then from the server refresh, and on result code 5 from
	 * subjectDBService.judgeEvalStatus; it decides what a tap on the evaluation row does.
	 */
	private boolean       hasEval;
	private TextView      tv_startAt;
	private TextView      tv_endAt;
	private TextView	  tv_theme_content;
	private ImageView	  iv_teacher;
	private LinearLayout  linear_teacher;
	private LinearLayout  title_parent;
	private LinearLayout  title_teacher;
	private LinearLayout  theme_activity;
	private LinearLayout  theme_evaluation;
	private BaseApplication app;
	/**
	 * Holds the name cut to 15 characters plus "..." when longer, and this shortened form is what
	 * JudgeAsyncEvent sends as subjectName.
	 */
	private String 		theme_name;
	private long            school_classId;
	private SubjectDBService subjectDBService;
	private StudentDBService studentDBService;
	/**
	 * Only assigned in the role-3 refresh path when hasEval is true; until then it keeps the
	 * default 0, and that value is what CheckEvaluationActivity and the evalresult request would
	 * receive.
	 */
	private long stuId;
	/**
	 * Read from the launching intent, with -1 when the extra is absent.
	 */
	private long subjectId;
	private Subject subject;
	/**
	 * Captured when the clip dialog is shown and copied when btn_clip_board is clicked, so it
	 * always matches the text that was long-pressed.
	 */
	private String clipBoardContent;
	private int role_type;
	
	private  MyClipBoardLongClickListener clipBoardLongClickListener = null;
	private Dialog clipDialog;
	private Button btnClipBoard;

	/**
	 * Sent as the "isrefer" extra to SubjectEvaluationStepTwoActivity.
	 */
	public static int DELETE = 11;
	/**
	 * Result code handed back to the caller when a launched screen returns 11.
	 */
	public static int REFRESH = 12;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_theme_details);
		// Must be read before initview, because view binding and visibility branch on it.
		role_type = BaseApplication.getInstance().getIdentityType();
		// initview has to run first, because getLocalData writes into head_title and the text
		// views that it assigns.
		initview();
		initData();
	}
	
	private void initview() {
		tv_startAt=(TextView) findViewById(R.id.tv_startAt);
		tv_endAt=(TextView) findViewById(R.id.tv_endAt);
		tv_theme_content=(TextView) findViewById(R.id.tv_theme_content);
		iv_teacher=(ImageView) findViewById(R.id.iv_teacher);
		linear_teacher=(LinearLayout) findViewById(R.id.linear_teacher);
		title_parent=(LinearLayout) findViewById(R.id.theme_title_parent);
		title_teacher=(LinearLayout) findViewById(R.id.theme_title);
		// Role 3 shows the theme_title_parent header; other roles keep whatever visibility the
		// layout gives the two headers.
		if(role_type == 3){
			title_teacher.setVisibility(View.GONE);
			title_parent.setVisibility(View.VISIBLE);
			initParentView();
		}else{
			initTeacherView();
		}
		// head_title is assigned inside whichever init*View ran, so these calls must stay after
		// the branch.
		head_title.setSingleLine();
		head_title.setEllipsize(TextUtils.TruncateAt.END);
		tv_theme_content.setMovementMethod(ScrollingMovementMethod.getInstance());	    
	}
	
	
	/**
	 * Binds the theme_title header buttons and the activity and evaluation rows, and routes all
	 * their clicks to onClick. Role 2 also loses the right button and the teacher image row.
	 */
	public void initTeacherView(){
		head_title=(TextView) findViewById(R.id.head_title);
		head_btn_left=(Button) findViewById(R.id.head_btn_left);
		head_btn_right=(Button) findViewById(R.id.head_btn_right);
		theme_activity=(LinearLayout) findViewById(R.id.theme_activity);
		theme_evaluation=(LinearLayout) findViewById(R.id.theme_evaluation);
		if(role_type == 2){
			head_btn_right.setVisibility(View.GONE);
			linear_teacher.setVisibility(View.GONE);
			iv_teacher.setVisibility(View.GONE);
		}
		theme_activity.setOnClickListener(this);
		theme_evaluation.setOnClickListener(this);
		head_btn_left.setOnClickListener(this);
		head_btn_right.setOnClickListener(this);
	}
	
	
	/**
	 * Binds the alternate header ids into the same head_* fields, so later code works with either
	 * header. No listeners are set on the activity or evaluation rows here.
	 */
	public void initParentView(){
		head_title=(TextView) findViewById(R.id.tv_head_forparent);
		head_btn_left=(Button) findViewById(R.id.btn_head_backforparent);
		head_btn_right=(Button) findViewById(R.id.btn_head_nextforparent);	
		iv_teacher.setVisibility(View.GONE);
		linear_teacher.setVisibility(View.GONE);
		head_btn_right.setText("主题评估  ");

		head_btn_left.setOnClickListener(this);
		head_btn_right.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// Each case lists the ids of both header variants, so one switch serves every role.
		switch (v.getId()) {
		case R.id.head_btn_left:
		case R.id.btn_head_backforparent:
			finish();
			break;
		case R.id.head_btn_right:
		case R.id.btn_head_nextforparent:
			// With no network, the right button does nothing. Only roles 1 and 3 have an action;
			// role 1 opens the edit step with flag 2 and request code 1.
			if (NetworkUtil.isNetworkAvailable(this)){
				if(role_type == 1){
					Intent intent=new Intent(SubjectDetailsActivity.this, CreateSubjectStepTwo.class);
					intent.putExtra("subjectId", subjectId);
					intent.putExtra("flag", 2);
					startActivityForResult(intent, 1);
					
				}else if(role_type == 3){
					Intent intent=new Intent(SubjectDetailsActivity.this, CheckEvaluationActivity.class);
					intent.putExtra("subjectId", subjectId);
					intent.putExtra("studentId", stuId);
					intent.putExtra("evalutorType", 1);
					startActivity(intent);
				}
			}
			break;
		// Opens the subject's activity list without checking the network.
		case R.id.theme_activity:
			Intent intent=new Intent(SubjectDetailsActivity.this, SubjectActsActivity.class);
			intent.putExtra("subjectId", subjectId);
			startActivity(intent);
			break;
		case R.id.theme_evaluation:
			if(hasEval){
				Intent intent1=new Intent(SubjectDetailsActivity.this, TeacherEvaluteActivity.class);
				intent1.putExtra("subjectId", subjectId);
				intent1.putExtra("schoolClassId", school_classId);
				startActivity(intent1);
			}else{
				// Clicking is blocked until StartActivity or PassDataMainEvent turns it back on
				// after the server check, or until that check fails.
				theme_evaluation.setClickable(false);
				eventBus.post(new JudgeAsyncEvent(school_classId,theme_name));
			}
			break;
		// Comes from the clip dialog; it is hidden first, then the text saved in showClipDialog
		// goes to the clipboard.
		case R.id.btn_clip_board:
			hideClipDialog();
			Utils.setClipboard(getApplicationContext(), clipBoardContent);
			break;
		default:
			break;
		}
	}

	/**
	 * Also called from onActivityResult after RESULT_OK, so it must stay repeatable: it rereads
	 * the id, refills the views from the database, and starts another server refresh when online.
	 */
	private void initData() {
		app = (BaseApplication) getApplication();
		Intent mintent=getIntent();
		subjectDBService= SubjectDBService.getInstance();
		studentDBService= StudentDBService.getInstance();
		subjectId =mintent.getLongExtra("subjectId", -1);
		getLocalData();
		if (NetworkUtil.isNetworkAvailable(this)){
			eventBus.post(new GetThemeDetailEvent());
		}
	}
		
	@SuppressLint("SimpleDateFormat")
	private void getLocalData() {
			// With no local record the views stay empty until FreshActMainEvent arrives.
			Subject sub=subjectDBService.findById(subjectId);
			if(sub != null){
				// The pattern gives year, month and day with Chinese unit characters and a
				// trailing space.
				SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 ");
			    String  startsAt=sdf.format(sub.getStartAt());
			    String  endAt=sdf.format(sub.getEndAt());
			    String  content=sub.getContent();
			    // The stored flag sets the button colour and the evaluation row's path; the
			    // network refresh overwrites it if a connection exists.
			    hasEval=sub.getHasEval();
			    if(sub.getHasEval())
			    	head_btn_right.setTextColor(Color.parseColor("#ffffff"));
			    school_classId=sub.getSchoolClassId();
			    theme_name=sub.getName();
			    // For example, a 20-character name keeps its first 15 characters plus "...",
			    // giving 18 characters.
			    if(theme_name.length()>15)
					theme_name=theme_name.substring(0, 15) + "...";
			    tv_startAt.setText(startsAt);
				tv_endAt.setText(endAt);
				tv_theme_content.setText(content);
				// The copy-on-long-press listener is only attached when the shown content is
				// non-empty.
				if(StringUtil.hasLength(tv_theme_content.getText().toString())){
					clipBoardLongClickListener = new MyClipBoardLongClickListener();
					tv_theme_content.setOnLongClickListener(clipBoardLongClickListener);
				}
				head_title.setText(theme_name);
				
			}
	}
	
	//异步获取主题详情并保存到本地
	public void onEventAsync(GetThemeDetailEvent event){
		// Posts the id to subject/detail and parses the "data" object into a Subject. It chooses
		// the content, saves the merged record, then posts FreshActMainEvent. A null response
		// posts nothing, and a JSONException is logged with nothing posted.
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		url += "subject/detail";
		values.add(new BasicNameValuePair("id", String.valueOf(subjectId)));
		String res = BaseRequest.postRequest(url, values);
		try {
			if (res != null) {
				JSONObject jsonObject = new JSONObject(res);
				Subject ss=new Subject();
				ss=JsonParseUtil.parseSubject(jsonObject.getJSONObject("data"));
				String content;
				String contenturl=ss.getContentUrl();
				Subject his_sub=subjectDBService.findById(subjectId);
				if(his_sub != null){//判断content是否从本地取得
					// Reuses the stored HTML when the content URL is unchanged and content exists,
					// which avoids a download; otherwise readHtmlFile fetches it and may return
					// null.
					if(his_sub.getContentUrl().equals(contenturl) && his_sub.getContent()!= null){
						content=his_sub.getContent();//内容取本地
					}else{//内容取线上
						content=readHtmlFile(contenturl);
						}
				}else{
					content=readHtmlFile(contenturl);
				}

				// Combines the server fields with the chosen content and replaces the local row,
				// so the next getLocalData reads the refreshed data.
				Subject item=new Subject(ss.getId(),ss.getSchoolClassId(),ss.getName(),content,contenturl,ss.getStartAt(),ss.getEndAt(), ss.getHasEval());
				subjectDBService.saveOrReplaceSubject(item);
				eventBus.post(new FreshActMainEvent(item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	
	}
   //异步请求回传，刷新主线程
	public void onEventMainThread(FreshActMainEvent event){
		// Applies the refreshed subject to the views, including the same 15-character name cut.
		// For role 3 the right button is disabled; when hasEval is true, the student matching the
		// child id and class id is looked up and GetEvalStatus decides whether to enable it.
		SimpleDateFormat sdf=new SimpleDateFormat("yyyy年MM月dd日 ");
	    String  startsAt=sdf.format(event.subject.getStartAt());
	    String  endAt=sdf.format(event.subject.getEndAt());
	    String  content=event.subject.getContent();
	    hasEval=event.subject.getHasEval();
	    school_classId=event.subject.getSchoolClassId();
	    if(role_type == 3){
	    	if(!hasEval){
				head_btn_right.setTextColor(Color.parseColor("#cccccc"));
				head_btn_right.setEnabled(false);
			}else{
				Student currentStuent=studentDBService.findByChildIdAndSchoolClassId(app.getChildId(),school_classId);
				// stuId must be set before GetEvalStatus is posted, because that handler reads it.
				stuId=currentStuent.getId();
				// Stays disabled until the SetButtonStatus answer comes back.
				head_btn_right.setEnabled(false);
				eventBus.post(new GetEvalStatus());
			}
		}
	    theme_name=event.subject.getName();
	    tv_startAt.setText(startsAt);
		tv_endAt.setText(endAt);
		tv_theme_content.setText(content);
		if(StringUtil.hasLength(tv_theme_content.getText().toString())){
			clipBoardLongClickListener = new MyClipBoardLongClickListener();
			tv_theme_content.setOnLongClickListener(clipBoardLongClickListener);
		}
		if(theme_name.length()>15)
			theme_name=theme_name.substring(0, 15) + "...";
		head_title.setText(theme_name);
		
	}
	
	
	//查询评估结果是否有内容
	public void onEventAsync(GetEvalStatus event){
		// Reads data.results.contents for this subject and student. A null response, a parse
		// failure and an empty string all lead to a disabled button; any non-empty contents enable
		// it.
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		url += "evalresult/teacher/eval";
		values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		values.add(new BasicNameValuePair("studentId",String.valueOf(stuId)));
		String res = BaseRequest.postRequest(url, values);
		String contents;
		contents = "";
		if (res != null) {
			JSONObject jsonobj;
			try {
				jsonobj = new JSONObject(res);
				contents=jsonobj.getJSONObject("data").getJSONObject("results").getString("contents");
			} catch (JSONException e1) {
				e1.printStackTrace();
				contents = "";
			}
		}
		if("".equals(contents))
			eventBus.post(new SetButtonStatus(false));
		else
			eventBus.post(new SetButtonStatus(true));
	}
	
	//根据评估情况，改变按钮状态
	public void onEventMainThread(SetButtonStatus event){
		// White text goes with enabled and grey with disabled, matching the role-3 colours set in
		// the refresh handler.
		if(event.canClick){
			head_btn_right.setTextColor(Color.parseColor("#ffffff"));
			head_btn_right.setEnabled(true);
		}else{
			head_btn_right.setTextColor(Color.parseColor("#cccccc"));
			head_btn_right.setEnabled(false);
		}
	}
	
	//点击主题评估时，判断线上的配置信息
	public void onEventAsync(JudgeAsyncEvent event){
		// Sends the class id, the shortened name and the subject id to subject/grade/samename. A
		// non-empty evaluation list opens step one with that list; an empty list opens step two.
		// Both main-thread handlers re-enable the row.
		String url = GrowBookUtils.getBaseUrl(this);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		url += "subject/grade/samename";
		values.add(new BasicNameValuePair("schoolclassId", String.valueOf(event.schoolclassId)));
		values.add(new BasicNameValuePair("subjectName", String.valueOf(event.subjectName)));
		values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
		String res = BaseRequest.postRequest(url, values);
		try {
			if (res != null) {
				JSONObject jsonObject = new JSONObject(res);
				List<Evaluation> ss=new ArrayList<Evaluation>();
				ss=JsonParseUtil.parseEvaluations(jsonObject.getJSONArray("data"));
				if(ss.size() > 0){
					eventBus.post(new PassDataMainEvent(ss));
				}else{
					eventBus.post(new StartActivity());
				}
				// Returning here means the re-enable below runs only when the request or parsing
				// failed.
				return;
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A failed request or an unreadable reply opens no step, so the row takes taps again.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				theme_evaluation.setClickable(true);
			}
		});
	}
	
	//开始传值
	public void onEventMainThread(StartActivity event){
		// Uses request code 11 and sends DELETE, also 11, as "isrefer".
		theme_evaluation.setClickable(true);
		Intent intent=new Intent();
		intent.setClass(this, SubjectEvaluationStepTwoActivity.class);
		intent.putExtra("subjectId", subjectId);
		intent.putExtra("schoolId", school_classId);
		intent.putExtra("isrefer", DELETE);
		startActivityForResult(intent, 11);
	}
	
	//开始传值
		public void onEventMainThread(PassDataMainEvent event){
			theme_evaluation.setClickable(true);
			List<Evaluation> evalist=event.getEvalist();
			Intent intent=new Intent();
			intent.setClass(this, SubjectEvaluationStepOneActivity.class);
			// The list is passed as a Serializable extra; request code 10 is used.
			intent.putExtra("evalist", (Serializable) evalist);
			intent.putExtra("schoolId", school_classId);
			intent.putExtra("subjectId", subjectId);
			startActivityForResult(intent, 10);
		}
		
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The switch is on resultCode, not requestCode, so a code gets the same handling whichever
		// screen returned it. RESULT_OK is passed on to the caller and reloads the data, 5
		// refreshes hasEval and opens the evaluation screen, and 11 finishes with REFRESH.
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			initData();
			break;
		case 5:
			hasEval=subjectDBService.judgeEvalStatus(subjectId);
			Intent intent=new Intent(SubjectDetailsActivity.this, TeacherEvaluteActivity.class);
			intent.putExtra("subjectId", subjectId);
			intent.putExtra("schoolClassId", school_classId);
			startActivity(intent);
			break;
		case 11:
			Intent refreshIntent = new Intent();
			setResult(REFRESH, refreshIntent);
			finish();
			break;
		default:
			break;
		}
		
	}
//读取html内容
	public String readHtmlFile(String sourceurl){
		String content = "";
		int linenum=0;
		BufferedReader reader = null;
        URL aurl;
		try {
			aurl = new URL(GrowBookUtils.getHeadImageUrl(this)+sourceurl);
			reader = new BufferedReader(new InputStreamReader(aurl.openStream(),"utf-8"));
		} catch (Exception e1) {
			e1.printStackTrace();
			return null;
		}
		 try {
			 String line;
			 while((line = reader.readLine())!=null){
				 linenum++;
				 // readLine strips line endings, so one '\n' is added per line; for example, lines
				 // "a" and "b" give "a\nb\n".
				 content=content+line +'\n';
			 }
		 }catch(Exception e){
			 e.printStackTrace();
			 return null;
		 }finally{
			 try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		 }

         return content;

     }
	
	/**
	 * Builds the dialog once, centred at 80% of the screen width, and reuses it afterwards; only
	 * the saved content changes on later calls.
	 */
	private void showClipDialog(String content){
		if(clipDialog == null){
			clipDialog = new Dialog(SubjectDetailsActivity.this);
			clipDialog.setContentView(R.layout.dialog_clip_board);
			Window window=clipDialog.getWindow();
			window.setBackgroundDrawableResource(R.color.vifrification);
			WindowManager.LayoutParams wl = window.getAttributes();
			wl.gravity=Gravity.CENTER;
			wl.width=(int) (ScreenUtil.screenWidthPixels(this) * 0.8); 
			window.setAttributes(wl);
			btnClipBoard = (Button)clipDialog.findViewById(R.id.btn_clip_board);
			btnClipBoard.setOnClickListener(this);
		}
		clipBoardContent = content;
		clipDialog.show();
	}
	
	private void hideClipDialog(){
		if(clipDialog != null){
			clipDialog.dismiss();
		}
	}

	@Override
	protected void onDestroy() {
		// Dismissing here keeps the dialog's window from outliving the activity.
		if(clipDialog != null){
			clipDialog.dismiss();
		}
		super.onDestroy();
	}
	
	/**
	 * Returns true even for views that are not TextViews, so every long press it receives is
	 * consumed.
	 */
	public class MyClipBoardLongClickListener implements View.OnLongClickListener{

		@Override
		public boolean onLongClick(View v) {
			if(v instanceof TextView){
				showClipDialog(((TextView)v).getText().toString());
			}
			return true;
		}
		
	}
	
	
	/**
	 * Each event type selects one handler; GetThemeDetailEvent and GetEvalStatus carry no data, so
	 * posting them only triggers the matching request.
	 */
	private class GetThemeDetailEvent{}
	private class GetEvalStatus{}
	private class JudgeAsyncEvent{
		public long schoolclassId;
		public String subjectName;
		public JudgeAsyncEvent(long schoolclassId,String subjectName) {
			this.schoolclassId=schoolclassId;
			this.subjectName=subjectName;
		}
	}
	private class StartActivity{}
	private class PassDataMainEvent{
		List<Evaluation> evalist;
	    public PassDataMainEvent(List<Evaluation> evalist) {
	    	this.evalist=evalist;
		}
	    public List<Evaluation> getEvalist() {
	    	return evalist;
	    }
	    public void setEvalist(List<Evaluation> evalist) {
			this.evalist = evalist;
		}
	}
	private  class FreshActMainEvent {
		public Subject subject;
		public FreshActMainEvent(Subject subject) {
			this.subject=subject;
		}
	}
	private  class SetButtonStatus {
		public boolean canClick;
		public SetButtonStatus(boolean isClick) {
			this.canClick=isClick;
		}
	}
}
