/*
 * Holds one growth measurement record as a greenDAO entity. Its fields are filled through the full
 * constructor or the setters, __setDaoSession injects a DAO handle, and delete() goes through that
 * handle. Setters change only the in-memory object; removing the row needs a session attached
 * first, or delete() throws DaoException. The class is Serializable and its session, DAO and chart
 * point are transient, so a deserialized copy keeps its data but loses both the DAO link and the
 * point.
 */
package com.quatetix.grow.android.db.entity;

import com.quatetix.grow.android.activity.chart.MyPoint;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.GrowDataDao;

import de.greenrobot.dao.DaoException;

import java.io.Serializable;
import java.util.Date;

public class GrowData implements Serializable {

    private Long id;
    private Long objectId;
    private Long childId;
    private Integer type;
    private Integer findType;
    private Double value;
    private Double growThanLast;
    private Double growThanLastMonth;
    private Double bMI;
    private String age;
    private Date createAt;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient GrowDataDao myDao;

    /**
     * Chart point kept next to the record. Neither constructor sets it, so it stays null until
     * setMyPoint is called, and because it is transient it is dropped on serialization.
     */
    private transient MyPoint myPoint;

    public GrowData() {
    }

    /**
     * Arguments are positional and several share a type: three Longs for the ids, and three
     * Doubles for value and the two growth figures. A swapped argument therefore compiles and
     * silently lands in the wrong field.
     */
    public GrowData(Long id, Long objectId, Long childId, Integer type, Integer findType, Double value, Double growThanLast, Double growThanLastMonth, Double bMI, String age, Date createAt) {
        this.id = id;
        this.objectId = objectId;
        this.childId = childId;
        this.type = type;
        this.findType = findType;
        this.value = value;
        this.growThanLast = growThanLast;
        this.growThanLastMonth = growThanLastMonth;
        this.bMI = bMI;
        this.age = age;
        this.createAt = createAt;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session clears myDao, which puts the entity back in the detached state that
        // delete() rejects.
        myDao = daoSession != null ? daoSession.getGrowDataDao() : null;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getObjectId() {
        return objectId;
    }

    public void setObjectId(Long objectId) {
        this.objectId = objectId;
    }

    public Long getChildId() {
        return childId;
    }

    public void setChildId(Long childId) {
        this.childId = childId;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getFindType() {
        return findType;
    }

    public void setFindType(Integer findType) {
        this.findType = findType;
    }

    public Double getValue() {
        return value;
    }

    public void setValue(Double value) {
        this.value = value;
    }

    public Double getGrowThanLast() {
        return growThanLast;
    }

    public void setGrowThanLast(Double growThanLast) {
        this.growThanLast = growThanLast;
    }

    public Double getGrowThanLastMonth() {
        return growThanLastMonth;
    }

    public void setGrowThanLastMonth(Double growThanLastMonth) {
        this.growThanLastMonth = growThanLastMonth;
    }

    public Double getBMI() {
        return bMI;
    }

    public void setBMI(Double bMI) {
        this.bMI = bMI;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }

    /** Convenient call for {@link de.greenrobot.dao.AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    public void delete() {
        // myDao is null both before any session is set and after Java deserialization, because the
        // field is transient.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public MyPoint getMyPoint() {
        return myPoint;
    }

    public void setMyPoint(MyPoint myPoint) {
        this.myPoint = myPoint;
    }
}
