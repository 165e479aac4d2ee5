/*
 * Holds nine on/off permission settings as ints, each starting at 0, with a plain getter and
 * setter per field. The setters store any int without checking it, so callers must keep to the 0
 * and 1 values the field comments describe. The grow-data accessors are spelled
 * getGrowDatapermission and setGrowDatapermission, with a lower-case p, and callers must use that
 * spelling.
 */
package com.quatetix.grow.android.myentity;

public class PermissionObj {
    // 空间数据查看权限设置 ,1、开 0、关
    private int schoolDataPermission = 0;
    // 班级通知查看权限设置：,1、开 0、关
    private int noticePermission = 0;

    // 宝宝的食谱查看权限设置,1、开 0、关
    private int cookBookPermission = 0;
    // 宝宝的学校资料查看权限设置,1、开 0、关
    private int schoolInfoPermission = 0;
    // 班级资料查看权限设置，1、开 0、关
    private int classPermission = 0;
    // 意见反馈设置,1、开 0、关
    private int teacherPermission = 0;

    // 反馈老师发送权限,1、开 0、关
    private int reportPermission = 0;
    // 查看成长数据权限,1、开 0、关
    private int growDatapermission = 0;
    // 查看评论权限,1、开 0、关
    private int commentPermission = 0;

    /**
     * Every getter returns the stored int unchanged, so a freshly built object reports 0, meaning
     * off, for all nine.
     */
    public int getSchoolDataPermission() {
        return schoolDataPermission;
    }

    /**
     * A value such as 2 is stored as is, and nothing here maps it back to 0 or 1.
     */
    public void setSchoolDataPermission(int schoolDataPermission) {
        this.schoolDataPermission = schoolDataPermission;
    }

    public int getNoticePermission() {
        return noticePermission;
    }

    public void setNoticePermission(int noticePermission) {
        this.noticePermission = noticePermission;
    }

    public int getCookBookPermission() {
        return cookBookPermission;
    }

    public void setCookBookPermission(int cookBookPermission) {
        this.cookBookPermission = cookBookPermission;
    }

    public int getSchoolInfoPermission() {
        return schoolInfoPermission;
    }

    public void setSchoolInfoPermission(int schoolInfoPermission) {
        this.schoolInfoPermission = schoolInfoPermission;
    }

    public int getClassPermission() {
        return classPermission;
    }

    public void setClassPermission(int classPermission) {
        this.classPermission = classPermission;
    }

    public int getTeacherPermission() {
        return teacherPermission;
    }

    public void setTeacherPermission(int teacherPermission) {
        this.teacherPermission = teacherPermission;
    }

    public int getReportPermission() {
        return reportPermission;
    }

    public void setReportPermission(int reportPermission) {
        this.reportPermission = reportPermission;
    }

    public int getGrowDatapermission() {
        return growDatapermission;
    }

    public void setGrowDatapermission(int growDatapermission) {
        this.growDatapermission = growDatapermission;
    }

    public int getCommentPermission() {
        return commentPermission;
    }

    public void setCommentPermission(int commentPermission) {
        this.commentPermission = commentPermission;
    }
}
