/*
 * Wraps the greenDAO Activiti table behind a single lazily created instance whose DAO comes from
 * the application's shared DaoSession on first access. Callers save activities, storing each
 * activity's resources first through ActivityResourceDBService. They also load activities by key,
 * page through them newest first, and delete them either by subject or by class for activities
 * that have no subject. The subject-less rule treats a null SubjectId and any SubjectId of zero or
 * below the same way, and the find and delete paths for that case use identical conditions.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.ActivitiDao;
import com.quatetix.grow.android.db.entity.Activiti;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

public class ActivityDBService {

    /**
     * Shared instance; clearInstance sets it to null, so the next getInstance builds a new one
     * against whatever session is current at that time.
     */
    private static ActivityDBService instance;

    private DaoSession mDaoSession;
    private ActivitiDao activityDao;

    private ActivityDBService() {
    }

    /**
     * Creates and wires the instance on the first call only; later calls return the same object
     * until clearInstance runs.
     */
    public static ActivityDBService getInstance() {
        if (instance == null) {
            instance = new ActivityDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.activityDao = instance.mDaoSession.getActivitiDao();
        }
        return instance;
    }

    /**
     * 清除此实例
     */
    public static void clearInstance() {
        instance = null;
    }

    public Activiti saveOrUpdate(Activiti activiti) {
        // insertOrReplace returns the row id, which is loaded back so the caller receives the
        // stored entity for that key.
        long id = activityDao.insertOrReplace(activiti);
        return activityDao.load(id);
    }

    public Activiti findById(long id) {
        return activityDao.load(id);
    }

    private List<Activiti> findBySubjectId(long subjectId) {
        QueryBuilder<Activiti> qb = activityDao.queryBuilder();
        qb.where(ActivitiDao.Properties.SubjectId.eq(subjectId));
        // Newest StartAt first; the order does not matter to the only shown caller, which deletes
        // the whole result.
        qb.orderDesc(ActivitiDao.Properties.StartAt);

        return qb.list();
    }

    public void deleteAllBySubjectid(long subjectId){
        List<Activiti> actList = findBySubjectId(subjectId);
        List<Long> activityIds = new ArrayList<>();
        for(Activiti act : actList){
            activityIds.add(act.getId());
        }
        // Deletes every matched activity in one transaction; their resources are not removed here.
        activityDao.deleteInTx(actList);
    }

    private List<Activiti> findBySchoolClassIdAndSubjectIsNull(long schoolClassId) {
        QueryBuilder<Activiti> qb = activityDao.queryBuilder();
        qb.where(ActivitiDao.Properties.SchoolClassId.eq(schoolClassId));
        // whereOr groups the two SubjectId tests and is ANDed with the class condition, so a row
        // in the class with SubjectId 0 or -1 matches like one with null.
        qb.whereOr(ActivitiDao.Properties.SubjectId.isNull(), ActivitiDao.Properties.SubjectId.le(0));

        return qb.list();
    }

    public void deleteAllBySchoolClassIdAndSubjectIsNull(long schoolClassId){
        List<Activiti> actList = findBySchoolClassIdAndSubjectIsNull(schoolClassId);
        List<Long> activityIds = new ArrayList<>();
        for(Activiti act : actList){
            activityIds.add(act.getId());
        }
        activityDao.deleteInTx(actList);
    }

    /**
     * 保存 ActivityList
     */
    public void saveActivities(List<Activiti> actList){
        //先保存ActivityResources
        for(Activiti act : actList){
            if(act.getActivityResourceList() != null && !act.getActivityResourceList().isEmpty()) {
                ActivityResourceDBService.getInstance().saveOrUpdate(act.getActivityResourceList());
            }
        }

        // Activities are inserted in one transaction only after all their resources have been
        // stored.
        activityDao.insertInTx(actList);
    }
    
    public List<Activiti> findPageByAndSubjectIdOrderByStartAtDesc(long subjectId, int row, int pageSize) {
        QueryBuilder<Activiti> qb = activityDao.queryBuilder();
        qb.where(ActivitiDao.Properties.SubjectId.eq(subjectId));
        // Id breaks ties between equal StartAt values, so pages keep a fixed order across calls.
        qb.orderDesc(ActivitiDao.Properties.StartAt, ActivitiDao.Properties.Id);
        // row is a zero-based offset: row 20 with pageSize 10 returns the 21st to 30th activities.
        qb.offset(row);
        qb.limit(pageSize);
        return qb.list();
    }

    public List<Activiti> findPageByAndSchoolClassIdAndSubjectIsNullOrderByStartAtDesc(long schoolClassId, int row, int pageSize) {
        QueryBuilder<Activiti> qb = activityDao.queryBuilder();
        qb.where(ActivitiDao.Properties.SchoolClassId.eq(schoolClassId));
        qb.whereOr(ActivitiDao.Properties.SubjectId.isNull(), ActivitiDao.Properties.SubjectId.le(0));
        qb.orderDesc(ActivitiDao.Properties.StartAt, ActivitiDao.Properties.Id);
        qb.offset(row);
        qb.limit(pageSize);
        return qb.list();
    }
}
