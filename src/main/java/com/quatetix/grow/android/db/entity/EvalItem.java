/*
 * Plain, serializable value holder for one evaluation item, carrying its own id and name plus an
 * evaluation type id and name and a subject id. It has no DAO session or persistence methods, so
 * it can be built freely and passed wherever a Serializable is required.
 */
package com.quatetix.grow.android.db.entity;

import java.io.Serializable;

public class EvalItem implements Serializable {

    private Long id;
    private String name;
    private Long evalTypeId;
    private String evalTypeName;
    private Long subjectId;
    /**
     * Boxed, so it can be null. Code that sorts or indexes by it must check before unboxing.
     */
    private Integer idx;

    public EvalItem() {
    }

    public EvalItem(Long id, String name, Long evalTypeId, String evalTypeName, Long subjectId, Integer idx) {
        this.id = id;
        this.name = name;
        this.evalTypeId = evalTypeId;
        this.evalTypeName = evalTypeName;
        this.subjectId = subjectId;
        this.idx = idx;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Long getEvalTypeId() {
        return evalTypeId;
    }

    public void setEvalTypeId(Long evalTypeId) {
        this.evalTypeId = evalTypeId;
    }

    public String getEvalTypeName() {
        return evalTypeName;
    }

    public void setEvalTypeName(String evalTypeName) {
        this.evalTypeName = evalTypeName;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
    }
}
