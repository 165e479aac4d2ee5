/*
 * Lets the user edit a subject's evaluation items grouped by type, then uploads them and stores
 * the server's reply locally. The intent's isrefer mode (10, 11 or 12) decides how the passed rows
 * are laid out in finaldata. Each passed item with a real id is also kept in the static dataMap,
 * and the upload reads that map. The list adapter edits finaldata and dataMap together, then calls
 * judgeButtonStatus or judgeButtonStatus2 to grey or enable the finish button. Pressing that
 * button posts the event for the current mode. Its handler posts JSON, parses the reply with
 * parseResult, then chains saveEvaItemAsyncEvent and backToMainThread to save locally and close
 * with result 5.
 */
package com.quatetix.grow.android.activity.my;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.dbservice.EvalItemDBService;
import com.quatetix.grow.android.dbservice.SubjectDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubjectEvaluationStepThreeActivity extends BaseActivity {
  /**
   * Real items only, meaning ids other than -1 and -2. In modes 10 and 12 it is filled from
   * finaldata, and each server reply replaces it.
   */
  private static List<EvalItem> data;
  private ListView lv;
  private TextView tv_title;
  private View view = null;
  private Button btn_back;
  private LayoutInflater inflater;
  /**
   * Highest item id seen so far. The add button increments it, so each new row gets an id that no
   * current row uses.
   */
  private long maxId;
  /**
   * Scratch buffers for dealData, rebuilt on each call: type ids joined as "3,5," and type names
   * joined by the !@<##~#>! separator.
   */
  private static StringBuilder type;
  private static StringBuilder eva_class_name;
  /**
   * Rows shown by the list: real items plus rows with id -1 for a type header and -2 for an add
   * button.
   */
  private static List<EvalItem> finaldata;
  private static SubjectDBService subjectDBService;
  /**
   * Ids of stored items to delete on upload in edit mode. While it is non-empty, judgeButtonStatus
   * leaves the button as it is.
   */
  private static List<Long> delList;
  private long referSubjectId;
  private static long subjectId;
  /**
   * Mode from the intent. 10 posts to evalitem/refer with referSubjectId, 11 and 12 post to
   * evalitem/modify, and only 12 sends ids and deletions. Any other value posts nothing on finish.
   */
  private static int isrefer;
  /**
   * When this is 0, button checks use judgeButtonStatus2, which ignores delList.
   */
  private static int invalidLength;
  /**
   * How many entries of the intent's delIds array the edit upload adds to delList.
   */
  private int validLength;
  /**
   * Highest id when the items were loaded. Ids up to it are stored items sent with their id;
   * larger ids are rows added on this screen.
   */
  private long tempMaxId;
  private static TextView btn_next;
  private EvaluationItemAdapter myadapter;
  private EvalItemDBService evalItemDBService;
  /**
   * Set on the first finish press so further presses are ignored. It is cleared only when an
   * upload fails, because success closes the activity.
   */
  private volatile boolean uploading;
  /**
   * 用来存储所有内存map
   */
  private static Map<Long, EvalItem> dataMap = Collections.synchronizedMap(new LinkedHashMap<Long, EvalItem>());

  /**
   * Copies the entries while holding the map's lock, since a synchronized map must be locked while
   * it is iterated. Callers then loop over the copy without holding the lock.
   */
  private static List<Map.Entry<Long, EvalItem>> snapshotEntries() {
    synchronized (dataMap) {
      return new ArrayList<Map.Entry<Long, EvalItem>>(dataMap.entrySet());
    }
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout must be set before initView looks up its views, and initView must run before
    // initData sets the adapter on lv.
    setContentView(R.layout.activity_theme_evaluation_step2);
    initView();
    initData();
  }

  @Override
  protected void onResume() {
    super.onResume();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  private void initView() {
    lv = (ListView) findViewById(R.id.lv_eva_items);
    btn_next = (TextView) findViewById(R.id.head_btn_right);
    tv_title = (TextView) findViewById(R.id.head_title);
    btn_back = (Button) findViewById(R.id.btn_theme_evaluation_back);
    btn_next.setText("完成");
    btn_next.setOnClickListener(this);
    btn_back.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    int id = v.getId();
    switch (id) {
    case R.id.head_btn_right:
      // Stops a second press from posting another upload while one is running.
      if (uploading) {
        break;
      }
      uploading = true;
      switch (isrefer) {
      case 10:
        eventBus.post(new referAsyncEvent());
        break;
      case 11:
        eventBus.post(new newAsyncEvent());
        break;
      case 12:
        eventBus.post(new editAsyncEvent());
        break;
      }
      break;
    case R.id.btn_theme_evaluation_back:
      finish();
      break;
    }
  }

  /**
   * Resets static state left by an earlier instance and reads the mode and ids from the intent. It
   * then builds finaldata, data and dataMap for that mode before setting the button state.
   */
  private void initData() {
    inflater = LayoutInflater.from(this);
    myadapter = new EvaluationItemAdapter();
    delList = new ArrayList<Long>();
    dataMap.clear();
    maxId = 0;
    type = new StringBuilder();
    eva_class_name = new StringBuilder();
    data = new ArrayList<EvalItem>();
    finaldata = new ArrayList<EvalItem>();
    isrefer = this.getIntent().getIntExtra("isrefer", -1);
    referSubjectId = this.getIntent().getLongExtra("referSubjectId", -1);
    subjectId = this.getIntent().getLongExtra("subjectId", -1);
    invalidLength = this.getIntent().getIntExtra("invalidLength", -1);
    evalItemDBService = EvalItemDBService.getInstance();
    subjectDBService = SubjectDBService.getInstance();
    switch (isrefer) {
    case 10:
      // In modes 10 and 12 transData already holds header and add rows, so only entries with other
      // ids go to data and dataMap.
      finaldata = (List<EvalItem>) this.getIntent().getSerializableExtra("transData");
      myadapter.setData(finaldata);
      lv.setAdapter(myadapter);
      for (int i = 0; i < finaldata.size(); i++) {
        if (finaldata.get(i).getId() != -2 && finaldata.get(i).getId() != -1) {
          data.add(finaldata.get(i));
          dataMap.put(finaldata.get(i).getId(), finaldata.get(i));
        }
      }
      break;
    case 11:
      // Mode 11 passes plain items, and each one is followed by its own add row.
      data = (List<EvalItem>) this.getIntent().getSerializableExtra("transData");
      for (int i = 0; i < data.size(); i++) {
        dataMap.put(data.get(i).getId(), data.get(i));
      }
      dealDataFromStepOneOfTwo(data);
      myadapter.setData(finaldata);
      lv.setAdapter(myadapter);
      break;
    case 12:
      tv_title.setText("编辑评估项");
      finaldata = (List<EvalItem>) this.getIntent().getSerializableExtra("transData");
      myadapter.setData(finaldata);
      validLength = this.getIntent().getIntExtra("validLength", 0);
      lv.setAdapter(myadapter);

      for (int i = 0; i < finaldata.size(); i++) {
        if (finaldata.get(i).getId() != -2 && finaldata.get(i).getId() != -1) {
          data.add(finaldata.get(i));
          dataMap.put(finaldata.get(i).getId(), finaldata.get(i));
        }
      }
      // tempMaxId marks the boundary between stored items and rows added here. The edit upload and
      // the delete button both use it.
      maxId = 0;
      for (int i = 0; i < data.size(); i++) {
        long temp = data.get(i).getId();
        if (temp > maxId) {
          maxId = temp;
        }
      }
      tempMaxId = maxId;
      break;
    }
    // Raises maxId to the largest key, which is the only place modes 10 and 11 set it. For
    // example, keys 4 and 9 give maxId 9, so the next added row gets id 10.
    for (Long key : dataMap.keySet()) {
      if (key > maxId) {
        maxId = key;
      }
    }
    if (invalidLength == 0) {
      judgeButtonStatus2();
    } else {
      judgeButtonStatus();
    }

  }

  /**
   * Rebuilds the rows from a delivered list. It sets maxId and tempMaxId to the list's largest id,
   * adds each item to dataMap, and appends grouped rows to finaldata through dealData.
   */
  public void onEventMainThread(PassDataToMain event) {
    data = event.getList();
    maxId = 0;
    for (int i = 0; i < data.size(); i++) {
      long temp = data.get(i).getId();
      if (temp > maxId) {
        maxId = temp;
      }
    }
    tempMaxId = maxId;
    for (int i = 0; i < data.size(); i++) {
      dataMap.put(data.get(i).getId(), data.get(i));
    }
    dealData(data);
    myadapter.setData(finaldata);
    lv.setAdapter(myadapter);
  }

  /**
   * Groups items by type into finaldata: a header row, the type's items, then an add row. Example:
   * A and B of type 3, then C of type 5, give type "3,5,", and finaldata gains header 3, A, B, add
   * 3, header 5, C, add 5.
   */
  private static void dealData(List<EvalItem> data1) {
    type.delete(0, type.length());// 清空StringBuilder的内容
    eva_class_name.delete(0, eva_class_name.length());// 清空StringBuilder的内容
    List<EvalItem> temp = new ArrayList<EvalItem>();
    temp.addAll(data1);
    for (EvalItem eva : temp) {
      long i = eva.getEvalTypeId();
      // The leading comma forces a whole-id match, so type 3 is not found inside "13,".
      if (!("," + type).contains("," + i + ",")) {
        // 去掉重复元素
        type.append(i + ",");
        eva_class_name.append(eva.getEvalTypeName() + "!@<##~#>!");
      }
    }
    String[] strarray = type.toString().split(",");
    String[] namelist = eva_class_name.toString().split("!@<##~#>!");
    for (int i = 0; i < strarray.length; i++) {
      for (int j = 0; j < temp.size(); j++) {
        if (temp.get(j).getEvalTypeId() == Long.parseLong(strarray[i])) {
          // Processed items leave temp after each type, so a group's first item sits at index 0,
          // and only then is a header added.
          if (j == 0) {
            finaldata.add(new EvalItem((long) -1, null, (long) 0, namelist[i], subjectId, temp.get(j).getIdx()));
          }
          finaldata.add(temp.get(j));
        }
      }
      // The add row takes the idx of the last row added so far.
      int idx = finaldata.get(finaldata.size() - 1).getIdx();
      finaldata.add(new EvalItem((long) -2, null, Long.parseLong(strarray[i]), namelist[i], subjectId, idx));
      // Drops this type's items from temp so the next type starts at index 0.
      temp.removeAll(finaldata);
    }
  }

  /**
   * Follows each item with an add row of its type, whose idx is the item's position in the list.
   * No header rows are added.
   */
  private static void dealDataFromStepOneOfTwo(List<EvalItem> data) {
    EvalItem temp;
    for (int i = 0; i < data.size(); i++) {
      temp = data.get(i);
      finaldata.add(temp);
      long typeId = temp.getEvalTypeId();
      String name = temp.getEvalTypeName();
      finaldata.add(new EvalItem((long) -2, null, typeId, name, subjectId, i));
    }
  }

  private class newAsyncEvent {
  }

  /**
   * Sends each named entry in dataMap as idx, content and typeId, without an id, together with
   * subjectId. A non-empty parsed reply is passed on to be saved; any other outcome clears
   * uploading.
   */
  public void onEventAsync(newAsyncEvent event) {
    String url = GrowBookUtils.getBaseUrl(this) + "evalitem/modify";
    try {
      JSONArray jsonArray = new JSONArray();
      for (Map.Entry<Long, EvalItem> entity : snapshotEntries()) {
        JSONObject obj = new JSONObject();
        long id = entity.getKey();
        EvalItem eva = entity.getValue();
        if (StringUtil.hasLength(eva.getName())) {
          obj.put("idx", eva.getIdx());
          obj.put("content", eva.getName());
          obj.put("typeId", eva.getEvalTypeId());
          jsonArray.put(obj);
        }
      }
      List<NameValuePair> values = new ArrayList<NameValuePair>();
      values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
      values.add(new BasicNameValuePair("jsonList", jsonArray.toString()));
      String str = BaseRequest.postRequest(url, values);
      if (str != null) {
        if (data != null) {
          data.clear();
        }
        // parseResult also stores the evaluation status for subjectId. It returns null when the
        // reply is not valid JSON with data and result fields.
        data = parseResult(str);
        if (data != null && data.size() > 0) {
          eventBus.post(new saveEvaItemAsyncEvent(data));
          // Returning here keeps uploading set while the save and close run.
          return;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    uploading = false;
  }

  /**
   * Carries the parsed server items to the saving handler.
   */
  private class saveEvaItemAsyncEvent {

    public List<EvalItem> evaItemList;

    public saveEvaItemAsyncEvent(List<EvalItem> evaItemList) {
      this.evaItemList = evaItemList;
    }
  }

  private class backToMainThread {
  }

  private class referAsyncEvent {
  }

  /**
   * Works like the create upload, but posts to evalitem/refer, adds referSubjectId, and treats an
   * empty reply like a missing one.
   */
  public void onEventAsync(referAsyncEvent event) {
    JSONArray jsonArray = new JSONArray();
    JSONObject obj;
    String url = GrowBookUtils.getBaseUrl(SubjectEvaluationStepThreeActivity.this) + "evalitem/refer";
    try {
      for (Map.Entry<Long, EvalItem> entity : snapshotEntries()) {
        obj = new JSONObject();
        long id = entity.getKey();
        EvalItem eva = entity.getValue();
        if (StringUtil.hasLength(eva.getName())) {
          obj.put("content", eva.getName());
          obj.put("typeId", eva.getEvalTypeId());
          obj.put("idx", eva.getIdx());
          jsonArray.put(obj);
        }
      }
      List<NameValuePair> values = new ArrayList<NameValuePair>();
      values.add(new BasicNameValuePair("referSubjectId", String.valueOf(referSubjectId)));
      values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
      values.add(new BasicNameValuePair("jsonList", jsonArray.toString()));
      String str = BaseRequest.postRequest(url, values);
      if (StringUtil.hasLength(str)) {
        if (data != null && data.size() > 0) {
          data.clear();
        }
        data = parseResult(str);
        if (data != null && data.size() > 0) {
          eventBus.post(new saveEvaItemAsyncEvent(data));
          return;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    uploading = false;
  }

  private class PassDataToMain {
    List<EvalItem> list;

    public List<EvalItem> getList() {
      return list;
    }

    public void setList(List<EvalItem> list) {
      this.list = list;
    }

    public PassDataToMain(List<EvalItem> list2) {
      list = list2;
    }
  }

  private class editAsyncEvent {
  }

  /**
   * Edit upload. Entries at or below tempMaxId are sent with their id and newer ones without.
   * Stored entries whose name was emptied join delList, together with ids from the intent's
   * delIds.
   */
  public void onEventAsync(editAsyncEvent event) {
    JSONArray jsonArray = new JSONArray();
    JSONObject obj;
    String url = GrowBookUtils.getBaseUrl(SubjectEvaluationStepThreeActivity.this) + "evalitem/modify";
    try {
      for (Map.Entry<Long, EvalItem> entity : snapshotEntries()) {
        obj = new JSONObject();
        long id = entity.getKey();
        EvalItem eva = entity.getValue();
        if (StringUtil.hasLength(eva.getName())) {
          if (eva.getId() <= tempMaxId) {
            obj.put("id", eva.getId());
            obj.put("content", eva.getName());
            obj.put("typeId", eva.getEvalTypeId());
            obj.put("idx", eva.getIdx());
          } else if (eva.getId() > tempMaxId) {
            obj.put("content", eva.getName());
            obj.put("typeId", eva.getEvalTypeId());
            obj.put("idx", eva.getIdx());
          }
          jsonArray.put(obj);
        } else {
          // An item emptied with the clear button keeps its map slot with an empty name, and that
          // is how a stored item is marked for deletion here.
          if (eva.getName().length() == 0 && id <= tempMaxId) {
            delList.add(eva.getId());
          }
        }
      }
      List<NameValuePair> values = new ArrayList<NameValuePair>();
      values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
      values.add(new BasicNameValuePair("jsonList", jsonArray.toString()));
      if (validLength > 0) {
        // Only the first validLength ids of the intent's delIds array are added.
        long[] delIds = this.getIntent().getLongArrayExtra("delIds");
        for (int i = 0; i < validLength; i++) {
          delList.add(delIds[i]);
        }
      }
      if (delList.size() > 0) {
        // delList.toString() gives a bracketed list such as "[4, 7]", which is then passed through
        // trimTargetName.
        values.add(new BasicNameValuePair("delIds", GrowBookUtils.trimTargetName(delList.toString())));
      }
      String str = BaseRequest.postRequest(url, values);
      if (StringUtil.hasLength(str)) {
        if (data != null) {
          data.clear();
        }
        data = parseResult(str);
        if (data != null && data.size() > 0) {
          eventBus.post(new saveEvaItemAsyncEvent(data));
          return;
        }
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }
    uploading = false;
  }

  /**
   * Passes the server's items and subjectId to the local database service, then posts the closing
   * event.
   */
  public void onEventAsync(saveEvaItemAsyncEvent event) {
    evalItemDBService.saveAfterDelEvalItems(subjectId, event.evaItemList);
    eventBus.post(new backToMainThread());

  }

  /**
   * The map is static, so it is cleared here once the save completes. Result code 5 reports a
   * completed save.
   */
  public void onEventMainThread(backToMainThread event) {
    if (!dataMap.isEmpty()) {
      dataMap.clear();
    }
    setResult(5);
    finish();
  }

  /**
   * Shows one of three row kinds for each entry of its own data list. Every mode hands it
   * finaldata, so adds and deletes here change finaldata directly.
   */
  public class EvaluationItemAdapter extends BaseAdapter {
    List<EvalItem> data;
    /**
     * Position of the row whose text box should get focus when the views are rebuilt; -1 means
     * none.
     */
    int index = -1;

    public List<EvalItem> getData() {
      return data;
    }

    public void setData(List<EvalItem> data) {
      this.data = data;
    }

    @Override
    public int getCount() {
      return data.size();
    }

    @Override
    public Object getItem(int position) {
      return data.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    // id -1: type header, id -2: add button, otherwise an editable item
    @Override
    public int getItemViewType(int position) {
      EvalItem temp = data.get(position);
      long typeId = temp.getId();
      return typeId == -1 ? 0 : typeId == -2 ? 1 : 2;
    }

    @Override
    public int getViewTypeCount() {
      return 3;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
      // A new view is inflated on every call instead of reusing convertView, so each row's
      // listeners are bound to its current item and position.
      final EvalItem evaItem = data.get(position);
      switch (getItemViewType(position)) {
      case 0:
        view = inflater.inflate(R.layout.theme_evaluation_step2_spactor_item, null);
        break;
      case 1:
        view = inflater.inflate(R.layout.theme_evaluation_step2_button_item, null);
        break;
      case 2:
        view = inflater.inflate(R.layout.edit_delete, null);
        break;
      }
      switch (getItemViewType(position)) {
      case 0:
        TextView tv = (TextView) view.findViewById(R.id.tv_evaClassName);
        tv.setText(evaItem.getEvalTypeName());
        break;
      case 1:
        Button btn_add = (Button) view.findViewById(R.id.btn_addEvaItem);
        btn_add.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // The new row takes the add row's position, so it lands just above it, at the end of
            // its type group, with the group's type and idx. It joins dataMap only once text is
            // typed.
            maxId++;
            data.add(position,
                new EvalItem(maxId, "", evaItem.getEvalTypeId(), evaItem.getEvalTypeName(), subjectId, evaItem.getIdx()));
            judgeButtonStatus();
            myadapter.setData(data);
            myadapter.notifyDataSetChanged();
          }
        });
        break;
      case 2:
        Button delete_btn = (Button) view.findViewById(R.id.delete_btn);
        delete_btn.setFocusable(false);
        final Button clear_btn = (Button) view.findViewById(R.id.clear_btn);
        final EditText ed_name = (EditText) view.findViewById(R.id.editText);
        // Names are capped at 50 characters.
        ed_name.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });
        ed_name.setSingleLine(false);
        ed_name.setText(evaItem.getName());
        if (evaItem.getName() == "") {
          index = position;
        }
        clear_btn.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Clearing keeps the item in dataMap with an empty name instead of removing it.
            ed_name.setText("");
            evaItem.setName("");
            dataMap.put(evaItem.getId(), evaItem);
            if (invalidLength == 0) {
              judgeButtonStatus2();
            } else {
              judgeButtonStatus();
            }
          }
        });
        ed_name.setOnTouchListener(new View.OnTouchListener() {

          @Override
          public boolean onTouch(View v, MotionEvent event) {
            // Remembers the touched row so the rebuild after notifyDataSetChanged gives it focus
            // again.
            if (event.getAction() == MotionEvent.ACTION_UP) {
              index = position;
            }
            return false;
          }
        });
        ed_name.setOnFocusChangeListener(new View.OnFocusChangeListener() {

          @Override
          public void onFocusChange(View v, boolean hasFocus) {
            EditText et = (EditText) v;
            // The clear button shows only while the box has focus and holds text.
            if (hasFocus && StringUtil.hasLength(et.getText().toString())) {
              clear_btn.setVisibility(View.VISIBLE);
            } else {
              clear_btn.setVisibility(View.INVISIBLE);
              String str = ed_name.getText().toString();
            }
          }
        });

        ed_name.addTextChangedListener(new TextWatcher() {

          @Override
          public void onTextChanged(CharSequence s, int start, int before, int count) {
          }

          @Override
          public void beforeTextChanged(CharSequence s, int start, int count, int after) {
          }

          @Override
          public void afterTextChanged(Editable s) {
            if (StringUtil.hasLength(s.toString())) {
              clear_btn.setVisibility(View.VISIBLE);
            } else {
              clear_btn.setVisibility(View.INVISIBLE);
            }
            // Each change writes the name back to the item, the map and the list, then rechecks
            // the button.
            evaItem.setName(s.toString());
            dataMap.put(evaItem.getId(), evaItem);
            data.set(position, evaItem);
            if (invalidLength == 0) {
              judgeButtonStatus2();
            } else {
              judgeButtonStatus();
            }
          }
        });
        delete_btn.setOnClickListener(new View.OnClickListener() {

          @Override
          public void onClick(View v) {
            // Removes the row from the list and the map. In edit mode, a stored item (id at or
            // below tempMaxId) is also queued in delList for the server.
            data.remove(position);
            dataMap.remove(evaItem.getId());
            if (isrefer == 12) {
              if (evaItem.getId() <= tempMaxId) {
                delList.add(evaItem.getId());
              }
              if (invalidLength == 0) {
                judgeButtonStatus2();
              }
            } else {
              if (evaItem.getId() > tempMaxId) {
                judgeButtonStatus();
              }
            }
            myadapter.setData(finaldata);
            myadapter.notifyDataSetChanged();
          }
        });
        // Gives focus back to the remembered row after the list is redrawn.
        if (index != -1 && index == position) {
          ed_name.requestFocus();
        }
        break;
      }
      return view;
    }

  }

  // Decided by the first entry that has a name; entries without a name before it grey out the button
  public static void judgeButtonStatus() {
    // Does nothing while delList holds ids. Otherwise an empty map greys the button.
    if (delList.size() == 0) {
      if (dataMap.size() > 0) {
        for (Map.Entry<Long, EvalItem> entity : dataMap.entrySet()) {
          EvalItem eva = entity.getValue();
          if (StringUtil.hasLength(eva.getName())) {
            // Example: a first entry without a name greys the button, and a following "Math" then
            // enables it. If the first named entry is only spaces, the loop stops and the button
            // keeps whatever state the earlier entries gave it.
            if (!eva.getName().trim().isEmpty()) {
              if (delList.size() == 0) {
                btn_next.setTextColor(Color.parseColor("#FFFFFF"));
                btn_next.setClickable(true);
              }
            }
            return;
          } else {
            btn_next.setTextColor(Color.parseColor("#cccccc"));
            btn_next.setClickable(false);
          }
        }
      } else {
        btn_next.setTextColor(Color.parseColor("#cccccc"));
        btn_next.setClickable(false);
      }
    }
  }

  /**
   * Same check as judgeButtonStatus but without the delList condition; it is used when the
   * intent's invalidLength is 0.
   */
  private static void judgeButtonStatus2() {
    if (dataMap.size() > 0) {
      for (Map.Entry<Long, EvalItem> entity : dataMap.entrySet()) {
        EvalItem eva = entity.getValue();
        if (StringUtil.hasLength(eva.getName())) {
          if (!eva.getName().trim().isEmpty()) {
            btn_next.setTextColor(Color.parseColor("#FFFFFF"));
            btn_next.setClickable(true);
          }
          return;
        } else {
          btn_next.setTextColor(Color.parseColor("#cccccc"));
          btn_next.setClickable(false);
        }
      }
    } else {
      btn_next.setTextColor(Color.parseColor("#cccccc"));
      btn_next.setClickable(false);
    }
  }

  /**
   * Parses the reply's data array into items for subjectId and records the evaluation status as
   * true only when result is 0. A null reply, or a missing or malformed field, gives null.
   */
  public static List<EvalItem> parseResult(String res) {
    if (res != null) {
      JSONObject jsonObject;
      try {
        jsonObject = new JSONObject(res);
        List<EvalItem> list = new ArrayList<EvalItem>();
        JSONArray array = jsonObject.getJSONArray("data");
        list = JsonParseUtil.parseEvalItems(array, subjectId);
        int result = jsonObject.getInt("result");
        subjectDBService.setEvalStatus(subjectId, (result == 0 ? true : false));
        return list;
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }
    return null;
  }
}
