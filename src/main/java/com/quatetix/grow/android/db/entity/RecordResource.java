/*
 * Abstract base for the resources of a record: it keeps the single concrete field, localDataUrl,
 * and declares the accessors that subclasses such as NoticeResource supply, alongside
 * getResourceUrl and getRotate from Resource. Record.deleteRecord uses only getId and delete from
 * it.
 */
package com.quatetix.grow.android.db.entity;

import java.io.Serializable;

/**
 * A picture, video or audio item of a record. localDataUrl is not stored; it holds the path of
 * the resource's file on this device, when there is one.
 */
public abstract class RecordResource implements Resource, Serializable {

    /**
     * NoticeResource's constructor does not set it, so it has to be filled in separately after
     * loading.
     */
    private String localDataUrl;

    public String getLocalDataUrl() {
        return localDataUrl;
    }

    public void setLocalDataUrl(String localDataUrl) {
        this.localDataUrl = localDataUrl;
    }

    public abstract Long getId();

    public abstract void setId(Long id);

    public abstract Integer getIdx();

    public abstract void setIdx(Integer idx);

    public abstract Long getResourceId();

    public abstract void setResourceId(Long resourceId);

    /**
     * Only the setter is declared here; the getter comes from the Resource interface.
     */
    public abstract void setResourceUrl(String resourceUrl);

    public abstract Integer getDataType();

    public abstract void setDataType(Integer dataType);

    public abstract void setRotate(Integer rotate);

    public abstract Integer getWidth();

    public abstract void setWidth(Integer width);

    public abstract Integer getHeight();

    public abstract void setHeight(Integer height);

    public abstract String getContent();

    public abstract void setContent(String content);

    public abstract void setStatus(Integer status);

    public abstract Integer getLikeCount();

    public abstract Integer getCommentCount();

    public abstract Boolean getILike();

    public abstract String getDataUrl();

    public abstract void setDataUrl(String dataUrl);

    public abstract Long getDataTime();

    /**
     * Record.deleteRecord calls this once per resource, after clearing that resource's likes.
     */
    public abstract void delete();
}
