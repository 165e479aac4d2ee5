/*
 * Plain value holder for a chosen picture, with seven object-typed fields filled by the full
 * constructor or the setters; it holds no DAO session, so unlike the DAO-attached entities here it
 * has no delete or update and cannot write itself back.
 */
package com.quatetix.grow.android.db.entity;

public class PicChoose {

    private Long id;
    /**
     * Two id pairs coexist: localId and localUrl as strings, and resourceId and resourceUrl as a
     * Long and a string; either pair may be null, since no field is primitive.
     */
    private String localId;
    private String localUrl;
    private Long resourceId;
    private String resourceUrl;
    private Integer recordIndexType;
    private Integer dataType;

    public PicChoose() {
    }

    /**
     * Arguments follow field order, so swapping two Long or two String arguments compiles without
     * complaint.
     */
    public PicChoose(Long id, String localId, String localUrl, Long resourceId, String resourceUrl, Integer recordIndexType, Integer dataType) {
        this.id = id;
        this.localId = localId;
        this.localUrl = localUrl;
        this.resourceId = resourceId;
        this.resourceUrl = resourceUrl;
        this.recordIndexType = recordIndexType;
        this.dataType = dataType;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getLocalId() {
        return localId;
    }

    public void setLocalId(String localId) {
        this.localId = localId;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
    }

    public Long getResourceId() {
        return resourceId;
    }

    public void setResourceId(Long resourceId) {
        this.resourceId = resourceId;
    }

    public String getResourceUrl() {
        return resourceUrl;
    }

    public void setResourceUrl(String resourceUrl) {
        this.resourceUrl = resourceUrl;
    }

    public Integer getRecordIndexType() {
        return recordIndexType;
    }

    public void setRecordIndexType(Integer recordIndexType) {
        this.recordIndexType = recordIndexType;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }
}
