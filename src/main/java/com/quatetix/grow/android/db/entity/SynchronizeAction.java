/*
 * Entity row for one synchronization action. It holds the record's ids, type codes, status and
 * progress values, times and local file details, and can write itself back through the DAO that
 * greenDAO attaches. Once __setDaoSession has supplied a session, update() stores the current
 * field values; before that, or after a null session, update() throws. getRecordResource uses
 * recordIndexType to choose one of five database services and objectId as the key to load the
 * matching RecordResource. The section value lives only on the object and is not a constructor
 * argument.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.SynchronizeActionDao;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class SynchronizeAction {

    private Long id;
    private Long objectId;
    private Integer recordIndexType;
    private Integer prior;
    private Integer status;
    private String localUrl;
    private Long ownerId;
    private Integer ownerType;
    private Date createAt;
    private Date updateAt;
    private Long recordId;
    private String recordName;
    private Date recordCreateAt;
    private Integer syncStatus;
    private Integer progress;
    private String thumbImageName;
    private Integer dataType;
    private Long dataTime;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient SynchronizeActionDao myDao;

    /**
     * Not passed by the full constructor, so it starts at 0 on every new instance and changes only
     * through setSection.
     */
    private int section;

    public SynchronizeAction() {
    }

    /**
     * Takes every stored column in field order, ending with dataType and dataTime. daoSession and
     * myDao stay null here, so the object is detached until __setDaoSession is called.
     */
    public SynchronizeAction(Long id, Long objectId, Integer recordIndexType, Integer prior, Integer status, String localUrl, Long ownerId, Integer ownerType, Date createAt, Date updateAt, Long recordId, String recordName, Date recordCreateAt, Integer syncStatus, Integer progress, String thumbImageName, Integer dataType, Long dataTime) {
        this.id = id;
        this.objectId = objectId;
        this.recordIndexType = recordIndexType;
        this.prior = prior;
        this.status = status;
        this.localUrl = localUrl;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.createAt = createAt;
        this.updateAt = updateAt;
        this.recordId = recordId;
        this.recordName = recordName;
        this.recordCreateAt = recordCreateAt;
        this.syncStatus = syncStatus;
        this.progress = progress;
        this.thumbImageName = thumbImageName;
        this.dataType = dataType;
        this.dataTime = dataTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so the next update() throws instead of writing through
        // the previous DAO.
        myDao = daoSession != null ? daoSession.getSynchronizeActionDao() : null;
    }

    public Long getId() {
        return id;
    }

    /**
     * Setters change only this object; the stored row follows only when update() or a DAO call
     * writes the object back.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public Integer getRecordIndexType() {
        return recordIndexType;
    }

    public void setRecordIndexType(Integer recordIndexType) {
        this.recordIndexType = recordIndexType;
    }

    public Integer getPrior() {
        return prior;
    }

    public void setPrior(Integer prior) {
        this.prior = prior;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getLocalUrl() {
        return localUrl;
    }

    public void setLocalUrl(String localUrl) {
        this.localUrl = localUrl;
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

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public String getRecordName() {
        return recordName;
    }

    public void setRecordName(String recordName) {
        this.recordName = recordName;
    }

    public Date getRecordCreateAt() {
        return recordCreateAt;
    }

    public void setRecordCreateAt(Date recordCreateAt) {
        this.recordCreateAt = recordCreateAt;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    public Integer getProgress() {
        return progress;
    }

    public void setProgress(Integer progress) {
        this.progress = progress;
    }

    public String getThumbImageName() {
        return thumbImageName;
    }

    public void setThumbImageName(String thumbImageName) {
        this.thumbImageName = thumbImageName;
    }

    public Integer getDataType() {
        return dataType;
    }

    public void setDataType(Integer dataType) {
        this.dataType = dataType;
    }

    public Long getDataTime() {
        return dataTime;
    }

    public void setDataTime(Long dataTime) {
        this.dataTime = dataTime;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        // Checked first so that a detached object fails with a DaoException that names the cause,
        // not with a NullPointerException from myDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes every field of this object over the stored row whose key matches this object's
        // id.
        myDao.update(this);
    }

    public int getSection() {
        return section;
    }

    public void setSection(int section) {
        this.section = section;
    }

    /** The resource this action uploads, by record type: 1 album, 2 activity, 3 and 4 notice, 5 blog, 6 cook book. */
    public RecordResource getRecordResource() {
        // recordIndexType is unboxed by the switch, so it must be non-null or this throws
        // NullPointerException. Codes 3 and 4 share the notice service, objectId is the lookup key
        // in every branch, and the result of findById is returned as is.
        switch (recordIndexType) {
            case 1:
                return AlbumResourceDBService.getInstance().findById(objectId);
            case 2:
                return ActivityResourceDBService.getInstance().findById(objectId);
            case 3:
            case 4:
                return NoticeResourceDBService.getInstance().findById(objectId);
            case 5:
                return BlogResourceDBService.getInstance().findById(objectId);
            case 6:
                return CookBookResourceDBService.getInstance().findById(objectId);
            // Any other code, such as 0 or 7, yields null, so callers must handle a missing
            // resource.
            default:
                return null;
        }
    }
}
