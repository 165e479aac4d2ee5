/*
 * Models one entry of a class index feed: it points at an object by objectId and objectType, names
 * an owner by ownerId and ownerType, and copies the display data shown with it, such as sender,
 * subject, activity type, counters and dates. Every field is stored independently; none is derived
 * from or checked against another. A session attached through __setDaoSession provides the
 * ClassIndexRecordDao, and update is the only database call offered. The isFlowerAttended flag
 * sits outside the constructor and the DAO wiring and is set only through its setter.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.ClassIndexRecordDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class ClassIndexRecord extends IndexRecord {

    private Long id;
    /**
     * ownerId and ownerType form a pair, but nothing here checks that they change together.
     */
    private Long ownerId;
    private Integer ownerType;
    /**
     * objectId and objectType likewise pair up to identify the referenced item, and a setter
     * changes only one half of the pair.
     */
    private Long objectId;
    private Integer objectType;
    private String name;
    private String content;
    private Integer commentCount;
    private Integer likeCount;
    private Boolean iLike;
    private Date startAt;
    private Date createAt;
    /**
     * indexId is a separate Long from the id field, and neither one is derived from the other.
     */
    private Long indexId;
    private Long senderId;
    private String senderName;
    private String senderHeadUrl;
    private String senderRelation;
    private Long schoolClassId;
    private Long subjectId;
    private String subjectName;
    private String activityTypeName;
    /**
     * evalCount and unEvalCount are independent nullable counts. Nothing here keeps any total
     * consistent between them.
     */
    private Integer evalCount;
    private Integer unEvalCount;
    /**
     * picNum is a primitive int, unlike the boxed counters, so it is 0 rather than null on an
     * instance built with the no-argument constructor.
     */
    private int picNum;
    private Integer readNum;
    private Integer noticeRangeType;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ClassIndexRecordDao myDao;

    /**
     * This flag is not a constructor parameter and is not transient. It is false on every new
     * instance until setIsFlowerAttended changes it.
     */
    private boolean isFlowerAttended;

    public ClassIndexRecord() {
    }

    /**
     * Takes 26 positional arguments. Integer and Long parameters run side by side (for example
     * commentCount and likeCount, or schoolClassId and subjectId), so a swapped pair still
     * compiles.
     */
    public ClassIndexRecord(Long id, Long ownerId, Integer ownerType, Long objectId, Integer objectType, String name, String content, Integer commentCount, Integer likeCount, Boolean iLike, Date startAt, Date createAt, Long indexId, Long senderId, String senderName, String senderHeadUrl, String senderRelation, Long schoolClassId, Long subjectId, String subjectName, String activityTypeName, Integer evalCount, Integer unEvalCount, int picNum, Integer readNum, Integer noticeRangeType) {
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
        this.senderHeadUrl = senderHeadUrl;
        this.senderRelation = senderRelation;
        this.schoolClassId = schoolClassId;
        this.subjectId = subjectId;
        this.subjectName = subjectName;
        this.activityTypeName = activityTypeName;
        this.evalCount = evalCount;
        this.unEvalCount = unEvalCount;
        this.picNum = picNum;
        this.readNum = readNum;
        this.noticeRangeType = noticeRangeType;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, so a later update throws DaoException.
        myDao = daoSession != null ? daoSession.getClassIndexRecordDao() : null;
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

    public Long getSchoolClassId() {
        return schoolClassId;
    }

    public void setSchoolClassId(Long schoolClassId) {
        this.schoolClassId = schoolClassId;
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

    public Integer getEvalCount() {
        return evalCount;
    }

    public void setEvalCount(Integer evalCount) {
        this.evalCount = evalCount;
    }

    public Integer getUnEvalCount() {
        return unEvalCount;
    }

    public void setUnEvalCount(Integer unEvalCount) {
        this.unEvalCount = unEvalCount;
    }

    public int getPicNum() {
        // Never null, so callers can use it in arithmetic directly, unlike readNum.
        return picNum;
    }

    public void setPicNum(int picNum) {
        this.picNum = picNum;
    }

    public Integer getReadNum() {
        return readNum;
    }

    public void setReadNum(Integer readNum) {
        this.readNum = readNum;
    }

    /**
     * This is a separate nullable Integer, with no check against any range constant.
     */
    public Integer getNoticeRangeType() {
        return noticeRangeType;
    }

    public void setNoticeRangeType(Integer noticeRangeType) {
        this.noticeRangeType = noticeRangeType;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Detached instances fail here. No delete or refresh is offered, so update is the only
        // database write from this class.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values through the ClassIndexRecordDao.
        myDao.update(this);
    }

    public boolean getIsFlowerAttended() {
        // The getter follows the getIs prefix, not isIsFlowerAttended, and returns the primitive
        // flag, which is never null.
        return isFlowerAttended;
    }

    public void setIsFlowerAttended(boolean isFlowerAttended) {
        // Changes only the in-memory flag, which is not passed to the constructor.
        this.isFlowerAttended = isFlowerAttended;
    }
}
