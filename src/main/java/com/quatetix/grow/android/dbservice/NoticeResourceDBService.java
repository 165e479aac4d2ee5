/*
 * Manages the resource rows attached to notices through NoticeResourceDao: single and batch
 * writes, lookups by notice ordered by Idx, deletes and status counts. The two-argument
 * saveOrUpdate brings a notice's stored resources in line with a new list. It relies on the Notice
 * entity's cached to-many list being reset around the write. The instance caches the DAO from
 * BaseApplication's DaoSession until clearInstance resets it.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.NoticeResourceDao;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.util.Utils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class NoticeResourceDBService {

    private static NoticeResourceDBService instance;
    private DaoSession mDaoSession;
    private NoticeResourceDao noticeResourceDao;

    private NoticeResourceDBService() {
    }

    public static NoticeResourceDBService getInstance() {
        if (instance == null) {
            instance = new NoticeResourceDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.noticeResourceDao = instance.mDaoSession.getNoticeResourceDao();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns the row reloaded by the id that insertOrReplace reports.
     */
    public NoticeResource saveOrUpdate(NoticeResource noticeResource) {
        long id = noticeResourceDao.insertOrReplace(noticeResource);
        return noticeResourceDao.load(id);
    }

    public void saveOrUpdate(Notice notice, List<NoticeResource> resources) {
        // Clears the notice's cached list so the next getter reads the current rows from the
        // database rather than an earlier copy.
        notice.resetNoticeResourceList();
        List<NoticeResource> oldResources = notice.getNoticeResourceList();
        // A null list leaves stored resources untouched; an empty list deletes every stored
        // resource except local-only rows and inserts nothing.
        if (resources != null) {
            // Drop stored resources that are no longer present, keeping local-only ones
            for (NoticeResource nr : oldResources) {
                if (!resources.contains(nr) && !Utils.isLocalData(nr.getId())) {
                    nr.delete();
                }
            }
            if (resources.size() > 0)
                noticeResourceDao.insertOrReplaceInTx(resources);
            // Resets again so later reads of the notice include the rows just written.
            notice.resetNoticeResourceList();
        }
    }

    public NoticeResource findById(long id) {
        return noticeResourceDao.load(id);
    }

    public void delete(List<NoticeResource> nrs) {
        if (nrs != null && nrs.size() > 0) {
            noticeResourceDao.deleteInTx(nrs);
        }
    }

    /**
     * Returns at most 9 resources of the notice, highest Idx first.
     */
    public List<NoticeResource> findLimitByNoticeIdOrderByIdx(long noticeId) {
        QueryBuilder<NoticeResource> qb = noticeResourceDao.queryBuilder();
        qb.where(NoticeResourceDao.Properties.NoticeId.eq(noticeId));
        qb.orderDesc(NoticeResourceDao.Properties.Idx);
        qb.limit(9);
        return qb.list();
    }

    /**
     * Uses the same filter and order as the method above, without the 9-row cap.
     */
    public List<NoticeResource> findAllByNoticeIdOrderByIdx(long noticeId) {
        QueryBuilder<NoticeResource> qb = noticeResourceDao.queryBuilder();
        qb.where(NoticeResourceDao.Properties.NoticeId.eq(noticeId));
        qb.orderDesc(NoticeResourceDao.Properties.Idx);
        return qb.list();
    }

    /**
     * Deletes the resources of the given notices whose status is 0.
     */
    public void deleteAllByNoticeIds(List<Long> noticeIds) {
        QueryBuilder<NoticeResource> qb = noticeResourceDao.queryBuilder();
        qb.where(NoticeResourceDao.Properties.NoticeId.in(noticeIds), NoticeResourceDao.Properties.Status.eq(0));
        DeleteQuery<NoticeResource> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }

    public void saveOrUpdate(Iterable<NoticeResource> entities) {
        noticeResourceDao.insertOrReplaceInTx(entities);
    }

    public void deleteById(long id) {
        noticeResourceDao.deleteByKey(id);
    }

    /**
     * recordId is matched against the NoticeId column; the result is the number of that notice's
     * resources with the given status.
     */
    public long getCountByRecordIdAndStatus(long recordId, int syncStatus) {
        QueryBuilder<NoticeResource> qb = noticeResourceDao.queryBuilder();
        qb.where(NoticeResourceDao.Properties.NoticeId.eq(recordId), NoticeResourceDao.Properties.Status.eq(syncStatus));
        return qb.count();
    }
}
