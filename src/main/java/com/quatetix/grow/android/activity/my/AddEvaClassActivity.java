/*
 * Lets the user create, rename or delete one evaluation class, with the mode and the existing data
 * passed in through the launching Intent. The name typed in the EditText is first checked for
 * emptiness and then against the passed-in list by judgeComment. A create is posted to eventBus as
 * a CreateAsyncEvent and sent from onEventAsync, while a rename or a delete runs in an AsyncTask.
 * Each success is posted as an event whose onEventMainThread handler sets a result code (1 create,
 * 2 update, 3 delete), returns the data in the shared bundle and finishes the activity.
 */
package com.quatetix.grow.android.activity.my;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.myentity.EvaluationClass;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class AddEvaClassActivity extends BaseActivity {

	private EditText add_eva_class;
	private Button btn_delete;
	private Button btn_eva_clear;
	private TextView tv_title;
	private Button btn_back;
	private Button btn_finish;
	private Dialog deleteDialog;
	/**
	 * Mode flag read from the IS_CREATE extra: 0 means edit, and 1 (also the default when the
	 * extra is absent) means create.
	 */
	private int is_Create;
	/**
	 * This and the other ids default to -1 when their extra is missing, and they are sent to the
	 * server unchanged.
	 */
	private long schoolClassid;
	private Bundle bundle;
	private long subjectId;

	/** 评论分类id **/
	private long id;
	/**
	 * Index supplied by the caller and echoed back in the update and delete results, -1 if absent.
	 */
	private int position;
	private String eva_name;

	/** 数据集合 **/
	private List<EvaluationClass> dataList;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// initView must run before initData, because initData writes into the views it looks up.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_evaluation_class);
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

		// All four buttons route to this activity's onClick.
		btn_delete.setOnClickListener(this);
		btn_eva_clear.setOnClickListener(this);
		btn_back.setOnClickListener(this);
		btn_finish.setOnClickListener(this);
	}

	private void initData() {
		bundle = new Bundle();
		schoolClassid = getIntent().getLongExtra("schoolclassid", -1);
		position = getIntent().getIntExtra("position", -1);
		id = getIntent().getLongExtra("id", -1);
		subjectId = getIntent().getLongExtra("subjectId", -1);
		is_Create = getIntent().getIntExtra("IS_CREATE", 1);
		eva_name = getIntent().getStringExtra("content");
		// Kept only for the duplicate-name check in judgeComment.
		dataList = (List<EvaluationClass>) getIntent().getSerializableExtra("data");
		Log.i("data", "dataList" + dataList.size());
		// setText runs before setUpListener attaches the TextWatcher, so prefilling the name does
		// not change btn_finish's clickable state or colour.
		if (is_Create == 0) {
			add_eva_class.setText(eva_name);
			tv_title.setText("\u7f16\u8f91\u8bc4\u4f30\u5206\u7c7b");
		} else {
			// INVISIBLE rather than GONE, so the button still takes up its layout space.
			btn_delete.setVisibility(View.INVISIBLE);
			tv_title.setText("\u65b0\u5efa\u8bc4\u4f30\u5206\u7c7b");
		}
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		// This local shadows the id field, so inside onClick it is the clicked view's id, not the
		// class id.
		int id = v.getId();
		switch (id) {
		case R.id.btn_eva_clear:
			add_eva_class.getText().clear();
			break;
		case R.id.btn_delete:
			deleteConfirmFinish();
			break;
		case R.id.head_btn_right:
			// An IS_CREATE value other than 0 or 1 makes this button do nothing, although initData
			// shows the create title for it.
			if (is_Create == 1) {
				create();

			} else if (is_Create == 0) {
				Log.i("TAG", "edit();");
				edit();
			}
			break;
		case R.id.head_btn_left:
			finish();
			break;

		default:
			break;
		}
	}

	/*** 编辑 **/
	private void edit() {

		final String eva_name = add_eva_class.getText().toString();
		// trim() makes a whitespace-only name count as empty; the untrimmed text is what gets
		// checked and sent.
		if (eva_name.trim().isEmpty()) {
			Toast.makeText(this, "\u5185\u5bb9\u4e0d\u80fd\u4e3a\u7a7a", Toast.LENGTH_SHORT).show();
		} else {
			// 判断输入内容是否已存在
			boolean isSameComment = judgeComment(eva_name, dataList);
			// judgeComment returns true when no matching name was found, so true means the name
			// may be used.
			if (isSameComment) {
				// The field id is the class being renamed; success comes back as an
				// UpdateSuccessMainEvent.
				new AsyncUpdateData(id, eva_name).execute();
			} else {
				Toast.makeText(this, "\u6b64\u5206\u7c7b\u5df2\u5b58\u5728", Toast.LENGTH_SHORT).show();
			}
		}
	}

	private void deleteConfirmFinish() {
		// The dialog is built once and reused on later presses of the delete button.
		if (deleteDialog == null) {
			deleteDialog = new AlertDialog.Builder(this).setMessage("\u60a8\u786e\u5b9a\u8981\u5220\u9664\u5417\uff1f").setPositiveButton("\u786e\u5b9a", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(
						DialogInterface dialog,
						int which) {
					delete();
				}
			}).setNegativeButton("\u53d6\u6d88", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(
						DialogInterface dialog,
						int which) {
					deleteDialog.dismiss();
				}
			}).create();
		}
		deleteDialog.show();
	}

	private void delete() {
		// Sends the class id together with the subjectId extra; a success posts a
		// DeleteSuccessMainEvent.
		new AsyncDeleteData(id, subjectId).execute();
	}

	private void create() {

		final String content = add_eva_class.getText().toString();
		if (content.trim().isEmpty()) {
			Toast.makeText(this, "\u8bf7\u8f93\u5165\u5185\u5bb9", Toast.LENGTH_SHORT).show();
		} else {
			// 判断输入内容是否已存在
			boolean isSameComment = judgeComment(content, dataList);
			if (isSameComment) {
				// Creation goes through the event bus to onEventAsync instead of an AsyncTask.
				eventBus.post(new CreateAsyncEvent(content));
			} else {
				Toast.makeText(this, "\u6b64\u5206\u7c7b\u5df2\u5b58\u5728", Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Returns result code 2 with the caller's position and the new name, so the caller can update
	 * that row.
	 */
	public void onEventMainThread(UpdateSuccessMainEvent event) {
		bundle.putInt("position", position);
		bundle.putString("eva_name", event.getEva_name());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(2, intent);
		finish();
	}

	/**
	 * Returns result code 3 with only the position of the removed row.
	 */
	public void onEventMainThread(DeleteSuccessMainEvent event) {
		bundle.putInt("position", position);
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(3, intent);
		finish();
	}

	/**
	 * Posts schoolClassId and name, then reads the new class id from the response's data field. A
	 * null response or a JSON error posts nothing, and the activity stays open with no message.
	 */
	public void onEventAsync(CreateAsyncEvent event) {

		String url = "http://m.server.example/mobile/";
		url += "eval/type/create";
		final String name = event.getContent();
		Log.i("TAG", "onEventAsync(CreateAsyncEvent event)  name:" + name + "schoolClassid:   " + schoolClassid);
		List<NameValuePair> values = new ArrayList<NameValuePair>();
		values.add(new BasicNameValuePair("schoolClassId", String.valueOf(schoolClassid)));
		values.add(new BasicNameValuePair("name", name));
		String res = BaseRequest.postRequest(url, values);
		if (res != null) {
			Log.i("TAG", res);
			JSONObject jsonObject;
			try {
				jsonObject = new JSONObject(res);
				// getLong throws JSONException when data is missing or not numeric, which the
				// catch below handles. The result field is not checked here.
				long id = jsonObject.getLong("data");
				Log.i("TAG", id + "");
				eventBus.post(new CreateSuccessMainEvent(id, name));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Returns result code 1 with the server-assigned id and the name, and no position.
	 */
	public void onEventMainThread(CreateSuccessMainEvent event) {
		bundle.putLong("id", event.getId());
		bundle.putString("eva_name", event.getEva_name());
		Intent intent = new Intent();
		intent.putExtras(bundle);
		setResult(1, intent);
		finish();
	}

	private void setUpListener() {

		add_eva_class.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(
					CharSequence s,
					int start,
					int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(
					CharSequence s,
					int start,
					int count,
					int after) {

			}

			@Override
			public void afterTextChanged(
					Editable s) {
				// Any non-empty text (as judged by StringUtil.hasLength) shows the clear button
				// and enables the finish button; empty text hides the clear button, greys the
				// finish button and makes it unclickable.
				if (StringUtil.hasLength(s.toString())) {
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

		add_eva_class.setOnFocusChangeListener(new View.OnFocusChangeListener() {

			@Override
			public void onFocusChange(
					View v,
					boolean hasFocus) {
				EditText et = (EditText) v;
				// The clear button shows only while the field both has focus and holds text.
				if (hasFocus && (StringUtil.hasLength(et.getText().toString()))) {
					btn_eva_clear.setVisibility(View.VISIBLE);
				} else {
					btn_eva_clear.setVisibility(View.INVISIBLE);
				}
			}
		});

	}

	/** 判断评论分类是否存在 **/
	public boolean judgeComment(String content, List<EvaluationClass> evaClassList) {
		// A null list skips the check and returns true.
		if (evaClassList != null) {
			int num = evaClassList.size();
			for (int i = 0; i < num - 1; i++) {
				Log.i("data", "evaClassList.get(i).getEvaluationName()" + evaClassList.get(i).getEvaluationName());
				// The match is exact and case-sensitive with no trimming. For example, typing
				// "Math " does not match a stored "Math".
				if (content.equals(evaClassList.get(i).getEvaluationName())) {
					// false signals that the name is already taken.
					return false;
				}
			}
		}
		return true;
	}

	/******************************** 异步和事件总线 **********************************/
	private class CreateAsyncEvent {

		private String content;

		public String getContent() {
			return content;
		}

		public void setContent(String content) {
			this.content = content;
		}

		public CreateAsyncEvent(String content) {
			this.content = content;
		}
	}

	private class CreateSuccessMainEvent {

		private long id;
		private String eva_name;

		public CreateSuccessMainEvent(long id, String eva_name) {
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

	/** 删除评论 **/
	public class AsyncDeleteData extends AsyncTask<Void, Void, String> {
		private long id;
		private long subjectId;

		public AsyncDeleteData(long id, long subjectId) {
			this.id = id;
			this.subjectId = subjectId;
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://m.server.example/mobile/";
			url += "eval/type/delete";
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", String.valueOf(id)));
			values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
			String res = BaseRequest.postRequest(url, values);
			return res;
		}

		@Override
		protected void onPostExecute(
				String result) {
			super.onPostExecute(result);
			if (result != null) {
				JSONObject jsonO;
				try {
					jsonO = new JSONObject(result);
					// Only status 0 counts as success; any other status or a parse error leaves
					// the activity open without feedback.
					int status = jsonO.getInt("result");
					if (status == 0) {
						eventBus.post(new DeleteSuccessMainEvent());
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	/**
	 * Carries no data, because the delete result needs only the stored position.
	 */
	private class DeleteSuccessMainEvent {
	}

	/** 更新评论 **/
	public class AsyncUpdateData extends AsyncTask<Void, Void, String> {
		private long id;
		private String eva_name;

		public AsyncUpdateData(long id, String eva_name) {
			this.id = id;
			this.eva_name = eva_name;
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = "http://m.server.example/mobile/";
			url += "eval/type/update";
			Log.i("TAG", eva_name);
			List<NameValuePair> values = new ArrayList<NameValuePair>();
			values.add(new BasicNameValuePair("id", String.valueOf(id)));
			values.add(new BasicNameValuePair("name", eva_name));
			String res = BaseRequest.postRequest(url, values);
			return res;
		}

		@Override
		protected void onPostExecute(
				String result) {
			super.onPostExecute(result);
			Log.i("TAG", String.valueOf(result));
			if (result != null) {
				JSONObject jsonO;
				try {
					jsonO = new JSONObject(result);
					int status = jsonO.getInt("result");
					if (status == 0) {
						// Sends back the name this task submitted, not the current text of the
						// field.
						eventBus.post(new UpdateSuccessMainEvent(eva_name));
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private class UpdateSuccessMainEvent {

		private String eva_name;

		public UpdateSuccessMainEvent(String eva_name) {
			this.eva_name = eva_name;
		}

		public String getEva_name() {
			return eva_name;
		}

		public void setEva_name(String eva_name) {
			this.eva_name = eva_name;
		}
	}
}
