/*
 * Holds one result row: a results string plus subject and student identifiers, the student's name
 * and number, an evaluator type, a comment flag and a sync status. It is tied to an EvalItem
 * through evalItemId. That item is loaded lazily on first access and cached against the key it was
 * loaded for. A DAO session supplied through __setDaoSession enables getEvalItem and the delete,
 * update and refresh shortcuts, and each of these throws DaoException while none is set. The
 * session and DAO fields are transient, so a deserialized instance is detached until a session is
 * set again.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.EvalItemDao;
import com.quatetix.grow.android.db.dao.EvalResultItemDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class EvalResultItem implements Serializable {

    public static final int TYPE_TEACHER = 1;
    public static final int TYPE_STUDENT = 2;

    private Long id;
    private Long evalItemId;
    private String results;
    private Long subjectId;
    private Long studentId;
    private String studentName;
    private Integer studentNo;
    private Integer evalutorType;
    private Boolean isComment;
    private Integer syncStatus;

    /**
     * Records the evalItemId that the cached evalItem was loaded for. Null means nothing has been
     * resolved yet, and any mismatch with evalItemId forces a reload.
     */
    private Long evalItem__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient EvalResultItemDao myDao;

    /**
     * Cached target of the to-one link, valid only while evalItem__resolvedKey equals evalItemId.
     */
    private EvalItem evalItem;

    public EvalResultItem() {
    }

    public EvalResultItem(Long id) {
        this.id = id;
    }

    /**
     * Sets every column field but no session or cached relation, so an entity built here stays
     * detached until __setDaoSession is called.
     */
    public EvalResultItem(Long id, Long evalItemId, String results, Long subjectId, Long studentId, String studentName, Integer studentNo, Integer evalutorType, Boolean isComment, Integer syncStatus) {
        this.id = id;
        this.evalItemId = evalItemId;
        this.results = results;
        this.subjectId = subjectId;
        this.studentId = studentId;
        this.studentName = studentName;
        this.studentNo = studentNo;
        this.evalutorType = evalutorType;
        this.isComment = isComment;
        this.syncStatus = syncStatus;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // The DAO is derived from the session, so passing null detaches both at once.
        myDao = daoSession != null ? daoSession.getEvalResultItemDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getEvalItemId() {
        return evalItemId;
    }

    public void setEvalItemId(Long evalItemId) {
        this.evalItemId = evalItemId;
    }

    public String getResults() {
        return results;
    }

    public void setResults(String results) {
        this.results = results;
    }

    public Long getSubjectId() {
        return subjectId;
    }

    public void setSubjectId(Long subjectId) {
        this.subjectId = subjectId;
    }

    public Long getStudentId() {
        return studentId;
    }

    public void setStudentId(Long studentId) {
        this.studentId = studentId;
    }

    public String getStudentName() {
        return studentName;
    }

    public void setStudentName(String studentName) {
        this.studentName = studentName;
    }

    public Integer getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(Integer studentNo) {
        this.studentNo = studentNo;
    }

    public Integer getEvalutorType() {
        return evalutorType;
    }

    public void setEvalutorType(Integer evalutorType) {
        this.evalutorType = evalutorType;
    }

    public Boolean getIsComment() {
        return isComment;
    }

    public void setIsComment(Boolean isComment) {
        this.isComment = isComment;
    }

    public Integer getSyncStatus() {
        return syncStatus;
    }

    public void setSyncStatus(Integer syncStatus) {
        this.syncStatus = syncStatus;
    }

    /** To-one relationship, resolved on first access. */
    public EvalItem getEvalItem() {
        // Reloads when nothing has been resolved or when evalItemId has changed since the last
        // load. For example, after resolving key 5, a later setEvalItemId(6) makes the next call
        // load item 6.
        Long __key = this.evalItemId;
        if (evalItem__resolvedKey == null || !evalItem__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            EvalItemDao targetDao = daoSession.getEvalItemDao();
            // The database load runs outside the lock. Only the assignment of the item and its key
            // is synchronized, so readers never see one updated without the other.
            EvalItem evalItemNew = targetDao.load(__key);
            synchronized (this) {
                evalItem = evalItemNew;
            	evalItem__resolvedKey = __key;
            }
        }
        return evalItem;
    }

    public void setEvalItem(EvalItem evalItem) {
        synchronized (this) {
            this.evalItem = evalItem;
            // Keeps the foreign key in step with the assigned object, clearing it for null.
            // Setting item 9 makes evalItemId and evalItem__resolvedKey both 9, so the next
            // getEvalItem returns the object without a query.
            evalItemId = evalItem == null ? null : evalItem.getId();
            evalItem__resolvedKey = evalItemId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is null until a non-null session has been set, so every shortcut fails fast with
        // the same message.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

}
