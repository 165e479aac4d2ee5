/*
 * Shows the evaluation items of one subject as a list grouped by evaluation type, with a label row
 * heading each group. On creation it fetches the items from the server on a background event when
 * a network is available, posts them back to the main thread and saves them to the local database;
 * offline it reads them straight from the database. Every load path passes the raw list through
 * dealData, which fills the static finaldata list and the type and eva_class_name builders, and
 * then hands finaldata to the adapter. The edit button sends the raw items, the type ids and
 * maxIdx to the step-two screen, whose result codes 4 and 5 cause a regroup of returned data or a
 * reload from the database.
 */
package com.quatetix.grow.android.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.dbservice.EvalItemDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.NetworkUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 *  <pre>
 * 类名：ThemeEvaluationDetailsActivity
 * 功能：主题评估-->>评估详情
 *  </pre>
 */
public class ThemeEvaluationDetailsActivity extends BaseActivity {
  // 通用tittle
  private TextView tv_head;
  private Button btn_back;
  private Button btn_edit;
  // 评估详情显示
  private ListView lv_eval_details;
  /**
   * Ungrouped items as loaded from the server, the database or a returned result; edit() sends
   * this list on.
   */
  private List<EvalItem> data;
  /**
   * Grouped list that the adapter shows: for each type, a label item with id -1 followed by that
   * type's items. dealData only appends to it, so it must be cleared before each regroup.
   */
  private static List<EvalItem> finaldata;
  private LayoutInflater inflater;
  /**
   * Comma-terminated ids of the distinct types in first-seen order, such as "3,7,", rebuilt by
   * dealData.
   */
  private static StringBuilder type;
  /**
   * Type names joined by the separator "!@<##~#>!" in the same order as type, so index i in both
   * refers to the same group.
   */
  private static StringBuilder eva_class_name;
  private EvaluationItemAdapter myadapter;
  /**
   * Taken from the launching intent in initData, -1 when absent, and also stamped on the label
   * items.
   */
  private static long subjectId;
  /**
   * Reset and raised in dealData, so it holds the largest idx of the items last grouped.
   */
  private static int maxIdx;
  private EvalItemDBService evalItemDBService;

  private String url = "http://app.example/mobile/";

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.theme_evaluation_details);
    initView();
    initData();
  }

  @Override
  protected void onRestart() {
    Log.i("TAG", "evaldetails:  onRestart()");
    super.onRestart();
  }

  @Override
  protected void onPause() {
    Log.i("TAG", "evaldetails:  onPause()");
    super.onPause();
  }

  @Override
  protected void onResume() {
    Log.i("TAG", "evaldetails:  onResume()");
    super.onResume();
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
    super.onActivityResult(requestCode, resultCode, intent);
    Log.i("TAG", "evaldetails:  onActivityResult()");
    // Result code 4 carries the edited list in the "finalData" extra and is regrouped in place;
    // code 5 reloads from the local database; other codes change nothing.
    switch (resultCode) {
      case 4:
        // Both lists are emptied first because dealData appends to finaldata instead of replacing
        // it.
        data.clear();
        finaldata.clear();
        data = (List<EvalItem>) intent.getSerializableExtra("finalData");
        dealData(data);
        myadapter.setData(finaldata);
        myadapter.notifyDataSetChanged();
        break;

      case 5:
        Log.i("TAG", "接收返回数据");
        if (data.size() > 0) {
          data.clear();
        }
        // finaldata is emptied before getDataFromDb regroups, for the same reason.
        finaldata.clear();
        getDataFromDb();
        break;
    }
  }

  private void initView() {
    // 加载标题
    tv_head = (TextView) findViewById(R.id.head_title);
    tv_head.setText("评估详情");
    btn_back = (Button) findViewById(R.id.head_btn_left);
    btn_edit = (Button) findViewById(R.id.head_btn_right);
    lv_eval_details = (ListView) findViewById(R.id.lv_eval_details);
    btn_back.setOnClickListener(this);
    btn_edit.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.head_btn_left:
        if (!data.isEmpty()) {
          data.clear();
        }
        if (!finaldata.isEmpty()) {
          finaldata.clear();
        }
        // Back clears the static lists and builders so that nothing from this subject remains in
        // them after the screen closes.
        type.delete(0, type.length());
        eva_class_name.delete(0, eva_class_name.length());
        finish();
        break;
      case R.id.head_btn_right:
        // Without a network the edit button does nothing.
        if (NetworkUtil.isNetworkAvailable(this)) {// 有网络去跳转到编辑页面
          edit();
        }

        break;
    }
  }

  private void edit() {
    Intent editEvaluationDetail =
        new Intent(ThemeEvaluationDetailsActivity.this, ThemeEvaluationStepTwoActivity.class);
    // Step two gets the subject, the raw items, the type id string and the largest idx; request
    // code 34 routes its result back to onActivityResult.
    editEvaluationDetail.putExtra("isrefer", 12);
    editEvaluationDetail.putExtra("subjectId", subjectId);
    for (int i = 0; i < data.size(); i++) {
      Log.i("dealData", "  dealdata:   data: idx[" + i + "]-->>" + data.get(i).getIdx());
    }
    // 把评估项的类型id 和maxIdx传过去
    Log.i("TAG", "评估分类 typeId ：" + type.toString());
    editEvaluationDetail.putExtra("transData", (Serializable) data);
    editEvaluationDetail.putExtra("typeIds", new String(type));
    editEvaluationDetail.putExtra("maxIdx", maxIdx);
    startActivityForResult(editEvaluationDetail, 34);
  }

  private void initData() {
    // 请求数据
    url += "evalitem/list";
    // These must exist before any load, since dealData and onClick use them without null checks.
    type = new StringBuilder();
    eva_class_name = new StringBuilder();
    subjectId = getIntent().getLongExtra("subjectId", -1);
    data = new ArrayList<EvalItem>();
    finaldata = new ArrayList<EvalItem>();
    inflater = LayoutInflater.from(this);
    myadapter = new EvaluationItemAdapter();
    evalItemDBService = EvalItemDBService.getInstance();

    // The network path posts an event that onEventAsync handles on a background thread; the
    // offline path reads the database directly.
    if (NetworkUtil.isNetworkAvailableNoTip(ThemeEvaluationDetailsActivity.this)) {// 有网络,从服务器获取数据
      // 用线程加载数据
      eventBus.post(new getEvaDetailsAsycnEvent());
    } else {// 无网络,从本地获取数据
      getDataFromDbWithNoNetWork();
    }

  }

  /**
   *  <pre>
   * 函数名 ：getDataFromDb
   * 功能概述 ：从本地数据库获取数据
   *  </pre>
   */
  public void getDataFromDb() {
    // This attaches the adapter if no earlier load did, then uses notifyDataSetChanged.
    data = evalItemDBService.getEvalItems(subjectId);
    dealData(data);// 分类处理
    myadapter.setData(finaldata);
    if (lv_eval_details.getAdapter() == null) {
      lv_eval_details.setAdapter(myadapter);
    }
    myadapter.notifyDataSetChanged();
  }

  /**
   *  <pre>
   * 函数名 ：getDataFromDbWithNoNetWork
   * 功能概述 ：无网络的时候从数据库里取到数据
   *  </pre>
   */

  public void getDataFromDbWithNoNetWork() {
    data = evalItemDBService.getEvalItems(subjectId);
    // With no stored items nothing is grouped and no adapter is set, so the list stays empty.
    if (data.size() > 0) {
      dealData(data);// 分类处理
      myadapter.setData(finaldata);
      lv_eval_details.setAdapter(myadapter);
    }
  }

  /**
   * Renders finaldata with two row layouts: label rows show the type name and item rows show the
   * item name. Because the view type count and per-position type are reported, a recycled
   * convertView always has the layout its position needs.
   */
  public class EvaluationItemAdapter extends BaseAdapter {
    List<EvalItem> data;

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

    @Override
    public int getItemViewType(int position) {
      EvalItem temp = data.get(position);
      // Label items built by dealData have id -1 and get type 0; every other item gets type 1.
      return temp.getId() == -1 ? 0 : 1;
    }

    @Override
    public int getViewTypeCount() {
      return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      final EvalItem evaItem = data.get(position);
      if (convertView == null) {
        switch (getItemViewType(position)) {
          case 0:
            convertView = inflater.inflate(R.layout.theme_evaluation_step2_spactor_item, null);
            break;
          case 1:
            convertView = inflater.inflate(R.layout.theme_evaluation_details_item, null);
            break;
        }

      }

      // The text view is looked up again on every call, since no holder is stored in the row's
      // tag.
      switch (getItemViewType(position)) {
        case 0:
          TextView tv = (TextView) convertView.findViewById(R.id.tv_evaClassName);
          tv.setText(evaItem.getEvalTypeName());
          break;
        case 1:
          TextView tv_name = (TextView) convertView.findViewById(R.id.tv_evla_detail_item_name);
          tv_name.setText(evaItem.getName());
          break;

      }

      return convertView;
    }

  }

  /**
   * Groups items by type, keeping the order in which types first appear. Example: A(type 3, idx
   * 1), B(type 7, idx 2), C(type 3, idx 5) give type "3,7,", finaldata [label 3, A, C, label 7, B]
   * and maxIdx 5. Each label carries the idx of the first item of its group, here 1 and 2.
   */
  private static void dealData(List<EvalItem> data) {
    // 为了对数据源进行操作,新建一个集合
    List<EvalItem> temp = new ArrayList<EvalItem>();
    temp.addAll(data);
    int count = 0;
    // Starts at 0, so it stays 0 for an empty list.
    maxIdx = 0;
    // 把type 及在它下面的数据弄到一起
    type.delete(0, type.length());
    eva_class_name.delete(0, eva_class_name.length());
    for (EvalItem eva : temp) {
      long typeId = eva.getEvalTypeId();
      // 按完整的id比较,避免如1被误认为包含在"12,"中
      if (!("," + type.toString()).contains("," + typeId + ",")) {
        type.append(String.valueOf(typeId) + ",");
        eva_class_name.append(eva.getEvalTypeName() + "!@<##~#>!");
        count++;
      }
    }

    // 已经得到几个评估分类及分类的名称
    String[] strarray = type.toString().split(",");

    Log.i("TAG", "type:" + type.toString());
    String[] namelist = eva_class_name.toString().split("!@<##~#>!");
    for (int initNum = 0; initNum < namelist.length; initNum++) {
      for (int k = 0; k < temp.size(); k++) {
        if (temp.get(k).getEvalTypeId().longValue() == Integer.parseInt(strarray[initNum])) {
          // Earlier groups have already been removed, so temp's first item always belongs to the
          // current type and k == 0 marks the group start. maxIdx looks at every grouped item.
          if (k == 0) {// 第一位相同类型的加上一个假对象，当做标签显示
            // Label item: id -1 marks it for the adapter, it has no item name, and it shows the
            // type name taken from namelist.
            finaldata.add(new EvalItem(Long.valueOf(-1), null, Long.valueOf(0), namelist[initNum],
                Long.valueOf(subjectId), temp.get(k).getIdx()));
          }
          if (temp.get(k).getIdx() > maxIdx) {
            maxIdx = temp.get(k).getIdx();
          }

          finaldata.add(temp.get(k));

        }

      }
      // Removing the items just grouped leaves only later types in temp for the next pass; the
      // label items were never in temp, so removing them has no effect.
      temp.removeAll(finaldata);
    }
    Log.i("TAG", "finalData.size" + finaldata.size());
    Log.i("TAG", "data.size" + data.size());

  }

  /**
   * Runs on a background thread and posts subjectId to the list endpoint. A null response or a
   * JSONException leaves the screen unchanged. The parsed items are copied into a new list for the
   * main thread and saved to the local database for offline use.
   */
  public void onEventAsync(getEvaDetailsAsycnEvent event) {
    List<NameValuePair> values = new ArrayList<NameValuePair>();
    values.add(new BasicNameValuePair("subjectId", String.valueOf(subjectId)));
    String res = BaseRequest.postRequest(url, values);
    JSONObject jsonObject;
    try {
      if (res != null) {
        jsonObject = new JSONObject(res);
        List<EvalItem> ss = new ArrayList<EvalItem>();
        ss = JsonParseUtil.parseEvalItems(jsonObject.getJSONArray("data"), subjectId);
        for (int i = 0; i < ss.size(); i++) {
          Log.i("dealData", "ss:  idx[" + i + "]-->>" + ss.get(i).getIdx());
        }
        // 把数据传回主线程并存到本地数据库中
        eventBus.post(new PassDataToMain(new ArrayList<EvalItem>(ss)));
        evalItemDBService.saveAfterDelEvalItems(subjectId, ss);
      }
    } catch (JSONException e) {
      e.printStackTrace();
    }

  }

  /**
   * Main-thread handler for the server result: groups the items into finaldata and attaches the
   * adapter to the list view.
   */
  public void onEventMainThread(PassDataToMain event) {
    data = event.getList();
    dealData(data);// 分类处理
    myadapter.setData(finaldata);
    lv_eval_details.setAdapter(myadapter);
  }

  /**
   * 从子线程中传递的对象
   */
  private class PassDataToMain {
    List<EvalItem> list;

    public List<EvalItem> getList() {
      return list;
    }

    public void setList(List<EvalItem> list) {
      this.list = list;
    }

    public PassDataToMain(List<EvalItem> list) {
      super();
      this.list = list;
    }
  }

  /**
   * Marker event with no data; posting it triggers onEventAsync.
   */
  private class getEvaDetailsAsycnEvent {

  }

}
