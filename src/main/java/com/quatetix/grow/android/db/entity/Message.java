/*
 * Represents one message row as a greenDAO entity. The row holds its owner (ownerId/ownerType),
 * its sender with the sender's display details copied onto it, and the object it refers to with an
 * image URL and a rotation value. It also carries type, status, text and several grow-data fields.
 * Values arrive through the 25-argument constructor or the setters and reach the database only
 * when update() is called, which works only after __setDaoSession has attached a MessageDao. There
 * is no delete or refresh here, so the class can change an existing row but cannot remove or
 * reload it.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.MessageDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

public class Message {

    private Long id;
    private Long ownerId;
    private Integer ownerType;
    /**
     * The sender is an id and type pair, like the owner. The name, relation, head URL and phone
     * are stored copies, so they stay as written until the row is updated.
     */
    private Long senderId;
    private Integer senderType;
    private String senderName;
    private String senderRelation;
    private String senderHeadUrl;
    /**
     * The referenced object is likewise an id and type pair, with its own image URL and a stored
     * integer rotation for that image.
     */
    private Long objectId;
    private Integer objectType;
    private String objectImageUrl;
    private Integer objectImageRotate;
    private Integer type;
    private String content;
    private Integer status;
    /**
     * createAt is a Date while dataTime is a raw Long, so the two times are held in different
     * forms and need converting before they can be compared.
     */
    private Date createAt;
    private String senderPhone;
    /**
     * senderChildId and targetChildId are two separate child ids, one tied to the sender and one
     * to the target. Both are boxed Longs, so either may be null.
     */
    private Long senderChildId;
    private Long targetChildId;
    private String info;
    private String title;
    /**
     * growDataType, sourceId and dataType are plain columns with no lookup in this class; their
     * meaning is left to callers.
     */
    private Integer growDataType;
    private Long sourceId;
    private Integer dataType;
    private Long dataTime;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MessageDao myDao;

    public Message() {
    }

    /**
     * All 25 arguments are positional, with many repeated types (Long ids, Integer types, String
     * names), so the order must match the field order exactly. A swapped pair such as senderId and
     * objectId compiles and stores the wrong values.
     */
    public Message(Long id, Long ownerId, Integer ownerType, Long senderId, Integer senderType, String senderName, String senderRelation, String senderHeadUrl, Long objectId, Integer objectType, String objectImageUrl, Integer objectImageRotate, Integer type, String content, Integer status, Date createAt, String senderPhone, Long senderChildId, Long targetChildId, String info, String title, Integer growDataType, Long sourceId, Integer dataType, Long dataTime) {
        this.id = id;
        this.ownerId = ownerId;
        this.ownerType = ownerType;
        this.senderId = senderId;
        this.senderType = senderType;
        this.senderName = senderName;
        this.senderRelation = senderRelation;
        this.senderHeadUrl = senderHeadUrl;
        this.objectId = objectId;
        this.objectType = objectType;
        this.objectImageUrl = objectImageUrl;
        this.objectImageRotate = objectImageRotate;
        this.type = type;
        this.content = content;
        this.status = status;
        this.createAt = createAt;
        this.senderPhone = senderPhone;
        this.senderChildId = senderChildId;
        this.targetChildId = targetChildId;
        this.info = info;
        this.title = title;
        this.growDataType = growDataType;
        this.sourceId = sourceId;
        this.dataType = dataType;
        this.dataTime = dataTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session leaves myDao null, which is the state that makes update() throw.
        myDao = daoSession != null ? daoSession.getMessageDao() : null;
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

    public Long getSenderId() {
        return senderId;
    }

    public void setSenderId(Long senderId) {
        this.senderId = senderId;
    }

    public Integer getSenderType() {
        return senderType;
    }

    public void setSenderType(Integer senderType) {
        this.senderType = senderType;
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

    public String getObjectImageUrl() {
        return objectImageUrl;
    }

    public void setObjectImageUrl(String objectImageUrl) {
        this.objectImageUrl = objectImageUrl;
    }

    public Integer getObjectImageRotate() {
        return objectImageRotate;
    }

    public void setObjectImageRotate(Integer objectImageRotate) {
        this.objectImageRotate = objectImageRotate;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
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

    /**
     * Like every setter here, this changes only the in-memory field; call update() to write the
     * new status to the table.
     */
    public void setStatus(Integer status) {
        this.status = status;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public String getSenderPhone() {
        return senderPhone;
    }

    public void setSenderPhone(String senderPhone) {
        this.senderPhone = senderPhone;
    }

    public Long getSenderChildId() {
        return senderChildId;
    }

    public void setSenderChildId(Long senderChildId) {
        this.senderChildId = senderChildId;
    }

    public Long getTargetChildId() {
        return targetChildId;
    }

    public void setTargetChildId(Long targetChildId) {
        this.targetChildId = targetChildId;
    }

    public String getInfo() {
        return info;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public Integer getGrowDataType() {
        return growDataType;
    }

    public void setGrowDataType(Integer growDataType) {
        this.growDataType = growDataType;
    }

    public Long getSourceId() {
        return sourceId;
    }

    public void setSourceId(Long sourceId) {
        this.sourceId = sourceId;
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
        // Fails with DaoException when no session was attached, instead of a NullPointerException
        // on myDao.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }
}
