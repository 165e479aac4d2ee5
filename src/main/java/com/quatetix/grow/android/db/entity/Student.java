/*
 * Holds one student row and resolves its class lazily. getSchoolClass loads the SchoolClass for
 * schoolClassId through the session's SchoolClassDao and caches it together with the key it was
 * loaded for, reloading whenever schoolClassId no longer matches that key. setSchoolClass sets the
 * object, the id and the cached key together, so they stay in step. It keeps a session but no DAO
 * of its own, so it cannot update or delete itself. After Java serialization the session is gone,
 * but a cached class whose key still matches is returned without needing one.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.SchoolClassDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;

public class Student implements Serializable {

    private Long id;
    private Long accountId;
    private Long childId;
    private String name;
    private String headUrl;
    private Integer sex;
    private Integer status;
    private String cellphone;
    private Integer studentNo;
    private Integer wish;
    private String bgPicUrl;
    private Integer commentStatus;
    private Long schoolClassId;
    /**
     * The id for which schoolClass was last loaded or set; null means nothing is cached, so
     * getSchoolClass has to load.
     */
    private Long schoolClass__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /**
     * Not transient, so the cached class is serialized along with the student.
     */
    private SchoolClass schoolClass;

    public Student() {
    }

    public Student(Long id, Long accountId, Long childId, String name, String headUrl, Integer sex, Integer status, String cellphone, Integer studentNo, Integer wish, String bgPicUrl, Integer commentStatus, Long schoolClassId) {
        this.id = id;
        this.accountId = accountId;
        this.childId = childId;
        this.name = name;
        this.headUrl = headUrl;
        this.sex = sex;
        this.status = status;
        this.cellphone = cellphone;
        this.studentNo = studentNo;
        this.wish = wish;
        this.bgPicUrl = bgPicUrl;
        this.commentStatus = commentStatus;
        this.schoolClassId = schoolClassId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getAccountId() {
        return accountId;
    }

    public void setAccountId(Long accountId) {
        this.accountId = accountId;
    }

    public Long getChildId() {
        return childId;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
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

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public Integer getStatus() {
        return status;
    }

    public void setStatus(Integer status) {
        this.status = status;
    }

    public String getCellphone() {
        return cellphone;
    }

    public void setCellphone(String cellphone) {
        this.cellphone = cellphone;
    }

    public Integer getStudentNo() {
        return studentNo;
    }

    public void setStudentNo(Integer studentNo) {
        this.studentNo = studentNo;
    }

    public Integer getWish() {
        return wish;
    }

    public void setWish(Integer wish) {
        this.wish = wish;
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

    public Long getSchoolClassId() {
        return schoolClassId;
    }

    public void setSchoolClassId(Long schoolClassId) {
        this.schoolClassId = schoolClassId;
    }

    /** To-one relationship, resolved on first access. */
    public SchoolClass getSchoolClass() {
        Long __key = this.schoolClassId;
        // Example: with schoolClassId 5 and no cached key, this loads class 5 and caches key 5.
        // Later calls return it without a query until setSchoolClassId(7) makes 5 differ from 7
        // and forces a reload. A null schoolClassId leaves the key null, so every call takes this
        // path and needs a session.
        if (schoolClass__resolvedKey == null || !schoolClass__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            SchoolClassDao targetDao = daoSession.getSchoolClassDao();
            SchoolClass schoolClassNew = targetDao.load(__key);
            // The object and key are assigned together under the lock, so that against
            // setSchoolClass they change as one pair.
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
            // The id is taken from the object so that schoolClassId and the cache agree; passing
            // null clears both.
            schoolClassId = schoolClass == null ? null : schoolClass.getId();
            schoolClass__resolvedKey = schoolClassId;
        }
    }
}
