/*
 * Compound bar under a feed item showing picture, visitor, like and comment counts, plus an audit
 * button. init inflates the layout once and caches its child views, and bindModel then picks what
 * to show from the record's runtime subclass. Class records get the common counts plus an optional
 * visitor count. Find records either show the audit button, in place of the like, comment and
 * share areas, or show the normal counts. My records get only the common counts. The
 * setCommentLayoutInfo helpers share the rule that a count label is hidden when its value is not
 * positive or there is nothing to count.
 */
package com.quatetix.grow.android.activity.indexfragment.adapter.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.IndexRecord;
import com.quatetix.grow.android.db.entity.MyIndexRecord;
import com.quatetix.grow.android.util.GrowBookUtils;

public class CommentBtnLayout extends RelativeLayout {

    private View rlPicCountLayout; //照片笔数图标
    private View rlVisitorCountLayout; //访客笔数图标
    private View rlLikeCountLayout;
    private View rlCommentCountLayout;
    private View rlShareCountLayout;

    private TextView tvPicCount; //照片笔数
    private TextView tvVisitorCount;//访客笔数
    private TextView tvLikeCount;
    private TextView tvCommentCount;
    private Button auditBtn; //审核按钮
    private ImageView ivLikeImage; //like 的填充

    public CommentBtnLayout(Context context) {
        super(context);
        init();
    }

    public CommentBtnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommentBtnLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    @TargetApi(21)
    public CommentBtnLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.index_comment_btn_layout, this);

        rlPicCountLayout = findViewById(R.id.rl_pic_count_layout);
        rlVisitorCountLayout = findViewById(R.id.rl_visitor_count_layout);
        rlLikeCountLayout = findViewById(R.id.rl_like_count_layout);
        rlCommentCountLayout = findViewById(R.id.rl_comment_count_layout);
        rlShareCountLayout = findViewById(R.id.rl_share_count_layout);
        tvPicCount = (TextView) findViewById(R.id.tv_pic_count);
        tvVisitorCount = (TextView) findViewById(R.id.tv_visitor_count);
        tvLikeCount = (TextView) findViewById(R.id.tv_like_count);
        tvCommentCount = (TextView) findViewById(R.id.tv_comment_count);
        auditBtn = (Button) findViewById(R.id.btn_audit);
        ivLikeImage = (ImageView) findViewById(R.id.iv_like_image);
    }

    /**
     * A null record, or one of another subclass, leaves every view as it was.
     */
    public void bindModel(IndexRecord ir, boolean isShowReadNum) {

        if(null != ir) {
            if(ir instanceof ClassIndexRecord) {
                setCommentLayoutInfo(ir);

                ClassIndexRecord cir = (ClassIndexRecord) ir;
                // The caller decides whether visitors are shown. When they are, the icon is always
                // visible and the number appears only when readNum is above zero.
                if(isShowReadNum) {
                    rlVisitorCountLayout.setVisibility(VISIBLE);
                    if(cir.getReadNum() > 0) {
                        tvVisitorCount.setText(GrowBookUtils.getCommentBtnTextNum(cir.getReadNum()));
                        tvVisitorCount.setVisibility(VISIBLE);
                    } else {
                        tvVisitorCount.setVisibility(GONE);
                    }
                } else {
                    rlVisitorCountLayout.setVisibility(GONE);
                    tvVisitorCount.setVisibility(GONE);
                }
            } else if (ir instanceof FindIndexRecord){
                FindIndexRecord fir = (FindIndexRecord)ir;
                // Audit mode applies when the audit status is 0 and the object type is not 1. It
                // then shows the audit button and the picture count and hides likes, comments and
                // sharing.
                if (fir.getAuditStatus()==0 && fir.getObjectType() != 1) {
                    //显示未通过审核界面（相册笔数图标位置和字样）
                    auditBtn.setVisibility(VISIBLE);
                    rlShareCountLayout.setVisibility(GONE);
                    rlLikeCountLayout.setVisibility(GONE);
                    rlCommentCountLayout.setVisibility(GONE);
                    tvLikeCount.setVisibility(GONE);
                    tvCommentCount.setVisibility(GONE);
                    setPicCount(ir, rlPicCountLayout, tvPicCount);
                } else {
                    //显示正常评论界面
                    auditBtn.setVisibility(GONE);
                    // This branch restores the areas that audit mode hides, so a view reused after
                    // an audit-mode item shows them again.
                    rlShareCountLayout.setVisibility(VISIBLE);
                    rlLikeCountLayout.setVisibility(VISIBLE);
                    rlCommentCountLayout.setVisibility(VISIBLE);
                    setCommentLayoutInfo(ir);
                }
            } else if (ir instanceof MyIndexRecord) {
                setCommentLayoutInfo(ir);
            }
        }
    }

    /**
     * Common counts: pictures, the like icon with its count, and comments.
     */
    private void setCommentLayoutInfo(IndexRecord ir) {
        setPicCount(ir, rlPicCountLayout, tvPicCount);
        setLikeImageAndCount(ir, tvLikeCount, ivLikeImage);
        setCommentCount(ir, rlCommentCountLayout, tvCommentCount);
    }


    /**
     * The picture area is always shown. Its number comes from getPicNum but is shown only when the
     * resource list is non-null and non-empty.
     */
    private void setPicCount(IndexRecord ir, View rlPicCountLayout, TextView tvPicCount) {
        rlPicCountLayout.setVisibility(VISIBLE);
        if(null != ir.getResourceList() && !ir.getResourceList().isEmpty()) {
            tvPicCount.setText(GrowBookUtils.getCommentBtnTextNum(ir.getPicNum()));
            tvPicCount.setVisibility(VISIBLE);
        } else {
            tvPicCount.setVisibility(GONE);
        }
    }

    private void setLikeImageAndCount(IndexRecord ir, TextView tvLikeCount, ImageView ivLikeImage) {
        // A solid heart marks a record the current user liked, and an outline heart marks one they
        // did not.
        ivLikeImage.setImageResource(ir.getILike()
                ? R.drawable.like_count_bottom_solid : R.drawable.like_count_bottom);
        if(ir.getLikeCount() > 0) {
            tvLikeCount.setText(GrowBookUtils.getCommentBtnTextNum(ir.getLikeCount()));
            tvLikeCount.setVisibility(VISIBLE);
        } else {
            tvLikeCount.setVisibility(GONE);
        }
    }

    private void setCommentCount(IndexRecord ir, View rlCommentCountLayout, TextView tvCommentCount) {
        // The text is set even for zero, but the label is visible only for a positive count.
        int count = GrowBookUtils.getIntValue(ir.getCommentCount());
        tvCommentCount.setText(GrowBookUtils.getCommentBtnTextNum(count));
        tvCommentCount.setVisibility(count > 0 ? VISIBLE : GONE);
    }
}
