/*
 * Models a child profile that implements Identity, holding personal details, relation and status
 * fields, and two in-memory links to students and a school class. The link fields are plain
 * values: they are never loaded through the session, and getStudentList returns whatever
 * setStudentList last stored. Setting the student list also derives relateStatus, so that call
 * overwrites any relateStatus set before it. A session attached through __setDaoSession supplies
 * the ChildDao behind update and refresh, and without one both calls throw DaoException.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.ChildDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

public class Child implements Identity {

    private Long id;
    /**
     * parentId is a primitive long, unlike the Long id, so it can never be null, and it is 0 on an
     * instance built with the no-argument constructor.
     */
    private long parentId;
    private Date birthday;
    private Integer sex;
    private String nickName;
    private String likeFood;
    private String fatherName;
    private String motherName;
    /**
     * height and weight are kept as strings, so no numeric check or unit conversion happens in
     * this class.
     */
    private String height;
    private String weight;
    private String relation;
    private Integer openStatus;
    private String bgPicUrl;
    private Integer commentStatus;
    private Integer flowers;
    private Long accountId;
    private String name;
    private String headUrl;
    private String unionId;
    /**
     * Set directly by the full constructor and by setRelateStatus, and overwritten by
     * setStudentList.
     */
    private Integer relateStatus;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ChildDao myDao;

    /**
     * Not transient and never filled from the database here. The list stays null until
     * setStudentList is called.
     */
    private List<Student> studentList;
    private SchoolClass schoolClass;

    public Child() {
    }

    /**
     * relateStatus is taken exactly as passed and is not checked against studentList, which is
     * still null at this point.
     */
    public Child(Long id, long parentId, Date birthday, Integer sex, String nickName, String likeFood, String fatherName, String motherName, String height, String weight, String relation, Integer openStatus, String bgPicUrl, Integer commentStatus, Integer flowers, Long accountId, String name, String headUrl, String unionId, Integer relateStatus) {
        this.id = id;
        this.parentId = parentId;
        this.birthday = birthday;
        this.sex = sex;
        this.nickName = nickName;
        this.likeFood = likeFood;
        this.fatherName = fatherName;
        this.motherName = motherName;
        this.height = height;
        this.weight = weight;
        this.relation = relation;
        this.openStatus = openStatus;
        this.bgPicUrl = bgPicUrl;
        this.commentStatus = commentStatus;
        this.flowers = flowers;
        this.accountId = accountId;
        this.name = name;
        this.headUrl = headUrl;
        this.unionId = unionId;
        this.relateStatus = relateStatus;
    }

    public Child(Long id, long parentId, Date birthday, Integer sex, String nickName, String likeFood, String fatherName, String motherName, String height, String weight, String relation, Integer openStatus, String bgPicUrl, Integer commentStatus, Integer flowers, Long accountId, String name, String headUrl, String unionId) {
        // Passes 0 as relateStatus, so a child built this way reads as unrelated until
        // setStudentList or setRelateStatus changes it.
        this(id, parentId, birthday, sex, nickName, likeFood, fatherName, motherName, height, weight, relation, openStatus, bgPicUrl, commentStatus, flowers, accountId, name, headUrl, unionId, 0);
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, so update and refresh then throw DaoException.
        myDao = daoSession != null ? daoSession.getChildDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        // id is a nullable Long, unlike parentId.
        this.id = id;
    }

    public long getParentId() {
        return parentId;
    }

    public void setParentId(long parentId) {
        this.parentId = parentId;
    }

    public Date getBirthday() {
        return birthday;
    }

    public void setBirthday(Date birthday) {
        this.birthday = birthday;
    }

    public Integer getSex() {
        return sex;
    }

    public void setSex(Integer sex) {
        this.sex = sex;
    }

    public String getNickName() {
        return nickName;
    }

    public void setNickName(String nickName) {
        this.nickName = nickName;
    }

    public String getLikeFood() {
        return likeFood;
    }

    public void setLikeFood(String likeFood) {
        this.likeFood = likeFood;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getMotherName() {
        return motherName;
    }

    public void setMotherName(String motherName) {
        this.motherName = motherName;
    }

    public String getHeight() {
        return height;
    }

    public void setHeight(String height) {
        this.height = height;
    }

    public String getWeight() {
        return weight;
    }

    public void setWeight(String weight) {
        this.weight = weight;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public Integer getOpenStatus() {
        return openStatus;
    }

    public void setOpenStatus(Integer openStatus) {
        this.openStatus = openStatus;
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

    public Integer getRelateStatus() {
        return relateStatus;
    }

    public void setRelateStatus(Integer relateStatus) {
        this.relateStatus = relateStatus;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Writes the scalar fields through the ChildDao. studentList and schoolClass are not
        // written by this call.
        myDao.update(this);
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Reloads the scalar fields from the database, which can undo a relateStatus derived
        // earlier by setStudentList.
        myDao.refresh(this);
    }

    public List<Student> getStudentList() {
        // Returns the list exactly as stored, without querying the database. It is null when
        // nothing has been set.
        return studentList;
    }

    /** A child with students is related to a class: relateStatus 1, otherwise 0. */
    public void setStudentList(List<Student> studentList) {
        this.studentList = studentList;
        // For example, null or an empty list gives 0, and a list of two students gives 1. A later
        // setRelateStatus call can override this value.
        this.relateStatus = studentList != null && !studentList.isEmpty() ? 1 : 0;
    }

    public SchoolClass getSchoolClass() {
        return schoolClass;
    }

    public void setSchoolClass(SchoolClass schoolClass) {
        // Stored only in memory. It has no effect on relateStatus or on studentList.
        this.schoolClass = schoolClass;
    }
}
