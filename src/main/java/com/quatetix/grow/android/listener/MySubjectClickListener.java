/*
 * Opens SubjectDetailsActivity for one subject on click, passing the id from setItemSubjectId as
 * the "subjectId" extra. If that setter was never called, the id sent is 0.
 */
package com.quatetix.grow.android.listener;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.quatetix.grow.android.activity.my.SubjectDetailsActivity;

public class MySubjectClickListener implements View.OnClickListener {
    private Context context;
    private long subjectId;

    public MySubjectClickListener(Context context) {
        this.context = context;

    }
    public void setItemSubjectId(long subjectId){
        this.subjectId = subjectId;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(context, SubjectDetailsActivity.class);
        intent.putExtra("subjectId", subjectId);
        context.startActivity(intent);
    }

}
