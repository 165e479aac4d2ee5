/*
 * Stores Read rows and finds or deletes them by TargetId through the ReadDao from
 * BaseApplication's DaoSession. A lazily built instance caches the DAO until clearInstance resets
 * it.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.ReadDao;
import com.quatetix.grow.android.db.entity.Read;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ReadDBService {

    private static ReadDBService instance;
    private DaoSession mDaoSession;
    private ReadDao readDao;

    private ReadDBService() {
    }

    public static ReadDBService getInstance() {
        if (instance == null) {
            instance = new ReadDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.readDao = instance.mDaoSession.getReadDao();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns every Read with the target id, or an empty list when there are none.
     */
    public List<Read> findAllByTargetId(long targetId) {
        QueryBuilder<Read> qb = readDao.queryBuilder();
        qb.where(ReadDao.Properties.TargetId.eq(targetId));
        return qb.list();
    }

    /**
     * Removes the target's rows with one SQL DELETE; Read objects already cached in the session
     * stay in its identity scope.
     */
    public void deleteAllByTargetId(long targetId) {
        QueryBuilder<Read> qb = readDao.queryBuilder();
        qb.where(ReadDao.Properties.TargetId.eq(targetId));
        DeleteQuery<Read> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Inserts or replaces each entity by key within one transaction.
     */
    public void saveOrUpdate(Iterable<Read> entities) {
        readDao.insertOrReplaceInTx(entities);
    }
}
