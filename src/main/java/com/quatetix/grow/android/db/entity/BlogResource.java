/*
 * Models one resource entry of a blog, holding its blogId, an idx value, media details such as
 * url, data type, rotation and size, a status, and like and comment counters.
 * Blog.getBlogResourceList loads instances through a BlogResourceDao query keyed by the blog's id.
 * It matches AlbumResource except that it has no iMark flag. Writing to the database needs a
 * session attached through __setDaoSession first, and only delete and update are offered.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.BlogResourceDao;

import de.greenrobot.dao.DaoException;

public class BlogResource extends RecordResource {

    private Long id;
    /**
     * Holds the id of the owning Blog. Changing it is not persisted until update runs on an
     * attached instance.
     */
    private Long blogId;
    private Integer idx;
    private Long resourceId;
    private String resourceUrl;
    private Integer dataType;
    private Integer rotate;
    private Integer width;
    private Integer height;
    private String content;
    private Integer status;
    private Integer likeCount;
    private Integer commentCount;
    private Boolean iLike;
    private String dataUrl;
    private Long dataTime;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BlogResourceDao myDao;

    public BlogResource() {
    }

    /**
     * Positional constructor: rotate, width, height and status are adjacent Integer parameters, so
     * a misordered call still compiles. No session is attached here.
     */
    public BlogResource(Long id, Long blogId, Integer idx, Long resourceId, String resourceUrl, Integer dataType, Integer rotate, Integer width, Integer height, String content, Integer status, Integer likeCount, Integer commentCount, Boolean iLike, String dataUrl, Long dataTime) {
        this.id = id;
        this.blogId = blogId;
        this.idx = idx;
        this.resourceId = resourceId;
        this.resourceUrl = resourceUrl;
        this.dataType = dataType;
        this.rotate = rotate;
        this.width = width;
        this.height = height;
        this.content = content;
        this.status = status;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.iLike = iLike;
        this.dataUrl = dataUrl;
        this.dataTime = dataTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao, which turns any later delete or update into a DaoException.
        myDao = daoSession != null ? daoSession.getBlogResourceDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBlogId() {
        return blogId;
    }

    public void setBlogId(Long blogId) {
        this.blogId = blogId;
    }

    public Integer getIdx() {
        return idx;
    }

    public void setIdx(Integer idx) {
        this.idx = idx;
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

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Integer getRotate() {
        return rotate;
    }

    public void setRotate(Integer rotate) {
        this.rotate = rotate;
    }

    public Integer getWidth() {
        return width;
    }

    public void setWidth(Integer width) {
        this.width = width;
    }

    public Integer getHeight() {
        return height;
    }

    public void setHeight(Integer height) {
        this.height = height;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
    }

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public Boolean getILike() {
        return iLike;
    }

    public void setILike(Boolean iLike) {
        this.iLike = iLike;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    public void setDataUrl(String dataUrl) {
        this.dataUrl = dataUrl;
    }

    public Long getDataTime() {
        return dataTime;
    }

    public void setDataTime(Long dataTime) {
        this.dataTime = dataTime;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Catches instances that were built directly or had their session cleared, before the DAO
        // is used.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletion runs through the BlogResourceDao. A Blog that already cached this entry keeps
        // it until that blog's list is reset.
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Shares the detached check with delete, so a session must be attached before saving.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values through the BlogResourceDao. Because there is no
        // refresh, the in-memory values are taken as they stand.
        myDao.update(this);
    }
}
