/*
 * Serializable value holder for a subject: its id, the school class it belongs to, a name, content
 * text and link, start and end times, and an evaluation flag. It has no DAO session, so nothing
 * here reads or writes the database; callers fill it through the constructors or the setters.
 */
package com.quatetix.grow.android.db.entity;

import java.io.Serializable;
import java.util.Date;

public class Subject implements Serializable {

    private Long id;
    private Long schoolClassId;
    private String name;
    private String content;
    private String contentUrl;
    private Date startAt;
    private Date endAt;
    private Boolean hasEval;

    public Subject() {
    }

    /**
     * Sets only the id; every other field stays null until a setter runs.
     */
    public Subject(Long id) {
        this.id = id;
    }

    /**
     * Arguments are assigned in field order, so swapping two of the same type, such as startAt and
     * endAt, compiles but stores them crossed.
     */
    public Subject(Long id, Long schoolClassId, String name, String content, String contentUrl, Date startAt, Date endAt, Boolean hasEval) {
        this.id = id;
        this.schoolClassId = schoolClassId;
        this.name = name;
        this.content = content;
        this.contentUrl = contentUrl;
        this.startAt = startAt;
        this.endAt = endAt;
        this.hasEval = hasEval;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSchoolClassId() {
        return schoolClassId;
    }

    public void setSchoolClassId(Long schoolClassId) {
        this.schoolClassId = schoolClassId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContentUrl() {
        return contentUrl;
    }

    public void setContentUrl(String contentUrl) {
        this.contentUrl = contentUrl;
    }

    public Date getStartAt() {
        return startAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    public Date getEndAt() {
        return endAt;
    }

    public void setEndAt(Date endAt) {
        this.endAt = endAt;
    }

    /**
     * Boxed Boolean, so this returns null when no value was set; unboxing that directly in a
     * condition throws NullPointerException.
     */
    public Boolean getHasEval() {
        return hasEval;
    }

    public void setHasEval(Boolean hasEval) {
        this.hasEval = hasEval;
    }
}
