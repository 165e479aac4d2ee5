/*
 * Shows classes as groups and their students as children of an expandable list, each with a
 * checkbox bound to the checked flag of the underlying object. The adapter holds a shallow copy of
 * the list passed to the constructor or setList, so the SchoolClassObj and StudentObj items are
 * shared with the caller, and toggling a group changes that shared object. indexType is fixed at
 * construction and picks the group label, the child layout and whether avatars load: 3 shows a
 * fixed label with avatars, any other value shows grade names without avatars. After a group
 * toggle, the hosting SelectRangeActivity is told through checkRange when it is the context.
 */
package com.quatetix.grow.android.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.notice.SelectRangeActivity;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.myentity.SchoolClassObj;
import com.quatetix.grow.android.myentity.StudentObj;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.SimpleBitmapDisplayer;

import java.util.ArrayList;
import java.util.List;

public class SelectRangeExpandableListAdapter extends BaseExpandableListAdapter {

	private List<SchoolClassObj>  groupList = new ArrayList<SchoolClassObj>();
	private LayoutInflater inflater;
	private Context ctx;
	private ImageLoader mImageLoader;
	private DisplayImageOptions boyOptions;
	private DisplayImageOptions girlOptions;
	/**
	 * Set once in the constructor and compared only with 3 to choose between the two display
	 * modes.
	 */
	private int indexType ;

	public SelectRangeExpandableListAdapter(Context con,
			ArrayList<SchoolClassObj> list,boolean isT,int isfrom) {
		ctx =con;
		inflater = LayoutInflater.from(ctx);
		mImageLoader = BaseApplication.getInstance().getImageLoader();
		this.indexType  = isfrom;
		if (list != null) {
			// clone copies only the list, not its items; a null list keeps the empty list from the
			// field initializer.
			groupList = (List<SchoolClassObj>) list.clone();
		}
		// The boy and girl placeholders appear while loading, for an empty URI and on failure;
		// getChildView picks one by the student's sex.
		boyOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_default_boy) // resource or drawable
		.showImageForEmptyUri( R.drawable.head_default_boy) // resource or drawable
		.showImageOnFail(R.drawable.head_default_boy) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
		girlOptions = new DisplayImageOptions.Builder()
		.showImageOnLoading(R.drawable.head_default_girl) // resource or drawable
		.showImageForEmptyUri(R.drawable.head_default_girl) // resource or drawable
		.showImageOnFail(R.drawable.head_default_girl) // resource or drawable
		.cacheInMemory(true).cacheOnDisk(true)
				.displayer(new SimpleBitmapDisplayer())
				.build();
	}

	/**
	 * list must not be null here, unlike in the constructor; the new copy replaces the old one and
	 * the view is redrawn.
	 */
	public void setList(ArrayList<SchoolClassObj> list) {
		groupList = (List<SchoolClassObj>) list.clone();
		this.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return groupList.size();
		
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Every class must carry a non-null student list, or this method and getChild throw.
		return groupList.get(groupPosition).getStuObjList().size();
	}

	@Override
	public SchoolClassObj getGroup(int groupPosition) {
		return groupList.get(groupPosition);
	}

	@Override
	public StudentObj getChild(int groupPosition, int childPosition) {
		return groupList.get(groupPosition).getStuObjList().get(childPosition);
	}

	/**
	 * Ids are plain positions and hasStableIds returns false, so ids shift whenever the list
	 * changes.
	 */
	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {

		return false;
	}

	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {

		final SchoolClassObj scObj = getGroup(groupPosition);

		if (convertView == null) {
			convertView = inflater.inflate(
					R.layout.activity_select_range_list_group_item, parent,
					false);
		}
		TextView groupText = (TextView) convertView
				.findViewById(R.id.group_text);
		CheckBox groupCheckBox = (CheckBox) convertView
				.findViewById(R.id.group_checkbox);

		if(indexType == 3){
			groupText.setText("全班");
		}else{
			groupText.setText(scObj.getSchoolClass().getGradeName());
		}

		// The checkbox is reset from the model on every bind because convertView may be a recycled
		// row that showed another class.
		groupCheckBox.setChecked(scObj.isChecked());

		// A new listener is attached on each bind so it captures this row's scObj. After the flag
		// flips, notifyDataSetChanged redraws the rows and checkRange lets the activity react to
		// the new selection.
		groupCheckBox.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				scObj.changeChecked();
				notifyDataSetChanged();
				if(ctx instanceof SelectRangeActivity){
					((SelectRangeActivity) ctx).checkRange();
				}
			}
		});

		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		StudentObj stuObj = getChild(groupPosition, childPosition);
		Student stu = stuObj.getStudent();

		if (convertView == null) {
			// The layout is chosen only at inflation; reuse still matches because indexType never
			// changes for this adapter.
			if(indexType ==3){

				convertView = inflater.inflate(
						R.layout.activity_select_range_list_child_item, parent,
						false);
			}else{

				convertView = inflater.inflate(
						R.layout.activity_select_range_list_child_item2, parent,
						false);
			}

		}

		ImageView headImage = (ImageView) convertView
				.findViewById(R.id.head_image);
		TextView childText = (TextView) convertView.findViewById(R.id.child_text);
		CheckBox childCheckBox = (CheckBox) convertView
				.findViewById(R.id.child_checkbox);
		View linebot=convertView.findViewById(R.id.line_rangechildbot);

		if(indexType==3){

			// Sex 1 gets the girl placeholder; any other value gets the boy one.
			mImageLoader.displayImage(GrowBookUtils.getHeadUrl(ctx, stu.getHeadUrl()), headImage,
					stu.getSex() == 1 ? girlOptions: boyOptions);

			childText.setText(stu.getName());
			childCheckBox.setChecked(stuObj.isChecked());

			linebot.setVisibility(View.GONE);
		}else{
			headImage.setVisibility(View.GONE);
			childText.setText(stu.getName());
			childCheckBox.setChecked(stuObj.isChecked());
			// The divider is hidden only under the last student of a class: with 3 students,
			// childPosition 2 equals size - 1.
			if(getGroup(groupPosition).getStuObjList().size()-1 ==childPosition ){
				linebot.setVisibility(View.GONE);
			}else{
				linebot.setVisibility(View.VISIBLE);
			}

		}

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {

		return true;
	}

}
