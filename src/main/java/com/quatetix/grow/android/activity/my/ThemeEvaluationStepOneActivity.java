/*
 * First step of a theme evaluation: lists the evaluations passed in by the launching screen and
 * leads the user on to the step-two screen. Tapping a row sends that evaluation's id as
 * referSubjectId with isrefer 10, and only when a subjectId came with the intent. The header's
 * right button opens step two with the school id and isrefer 11. When step two finishes with
 * result code 5, this screen passes the same code back to its caller and closes.
 */
package com.quatetix.grow.android.activity.my;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.myentity.Evaluation;

import java.util.List;

/**
 * 
 *  <pre>
 * 类名：ThemeEvaluationStepOneActivity
 * 功能：主题评估第一步
 *  </pre>
 */
public class ThemeEvaluationStepOneActivity extends BaseActivity {

  private ListView lv_theme_evaluation;
  private TextView btn_next;
  private Button btn_back;
  private ThemeEvaluationAdapter evaThemeAdapter;
  private long subjectId;
  /**
   * Id of the tapped evaluation, set in the item click listener just before step two starts.
   */
  private long referSubjectId;

  private List<Evaluation> evalist;
  private long school_classId;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_theme_evaluation_step1_1);
    initView();
    initData();

  }

  private void initData() {
    // The adapter shows the "evalist" extra as given, in its order.
    evalist = (List<Evaluation>) getIntent().getSerializableExtra("evalist");
    evaThemeAdapter = new ThemeEvaluationAdapter();
    // Read from the "schoolId" extra and passed on only by the header button.
    school_classId = getIntent().getLongExtra("schoolId", -1);
    evaThemeAdapter.setEvalist(evalist);
    lv_theme_evaluation.setAdapter(evaThemeAdapter);
    subjectId = getIntent().getLongExtra("subjectId", -1);
    lv_theme_evaluation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

      @Override
      public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // 拿到该主题评估的id,放在跳转传值过去
        referSubjectId = evalist.get(position).getId();
        // subjectId is -1 when the launching intent lacked it; a tap then records referSubjectId
        // but opens nothing.
        if (subjectId != -1) {// 有subjectId才跳转
          // 跳转到下一个页面
          Intent intent =
              new Intent(ThemeEvaluationStepOneActivity.this, ThemeEvaluationStepTwoActivity.class);
          intent.putExtra("referSubjectId", referSubjectId);
          intent.putExtra("subjectId", subjectId);
          intent.putExtra("isrefer", 10);
          startActivityForResult(intent, 13);
        }

      }
    });
  }

  private void initView() {
    lv_theme_evaluation = (ListView) findViewById(R.id.lv_theme_evaluation);
    btn_next = (TextView) findViewById(R.id.head_btn_right);
    btn_back = (Button) findViewById(R.id.btn_theme_evaluation_back);
    btn_next.setOnClickListener(this);
    btn_back.setOnClickListener(this);


  }



  @Override
  public void onClick(View v) {
    super.onClick(v);
    switch (v.getId()) {
      case R.id.btn_theme_evaluation_back:
        finish();
        break;
      case R.id.head_btn_right:
        Intent intent = new Intent();
        intent.setClass(ThemeEvaluationStepOneActivity.this, ThemeEvaluationStepTwoActivity.class);
        intent.putExtra("subjectId", subjectId);
        intent.putExtra("schoolId", school_classId);
        // 标志位传10代表从评参加评估进入,传11代表跟着引导进入
        // isrefer  :  10:==参评估    11:==跟着引导
        intent.putExtra("isrefer", 11);
        // Both paths use request code 13; onActivityResult checks only the result code.
        startActivityForResult(intent, 13);
        break;
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Passing result code 5 upward lets a finished evaluation also close this screen and notify
    // its caller.
    if (resultCode == 5) {
      this.setResult(5);
      finish();
    }
  }

  /**
   * Holds a row's three text views in the row's tag, so recycled rows skip findViewById.
   */
  public class EvaluationHolder {

    TextView tv_themename;
    TextView tv_classname;
    TextView tv_teacherName;

  }

  public class ThemeEvaluationAdapter extends BaseAdapter {
    List<Evaluation> evalist;

    public List<Evaluation> getEvalist() {
      return evalist;
    }


    public void setEvalist(List<Evaluation> evalist) {
      this.evalist = evalist;
    }


    @Override
    public int getCount() {
      return evalist.size();
    }

    @Override
    public Object getItem(int position) {
      return evalist.get(position);
    }

    @Override
    public long getItemId(int position) {
      return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      Evaluation evaItem = evalist.get(position);
      EvaluationHolder evaluationHolder = null;
      // A new row is inflated and its holder built; a recycled row gets its holder back from the
      // tag.
      if (convertView == null) {
        convertView = LayoutInflater.from(ThemeEvaluationStepOneActivity.this).inflate(
            R.layout.theme_evaluation_step1_1_item, null);
        evaluationHolder = new EvaluationHolder();
        evaluationHolder.tv_themename =
            (TextView) convertView.findViewById(R.id.tv_evaluation_name);
        evaluationHolder.tv_classname = (TextView) convertView.findViewById(R.id.tv_classname);
        evaluationHolder.tv_teacherName = (TextView) convertView.findViewById(R.id.tv_teacherName);
        convertView.setTag(evaluationHolder);
      } else {
        evaluationHolder = (EvaluationHolder) convertView.getTag();
      }

      evaluationHolder.tv_themename.setText(evaItem.getThemeName());
      evaluationHolder.tv_classname.setText(evaItem.getSchoolClassName());
      // The teacher's name is shown with the "老师" suffix appended.
      evaluationHolder.tv_teacherName.setText(evaItem.getTeacherName() + "老师");
      return convertView;
    }

  }
}
