/*
 * Stores one index feed entry as a greenDAO entity that also fills the IndexRecord contract. Each
 * entry holds an owner pair, a referenced object pair, a title and text, comment and like counts,
 * whether the current user liked it, start and creation dates, a child id, a sender relation and a
 * picture count. Values come from the constructor or the setters and are written back only through
 * update(), which needs a session attached via __setDaoSession. Three IndexRecord methods are
 * overridden with fixed results, because the entry has no sender name, head URL or activity type
 * field of its own.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.MyIndexRecordDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class MyIndexRecord extends IndexRecord {

    private Long id;
    private Long ownerId;
    private Integer ownerType;
    private Long objectId;
    private Integer objectType;
    private String name;
    private String content;
    private Integer commentCount;
    private Integer likeCount;
    /**
     * Boxed Boolean, so it has three states: true, false, and null when not set.
     */
    private Boolean iLike;
    private Date startAt;
    private Date createAt;
    private Long childId;
    private String senderRelation;
    /**
     * Unlike the boxed fields, picNum is a primitive int: it defaults to 0 and can never be null,
     * so a missing count reads as zero.
     */
    private int picNum;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MyIndexRecordDao myDao;

    public MyIndexRecord() {
    }

    /**
     * Positional 15-argument constructor. ownerId, objectId and childId are all Long and the
     * counts are Integer, so swapped arguments compile silently.
     */
    public MyIndexRecord(Long id, Long ownerId, Integer ownerType, Long objectId, Integer objectType, String name, String content, Integer commentCount, Integer likeCount, Boolean iLike, Date startAt, Date createAt, Long childId, String senderRelation, int picNum) {
        this.id = id;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.objectId = objectId;
        this.objectType = objectType;
        this.name = name;
        this.content = content;
        this.commentCount = commentCount;
        this.likeCount = likeCount;
        this.iLike = iLike;
        this.startAt = startAt;
        this.createAt = createAt;
        this.childId = childId;
        this.senderRelation = senderRelation;
        this.picNum = picNum;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMyIndexRecordDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getOwnerId() {
        return ownerId;
    }

    public void setOwnerId(Long ownerId) {
        this.ownerId = ownerId;
    }

    public Integer getOwnerType() {
        return ownerType;
    }

    public void setOwnerType(Integer ownerType) {
        this.ownerType = ownerType;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public Integer getObjectType() {
        return objectType;
    }

    public void setObjectType(Integer objectType) {
        this.objectType = objectType;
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

    public Integer getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(Integer commentCount) {
        this.commentCount = commentCount;
    }

    public Integer getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(Integer likeCount) {
        this.likeCount = likeCount;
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

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public Long getChildId() {
        return childId;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public String getSenderRelation() {
        return senderRelation;
    }

    public void setSenderRelation(String senderRelation) {
        this.senderRelation = senderRelation;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Throws DaoException while detached; this class offers update but no delete.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Override
    public String getActivityTypeName() {
        // Always null, while the two sender getters below return empty strings, so callers must
        // null-check this one but not those.
        return null;
    }

    @Override
    public String getSenderName() {
        // Returns a fixed empty result regardless of senderRelation, which is stored on the entity
        // but not used to build a name.
        return "";
    }

    @Override
    public String getSenderHeadUrl() {
        return "";
    }
}
