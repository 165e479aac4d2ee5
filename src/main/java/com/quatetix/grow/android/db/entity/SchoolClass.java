/*
 * Plain, serializable holder for one class row: its school, grade, class name, pictures, status,
 * year and two further status fields. It has no DAO session of its own. Student.getSchoolClass
 * loads instances through SchoolClassDao and caches them, and Student.setSchoolClass copies getId
 * into the student's schoolClassId, so the id here is what links a student to this class.
 */
package com.quatetix.grow.android.db.entity;

import java.io.Serializable;

/**
 * Being Serializable lets a Student carry its cached SchoolClass through Java serialization; every
 * field here is itself a serializable type.
 */
public class SchoolClass implements Serializable {

    /**
     * If this id is null when passed through Student.setSchoolClass, the student's schoolClassId
     * and cache key are cleared, and the next getSchoolClass call loads again instead of returning
     * this object.
     */
    private Long id;
    private Long schoolId;
    private String schoolName;
    private String gradeName;
    private Integer gradeType;
    private String className;
    private String headUrl;
    private String bgPicUrl;
    private Integer status;
    /**
     * year is kept as a String, so sorting by it orders text, not numbers.
     */
    private String year;
    private Integer openStatus;
    private Integer commentStatus;

    public SchoolClass() {
    }

    /**
     * Arguments follow field order, and several adjacent ones are Strings, so a swapped name or
     * url compiles silently.
     */
    public SchoolClass(Long id, Long schoolId, String schoolName, String gradeName, Integer gradeType, String className, String headUrl, String bgPicUrl, Integer status, String year, Integer openStatus, Integer commentStatus) {
        this.id = id;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.gradeName = gradeName;
        this.gradeType = gradeType;
        this.className = className;
        this.headUrl = headUrl;
        this.bgPicUrl = bgPicUrl;
        this.status = status;
        this.year = year;
        this.openStatus = openStatus;
        this.commentStatus = commentStatus;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public String getGradeName() {
        return gradeName;
    }

    public void setGradeName(String gradeName) {
        this.gradeName = gradeName;
    }

    public Integer getGradeType() {
        return gradeType;
    }

    public void setGradeType(Integer gradeType) {
        this.gradeType = gradeType;
    }

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getYear() {
        return year;
    }

    public void setYear(String year) {
        this.year = year;
    }

    public Integer getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(Integer openStatus) {
        this.openStatus = openStatus;
    }

    public Integer getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(Integer commentStatus) {
        this.commentStatus = commentStatus;
    }
}
