/*
 * Models an album record whose resource list is loaded lazily through a DaoSession that the DAO
 * layer attaches. Once a session is attached, it supplies both the AlbumDao used by delete, update
 * and refresh and the AlbumResourceDao that is queried with this album's id for its resources. The
 * loaded list stays cached until it is reset or replaced, and getResourceList exposes it through
 * the Record type. While no session is attached, these calls throw DaoException, except a get when
 * a list is already cached.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.AlbumDao;
import com.quatetix.grow.android.db.dao.AlbumResourceDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class Album extends Record {

    public static final int RANGE_PUBLIC = 1;

    private Long id;
    private Long childId;
    private Integer rangeType;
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
    private transient AlbumDao myDao;

    /**
     * Cached resource list, where null means not loaded. It is not transient, unlike the session
     * and DAO fields, so whatever list is held here travels with the object.
     */
    private List<AlbumResource> albumResourceList;

    public Album() {
    }

    /**
     * Takes every scalar field in a fixed order. No session is set here, so an album built this
     * way stays detached, and its DAO calls throw, until __setDaoSession is called.
     */
    public Album(Long id, Long childId, Integer rangeType, String name, String content, Integer likeCount, Integer commentCount, Boolean iLike, Date startAt, String senderName, String senderHeadUrl, String senderRelation, Integer readNum) {
        this.id = id;
        this.childId = childId;
        this.rangeType = rangeType;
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
        // A null session detaches the entity: myDao becomes null as well, so delete, update and
        // refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getAlbumDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getChildId() {
        return childId;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public Integer getRangeType() {
        return rangeType;
    }

    public void setRangeType(Integer rangeType) {
        this.rangeType = rangeType;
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
    public List<AlbumResource> getAlbumResourceList() {
        // Fast path: a cached list, whether loaded earlier or supplied through
        // setAlbumResourceList, is returned without needing a session.
        if (albumResourceList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AlbumResourceDao targetDao = daoSession.getAlbumResourceDao();
            // The query runs outside the lock, so two threads that both saw null may both query
            // the database.
            List<AlbumResource> albumResourceListNew = targetDao._queryAlbum_AlbumResourceList(id);
            synchronized (this) {
                // The re-check under the lock keeps whichever result was stored first, and both
                // callers then return that same stored list.
                if(albumResourceList == null) {
                    albumResourceList = albumResourceListNew;
                }
            }
        }
        return albumResourceList;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetAlbumResourceList() {
        // Synchronized on this, like the store in getAlbumResourceList, so a reset and the lazy
        // store never run at the same moment.
        albumResourceList = null;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Removal goes through the AlbumDao taken from the attached session.
        myDao.delete(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the current field values back through the AlbumDao. Edits to the resource list
        // are not written by this call.
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads this album's fields through the AlbumDao, overwriting any unsaved changes made
        // with the setters.
        myDao.refresh(this);
    }

    public void setAlbumResourceList(List<AlbumResource> albumResourceList) {
        // Replaces the cached list without any database write. Passing null makes the next get
        // query again, the same as a reset.
        this.albumResourceList = albumResourceList;
    }

    @Override
    public List<AlbumResource> getResourceList() {
        // Satisfies Record by delegating, so code that holds only a Record still gets the lazy
        // load, and the DaoException when the album is detached.
        return getAlbumResourceList();
    }
}
