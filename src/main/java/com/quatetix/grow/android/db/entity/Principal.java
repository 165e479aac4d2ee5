/*
 * Holds one principal row and lets it persist itself. After __setDaoSession caches the
 * PrincipalDao, update writes the current field values and refresh replaces them with the stored
 * ones; unlike NoticeResource, it offers no delete. teacherId is the only primitive field, so it
 * reads 0 rather than null until set, while every other column may be null. The session fields are
 * transient, so a serialized copy comes back detached.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.PrincipalDao;

import de.greenrobot.dao.DaoException;

public class Principal implements Identity {

    private Long id;
    /**
     * Primitive long: the no-arg constructor leaves it at 0, and getTeacherId cannot return null.
     */
    private long teacherId;
    private Long schoolId;
    private String schoolName;
    private Integer autoAudit;
    private String roleName;
    /**
     * Boxed, so getPermissions can return null, and unboxing that value throws
     * NullPointerException.
     */
    private Integer permissions;
    private String bgPicUrl;
    private Integer commentStatus;
    /**
     * accountId is boxed while teacherId is not, so code that compares the two must unbox
     * accountId and guard against null.
     */
    private Long accountId;
    private String name;
    private String headUrl;
    private String unionId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient PrincipalDao myDao;

    public Principal() {
    }

    /**
     * A null Long passed for teacherId throws NullPointerException on unboxing before the
     * constructor body runs.
     */
    public Principal(Long id, long teacherId, Long schoolId, String schoolName, Integer autoAudit, String roleName, Integer permissions, String bgPicUrl, Integer commentStatus, Long accountId, String name, String headUrl, String unionId) {
        this.id = id;
        this.teacherId = teacherId;
        this.schoolId = schoolId;
        this.schoolName = schoolName;
        this.autoAudit = autoAudit;
        this.roleName = roleName;
        this.permissions = permissions;
        this.bgPicUrl = bgPicUrl;
        this.commentStatus = commentStatus;
        this.accountId = accountId;
        this.name = name;
        this.headUrl = headUrl;
        this.unionId = unionId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session sets myDao to null, which makes update and refresh throw DaoException
        // afterwards.
        myDao = daoSession != null ? daoSession.getPrincipalDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public long getTeacherId() {
        return teacherId;
    }

    public void setTeacherId(long teacherId) {
        this.teacherId = teacherId;
    }

    public Long getSchoolId() {
        return schoolId;
    }

    public void setSchoolId(Long schoolId) {
        this.schoolId = schoolId;
    }

    public String getSchoolName() {
        return schoolName;
    }

    public void setSchoolName(String schoolName) {
        this.schoolName = schoolName;
    }

    public Integer getAutoAudit() {
        return autoAudit;
    }

    public void setAutoAudit(Integer autoAudit) {
        this.autoAudit = autoAudit;
    }

    public String getRoleName() {
        return roleName;
    }

    public void setRoleName(String roleName) {
        this.roleName = roleName;
    }

    public Integer getPermissions() {
        return permissions;
    }

    public void setPermissions(Integer permissions) {
        this.permissions = permissions;
    }

    public String getBgPicUrl() {
        return bgPicUrl;
    }

    public void setBgPicUrl(String bgPicUrl) {
        this.bgPicUrl = bgPicUrl;
    }

    public Integer getCommentStatus() {
        return commentStatus;
    }

    public void setCommentStatus(Integer commentStatus) {
        this.commentStatus = commentStatus;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHeadUrl() {
        return headUrl;
    }

    public void setHeadUrl(String headUrl) {
        this.headUrl = headUrl;
    }

    public String getUnionId() {
        return unionId;
    }

    public void setUnionId(String unionId) {
        this.unionId = unionId;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Checked first, so a detached Principal fails with DaoException instead of a
        // NullPointerException from myDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        // refresh overwrites the fields of this object, including unsaved setter changes, with the
        // stored values, so call update first to keep those changes.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }
}
