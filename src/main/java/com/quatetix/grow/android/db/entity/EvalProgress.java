/*
 * Plain value holder for one progress entry that ties a student to a subject, with free-text
 * content and an optional creation time. It has no DAO link. The two constructors differ only in
 * whether createAt is supplied, and kind is display state that neither constructor sets.
 */
package com.quatetix.grow.android.db.entity;

import java.util.Date;

public class EvalProgress {

    private Long id;
    private Long subjectId;
    private String subjectName;
    private Long studentId;
    private String studentName;
    private String studentHeadUrl;
    private String content;
    private Date createAt;

    /**
     * Not a constructor argument, so it starts at 0 on every instance and changes only through
     * setKind.
     */
    private int kind;

    public EvalProgress() {
    }

    /**
     * Arguments are positional and include runs of Long and String, so swapping studentName and
     * studentHeadUrl, for example, compiles silently.
     */
    public EvalProgress(Long id, Long subjectId, String subjectName, Long studentId, String studentName, String studentHeadUrl, String content, Date createAt) {
        this.id = id;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.studentId = studentId;
        this.studentName = studentName;
        this.studentHeadUrl = studentHeadUrl;
        this.content = content;
        this.createAt = createAt;
    }

    public EvalProgress(Long id, Long subjectId, String subjectName, Long studentId, String studentName, String studentHeadUrl, String content) {
        // Delegates with createAt null, so getCreateAt returns null for entries built this way,
        // and any code that formats the date must handle that.
        this(id, subjectId, subjectName, studentId, studentName, studentHeadUrl, content, null);
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public String getSubjectName() {
        return subjectName;
    }

    public void setSubjectName(String subjectName) {
        this.subjectName = subjectName;
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public String getStudentHeadUrl() {
        return studentHeadUrl;
    }

    public void setStudentHeadUrl(String studentHeadUrl) {
        this.studentHeadUrl = studentHeadUrl;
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

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }
}
