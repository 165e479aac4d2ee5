/*
 * Holds one comment row as a greenDAO entity, together with display state that a list screen uses.
 * The stored columns arrive through the 23-argument constructor or the plain setters.
 * __setDaoSession attaches a session and caches the comment DAO, which delete needs, so an entity
 * built by hand must be attached before delete is called. The list state (kind, the counters, the
 * like and resource lists) is set separately by callers and is never a constructor argument. The
 * two permission checks compare a caller's role id and type against a stored id/type pair.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.CommentDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

/**
 * A comment on a record or one of its resources. A screen listing a record also shows rows
 * that are not comments, told apart by kind (0 resources, 1 counts, 2 likes, 3 a comment); their
 * fields are not stored.
 */
public class Comment {

    /**
     * Boxed, so it can be null for an entity that has not been saved.
     */
    private Long id;
    /**
     * Most ids here pair with a type field (source, target, blocker, des-target, record). An id
     * alone does not identify a party, which is why both permission checks compare the id and the
     * type.
     */
    private Long sourceId;
    private Integer sourceType;
    private Long targetId;
    private Integer targetType;
    private String targetName;
    private String targetHeadUrl;
    private Integer targetSex;
    private String content;
    private Date createAt;
    /**
     * Only blockerId and blockerType are read by a method here, getCancelBlockPermission.
     * blockStatus and blockContent are only carried through the getters and setters.
     */
    private Long blockerId;
    private Integer blockerType;
    private Integer blockStatus;
    private String blockContent;
    private Long desTargetId;
    private Integer desTargetType;
    private String desTargetName;
    private Long recordId;
    private Integer recordType;
    private String sourceUrl;
    private Integer sourceRotate;
    private Integer dataType;
    private Long dataTime;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CommentDao myDao;

    /**
     * The display-only fields start here. None of them is a constructor argument, so an entity
     * built through the 23-argument constructor has resourceList and likeList null, every counter
     * 0, ilike false and kind 3.
     */
    private List<RecordResource> resourceList;
    /**
     * Defaults to 3, the comment kind, so only rows of the other kinds need an explicit setKind
     * call.
     */
    private int kind = 3;
    private int picCount;
    private int likeCount;
    private int commentCount;
    private int scanCount;
    private int noticeRangeType;
    /**
     * A primitive, unlike the Boolean flags on the other entities, so getIlike returns false
     * rather than null when the field was never set.
     */
    private boolean ilike;
    private List<Like> likeList;

    public Comment() {
    }

    /**
     * All arguments are positional and several neighbouring ones share a type, such as the
     * Long/Integer pairs and the runs of Strings. Swapping two same-typed arguments still compiles
     * and silently stores wrong data.
     */
    public Comment(Long id, Long sourceId, Integer sourceType, Long targetId, Integer targetType, String targetName, String targetHeadUrl, Integer targetSex, String content, Date createAt, Long blockerId, Integer blockerType, Integer blockStatus, String blockContent, Long desTargetId, Integer desTargetType, String desTargetName, Long recordId, Integer recordType, String sourceUrl, Integer sourceRotate, Integer dataType, Long dataTime) {
        this.id = id;
        this.sourceId = sourceId;
        this.sourceType = sourceType;
        this.targetId = targetId;
        this.targetType = targetType;
        this.targetName = targetName;
        this.targetHeadUrl = targetHeadUrl;
        this.targetSex = targetSex;
        this.content = content;
        this.createAt = createAt;
        this.blockerId = blockerId;
        this.blockerType = blockerType;
        this.blockStatus = blockStatus;
        this.blockContent = blockContent;
        this.desTargetId = desTargetId;
        this.desTargetType = desTargetType;
        this.desTargetName = desTargetName;
        this.recordId = recordId;
        this.recordType = recordType;
        this.sourceUrl = sourceUrl;
        this.sourceRotate = sourceRotate;
        this.dataType = dataType;
        this.dataTime = dataTime;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The DAO reference is derived from the session, so passing null detaches the entity, and
        // delete throws afterwards.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getCommentDao() : null;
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

    public Long getTargetId() {
        return targetId;
    }

    public void setTargetId(Long targetId) {
        this.targetId = targetId;
    }

    public Integer getTargetType() {
        return targetType;
    }

    public void setTargetType(Integer targetType) {
        this.targetType = targetType;
    }

    public String getTargetName() {
        return targetName;
    }

    public void setTargetName(String targetName) {
        this.targetName = targetName;
    }

    public String getTargetHeadUrl() {
        return targetHeadUrl;
    }

    public void setTargetHeadUrl(String targetHeadUrl) {
        this.targetHeadUrl = targetHeadUrl;
    }

    public Integer getTargetSex() {
        return targetSex;
    }

    public void setTargetSex(Integer targetSex) {
        this.targetSex = targetSex;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    public Long getBlockerId() {
        return blockerId;
    }

    public void setBlockerId(Long blockerId) {
        this.blockerId = blockerId;
    }

    public Integer getBlockerType() {
        return blockerType;
    }

    public void setBlockerType(Integer blockerType) {
        this.blockerType = blockerType;
    }

    public Integer getBlockStatus() {
        return blockStatus;
    }

    public void setBlockStatus(Integer blockStatus) {
        this.blockStatus = blockStatus;
    }

    public String getBlockContent() {
        return blockContent;
    }

    public void setBlockContent(String blockContent) {
        this.blockContent = blockContent;
    }

    public Long getDesTargetId() {
        return desTargetId;
    }

    public void setDesTargetId(Long desTargetId) {
        this.desTargetId = desTargetId;
    }

    public Integer getDesTargetType() {
        return desTargetType;
    }

    public void setDesTargetType(Integer desTargetType) {
        this.desTargetType = desTargetType;
    }

    public String getDesTargetName() {
        return desTargetName;
    }

    public void setDesTargetName(String desTargetName) {
        this.desTargetName = desTargetName;
    }

    public Long getRecordId() {
        return recordId;
    }

    public void setRecordId(Long recordId) {
        this.recordId = recordId;
    }

    public Integer getRecordType() {
        return recordType;
    }

    public void setRecordType(Integer recordType) {
        this.recordType = recordType;
    }

    public String getSourceUrl() {
        return sourceUrl;
    }

    public void setSourceUrl(String sourceUrl) {
        this.sourceUrl = sourceUrl;
    }

    public Integer getSourceRotate() {
        return sourceRotate;
    }

    public void setSourceRotate(Integer sourceRotate) {
        this.sourceRotate = sourceRotate;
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

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // Fails with a clear DaoException on an entity that was constructed directly or detached,
        // instead of calling into a null DAO.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind = kind;
    }

    public int getPicCount() {
        return picCount;
    }

    public void setPicCount(int picCount) {
        this.picCount = picCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public int getScanCount() {
        return scanCount;
    }

    public void setScanCount(int scanCount) {
        this.scanCount = scanCount;
    }

    public int getNoticeRangeType() {
        return noticeRangeType;
    }

    public void setNoticeRangeType(int noticeRangeType) {
        this.noticeRangeType = noticeRangeType;
    }

    public boolean getIlike() {
        return ilike;
    }

    public void setIlike(boolean ilike) {
        this.ilike = ilike;
    }

    public List<Like> getLikeList() {
        return likeList;
    }

    public void setLikeList(List<Like> likeList) {
        this.likeList = likeList;
    }

    public List<RecordResource> getResourceList() {
        return resourceList;
    }

    public void setResourceList(List<RecordResource> resourceList) {
        this.resourceList = resourceList;
    }

    public boolean getDeletePermission(long roleId, int roleType) {
        // Boxes the primitives and calls equals on them rather than unboxing targetId, so a null
        // targetId or targetType yields false instead of throwing. Example: roleId 12 and roleType
        // 2 against targetId 12L and targetType 2 gives true; the same role against targetType 3
        // gives false.
        return Long.valueOf(roleId).equals(targetId) && Integer.valueOf(roleType).equals(targetType);
    }

    public boolean getCancelBlockPermission(long roleId, int roleType) {
        // Uses the same comparison on the blocker pair. While blockerId or blockerType is null,
        // the result is false for any role passed in.
        return Long.valueOf(roleId).equals(blockerId) && Integer.valueOf(roleType).equals(blockerType);
    }
}
