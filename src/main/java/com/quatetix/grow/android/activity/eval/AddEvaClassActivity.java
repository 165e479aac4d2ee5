/*
 * Lets the user create, rename or delete one evaluation category of a school class, then closes
 * and reports the outcome to the caller through setResult. Intent extras choose the mode and
 * supply the category id, subject id, list position and the existing category list used for
 * duplicate checks. Saving first rejects blank text and names judgeComment finds in that list;
 * renames and deletes run as AsyncTasks, while creation is posted to eventBus and handled in
 * onEventAsync. Each successful request posts an event whose onEventMainThread handler fills the
 * shared bundle, sets result code 1, 2 or 3 and finishes.
 */
package com.quatetix.grow.android.activity.eval;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.myentity.EvaluationClass;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEvaClassActivity extends BaseActivity {
	private EditText add_eva_class;

	private Dialog deleteDialog;
	private Button btn_delete;
	private Button btn_eva_clear;
	private TextView tv_title;
	private Button btn_back;
	private Button btn_finish;
	/**
	 * Shared by the three result handlers; each adds its own keys to it before passing it as the
	 * result extras.
	 */
	private Bundle bundle;
	private String eva_name;
	//修改还是新建的标记
	private int is_Create;
	//所属的班级ID
	private long schoolClassid;
	//访问评估列表传递的数据
	private List<EvaluationClass> dataList;

	/**
	 * Index of the category in the caller's list, handed back on update and delete; -1 when the
	 * extra is missing.
	 */
	private int position;
	/**
	 * Server id of the category being edited, sent by update and delete; -1 when the extra is
	 * missing.
	 */
	private long id;
	/**
	 * Sent only with the delete request.
	 */
	private long subjectId;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_evaluation_class);
		// initView must run first because initData writes into the views; setUpListener runs last,
		// so the text initData puts in the box does not reach the text watcher, and the clear
		// button and finish colour keep the layout's state until the first edit.
		initView();
		initData();
		setUpListener();
	}
	
	private void initView() {
		add_eva_class = (EditText) findViewById(R.id.add_eva_class);
		btn_delete = (Button) findViewById(R.id.btn_delete);
		btn_eva_clear = (Button) findViewById(R.id.btn_eva_clear);
		tv_title = (TextView) findViewById(R.id.head_title);
		btn_back = (Button) findViewById(R.id.head_btn_left);
		btn_finish = (Button) findViewById(R.id.head_btn_right);

		btn_delete.setOnClickListener(this);
		btn_eva_clear.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
	}
	
	private void initData() {
		bundle = new Bundle();
		schoolClassid = getIntent().getLongExtra("schoolclassid", -1l);
		position = getIntent().getIntExtra("position",-1);
		id = getIntent().getLongExtra("id", -1l);
		subjectId = getIntent().getLongExtra("subjectId", -1);
		// 0 opens edit mode; 1, also the default when the extra is missing, opens create mode. Any
		// other value gets the create title here, but onClick saves only for 0 or 1.
		is_Create = getIntent().getIntExtra("IS_CREATE", 1);
		eva_name = getIntent().getStringExtra("content");
		// May be null, which judgeComment treats as having no names to clash with.
		dataList = (List<EvaluationClass>)getIntent().getSerializableExtra("data");
		if(is_Create == 0) {
			add_eva_class.setText(eva_name);
			tv_title.setText("编辑评估分类");
		} else {
			btn_delete.setVisibility(View.INVISIBLE);
			tv_title.setText("新建评估分类");
		}
	}
	
	/**
	 * Button点击事件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		// View id of the tapped button; it shadows the category id field inside this method.
		int id = v.getId();
		switch (id) {
		case R.id.btn_eva_clear: // 清除编辑栏里的东西
			add_eva_class.getText().clear();
			break;

		case R.id.btn_delete: // 删除评估分类
			deleteConfirmFinish();
			break;

		case R.id.head_btn_left: // 返回评估分类列表
			finish();
			break;

		case R.id.head_btn_right: // 保存评估分类
			// For an is_Create value other than 0 or 1, tapping save does nothing.
			if(is_Create == 1) {
				create();
			} else if (is_Create == 0) {
				edit();
			}
			break;

		default:
			break;
		}
	}

	//编辑完成，保存
	private void edit() {
		String eva_name = add_eva_class.getText().toString();
		// Text made only of spaces is refused here, whether or not the finish button was enabled.
		if(!eva_name.trim().isEmpty()) {
			if(judgeComment(eva_name, dataList)) {
				new AsyncUpdateData(id, eva_name).execute();
			} else
				Toast.makeText(this,"此分类已存在", Toast.LENGTH_SHORT).show();
		} else
			Toast.makeText(this,"内容不能为空", Toast.LENGTH_SHORT).show();
	}

	//确认是否删除
        private void deleteConfirmFinish() {
		// The dialog is built on the first tap and reused afterwards, so both buttons keep working
		// on later shows.
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(this)
					.setMessage("您确定要删除吗？")
					.setPositiveButton("确定",
							new android.content.DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// 执行删除
									delete();
								}
							})
					.setNegativeButton("取消",
							new android.content.DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int which) {
									deleteDialog.dismiss();
								}
							}).create();
		}
		deleteDialog.show();
	}

	private void delete() {
		new AsyncDeleteData(id, subjectId).execute();
	}

	private void create() {
		String content = add_eva_class.getText().toString();
		if(!content.trim().isEmpty()) {
			if(judgeComment(content, dataList)) {
				// Creation goes through eventBus instead of an AsyncTask; onEventAsync picks the
				// event up and does the request.
				CreateAsyncEvent event = new CreateAsyncEvent(content);
				eventBus.post(event);
			} else Toast.makeText(this,"此分类已存在", Toast.LENGTH_SHORT).show();
		} else Toast.makeText(this,"请输入内容", Toast.LENGTH_SHORT).show();
	}

	private class UpdateSuccessMainEvent {
		private String eva_name;

		public String getEva_name() {
			return eva_name;
		}

		public void setEva_name(String eva_name) {
			this.eva_name = eva_name;
		}

		public UpdateSuccessMainEvent(String eva_name){
			this.eva_name = eva_name;
		}
	}

	/**
	 * Update succeeded: result code 2 with the list position and the new name, so the caller can
	 * replace that row.
	 */
	public void onEventMainThread(UpdateSuccessMainEvent event) {  //接收Async并显示
		bundle.putInt("position",position);
		bundle.putString("eva_name",event.getEva_name());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(2,intent);
		finish();
	}

	private class DeleteSuccessMainEvent{ }

	public class AsyncDeleteData extends AsyncTask<Void, Void, String> {
		private long id;
		private long subjectId;

		public AsyncDeleteData(long id, long subjectId) {
			this.id = id;
			this.subjectId = subjectId;
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = GrowBookUtils.getBaseUrl(AddEvaClassActivity.this);
			url += "eval/type/delete";
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", String.valueOf(id)));
			values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
			String res = BaseRequest.postRequest(url, values);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			// A null response, a non-zero "result" or unparsable JSON posts nothing, so the
			// activity stays open and the user can try again.
			if(result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("result");
					if(status == 0) {
						eventBus.post(new DeleteSuccessMainEvent());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}

	/**
	 * Delete succeeded: result code 3 with only the position, so the caller can remove that row.
	 */
	public void onEventMainThread(DeleteSuccessMainEvent event) {  //接收Async并显示
		bundle.putInt("position",position);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(3,intent);
		finish();
	}

	public class AsyncUpdateData extends AsyncTask<Void, Void, String> {
		private long id;
		private String eva_name;

		public AsyncUpdateData(long id, String eva_name) {
			this.id = id;
			this.eva_name = eva_name;
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = GrowBookUtils.getBaseUrl(AddEvaClassActivity.this);
			url += "eval/type/update";
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", String.valueOf(id)));
			values.add(new BasicNameValuePair("name", eva_name));
			String res = BaseRequest.postRequest(url, values);
			return res;
		}

		@Override
		protected void onPostExecute(String result) {
			super.onPostExecute(result);
			if(result != null) {
				try {
					JSONObject obj = new JSONObject(result);
					int status = obj.getInt("result");
					if(status == 0) {
						eventBus.post(new UpdateSuccessMainEvent(eva_name));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}
	}


	private class CreateSuccessMainEvent{
		private long id;
		private String eva_name;

		public CreateSuccessMainEvent(long id, String eva_name){
			this.id = id;
			this.eva_name = eva_name;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getEva_name() {
			return eva_name;
		}

		public void setEva_name(String eva_name) {
			this.eva_name = eva_name;
		}
	}

	private class CreateAsyncEvent{
		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public CreateAsyncEvent(String content){
			this.content = content;
		}
	}

	/**
	 * Under EventBus's naming rule this handler runs off the main thread, so the blocking
	 * postRequest is allowed here. Unlike update and delete it reads no "result" field; the new id
	 * is taken from "data", and if that is missing the JSONException is caught and nothing is
	 * posted.
	 */
	public void onEventAsync(CreateAsyncEvent event) {  //Async线程第一次接收
		String url = GrowBookUtils.getBaseUrl(AddEvaClassActivity.this);
		url += "eval/type/create";
		String name = event.getContent();
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("schoolClassId", String.valueOf(schoolClassid)));
		values.add(new BasicNameValuePair("name", name));
		String res = BaseRequest.postRequest(url, values);
		if(res != null) {
			try {
				JSONObject obj = new JSONObject(res);
				long id = obj.getLong("data");
				eventBus.post(new CreateSuccessMainEvent(id,name));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Create succeeded: result code 1 with the server's new id and the entered name.
	 */
	public void onEventMainThread(CreateSuccessMainEvent event) {  //接收Async并显示
		bundle.putLong("id",event.getId());
		bundle.putString("eva_name",event.getEva_name());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(1,intent);
		finish();
	}

	private void setUpListener() {
		add_eva_class.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Typing "Math" shows the clear button and makes the finish button white and
				// clickable; deleting every character hides the button and greys out and disables
				// finish.
				if (StringUtil.hasLength(s.toString())) { // 编辑框的输入有文字
					btn_eva_clear.setVisibility(View.VISIBLE);
					btn_finish.setTextColor(Color.parseColor("#ffffff"));
					btn_finish.setClickable(true);
				} else {
					btn_eva_clear.setVisibility(View.INVISIBLE);
					btn_finish.setTextColor(Color.parseColor("#cccccc"));
					btn_finish.setClickable(false);
				}
			}
		});

		// 输入框焦点变化监听
		add_eva_class.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				EditText et = (EditText) v;

				// The clear button appears only while the box is focused and holds text; losing
				// focus always hides it.
				if (hasFocus && StringUtil.hasLength(et.getText().toString())) {
					// 获得焦点，并且有文字的情况下，才显示右侧清除按钮
					btn_eva_clear.setVisibility(View.VISIBLE);
				} else {
					btn_eva_clear.setVisibility(View.INVISIBLE);
				}
			}
		});
	}


	/**
	 * 判断是否已有该类
	 * @param content
	 * @param evaClassList
	 * @return boolean
	 */
	public boolean judgeComment(String content, List<EvaluationClass> evaClassList) {
		// For example, content "Reading" and names ["Reading", "Art", "Music"] return false at i =
		// 0; "Drawing" matches none of the checked names and returns true. The comparison is exact
		// and case-sensitive, so "reading" or "Reading " would not match.
		if (evaClassList == null) {
			//如果没有数据，则可以添加任意评论
			return true;
		}
		int dataNum = evaClassList.size();
		for (int i = 0; i < dataNum-1; i++) {
			if (content.equals(evaClassList.get(i).getEvaluationName())) {
				return false;
			}
		}
		return true;
	}
}
