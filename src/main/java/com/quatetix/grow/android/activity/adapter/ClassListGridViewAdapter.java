package com.quatetix.grow.android.activity.adapter;

import android.content.Context;

import com.quatetix.grow.android.activity.indexfragment.adapter.IndexResourceGridItemAdapter;
import com.quatetix.grow.android.db.entity.RecordResource;

import java.util.List;

/**
 * The resource grid of a record row, filled at construction.
 */
public class ClassListGridViewAdapter extends IndexResourceGridItemAdapter {

	public ClassListGridViewAdapter(Context context, List<? extends RecordResource> rList) {
		super(context);
		setrList(rList);
	}
}
