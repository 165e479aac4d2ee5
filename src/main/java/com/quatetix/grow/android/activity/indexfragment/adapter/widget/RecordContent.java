/*
 * Title-and-body block of a feed item. init inflates the layout, caches its views and reads the
 * gap needed beside the tag icon, and bindModel fills title, tag icon and content from an
 * IndexRecord. The title may get a bracketed activity-type prefix. Object type picks the tag icon,
 * and the title is padded left only when an icon is shown.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.IndexRecord;
import com.quatetix.grow.android.util.StringUtil;

public class RecordContent extends LinearLayout {

    private TextView tvTitle;
    private ImageView ivTagIcon;
    private TextView tvContent;
    /**
     * Left padding in pixels given to the title when a tag icon sits in front of it.
     */
    private int spaceWidthTitleIcon;

    public RecordContent(Context context) {
        super(context);
        init();
    }

    public RecordContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public RecordContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public RecordContent(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.index_list_item_record_title_and_content_layout, this);

        ivTagIcon = (ImageView) findViewById(R.id.iv_tag_icon);
        tvTitle = (TextView) findViewById(R.id.tv_title);
        tvContent = (TextView) findViewById(R.id.tv_content);

        spaceWidthTitleIcon = getResources().getDimensionPixelSize(R.dimen.index_list_item_space_between_title_and_tagicon);
    }

    /**
     * A null record leaves the block as it was.
     */
    public void bindModel(IndexRecord ir) {

        if(null != ir) {
            // An empty name hides the title, whatever the activity type.
            if(TextUtils.isEmpty(ir.getName())) {
                tvTitle.setVisibility(GONE);
            } else {
                tvTitle.setVisibility(VISIBLE);
                //问题中要加上问题的类型
                tvTitle.setText((StringUtil.hasLength(ir.getActivityTypeName()) ? "【" + ir.getActivityTypeName() + "】" : "") + ir.getName());
            }

            // Types 2, 5 and 6 each have their own icon, while 3 and 4 share one. Every icon case
            // also pads the title so the text clears the icon.
            switch (ir.getObjectType()) {
                case 2:
                    //活动
                    ivTagIcon.setImageResource(R.drawable.index_tag_activity_icon);
                    tvTitle.setPadding(spaceWidthTitleIcon, 0, 0, 0);
                    ivTagIcon.setVisibility(VISIBLE);
                    break;
                case 3:
                case 4:
                    //通知和充电站，显示相同的icon
                    ivTagIcon.setImageResource(R.drawable.index_tag_notice_icon);
                    tvTitle.setPadding(spaceWidthTitleIcon, 0, 0, 0);
                    ivTagIcon.setVisibility(VISIBLE);
                    break;
                case 5:
                    //育儿日志
                    ivTagIcon.setImageResource(R.drawable.index_tag_blog_icon);
                    tvTitle.setPadding(spaceWidthTitleIcon, 0, 0, 0);
                    ivTagIcon.setVisibility(VISIBLE);
                    break;
                case 6:
                    //食谱
                    ivTagIcon.setImageResource(R.drawable.index_tag_cookbook_icon);
                    tvTitle.setPadding(spaceWidthTitleIcon, 0, 0, 0);
                    ivTagIcon.setVisibility(VISIBLE);
                    break;
                // The padding is reset to zero here so that padding set by an earlier icon binding
                // does not remain.
                default: //被阅，被赞，去处TagIcon
                    tvTitle.setPadding(0, 0, 0, 0);
                    ivTagIcon.setVisibility(GONE);
                    break;
            }

            // Empty content hides the body text instead of leaving an empty line.
            if(TextUtils.isEmpty(ir.getContent())) {
                tvContent.setVisibility(GONE);
            } else {
                tvContent.setVisibility(VISIBLE);
                tvContent.setText(ir.getContent());
            }
        }
    }
}
