/*
 * Plain holder for an entry that ties a student id and a subject id to a teacher name, content
 * text and creation time. It has no DAO session or database calls, so changes made through its
 * setters stay in memory.
 */
package com.quatetix.grow.android.db.entity;

import java.util.Date;

public class UnEval {

    private Long id;
    private Long studentId;
    private Long subjectId;
    private String teacherName;
    private String content;
    private Date createAt;

    public UnEval() {
    }

    /**
     * Arguments follow field order. studentId and subjectId are both Long, so swapping them
     * compiles but links the entry to the wrong ids.
     */
    public UnEval(Long id, Long studentId, Long subjectId, String teacherName, String content, Date createAt) {
        this.id = id;
        this.studentId = studentId;
        this.subjectId = subjectId;
        this.teacherName = teacherName;
        this.content = content;
        this.createAt = createAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public String getTeacherName() {
        return teacherName;
    }

    public void setTeacherName(String teacherName) {
        this.teacherName = teacherName;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }
}
