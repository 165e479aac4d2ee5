/*
 * Supplies rows for a menu list of MyFindIndex entries, each with an icon and a name. Consecutive
 * entries with the same menu type form a visual group. Each row's divider views are switched by
 * comparing its menu type with the row before and the row after. The adapter works on a shallow
 * copy taken in setList. Icons are loaded asynchronously by the application-wide ImageLoader.
 */
package com.quatetix.grow.android.activity.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.myentity.MyFindIndex;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.ScreenUtil;
import com.quatetix.grow.android.util.StringUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

public class FindIndexFragmentAdapter extends BaseAdapter {
	private Context ctx;
	
	private DisplayImageOptions options;
	private ImageLoader mImageLoader;
	private ArrayList<MyFindIndex> list = new ArrayList<MyFindIndex>();
	private int oneImageGridWidth = 0;
	
	private LayoutInflater inflater;
	
	/**
	 * A null list leaves the adapter with its initial empty list.
	 */
	public FindIndexFragmentAdapter(Context ctx,ArrayList<MyFindIndex> list){
		this.ctx = ctx;
		this.inflater = LayoutInflater.from(ctx);
		setList(list);
		inflater = LayoutInflater.from(ctx);
		mImageLoader = BaseApplication.getInstance().getImageLoader();
		options = BaseApplication.getInstance().getHeadImageOptions();
		oneImageGridWidth = ScreenUtil.dip2px(ctx, 184);
	}
	/**
	 * ArrayList.clone is a shallow copy, so later additions to or removals from the caller's list
	 * are not seen until setList is called again. A null argument is ignored and the current rows
	 * remain.
	 */
	public void setList(ArrayList<MyFindIndex> list) {
		if(list==null){
			return;
		}
		this.list = (ArrayList<MyFindIndex>) list.clone();
		this.notifyDataSetChanged();
	}
	public void clearList(){
		if(list!=null){
			list.clear();
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public MyFindIndex getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are row positions, so they are not stable across data changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MyFindIndex act = getItem(position);
		ViewHolder holder = null;
		// New rows are inflated once and keep their child views in a tagged ViewHolder; recycled
		// rows reuse that holder.
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.activity_find_index_item,parent,false);
			holder = new ViewHolder();
			
			holder.view_top = convertView.findViewById(R.id.view_top);
			holder.view_top1 = convertView.findViewById(R.id.view_top1);
			holder.view_middle = convertView.findViewById(R.id.view_middle);
			holder.iv_logo_find = (ImageView)convertView.findViewById(R.id.iv_logo_find);
			holder.tv_title_find = (TextView)convertView.findViewById(R.id.tv_title_find);
			holder.view_buttom = convertView.findViewById(R.id.view_buttom);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// items of the same menu type as the previous one continue its group
		if(position>0&&list.get(position-1).getMenuType()==list.get(position).getMenuType()){
			// Example with menu types [1,1,2]: row 1 matches row 0, so only view_top shows. Rows 0
			// and 2 start a group and show view_top1 and view_middle instead.
			holder.view_top.setVisibility(View.VISIBLE);
			holder.view_top1.setVisibility(View.GONE);
			holder.view_middle.setVisibility(View.GONE);
		}else{
			holder.view_top.setVisibility(View.GONE);
			holder.view_top1.setVisibility(View.VISIBLE);
			holder.view_middle.setVisibility(View.VISIBLE);
			if(position>0){
				Log.i("getMenuType", ""+position+"getMenuType=="+list.get(position-1).getMenuType()+"getMenuType1=="+list.get(position).getMenuType());
			}
		}
		// the last item of a group shows the bottom divider
		if(list.size()-1==position||list.size()==1||(list.size()>1&&list.size()-position>1&&list.get(position).getMenuType()!=list.get(position+1).getMenuType())){
			// For [1,1,2]: row 0's next row has the same type, so its bottom is hidden. Row 1's
			// next type differs and row 2 is last, so both show it. The size-minus-position check
			// keeps position+1 in range.
			holder.view_buttom.setVisibility(View.VISIBLE);
		}else{
			holder.view_buttom.setVisibility(View.GONE);
		}
		if (StringUtil.hasLength(act.getMenuIconUrl())) {
			Log.i("Adapter", "图片地址=="+GrowBookUtils.getHeadUrl(ctx, act.getMenuIconUrl()));
			mImageLoader.displayImage(act.getMenuIconUrl(), holder.iv_logo_find, options);
		} else {
			// Cancelling any pending load keeps a recycled ImageView from later receiving the icon
			// of the row it showed before.
			mImageLoader.cancelDisplayTask(holder.iv_logo_find);
			holder.iv_logo_find.setImageDrawable(null);
		}
		holder.tv_title_find.setText(act.getMenuName());
		return convertView;
	}

	private class ViewHolder{
		View view_top;
		View view_top1;
		View view_middle;
		ImageView iv_logo_find;
		TextView tv_title_find;
		View view_buttom;
	}

}
