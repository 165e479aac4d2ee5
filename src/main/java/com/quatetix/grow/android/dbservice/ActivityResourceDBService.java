/*
 * Stores and queries ActivityResource rows through greenDAO, using a single lazily created
 * instance wired to the application's shared DaoSession. Besides single and batch saves and
 * deletes, it reconciles an activity's stored resource list against a new list. It fetches one
 * activity's resources by descending Idx, either all of them or the top nine. It also counts or
 * deletes resources filtered by activity id and Status, and the bulk delete removes only rows with
 * Status 0.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.ActivityResourceDao;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.util.Utils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ActivityResourceDBService {

    private static ActivityResourceDBService instance;

    private DaoSession mDaoSession;
    private ActivityResourceDao activityResourceDao;

    private ActivityResourceDBService() {
    }

    public static ActivityResourceDBService getInstance() {
        if (instance == null) {
            instance = new ActivityResourceDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.activityResourceDao = instance.mDaoSession.getActivityResourceDao();
        }
        return instance;
    }

    /**
     * 清除此实例
     */
    public static void clearInstance() {
        instance = null;
    }

    public ActivityResource saveOrUpdate(ActivityResource resource) {
        long id = activityResourceDao.insertOrReplace(resource);
        return activityResourceDao.load(id);
    }

    public void delete(List<ActivityResource> ars) {
        // Null or empty input returns without touching the database.
        if (ars != null && ars.size() > 0) {
            activityResourceDao.deleteInTx(ars);
        }
    }

    public void saveOrUpdate(Activiti act, List<ActivityResource> newResources) {
        // Clears the cached to-many list so the following get reloads the activity's current
        // resources from the database instead of a stale copy.
        act.resetActivityResourceList();
        List<ActivityResource> oldResources = act.getActivityResourceList();
        if (newResources != null) {
            //是否有删除的资源，判断条件是比较新与旧资源列表
            for (ActivityResource ar : oldResources) {
                // Membership uses List.contains, i.e. the entity's equals; with stored ids 1, 2, 3
                // and a new list holding 2 and 3, resource 1 is deleted unless Utils.isLocalData
                // reports true for its id.
                if (!newResources.contains(ar)) {
                    if(!Utils.isLocalData(ar.getId())) {
                        ar.delete();
                    }
                }
            }

            if (newResources.size() > 0) {
                // An empty new list still deletes the missing stored resources above but skips
                // this write.
                activityResourceDao.insertOrReplaceInTx(newResources);
            }

            // Reset again so the activity's list is reloaded with the replaced rows the next time
            // it is read; a null newResources leaves the database untouched.
            act.resetActivityResourceList();
        }
    }

    public ActivityResource findById(long id) {
        return activityResourceDao.load(id);
    }

    public List<ActivityResource> findLimitByActivityIdOrderByIdx(long activityId) {
        QueryBuilder<ActivityResource> qb = activityResourceDao.queryBuilder();
        qb.where(ActivityResourceDao.Properties.ActivityId.eq(activityId));
        qb.orderDesc(ActivityResourceDao.Properties.Idx);
        // At most nine resources, highest Idx first.
        qb.limit(9);
        return qb.list();
    }

    public List<ActivityResource> findAllByActivityIdOrderByIdx(long activityId) {
        QueryBuilder<ActivityResource> qb = activityResourceDao.queryBuilder();
        qb.where(ActivityResourceDao.Properties.ActivityId.eq(activityId));
        qb.orderDesc(ActivityResourceDao.Properties.Idx);

        return qb.list();
    }

    public void deleteAllByActivityIds(List<Long> activityIds){
        QueryBuilder<ActivityResource> qb = activityResourceDao.queryBuilder();
        qb.where(ActivityResourceDao.Properties.ActivityId.in(activityIds), ActivityResourceDao.Properties.Status.eq(0));
        DeleteQuery<ActivityResource> dq = qb.buildDelete();
        // Runs a SQL delete of rows with a listed ActivityId and Status 0; entities already loaded
        // in the session stay cached.
        dq.executeDeleteWithoutDetachingEntities();
    }

    public void saveOrUpdate(Iterable<ActivityResource> entities){
        activityResourceDao.insertOrReplaceInTx(entities);
    }

    public void deleteById(long id) {
        activityResourceDao.deleteByKey(id);
    }

    public long getCountByRecordIdAndStatus(long recordId, int syncStatus) {
        QueryBuilder<ActivityResource> qb = activityResourceDao.queryBuilder();
        // Both conditions are ANDed, so this counts the resources of one activity that are in the
        // given status.
        qb.where(ActivityResourceDao.Properties.ActivityId.eq(recordId), ActivityResourceDao.Properties.Status.eq(syncStatus));
        return qb.count();
    }
}
