/*
 * Stores one like on a source item as a greenDAO entity. The item is identified by sourceId and
 * sourceType, and the row also records who liked it (id, type, head URL, sex, operator name) and
 * when. The only database action the class performs itself is delete(), which works once
 * __setDaoSession has supplied the LikeDao. Changes made through the setters are not written
 * anywhere by this class.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.LikeDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Like {

    private Long id;
    private Long sourceId;
    private Integer sourceType;
    private Long likerId;
    private Integer likerType;
    private String likerHeadUrl;
    private Integer sex;
    private Date createAt;
    private String operatorName;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient LikeDao myDao;

    public Like() {
    }

    /**
     * Arguments are positional. sourceId and likerId are both Long, and sourceType, likerType and
     * sex are all Integer, so swapping any of them compiles and silently stores the wrong value.
     */
    public Like(Long id, Long sourceId, Integer sourceType, Long likerId, Integer likerType, String likerHeadUrl, Integer sex, Date createAt, String operatorName) {
        this.id = id;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.likerId = likerId;
        this.likerType = likerType;
        this.likerHeadUrl = likerHeadUrl;
        this.sex = sex;
        this.createAt = createAt;
        this.operatorName = operatorName;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and delete() then throws.
        myDao = daoSession != null ? daoSession.getLikeDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
    }

    public Integer getSourceType() {
        return sourceType;
    }

    public void setSourceType(Integer sourceType) {
        this.sourceType = sourceType;
    }

    public Long getLikerId() {
        return likerId;
    }

    public void setLikerId(Long likerId) {
        this.likerId = likerId;
    }

    public Integer getLikerType() {
        return likerType;
    }

    public void setLikerType(Integer likerType) {
        this.likerType = likerType;
    }

    public String getLikerHeadUrl() {
        return likerHeadUrl;
    }

    public void setLikerHeadUrl(String likerHeadUrl) {
        this.likerHeadUrl = likerHeadUrl;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public String getOperatorName() {
        return operatorName;
    }

    public void setOperatorName(String operatorName) {
        this.operatorName = operatorName;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Guards the only write path. With no attached DAO it fails fast with DaoException instead
        // of a NullPointerException on myDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }
}
