/*
 * Models a blog record with type, class, teacher and audit fields, and a resource list loaded
 * lazily through a DaoSession that the DAO layer attaches. The attached session supplies the
 * BlogDao used by delete, update and refresh, and the BlogResourceDao that is queried with this
 * blog's id for its resources. The loaded list stays cached until resetBlogResourceList clears it
 * or setBlogResourceList replaces it, and getResourceList exposes it to code that works with the
 * Record type. Any database-backed call made while no session is attached throws DaoException,
 * except reading a list that is already cached.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.BlogDao;
import com.quatetix.grow.android.db.dao.BlogResourceDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class Blog extends Record {

    private Long id;
    /**
     * blogTypeId and blogTypeName are stored independently, and setting one leaves the other
     * unchanged.
     */
    private Long blogTypeId;
    private String blogTypeName;
    private Long schoolClassId;
    private Long teacherId;
    private Integer auditStatus;
    private String name;
    private String content;
    private Integer likeCount;
    private Integer commentCount;
    private Boolean iLike;
    private Date startAt;
    private String senderName;
    private String senderHeadUrl;
    private String senderRelation;
    private Integer readNum;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BlogDao myDao;

    /**
     * Cached resource list, where null means not yet loaded. It is not transient, unlike the
     * session and DAO fields beside it.
     */
    private List<BlogResource> blogResourceList;

    public Blog() {
    }

    /**
     * The parameters are positional, and the Long ids (blogTypeId, schoolClassId, teacherId) sit
     * next to one another, so swapped arguments compile without error. No session is attached
     * here.
     */
    public Blog(Long id, Long blogTypeId, String blogTypeName, Long schoolClassId, Long teacherId, Integer auditStatus, String name, String content, Integer likeCount, Integer commentCount, Boolean iLike, Date startAt, String senderName, String senderHeadUrl, String senderRelation, Integer readNum) {
        this.id = id;
        this.blogTypeId = blogTypeId;
        this.blogTypeName = blogTypeName;
        this.schoolClassId = schoolClassId;
        this.teacherId = teacherId;
        this.auditStatus = auditStatus;
        this.name = name;
        this.content = content;
        this.likeCount = likeCount;
        this.commentCount = commentCount;
        this.iLike = iLike;
        this.startAt = startAt;
        this.senderName = senderName;
        this.senderHeadUrl = senderHeadUrl;
        this.senderRelation = senderRelation;
        this.readNum = readNum;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // With a null session, myDao is cleared as well, so every later delete, update or refresh
        // throws DaoException.
        myDao = daoSession != null ? daoSession.getBlogDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getBlogTypeId() {
        return blogTypeId;
    }

    public void setBlogTypeId(Long blogTypeId) {
        this.blogTypeId = blogTypeId;
    }

    public String getBlogTypeName() {
        return blogTypeName;
    }

    public void setBlogTypeName(String blogTypeName) {
        this.blogTypeName = blogTypeName;
    }

    public Long getSchoolClassId() {
        return schoolClassId;
    }

    public void setSchoolClassId(Long schoolClassId) {
        this.schoolClassId = schoolClassId;
    }

    public Long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public Integer getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(Integer auditStatus) {
        this.auditStatus = auditStatus;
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

    public Date getStartAt() {
        return startAt;
    }

    public void setStartAt(Date startAt) {
        this.startAt = startAt;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderHeadUrl() {
        return senderHeadUrl;
    }

    public void setSenderHeadUrl(String senderHeadUrl) {
        this.senderHeadUrl = senderHeadUrl;
    }

    public String getSenderRelation() {
        return senderRelation;
    }

    public void setSenderRelation(String senderRelation) {
        this.senderRelation = senderRelation;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<BlogResource> getBlogResourceList() {
        // A cached list, whether queried earlier or set directly, is returned even when no session
        // is attached.
        if (blogResourceList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BlogResourceDao targetDao = daoSession.getBlogResourceDao();
            // The query runs before the lock is taken, so two threads that both saw null may both
            // run it.
            List<BlogResource> blogResourceListNew = targetDao._queryBlog_BlogResourceList(id);
            synchronized (this) {
                // Only the first result is stored, and both threads return the stored list rather
                // than their own copy.
                if(blogResourceList == null) {
                    blogResourceList = blogResourceListNew;
                }
            }
        }
        return blogResourceList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetBlogResourceList() {
        // Synchronized so a reset cannot overlap the store inside getBlogResourceList. The next
        // get then runs the query again.
        blogResourceList = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Deletion runs through the BlogDao from the attached session, and the cached resource
        // list is left as it is.
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes only this blog's own fields. Changes to the resource list must be saved on each
        // BlogResource.
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the fields from the database through the BlogDao, discarding unsaved setter
        // changes.
        myDao.refresh(this);
    }

    public void setBlogResourceList(List<BlogResource> blogResourceList) {
        // Replaces the cache without writing anything. Null acts like a reset, so the next get
        // queries again.
        this.blogResourceList = blogResourceList;
    }

    @Override
    public List<BlogResource> getResourceList() {
        // Delegates to the lazy getter, so a caller that holds only a Record can still get a
        // DaoException if the blog is detached.
        return getBlogResourceList();
    }
}
