/*
 * Plain data holder that pairs a source id and type with a target id and type, plus the target's
 * name, head url, a status and a Date. It has no DAO session, so it cannot save, update or delete
 * itself.
 */
package com.quatetix.grow.android.db.entity;

import java.util.Date;

public class Read {

    private Long id;
    private Long sourceId;
    /**
     * The type fields are boxed Integers, and comparing two of them with == compares references,
     * so use equals or unbox first.
     */
    private Integer sourceType;
    private Long targetId;
    private Integer targetType;
    private String targetName;
    private String targetHeadUrl;
    private Integer status;
    /**
     * The Date is kept by reference in both the constructor and the setter, so changing the passed
     * Date later also changes this object's value.
     */
    private Date udpateAt;

    public Read() {
    }

    /**
     * Parameters follow field order, and the id and type arguments are Long and Integer pairs, so
     * mixing up sourceId and targetId compiles silently.
     */
    public Read(Long id, Long sourceId, Integer sourceType, Long targetId, Integer targetType, String targetName, String targetHeadUrl, Integer status, Date udpateAt) {
        this.id = id;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.targetId = targetId;
        this.targetType = targetType;
        this.targetName = targetName;
        this.targetHeadUrl = targetHeadUrl;
        this.status = status;
        this.udpateAt = udpateAt;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public Integer getTargetType() {
        return targetType;
    }

    public void setTargetType(Integer targetType) {
        this.targetType = targetType;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetHeadUrl() {
        return targetHeadUrl;
    }

    public void setTargetHeadUrl(String targetHeadUrl) {
        this.targetHeadUrl = targetHeadUrl;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getUdpateAt() {
        return udpateAt;
    }

    public void setUdpateAt(Date udpateAt) {
        this.udpateAt = udpateAt;
    }
}
