/*
 * Holds one index record row as a greenDAO entity extending IndexRecord. It carries owner and
 * object id/type pairs, sender details, counters, and audit and subject data. Columns are set
 * through the 23-argument constructor or the setters. __setDaoSession then caches the DAO that
 * update needs. update is the only persistence call the entity offers, and it throws when the
 * entity is detached.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.FindIndexRecordDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class FindIndexRecord extends IndexRecord {

    /**
     * id and indexId are separate fields. Nothing in this class derives one from the other, so set
     * each explicitly.
     */
    private Long id;
    /**
     * Owner and object are each identified by an id together with a type, so compare both halves
     * when matching entries.
     */
    private Long ownerId;
    private Integer ownerType;
    private Long objectId;
    private Integer objectType;
    private String name;
    private String content;
    /**
     * Comment and like counts are boxed and may be null. Unbox them only after a null check.
     */
    private Integer commentCount;
    private Integer likeCount;
    /**
     * A Boolean can be true, false or null, and getILike returns it unchanged.
     */
    private Boolean iLike;
    /**
     * startAt and createAt are independent and either may be null.
     */
    private Date startAt;
    private Date createAt;
    private Long indexId;
    private Long senderId;
    private String senderName;
    private String senderRelation;
    private String senderHeadUrl;
    /**
     * Boxed and not interpreted by any method here. Its meaning is left to the code that reads it.
     */
    private Integer auditStatus;
    private Long subjectId;
    private String subjectName;
    private String activityTypeName;
    private String senderClassName;
    /**
     * The only primitive column. It defaults to 0 under the no-argument constructor. Passing a
     * null Integer for it to the full constructor throws NullPointerException on unboxing.
     */
    private int picNum;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient FindIndexRecordDao myDao;

    public FindIndexRecord() {
    }

    /**
     * Arguments are positional, and long runs share a type, such as four Strings from senderName
     * to senderHeadUrl. Swapping two same-typed arguments compiles and stores wrong data.
     */
    public FindIndexRecord(Long id, Long ownerId, Integer ownerType, Long objectId, Integer objectType, String name, String content, Integer commentCount, Integer likeCount, Boolean iLike, Date startAt, Date createAt, Long indexId, Long senderId, String senderName, String senderRelation, String senderHeadUrl, Integer auditStatus, Long subjectId, String subjectName, String activityTypeName, String senderClassName, int picNum) {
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
        this.indexId = indexId;
        this.senderId = senderId;
        this.senderName = senderName;
        this.senderRelation = senderRelation;
        this.senderHeadUrl = senderHeadUrl;
        this.auditStatus = auditStatus;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.activityTypeName = activityTypeName;
        this.senderClassName = senderClassName;
        this.picNum = picNum;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO reference follows the session, so passing null detaches the entity and makes
        // update throw.
        myDao = daoSession != null ? daoSession.getFindIndexRecordDao() : null;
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

    public Long getIndexId() {
        return indexId;
    }

    public void setIndexId(Long indexId) {
        this.indexId = indexId;
    }

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public String getSenderName() {
        return senderName;
    }

    public void setSenderName(String senderName) {
        this.senderName = senderName;
    }

    public String getSenderRelation() {
        return senderRelation;
    }

    public void setSenderRelation(String senderRelation) {
        this.senderRelation = senderRelation;
    }

    public String getSenderHeadUrl() {
        return senderHeadUrl;
    }

    public void setSenderHeadUrl(String senderHeadUrl) {
        this.senderHeadUrl = senderHeadUrl;
    }

    public Integer getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(Integer auditStatus) {
        this.auditStatus = auditStatus;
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

    public String getActivityTypeName() {
        return activityTypeName;
    }

    public void setActivityTypeName(String activityTypeName) {
        this.activityTypeName = activityTypeName;
    }

    public String getSenderClassName() {
        return senderClassName;
    }

    public void setSenderClassName(String senderClassName) {
        this.senderClassName = senderClassName;
    }

    public int getPicNum() {
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Fails with a clear DaoException on an entity that was constructed directly or detached,
        // instead of calling into a null DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes this object's current field values through the cached DAO. The entity has no
        // refresh, so it must be reloaded elsewhere to see changes made to the stored row.
        myDao.update(this);
    }
}
