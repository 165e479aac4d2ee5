/*
 * Entity linking a teacher id to a school class, with a flower count, account id, display name,
 * head image link and union id, plus a lazily loaded SchoolClass. getSchoolClass loads the class
 * through the attached DaoSession and caches it against the key it used, reloading whenever
 * schoolClassId no longer matches. setSchoolClass sets the object, the id and the cache key
 * together. The Identity methods read the background picture link and the comment status from that
 * class, and update and refresh need __setDaoSession to have run first.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.SchoolClassDao;
import com.quatetix.grow.android.db.dao.TeacherClassRelationDao;

import de.greenrobot.dao.DaoException;

public class TeacherClassRelation implements Identity {

    private Long id;
    /**
     * Primitive long, so it is 0 rather than null after the no-argument constructor.
     */
    private long teacherId;
    private Long schoolClassId;
    private Integer flowers;
    private Long accountId;
    private String name;
    private String headUrl;
    private String unionId;
    /**
     * The schoolClassId value the cached schoolClass was loaded for; null means nothing has been
     * loaded yet.
     */
    private Long schoolClass__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient TeacherClassRelationDao myDao;

    private SchoolClass schoolClass;

    public TeacherClassRelation() {
    }

    public TeacherClassRelation(Long id, long teacherId, Long schoolClassId, Integer flowers, Long accountId, String name, String headUrl, String unionId) {
        this.id = id;
        this.teacherId = teacherId;
        this.schoolClassId = schoolClassId;
        this.flowers = flowers;
        this.accountId = accountId;
        this.name = name;
        this.headUrl = headUrl;
        this.unionId = unionId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Without a session, getSchoolClass can still return a class that is already cached, but
        // any reload throws.
        myDao = daoSession != null ? daoSession.getTeacherClassRelationDao() : null;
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

    public Long getSchoolClassId() {
        return schoolClassId;
    }

    public void setSchoolClassId(Long schoolClassId) {
        this.schoolClassId = schoolClassId;
    }

    public Integer getFlowers() {
        return flowers;
    }

    public void setFlowers(Integer flowers) {
        this.flowers = flowers;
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

    /** To-one relationship, resolved on first access. */
    public SchoolClass getSchoolClass() {
        Long __key = this.schoolClassId;
        // Reloads on first access or when schoolClassId has changed since the last load. Example:
        // the class was loaded for id 5, then setSchoolClassId(7) makes the keys differ, so the
        // next call loads class 7. A null schoolClassId leaves the cached key null, so every call
        // goes to the DAO again.
        if (schoolClass__resolvedKey == null || !schoolClass__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SchoolClassDao targetDao = daoSession.getSchoolClassDao();
            SchoolClass schoolClassNew = targetDao.load(__key);
            // The loaded class and its key are assigned together under the same lock that
            // setSchoolClass uses.
            synchronized (this) {
                schoolClass = schoolClassNew;
            	schoolClass__resolvedKey = __key;
            }
        }
        return schoolClass;
    }

    public void setSchoolClass(SchoolClass schoolClass) {
        synchronized (this) {
            this.schoolClass = schoolClass;
            // Passing null also clears schoolClassId. Setting the cache key to the same id lets
            // the next getSchoolClass return this object without a database load.
            schoolClassId = schoolClass == null ? null : schoolClass.getId();
            schoolClass__resolvedKey = schoolClassId;
        }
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
        // Uses the same detached check as update. A refresh overwrites any unsaved field changes
        // with the stored values.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    @Override
    public String getBgPicUrl() {
        SchoolClass sc = getSchoolClass();
        // Returns null instead of throwing when getSchoolClass finds no class. A detached object
        // still throws from that call if a reload is needed.
        return sc != null ? sc.getBgPicUrl() : null;
    }

    @Override
    public Integer getCommentStatus() {
        SchoolClass sc = getSchoolClass();
        return sc != null ? sc.getCommentStatus() : null;
    }
}
