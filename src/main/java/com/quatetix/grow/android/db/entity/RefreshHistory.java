/*
 * Holds one refresh-history row for an owner, with its last refresh time and a news count. Once
 * __setDaoSession has cached the RefreshHistoryDao in myDao, update writes the current values
 * back; there is no delete or refresh here. The session fields are transient, and the class is not
 * Serializable.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.RefreshHistoryDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class RefreshHistory {

    private Long id;
    /**
     * Stored by reference in the constructor and the setter, so mutating the passed Date changes
     * this entity's value without any setter call.
     */
    private Date lastRefreshTime;
    /**
     * Boxed, so getNewsCount returns null for a row built with the no-arg constructor, and
     * arithmetic on that value throws NullPointerException.
     */
    private Integer newsCount;
    private Long ownerId;
    private Integer ownerType;
    private Integer refreshType;
    private Long schoolClassId;
    private Integer status;
    private String lastRecordHeadUrl;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient RefreshHistoryDao myDao;

    public RefreshHistory() {
    }

    /**
     * Parameter order matches the fields, and ownerId and schoolClassId are both Long, so swapping
     * them compiles.
     */
    public RefreshHistory(Long id, Date lastRefreshTime, Integer newsCount, Long ownerId, Integer ownerType, Integer refreshType, Long schoolClassId, Integer status, String lastRecordHeadUrl) {
        this.id = id;
        this.lastRefreshTime = lastRefreshTime;
        this.newsCount = newsCount;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.refreshType = refreshType;
        this.schoolClassId = schoolClassId;
        this.status = status;
        this.lastRecordHeadUrl = lastRecordHeadUrl;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, so a later update throws DaoException.
        myDao = daoSession != null ? daoSession.getRefreshHistoryDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Date getLastRefreshTime() {
        return lastRefreshTime;
    }

    public void setLastRefreshTime(Date lastRefreshTime) {
        this.lastRefreshTime = lastRefreshTime;
    }

    public Integer getNewsCount() {
        return newsCount;
    }

    public void setNewsCount(Integer newsCount) {
        this.newsCount = newsCount;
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

    public Integer getRefreshType() {
        return refreshType;
    }

    public void setRefreshType(Integer refreshType) {
        this.refreshType = refreshType;
    }

    public Long getSchoolClassId() {
        return schoolClassId;
    }

    public void setSchoolClassId(Long schoolClassId) {
        this.schoolClassId = schoolClassId;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getLastRecordHeadUrl() {
        return lastRecordHeadUrl;
    }

    public void setLastRecordHeadUrl(String lastRecordHeadUrl) {
        this.lastRecordHeadUrl = lastRecordHeadUrl;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Detached check: without a cached DAO, the setters' changes cannot be written, so the
        // call fails with an exception instead of silently doing nothing.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
