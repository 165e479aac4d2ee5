/*
 * Holds one notice as a greenDAO entity together with its list of attached resources, and exposes
 * that list through Record.getResourceList. Plain columns are filled by the constructor or the
 * setters. __setDaoSession attaches both the NoticeDao, used by delete, update and refresh, and
 * the session, used to load the resource list lazily by this notice's id. Once loaded, the list
 * stays cached until resetNoticeResourceList or setNoticeResourceList replaces it, so resource
 * changes made elsewhere are not seen until then.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.NoticeDao;
import com.quatetix.grow.android.db.dao.NoticeResourceDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class Notice extends Record {

    private Long id;
    private Long teacherId;
    private Integer targetType;
    /**
     * targetIds and targetNames are held as single Strings; this class does no splitting or
     * joining of them.
     */
    private String targetIds;
    private String targetNames;
    private Integer rangeType;
    private Integer auditStatus;
    private Integer noticeType;
    private Long schoolClassId;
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
    private transient NoticeDao myDao;

    /**
     * Not transient and not passed to the constructor, so a newly built Notice starts with null
     * here and the first getter call triggers the query.
     */
    private List<NoticeResource> noticeResourceList;

    public Notice() {
    }

    public Notice(Long id, Long teacherId, Integer targetType, String targetIds, String targetNames, Integer rangeType, Integer auditStatus, Integer noticeType, Long schoolClassId, String name, String content, Integer likeCount, Integer commentCount, Boolean iLike, Date startAt, String senderName, String senderHeadUrl, String senderRelation, Integer readNum) {
        this.id = id;
        this.teacherId = teacherId;
        this.targetType = targetType;
        this.targetIds = targetIds;
        this.targetNames = targetNames;
        this.rangeType = rangeType;
        this.auditStatus = auditStatus;
        this.noticeType = noticeType;
        this.schoolClassId = schoolClassId;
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
        // Both fields come from the same argument, so a null session switches off the DAO actions
        // and the lazy list load at once.
        myDao = daoSession != null ? daoSession.getNoticeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(Long teacherId) {
        this.teacherId = teacherId;
    }

    public Integer getTargetType() {
        return targetType;
    }

    public void setTargetType(Integer targetType) {
        this.targetType = targetType;
    }

    public String getTargetIds() {
        return targetIds;
    }

    public void setTargetIds(String targetIds) {
        this.targetIds = targetIds;
    }

    public String getTargetNames() {
        return targetNames;
    }

    public void setTargetNames(String targetNames) {
        this.targetNames = targetNames;
    }

    public Integer getRangeType() {
        return rangeType;
    }

    public void setRangeType(Integer rangeType) {
        this.rangeType = rangeType;
    }

    public Integer getAuditStatus() {
        return auditStatus;
    }

    public void setAuditStatus(Integer auditStatus) {
        this.auditStatus = auditStatus;
    }

    public Integer getNoticeType() {
        return noticeType;
    }

    public void setNoticeType(Integer noticeType) {
        this.noticeType = noticeType;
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
    public List<NoticeResource> getNoticeResourceList() {
        if (noticeResourceList == null) {
            // The session is checked only when a load is needed; once a list is cached, reads keep
            // working even after the entity is detached.
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NoticeResourceDao targetDao = daoSession.getNoticeResourceDao();
            // The query runs outside the lock, so two threads arriving together may both query.
            // Only the first list stored below is kept, and both callers return that list.
            List<NoticeResource> noticeResourceListNew = targetDao._queryNotice_NoticeResourceList(id);
            synchronized (this) {
                // Rechecks under the lock so that a list stored by another thread, or by
                // setNoticeResourceList, is not overwritten by this load.
                if(noticeResourceList == null) {
                    noticeResourceList = noticeResourceListNew;
                }
            }
        }
        return noticeResourceList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetNoticeResourceList() {
        // Synchronized on the same monitor as the store in the getter, so a reset cannot
        // interleave with that store; the next get queries again.
        noticeResourceList = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // All three DAO calls share this check on myDao, while the resource list checks daoSession
        // instead; __setDaoSession sets both together.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    public void setNoticeResourceList(List<NoticeResource> noticeResourceList) {
        // Not synchronized: it replaces the cache directly, and once a non-null list is set here
        // the getter returns it without querying.
        this.noticeResourceList = noticeResourceList;
    }

    @Override
    public List<NoticeResource> getResourceList() {
        // Delegates to the lazy getter, so it can throw DaoException when nothing is cached and no
        // session is attached.
        return getNoticeResourceList();
    }
}
