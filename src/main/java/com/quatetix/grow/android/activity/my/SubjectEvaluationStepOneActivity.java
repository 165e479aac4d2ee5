/*
 * Lists the evaluations passed in through the "evalist" extra and leads to the step-two evaluation
 * screen in one of two ways. Tapping a row opens it with isrefer 10 and that evaluation's id as
 * the reference, as long as a subject id was supplied. The right header button opens it with
 * isrefer 11 and the school id instead. When step two returns result 5, this screen passes 5 on to
 * its own caller and closes, so that the whole chain finishes together.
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

public class SubjectEvaluationStepOneActivity extends BaseActivity {
	private List<Evaluation> evalist;
	private ListView lv_theme_evaluation;
	private ThemeEvaluationAdapter evaThemeAdapter;
	private Button btn_back;
	private TextView btn_next;
	private long referSubjectId;
	private long subjectId;
	private long school_classId;
	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_theme_evaluation_step1_1);
        initView();
        initData();
    }
	
	private void initData() {
		// The list comes straight from the launching intent; the adapter reads it for size, so the
		// extra must be present.
		evalist=(List<Evaluation>) getIntent().getSerializableExtra("evalist");
		evaThemeAdapter=new ThemeEvaluationAdapter();
		// The value is read from the "schoolId" extra and sent back under the same key when moving
		// to step two.
		school_classId=getIntent().getLongExtra("schoolId", -1);
		evaThemeAdapter.setEvalist(evalist);
		lv_theme_evaluation.setAdapter(evaThemeAdapter);
		subjectId=getIntent().getLongExtra("subjectId", -1);
		lv_theme_evaluation.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				referSubjectId=evalist.get(position).getId();
				// Without a subject id (the -1 default), tapping a row records the reference id
				// but opens nothing.
				if (subjectId!=-1) {
					Intent intent =new  Intent(SubjectEvaluationStepOneActivity.this,SubjectEvaluationStepTwoActivity.class);
					intent.putExtra("referSubjectId", referSubjectId);
					intent.putExtra("subjectId", subjectId);
					intent.putExtra("isrefer", 10);
					startActivityForResult(intent, 13);
				}
			}
		});
	}

	/**初始化的view*/
	private void initView() {
		lv_theme_evaluation=(ListView)findViewById(R.id.lv_theme_evaluation);
		btn_next=(TextView)findViewById(R.id.head_btn_right);
		btn_back=(Button)findViewById(R.id.btn_theme_evaluation_back);
		btn_next.setOnClickListener(this);
		btn_back.setOnClickListener(this);
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		int i = v.getId();
		switch (i) {
		case R.id.head_btn_right:
			Intent intent=new Intent();
			intent.setClass(this, SubjectEvaluationStepTwoActivity.class);
			intent.putExtra("subjectId", subjectId);
			intent.putExtra("schoolId", school_classId);
			// isrefer 11 starts step two without a reference evaluation; both paths use request
			// code 13.
			intent.putExtra("isrefer", 11);
			startActivityForResult(intent, 13);
			break;
		case R.id.btn_theme_evaluation_back:
			finish();
			break;
		default:
			break;
		}
	};
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only result 5 is handled. It is passed back up and this screen closes, while any other
		// result leaves it open.
		if (resultCode==5) {
			setResult(5);
			finish();
		}
	};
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
			Evaluation evaItem=evalist.get(position);
			EvaluationHolder evaluationHolder;
			// Views are inflated only when none is recycled; the holder stored in the tag saves
			// repeated findViewById lookups on reuse.
			if (convertView==null) {
				convertView=LayoutInflater.from(SubjectEvaluationStepOneActivity.this).inflate(R.layout.theme_evaluation_step1_1_item, null);
				evaluationHolder=new EvaluationHolder();
				evaluationHolder.tv_themename=(TextView) convertView.findViewById(R.id.tv_evaluation_name);
				evaluationHolder.tv_classname=(TextView)convertView.findViewById(R.id.tv_classname);
				evaluationHolder.tv_teacherName=(TextView) convertView.findViewById(R.id.tv_teacherName);
				convertView.setTag(evaluationHolder);
			}else {
				evaluationHolder=(EvaluationHolder) convertView.getTag();
			}
			evaluationHolder.tv_themename.setText(evaItem.getThemeName());
			evaluationHolder.tv_classname.setText(evaItem.getSchoolClassName());
			// A fixed suffix is added to the teacher's name in the third column.
			evaluationHolder.tv_teacherName.setText(evaItem.getTeacherName()+"老师");
			return convertView;
		}
		
	}
	public class EvaluationHolder{
		TextView tv_themename;
		TextView tv_classname;
		TextView tv_teacherName;
	}
}
