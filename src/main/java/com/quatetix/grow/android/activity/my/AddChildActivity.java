/*
 * Lets the user enter a child's name, birthday, gender, relation and an optional head image, then
 * registers the child with the server and stores it locally. Taps on the form set fields such as
 * sex, relation and birthday. submit() checks the input and posts an event, and onEventAsync sends
 * the multipart request on a background thread, saves the parsed Child and, on a first add,
 * records it as the current identity. The result code comes back through onEventMainThread, which
 * re-enables submit and leaves the screen on success. The notfirstAdd intent extra decides whether
 * back exits, and whether success opens the main screen or only returns RESULT_OK.
 */
package com.quatetix.grow.android.activity.my;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.AppActivity;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.activity.selectimage.head.SelectHeadImageActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.LoginIdentity;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.LoginIdentityDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DateUtil;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.SysUtil;
import com.quatetix.grow.android.widget.MyDatePickerDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 添加宝宝界面
 */
public class AddChildActivity extends AppActivity implements
		View.OnClickListener {
	/**
	 * Request code for the head-image picker; onActivityResult reads the picked image only when
	 * this code comes back with RESULT_OK.
	 */
	private static final int REQCODE = 111;
	private TextView tv_title;
	private Button btn_back, btn_submit;
	private ImageView iv_headImg;
	private EditText ed_name;
	private TextView tv_birthday;
	private Button relation_mother, relation_father, relation_other;
	private Button girl, boy, gender_other;
	private Button clear_btn;
	private RelationDialog relationDialog;
	private List<Button> relations, genders;
	private String headUrl;
	private String name;
	private long birthday, tempbirthday, accountId;
	/**
	 * Relation text sent to the server under "realtion"; starts as "妈妈" and may hold a typed
	 * value, the "其他" placeholder or an empty string until submit resolves it.
	 */
	private String relation;
	/**
	 * Set once a picked image is shown, so later gender taps stop replacing it with a default
	 * head.
	 */
	private boolean isSelectedImage = false;
	private Child child = null;
	private Identity currentIdentity;
	private ChildDBService childDBService;
	private BaseApplication app;
	private SimpleDateFormat sdf;
	private MyDatePickerDialog dateDialog;
	private Integer sex;
	private Uri imageUri;
	private File image;
	private int identityType;
	/**
	 * Index of the last mother or father button chosen (0 or 1); the relation dialog and submit
	 * fall back to that button when the custom relation is dropped.
	 */
	private int tempposition;
	private boolean notfirstAdd = false; // 不是第一次添加宝宝 默认是第一次
	protected EventBus eventBus = EventBus.getDefault();
	/**
	 * Keeps register and unregister from running twice against EventBus.
	 */
	private boolean registed = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_add_child_layout);
		// initView must run first because initData writes to the views and fills the button lists
		// that judgeRelation and judgeGender walk.
		initView();
		registerEventBus();
		setUpListener();
		initData();
	}

	/**
	 * 注册广播
	 */
	private void registerEventBus() {
		if (!registed) {
			// greenrobot EventBus finds this object's onEventAsync and onEventMainThread handlers
			// by their method names when it registers.
			eventBus.register(this);
			registed = !registed;
		}
	}

	/**
	 * 释放广播
	 */
	private void unRegisterEventBus() {
		if (registed) {
			eventBus.unregister(this);
			registed = !registed;
		}
	}

	private void initView() {
		btn_back = (Button) findViewById(R.id.head_btn_left);
		btn_submit = (Button) findViewById(R.id.head_btn_right);
		tv_title = (TextView) findViewById(R.id.head_title);
		iv_headImg = (ImageView) findViewById(R.id.child_img);
		ed_name = (EditText) findViewById(R.id.ed_name);
		tv_birthday = (TextView) findViewById(R.id.birthday);
		relation_mother = (Button) findViewById(R.id.relation1);
		relation_father = (Button) findViewById(R.id.relation2);
		relation_other = (Button) findViewById(R.id.relation3);
		girl = (Button) findViewById(R.id.girl);
		boy = (Button) findViewById(R.id.boy);
		gender_other = (Button) findViewById(R.id.gender_other);
		clear_btn = (Button) findViewById(R.id.clear_btn2);

		tv_title.setText("添加孩子");
		// Submit starts grey because the name is empty; the TextWatcher in initData swaps it to
		// the active background once text is typed.
		btn_submit.setBackgroundResource(R.drawable.reset_code_sure_grey);
	}

	private void setUpListener() {
		btn_back.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		iv_headImg.setOnClickListener(this);
		tv_birthday.setOnClickListener(this);
		relation_mother.setOnClickListener(this);
		relation_father.setOnClickListener(this);
		relation_other.setOnClickListener(this);
		girl.setOnClickListener(this);
		boy.setOnClickListener(this);
		gender_other.setOnClickListener(this);
		clear_btn.setOnClickListener(this);
	}

	private void initData() {
		app = (BaseApplication) getApplication();
		childDBService = ChildDBService.getInstance();
		accountId = app.getAccountId();
		currentIdentity = app.getCurrentIdentity();
		identityType = app.getIdentityType();
		sdf = new SimpleDateFormat("yyyy年MM月dd日");
		// On this first call birthday and tempbirthday are both 0, so getChildBirthDay returns the
		// default date; copying it into both keeps them equal until the user picks a date.
		Date dt = getChildBirthDay().getTime();
		String tvBirth = sdf.format(dt);
		tv_birthday.setText(tvBirth);
		birthday = dt.getTime();
		tempbirthday = dt.getTime();
		notfirstAdd = getIntent().getBooleanExtra("notfirstAdd", false);
		// On a first add there is no back button, and the back key goes through onBackPressed
		// instead.
		if (!notfirstAdd) {
			btn_back.setVisibility(View.INVISIBLE);
		} else {
			btn_back.setOnClickListener(this);
		}

		sex = 0; // 默认是男
		relation = "妈妈";
		relations = new ArrayList<Button>();
		genders = new ArrayList<Button>();
		relations.add(relation_mother);
		relations.add(relation_father);
		relations.add(relation_other);
		genders.add(girl);
		genders.add(boy);
		genders.add(gender_other);
		// genders is ordered girl, boy, other while sex uses 1, 0, 2, so the default boy (sex 0)
		// is highlighted at index 1.
		judgeRelation(0);// all setted default
		judgeGender(1);
		ed_name.addTextChangedListener(new TextWatcher() {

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
				// Only the look of the button changes here; submit() checks the trimmed name again
				// on its own.
				if (StringUtil.hasLength(s.toString().trim())) {
					btn_submit.setBackgroundResource(R.drawable.reset_code_sure);
					clear_btn.setVisibility(View.VISIBLE);
				} else {
					btn_submit
							.setBackgroundResource(R.drawable.reset_code_sure_grey);
					clear_btn.setVisibility(View.INVISIBLE);
				}

			}
		});

	}

	@Override
	public void onClick(View v) {
		int click_id = v.getId();
		switch (click_id) {
		case R.id.child_img:
			selectImg();
			break;
		case R.id.clear_btn2:
			// Clearing the text also fires the TextWatcher, which greys submit and hides this
			// clear button.
			ed_name.setText("");
			name = "";
			break;

		case R.id.birthday:
			selectDate();
			break;
		case R.id.girl:
			sex = 1;
			judgeGender(0);
			setHeadImg(sex);
			break;
		case R.id.boy:
			sex = 0;
			judgeGender(1);
			setHeadImg(sex);
			break;
		case R.id.gender_other:
			sex = 2;
			judgeGender(2);
			setHeadImg(sex);
			break;
		case R.id.relation1:
			relation = "妈妈";
			judgeRelation(0);
			tempposition = 0;
			break;
		case R.id.relation2:
			relation = "爸爸";
			judgeRelation(1);
			tempposition = 1;
			break;
		case R.id.relation3:
			// The dialog opens first and the custom button is then highlighted; the dialog's
			// buttons may later move the highlight back to tempposition.
			chooseRelation();
			judgeRelation(2);
			break;
		case R.id.head_btn_left:
			// Reached only when notfirstAdd, because the button is hidden on a first add.
			GrowBookUtils.cancelUpdate();
			finish();
			break;
		case R.id.head_btn_right:
			submit();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegisterEventBus();
	}

	private void setHeadImg(int gender) {
		// A picked image always wins; otherwise gender 1 gets the girl default, and 0 and 2 both
		// get the boy default.
		if (!isSelectedImage) {
			if (gender == 1) {
				iv_headImg.setImageResource(R.drawable.head_default_girl);
			} else {
				iv_headImg.setImageResource(R.drawable.head_default_boy);
			}
		}
	}

	/**
	 * Highlights the button at position and resets the other two to the default look; judgeGender
	 * follows the same pattern.
	 */
	public void judgeRelation(int position) {
		for (int i = 0; i < relations.size(); i++) {
			if (i == position) {
				relations.get(i).setBackgroundDrawable(
						getResources().getDrawable(
								R.drawable.select_relation_active_bg));
				relations.get(i).setTextColor(Color.parseColor("#31b1ed"));
			} else {
				relations.get(i).setBackgroundDrawable(
						getResources().getDrawable(
								R.drawable.select_relation_default_bg));
				relations.get(i).setTextColor(Color.parseColor("#555555"));
			}
		}
	}

	public void judgeGender(int position) {
		for (int i = 0; i < genders.size(); i++) {
			if (i == position) {
				genders.get(i).setBackgroundResource(
						R.drawable.select_relation_active_bg);
				genders.get(i).setTextColor(Color.parseColor("#31b1ed"));
			} else {
				genders.get(i).setBackgroundResource(
						R.drawable.select_relation_default_bg);
				genders.get(i).setTextColor(Color.parseColor("#555555"));
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK && requestCode == REQCODE) {
			imageUri = (Uri) data.getExtras().getParcelable("imageUri");
			if (imageUri != null) {
				try {
					// image keeps a File for the multipart upload, while the bitmap is decoded
					// separately through the content resolver only for display.
					image = new File(new URI(imageUri.toString()));
					InputStream in = getContentResolver().openInputStream(imageUri);
					Bitmap bitmap;
					try {
						bitmap = BitmapFactory.decodeStream(in);
					} finally {
						try {
							in.close();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					iv_headImg.setImageBitmap(bitmap);
					isSelectedImage = true;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (URISyntaxException e) {
					e.printStackTrace();
				}
			}

		}

	}

	private void submit() {
		// Disabled so repeated taps cannot post several requests; it is enabled again below when
		// the checks fail, or by onEventMainThread once the request ends.
		btn_submit.setEnabled(false);
		name = ed_name.getText().toString();
		if (NetworkUtil.isNetworkAvailable(this)) {
			if (StringUtil.hasLength(name.trim())) {
				// An empty relation or the "其他" placeholder means no real choice was made, so the
				// last mother or father button's text is sent.
				if (relation.length() == 0 || relation.equals("其他")) {
					relation = relations.get(tempposition).getText().toString().trim();
				}
				// Returns with submit still disabled; the request itself runs in onEventAsync.
				eventBus.post(new SubmitEventAsync());
				return;
			}

		}
		// Reached when there is no network or the trimmed name is empty; no message is shown.
		btn_submit.setEnabled(true);
	}

	/**
	 * EventBus runs onEventAsync handlers on a background thread, so the network call and database
	 * write stay off the UI thread; name, birthday, sex and relation were set on the UI thread
	 * before the event was posted.
	 */
	public void onEventAsync(SubmitEventAsync event) {
		String url = GrowBookUtils.getBaseUrl(this);
		url += "child/addChild";
		Map<String, String> params = new HashMap<String, String>();
		params.put("accountId", accountId + "");
		params.put("name", name.trim());
		params.put("birthday", birthday + "");
		params.put("sex", sex + "");
		params.put("realtion", relation);
		params.put("image", image + "");
		String response = BaseRequest.postMultipartRequest(url, "image", image,
				params);
		// 添加完个人信息后将角色信息写入本地db
		JSONObject jsonObject;
		try {
			jsonObject = new JSONObject(response);
			int result = jsonObject.getInt("result"); // 0成功
			if (result == 0) {
				// The child is built from the response's data object together with the account id
				// and the union id stored in preferences.
				child = JsonParseUtil.parseChild(
						jsonObject.getJSONObject("data"), accountId,getUnionId());
				childDBService.addChild(child);
				if (!notfirstAdd) { // 表示自动登录子小孩 = 宝宝
					app.setCurrentIdentity(child);
					// 保存最后登陆的身份，方便下次显示相应界面
					LoginIdentity li = new LoginIdentity();
					li.setAccountId(accountId);
					li.setLastLoginId(child.getId());
					li.setLastLoginType(3);
					LoginIdentityDBService.getInstance().save(li);
				} 
			}
			// Posted for every parsed response, success or not, so the main-thread handler always
			// re-enables submit; an unparsable response posts -1 instead.
			eventBus.post(new AddChildActivity.PassResultCodeToMain(result));
		} catch (JSONException e) {
			e.printStackTrace();
			eventBus.post(new AddChildActivity.PassResultCodeToMain(-1));
		}
	}

	private String getUnionId() {
		return PreferencesUtils.getStringPreference(
				getApplicationContext(), "sharePreference", "unionId", null);
	}
	@Override
	public void onBackPressed() {
		// On a first add there is no earlier screen to go back to, so back hands over to
		// SysUtil.exit.
		if (!notfirstAdd) {
			SysUtil sysUtil = new SysUtil(this);
			sysUtil.exit();
		} else {
			GrowBookUtils.cancelUpdate();
			finish();
		}

	}

	// 在主线程处理异步提交的结果
	public void onEventMainThread(AddChildActivity.PassResultCodeToMain event) {
		int result = event.result;
		// Any non-zero result, including -1, leaves the user on the form to try again.
		btn_submit.setEnabled(true);
		if (result == 0) {
			// A later add returns RESULT_OK to its caller, while a first add opens the main screen
			// in its place.
			if(notfirstAdd){
				setResult(RESULT_OK);
			}else{
				Intent intent = new Intent(this,MainFragmentActivity.class);
				startActivity(intent);
			}
			finish();
		}
	}

	// 跳转到选择头像界面
	private void selectImg() {
		Intent intent = new Intent(this, SelectHeadImageActivity.class);
		intent.putExtra("isAddChild", 1);// 1代表是宝宝加图片
		intent.putExtra("identityType", identityType);
		startActivityForResult(intent, REQCODE);
	}

	private void chooseRelation() {
		// Seeds relation with the custom button's current label, which is "其他" or an earlier
		// custom relation, so the dialog can prefill it.
		relation = relation_other.getText().toString();

		relationDialog = new RelationDialog(AddChildActivity.this);
		relationDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		Window window = relationDialog.getWindow();
		WindowManager.LayoutParams params = window.getAttributes();
		params.gravity = Gravity.CENTER;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		// The dialog spans 80% of the screen width, for example 864 px on a 1080 px wide screen.
		params.width = (int) (ScreenUtil.screenWidthPixels(AddChildActivity.this) * 0.8);
		window.setAttributes(params);

		relationDialog.show();
		// Not cancelable, so the dialog closes only through its own OK or cancel buttons.
		relationDialog.setCancelable(false);

	}

	class RelationDialog extends Dialog {

		public RelationDialog(Context context) {
			super(context, R.style.FullHeightDialog);
		}

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			setContentView(R.layout.select_relation_pop);
			Button buttonYes = (Button) findViewById(R.id.btn_ok);
			Button buttonNo = (Button) findViewById(R.id.btn_cancel);
			final Button btn_clear = (Button) findViewById(R.id.relation_clear);
			final EditText ed_relation = (EditText) findViewById(R.id.ed_relation);
			// temp keeps the relation as it was when the dialog opened, so cancel can tell whether
			// it started from the placeholder.
			final String temp = relation;
			// The placeholder is not offered as editable text; the field starts empty instead.
			if (relation.endsWith("其他")) {
				ed_relation.setText("");
			} else {
				ed_relation.setText(relation);
			}

			buttonYes.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					relation = ed_relation.getText().toString().trim();
					// A non-empty value other than the placeholder stays as the custom relation
					// with the custom button highlighted; typing the placeholder itself moves the
					// highlight back to tempposition.
					if (StringUtil.hasLength(relation)) {
						if (relation.equals("其他")) {
							judgeRelation(tempposition);
						}
					} else {
						// Empty input resets to mother: relation becomes the placeholder,
						// tempposition 0 and the mother button is highlighted; submit later swaps
						// the placeholder for that button's text.
						relation = "其他";
						tempposition = 0;
						judgeRelation(0);
					}

					RelationDialog.this.dismiss();

					// The custom button shows the typed relation, or "其他" again after an empty
					// input.
					relation_other.setText(relation);
				}
			});

			ed_relation.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
						int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
						int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					if (StringUtil.hasLength(s.toString())) {
						btn_clear.setVisibility(View.VISIBLE);
					} else {
						btn_clear.setVisibility(View.INVISIBLE);
					}
				}
			});

			buttonNo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// When the typed text is the placeholder or the dialog opened on it, the
					// highlight returns to tempposition and relation takes that button's text,
					// e.g. "爸爸" when tempposition is 1. Otherwise relation keeps the typed text,
					// or stays empty, which submit resolves from tempposition.
					relation = ed_relation.getText().toString().trim();
					if (StringUtil.hasLength(relation)) {
						if (relation.equals("其他")) {
							judgeRelation(tempposition);
							relation = relations.get(tempposition).getText()
									.toString().trim();
						}
						if (temp.equals("其他")) {
							judgeRelation(tempposition);
							relation = relations.get(tempposition).getText()
									.toString().trim();
						}
					} else {
						if (temp.equals("其他")) {
							judgeRelation(tempposition);
							relation = relations.get(tempposition).getText()
									.toString().trim();
						}
					}

					RelationDialog.this.dismiss();
				}
			});

			btn_clear.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ed_relation.setText("");
					// Clearing empties relation as well as the field, so the dialog's buttons
					// decide the relation afterwards.
					relation = "";
				}
			});

		}

	}

	private void selectDate() {
		// The dialog is built once and reused; later opens reset its calendar from
		// getChildBirthDay.
		if (dateDialog == null) {
			dateDialog = new MyDatePickerDialog(this, R.style.myDialogTheme,
					"出生日期", getChildBirthDay(),
					new MyDatePickerDialog.MyDatePickerDialogListener() {
						@Override
						public void onClick(View view) {
							switch (view.getId()) {
							case R.id.sure_btn:
								// Without a network connection the OK button neither changes
								// birthday nor closes the dialog.
								if (NetworkUtil.isNetworkAvailable(AddChildActivity.this)) {
									// Once birthday differs from tempbirthday, getChildBirthDay
									// returns this date the next time the dialog opens.
									birthday = dateDialog.getSetCalendar()
											.getTimeInMillis();
									Date date = new Date(birthday);
									String ss = sdf.format(date);
									tv_birthday.setText(ss);
									dateDialog.dismiss();
								}
								break;
							}
						}
					});
			dateDialog.setCanceledOnTouchOutside(true);
			Window window = dateDialog.getWindow();
			// Shown as a full-width panel anchored to the bottom of the screen.
			window.setGravity(Gravity.FILL_HORIZONTAL | Gravity.BOTTOM);
			window.setWindowAnimations(R.style.dateDialogStyle);
			window.setLayout(WindowManager.LayoutParams.MATCH_PARENT,
					WindowManager.LayoutParams.WRAP_CONTENT);
		} else {
			dateDialog.setCalendar(getChildBirthDay());
		}
		dateDialog.show();
	}

	private Calendar getChildBirthDay() {
		Calendar calendar = Calendar.getInstance();
		try {
			// 如果是编辑状态，获取以前设置的生日
			if (tempbirthday != birthday) {
				Date date = new Date(birthday);
				calendar.setTime(date);
			} else {
				calendar.setTime(DateUtil.parseStringToDate("2011年01月01日",
						"yyyy年MM月dd日"));
			}
		} catch (ParseException e) {
			// If parsing fails, the calendar keeps the current time from Calendar.getInstance.
			e.printStackTrace();
		}
		return calendar;
	}

	/**
	 * Event with no data; posting it triggers onEventAsync.
	 */
	private class SubmitEventAsync {

	}

	/**
	 * Carries the server result code (0 on success), or -1 for an unparsable response, back to the
	 * UI thread.
	 */
	private class PassResultCodeToMain {
		public int result;

		public PassResultCodeToMain(int result) {
			this.result = result;
		}
	}
}
