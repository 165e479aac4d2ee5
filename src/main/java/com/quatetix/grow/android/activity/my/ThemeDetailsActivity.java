/*
 * Shows one subject's dates, name and HTML content, and sends a teacher or a parent on to the
 * related screens. onCreate reads the identity type, initview binds the header for that role, and
 * initData fills the views. When online, it fills them through a chain of event-bus messages:
 * onEventAsync handlers run off the main thread and post results to onEventMainThread handlers,
 * which touch the views. The handlers and onClick share the fields id, hasEval, school_classId,
 * stuId and theme_name, so a click reads whatever the last completed response wrote.
 */
package com.quatetix.grow.android.activity.my;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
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
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;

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

/*
 * 主题详情界面
 */
public class ThemeDetailsActivity extends BaseActivity {

	private TextView tv_startAt;
	private TextView tv_endAt;
	private TextView tv_theme_content;
	private TextView head_title;
	private Button head_btn_left;
	private Button head_btn_right;
	private LinearLayout theme_activity;
	private LinearLayout theme_evaluation;
	
	/**
	 * A value of 1 selects the teacher layout and actions; any other value is treated as a parent.
	 */
	private int role_type;
	private Subject subject;
	private SubjectDBService subjectDBService;
	private StudentDBService studentDBService;
	private ImageView iv_teacher;
	/**
	 * Subject id from the "subjectId" extra, or -1 when that extra is absent; every request and
	 * every started screen receives it.
	 */
	private long id;
	private LinearLayout linear_teacher;
	private LinearLayout title_parent;
	private LinearLayout title_teacher;
	/**
	 * Set only in the parent branch of the FreshActMainEvent handler; GetEvalStatus and
	 * CheckEvaluationActivity read it.
	 */
	private long stuId;
	/**
	 * Comes from the local row when offline or from the server response when online; it decides
	 * whether the teacher's evaluation row opens TeacherEvaluteActivity directly.
	 */
	private boolean hasEval;
	private long school_classId;
	private BaseApplication app;
	private String theme_name;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// role_type must be read before initview, which branches on it, and initData must run
		// after the views are bound, because its offline path writes to them at once.
		setContentView(R.layout.activity_theme_details);
		role_type = BaseApplication.getInstance().getIdentityType();

		initview();
		initData();
	}

	private void initview() {
		tv_startAt = (TextView) findViewById(R.id.tv_startAt);
		tv_endAt = (TextView) findViewById(R.id.tv_endAt);
		tv_theme_content = (TextView) findViewById(R.id.tv_theme_content);
		iv_teacher = (ImageView) findViewById(R.id.iv_teacher);
		linear_teacher = (LinearLayout) findViewById(R.id.linear_teacher);
		title_parent = (LinearLayout) findViewById(R.id.theme_title_parent);
		title_teacher = (LinearLayout) findViewById(R.id.theme_title);
		// Any role other than 1 hides the teacher title bar and shows the parent one, which has
		// its own header ids.
		if (role_type!=1) {
			title_teacher.setVisibility(View.GONE);
			title_parent.setVisibility(View.VISIBLE);
			initParentView();
		}else {
			initTeacherView();
		}
		// head_title is assigned inside initTeacherView or initParentView, so these calls must
		// stay after the branch. Long names are also cut to one line ending in an ellipsis.
		head_title.setSingleLine();
		head_title.setEllipsize(TextUtils.TruncateAt.END);
		tv_theme_content.setMovementMethod(ScrollingMovementMethod.getInstance());
	} 

	/**
	 * In teacher mode the activity row, the evaluation row and both header buttons are all routed
	 * to onClick.
	 */
	public void initTeacherView() {
		head_title = (TextView) findViewById(R.id.head_title);
		head_btn_left = (Button) findViewById(R.id.head_btn_left);
		head_btn_right = (Button) findViewById(R.id.head_btn_right);
		theme_activity = (LinearLayout) findViewById(R.id.theme_activity);
		theme_evaluation = (LinearLayout) findViewById(R.id.theme_evaluation);

		theme_activity.setOnClickListener(this);
		theme_evaluation.setOnClickListener(this);
		head_btn_left.setOnClickListener(this);
		head_btn_right.setOnClickListener(this);

	}

	/**
	 * In parent mode the teacher image and row are hidden, and the right button is relabelled as
	 * subject evaluation. Only the two header buttons get listeners.
	 */
	public void initParentView() {
		head_title = (TextView) findViewById(R.id.tv_head_forparent);
		head_btn_left = (Button) findViewById(R.id.btn_head_backforparent);
		head_btn_right = (Button) findViewById(R.id.btn_head_nextforparent);
		iv_teacher.setVisibility(View.GONE);
		linear_teacher.setVisibility(View.GONE);
		head_btn_right.setText("主题评估  ");
		head_btn_left.setOnClickListener(this);
		head_btn_right.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		switch (view.getId()) 
		{
		case R.id.theme_evaluation:
			Log.i("TAG", "theme_evaluation+hasEval"+hasEval);
			if (hasEval) 
			{
				Intent intent = new Intent(this, TeacherEvaluteActivity.class);
				intent.putExtra("subjectId", id);
				intent.putExtra("schoolClassId", school_classId);
				startActivity(intent);
			}else {
				// Blocks repeat taps while the same-name query runs. The StartActivity and
				// PassDataMainEvent handlers, or the failure path of the JudgeAsyncEvent handler,
				// make the row clickable again.
				theme_evaluation.setClickable(false);
				eventBus.post(new JudgeAsyncEvent(school_classId,theme_name));
			}
			break;

		case R.id.theme_activity:
			Intent intent = new Intent(this, SubjectActsActivity.class);
			intent.putExtra("subjectId", id);
			startActivity(intent);
			break;
			
		// Both header layouts share this branch. When there is no network the tap does nothing.
		case R.id.btn_head_nextforparent:
		case R.id.head_btn_right:
			if(NetworkUtil.isNetworkAvailable(this)){
				if (role_type == 1) {

					// The teacher edits the subject with flag 2 and request code 1;
					// onActivityResult handles the result by its result code.
					intent = new Intent(this, CreateSubjectStepTwo.class);
					intent.putExtra("subjectId", id);
					intent.putExtra("flag", 2);
					startActivityForResult(intent, 1);

				} else {
					// The parent views the evaluation as evaluator type 1, with stuId looked up
					// once the subject was loaded.
					intent = new Intent(this, CheckEvaluationActivity.class);
					intent.putExtra("subjectId", id);
					intent.putExtra("studentId", stuId);
					intent.putExtra("evalutorType", 1);
					startActivity(intent);
				}
			}else return;
			break;
		case R.id.btn_head_backforparent:
		case R.id.head_btn_left:
			finish();
			break;
		default:
			break;
		}
	}

	private void initData() {
		app = (BaseApplication) getApplication();
		Intent mintent = getIntent();
		subjectDBService = SubjectDBService.getInstance();
		studentDBService = StudentDBService.getInstance();

		id = mintent.getLongExtra("subjectId", -1);
		Log.i("TAG", "---currentSubjectId>>>"+id);
		// Online, the views stay empty until FreshActMainEvent arrives. Offline, they are filled
		// from the local table, and stay empty if no row exists for id.
		if (NetworkUtil.isNetworkAvailable(ThemeDetailsActivity.this)) 
		{
			eventBus.post(new GetThemeDetailEvent());
		} else {
			Subject sub = subjectDBService.findById(id);
			if (sub != null) {
				
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 ");
				String startsAt = sdf.format(sub.getStartAt());
				String endAt = sdf.format(sub.getEndAt());
				String content = sub.getContent();
				hasEval = sub.getHasEval();
				// The right button turns white when an evaluation exists; this path does not
				// change its enabled state.
				if (sub.getHasEval()) {
					head_btn_right.setTextColor(Color.parseColor("#ffffff"));
				}
				school_classId = sub.getSchoolClassId();
				theme_name = sub.getName();
				// A name longer than 15 characters keeps its first 15 and gains "...". For
				// example, a 20-character name becomes 18 characters.
				if(theme_name.length() > 15)
					theme_name = theme_name.substring(0,15) + "...";
				tv_startAt.setText(startsAt);
				tv_endAt.setText(endAt);
				tv_theme_content.setText(content);
				head_title.setText(theme_name);
			}
		}
	}

	private class GetThemeDetailEvent {
	}

	/**
	 * Posts the subject id to subject/detail and parses the "data" object into a Subject.
	 */
	public void onEventAsync(GetThemeDetailEvent event) {

		String url = "http://m.app.example/mobile/";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		url = url + "subject/detail";
		values.add(new BasicNameValuePair("id", String.valueOf(id)));
		String res = BaseRequest.postRequest(url, values);
		try {
			if (res != null) {
				
				JSONObject jsonObject = new JSONObject(res);
				Subject ss = new Subject();
				ss = JsonParseUtil.parseSubject(jsonObject.getJSONObject("data"));
				
				String contenturl = ss.getContentUrl();
				Subject his_sub = subjectDBService.findById(id);
				String content;
				// Reuses cached content when the stored row has the same content URL and non-null
				// content, which saves a second download. Otherwise it fetches the HTML through
				// readHtmlFile, which may return null.
				if(his_sub!=null){
					if(his_sub.getContentUrl().equals(contenturl) && his_sub.getContent()!=null)
						content = his_sub.getContent();
					else
						content = readHtmlFile(contenturl);
				}
				else content = readHtmlFile(contenturl);
					
				// Builds a fresh row from the server fields plus the resolved content and replaces
				// the stored one, so the offline path later finds it.
				Subject item = new Subject(ss.getId(), ss.getSchoolClassId(),
					ss.getName(), content, 
					contenturl, ss.getStartAt(), ss.getEndAt(), ss.getHasEval());
				subjectDBService.saveOrReplaceSubject(item);
				eventBus.post(new FreshActMainEvent(item));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class FreshActMainEvent {
		public Subject subject;

		public FreshActMainEvent(Subject subject) {
			this.subject = subject;
		}
	}

	/**
	 * Runs on the main thread with the subject saved by the detail handler, and fills the dates,
	 * content and truncated title.
	 */
	public void onEventMainThread(FreshActMainEvent event) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日 ");
		String startsAt = sdf.format(event.subject.getStartAt());
		String endAt = sdf.format(event.subject.getEndAt());
		String content = event.subject.getContent();
		
		Log.i("TAG",""+event.subject.getHasEval());
		
		hasEval = event.subject.getHasEval();
		school_classId = event.subject.getSchoolClassId();
		
		if (role_type != 1) 
		{
			// For a parent, no evaluation leaves the right button grey and disabled. With an
			// evaluation, the button stays disabled until GetEvalStatus reports whether any
			// content exists.
			if (!hasEval) {
				head_btn_right.setTextColor(Color.parseColor("#cccccc"));
				head_btn_right.setEnabled(false);
			} else {
				// Finds the child's student record in this class from the app's identity id; the
				// record's id becomes stuId.
				Student currentStuent = studentDBService.findByChildIdAndSchoolClassId(app.getIdentityId(), school_classId);
				stuId = currentStuent.getId();
				
				head_btn_right.setEnabled(false);
				eventBus.post(new GetEvalStatus());
			}
		}
		theme_name = event.subject.getName();

		
		tv_startAt.setText(startsAt);
		tv_endAt.setText(endAt);
		tv_theme_content.setText(content);
		if(theme_name.length() > 15) theme_name = theme_name.substring(0,15) + "...";
		head_title.setText(theme_name);
	}

	private class GetEvalStatus {
	}

	/**
	 * Posts subjectId and stuId, then reads data.results.contents.
	 */
	public void onEventAsync(GetEvalStatus event) {
		String url = "http://m.app.example/mobile/";
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		url = url + "evalresult/teacher/eval";
		values.add(new BasicNameValuePair("subjectId", String.valueOf(id)));
		values.add(new BasicNameValuePair("studentId", String.valueOf(stuId)));

		String res = BaseRequest.postRequest(url, values);
		String contents = "";
		if (res != null) {
			try {
				JSONObject data = new JSONObject(res).getJSONObject("data");
				JSONObject results = data.getJSONObject("results");
				contents = results.getString("contents");
			} catch (JSONException e) {
				// 取不到评估内容时按空内容处理
				e.printStackTrace();
				contents = "";
			}
		}
		// A null response, a missing JSON field and empty contents all end here as "", which
		// disables the button.
		if ("".equals(contents)) {
			eventBus.post(new SetButtonStatus(false));
		} else {
			eventBus.post(new SetButtonStatus(true));
		}
	}

	private class SetButtonStatus {
		public boolean canClick;

		public SetButtonStatus(boolean canClick) {
			this.canClick = canClick;
		}

	}

	/**
	 * Enabled means white text; disabled means grey text.
	 */
	public void onEventMainThread(SetButtonStatus event) {

		if (event.canClick) {
			head_btn_right.setTextColor(Color.parseColor("#ffffff"));
			head_btn_right.setEnabled(true);
		} else {
			head_btn_right.setTextColor(Color.parseColor("#cccccc"));
			head_btn_right.setEnabled(false);
		}
	}

	/**
	 * Carries the class id and the truncated theme name to the same-name query.
	 */
	private class JudgeAsyncEvent {
		public long id;
		public String name;
		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

		public JudgeAsyncEvent(long id, String name) {
			this.id = id;
			this.name = name;
		}

	}

	/**
	 * Asks the server for subjects with the same name in the class, excluding nothing but passing
	 * the current subjectId. A non-empty list goes to step one, and an empty list goes to step
	 * two.
	 */
	public void onEventAsync(JudgeAsyncEvent event) {
		Log.i("TAG", "onEventMainThread");
		String url = "http://m.app.example/mobile/";
		List<NameValuePair> values = new ArrayList<NameValuePair>();

		url = url + "subject/grade/samename";
		values.add(new BasicNameValuePair("schoolclassId", String.valueOf(event.getId())));
		values.add(new BasicNameValuePair("subjectName", String.valueOf(event.getName())));
		values.add(new BasicNameValuePair("subjectId", String.valueOf(id)));
		Log.i("TAG", values.toString());
		String res = BaseRequest.postRequest(url, values);
		if (res != null) {
			try {
				JSONObject jsonObject = new JSONObject(res);
				List<Evaluation> ss = new ArrayList<Evaluation>();
				ss = JsonParseUtil.parseEvaluations(jsonObject.getJSONArray("data"));
				if (ss.size() > 0) {
					Log.i("TAG", "---eventBus.post(new PassDataMainEvent(ss));>>> |||  "+ss.size());
					Log.i("TAG","ThemeDetailsActivity.this," +
					"ThemeEvaluationStepOneActivity.class");
					eventBus.post(new PassDataMainEvent(ss));
				}else
				{
					Log.i("TAG", "---eventBus.post(new StartActivity());>>>");
					eventBus.post(new StartActivity());
				}
				// Returning here skips the re-enable below, because both main-thread handlers
				// restore clickability themselves.
				return;
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		// Reached only on a null response or a JSON error. The view must be touched on the UI
		// thread because this handler runs in the background.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				theme_evaluation.setClickable(true);
			}
		});
	}

	private class StartActivity{
	}
	/**
	 * Opens step two with request code 11 and isrefer 11 when no same-name evaluations exist.
	 */
	public void onEventMainThread(StartActivity event) {
		Log.i("TAG", "onEventMainThread(StartActivity event)");
		theme_evaluation.setClickable(true);
		Intent intent = new Intent();
		intent.setClass(this, ThemeEvaluationStepTwoActivity.class);
		intent.putExtra("subjectId", id);
		intent.putExtra("schoolId", school_classId);
		intent.putExtra("isrefer", 11);
		startActivityForResult(intent, 11);
	}
	private class PassDataMainEvent{
		List<Evaluation> evalist;
		public PassDataMainEvent(List<Evaluation> evalist) {
			this.evalist = evalist;
		}
		public List<Evaluation> getEvalist() {
			return evalist;
		}

		public void setEvalist(List<Evaluation> evalist) {
			this.evalist = evalist;
		}
	}
	/**
	 * Opens step one with the returned list as the "evalist" extra and request code 10. The cast
	 * requires the list's runtime class to implement Serializable.
	 */
	public void onEventMainThread(PassDataMainEvent event) {
		theme_evaluation.setClickable(true);
		List<Evaluation> evalist = event.getEvalist();
		Intent intent = new Intent();
		intent.setClass(this, ThemeEvaluationStepOneActivity.class);
		intent.putExtra("evalist", (Serializable)evalist);
		intent.putExtra("schoolId", school_classId);
		intent.putExtra("subjectId", id);
		startActivityForResult(intent, 10);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Dispatches on the result code, whatever the request. RESULT_OK is passed on to this
		// screen's caller and reloads the subject.
		switch (resultCode) {
		case RESULT_OK:
			setResult(RESULT_OK);
			initData();
			break;
		// Result code 5 rereads hasEval from the local store and then opens teacher evaluation.
		case 5: // 重新读取评估状态并打开教师评估
			hasEval = subjectDBService.judgeEvalStatus(id);
			Log.i("json", "CREATE_TYPE.ClOSE_CURRENT_ACTIVITY:    "+hasEval);
			Log.i("tag", "主题详情主题详情主题详情主题详情主题详情主题详情"+hasEval);
			Intent intent = new Intent(this, TeacherEvaluteActivity.class);
			intent.putExtra("subjectId", id);
			intent.putExtra("schoolClassId", school_classId);
			startActivity(intent);
			break;
		default:
			break;

		}
	}
	
	/**
	 * Downloads a page whose path is relative to the fixed host and decodes it as UTF-8. Each line
	 * is appended with a trailing newline, so the returned text ends in one.
	 */
	public String readHtmlFile(String sourceurl){
		String content = "";
		int linenum = 0 ;
		BufferedReader Buff = null;
		try {
			URL url = new URL("http://www.app.example" + sourceurl);
			Buff = new BufferedReader(new InputStreamReader(url.openStream(), "utf-8"));
			String line;
			while((line=Buff.readLine()) != null)
			{
				linenum += 1 ;
				content += line + "\n" ;
			}
			// Any exception, including a malformed URL or a failed read, makes the method return
			// null instead of partial text.
			return content;
			}catch(Exception e){
				e.printStackTrace();
				return null;
			}finally{
				// The reader is closed in finally on both the success and the failure path.
				if(Buff != null){
					try {
						Buff.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
		        }
			}
	}
}
