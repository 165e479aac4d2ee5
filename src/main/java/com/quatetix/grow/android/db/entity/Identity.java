package com.quatetix.grow.android.db.entity;

import java.io.Serializable;

/**
 * A login identity of an account: a teacher in a class (TeacherClassRelation), a principal or a
 * child.
 */
public interface Identity extends Serializable {

    Long getId();

    Long getAccountId();

    String getName();

    String getHeadUrl();

    String getBgPicUrl();

    Integer getCommentStatus();

    String getUnionId();

    void setUnionId(String unionId);

    void refresh();
}
