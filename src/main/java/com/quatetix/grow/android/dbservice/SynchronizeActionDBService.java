/*
 * Manages the queue of SynchronizeAction rows through one lazily built holder of the session's
 * SynchronizeActionDao. findSynchronizeAction hands out a single next row chosen by status, sync
 * status and priority, and callers then update or delete that row through the same object. The
 * other methods count, list or bulk-delete rows by record or object id, or by Status. Status 9
 * splits the table: the uploading finder and findCount cover every other status, while the
 * uploaded finder and deleteAllUploaded cover Status 9.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.SynchronizeActionDao;
import com.quatetix.grow.android.db.entity.SynchronizeAction;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 同步对象的数据库服务
 */
public class SynchronizeActionDBService {

    private static SynchronizeActionDBService instance = null;
    private DaoSession mDaoSession;
    private SynchronizeActionDao saDao;

    private SynchronizeActionDBService() {
    }

    public static SynchronizeActionDBService getInstance() {
        if (instance == null) {
            instance = new SynchronizeActionDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.saDao = instance.mDaoSession.getSynchronizeActionDao();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * 查询第一条待同步的记录
     */
    public SynchronizeAction findSynchronizeAction() {
        // A row qualifies when Prior is below 30, SyncStatus is neither 2 nor -9, and either
        // Status is 0 or Status is 1 with SyncStatus 0. Sorting by Status and then DataType
        // ascending puts every Status 0 row ahead of Status 1 rows: given (Status 1, DataType 1)
        // and (Status 0, DataType 5), the second is returned. limit(1) lets unique() return that
        // row, or null when none qualifies.
        QueryBuilder<SynchronizeAction> qb = saDao.queryBuilder();
        qb.where(
                SynchronizeActionDao.Properties.Prior.lt(30),
                SynchronizeActionDao.Properties.Status.notEq(9),
                SynchronizeActionDao.Properties.SyncStatus.notEq(2),
                SynchronizeActionDao.Properties.SyncStatus.notEq(-9),
                qb.or(
                        SynchronizeActionDao.Properties.Status.eq(0),
                        qb.and(
                                SynchronizeActionDao.Properties.Status.eq(1),
                                SynchronizeActionDao.Properties.SyncStatus.eq(0)
                        )
                )
        );
        qb.orderAsc(SynchronizeActionDao.Properties.Status, SynchronizeActionDao.Properties.DataType);
        qb.limit(1);
        return qb.unique();
    }

    /**
     * 删除一条同步记录
     */
    public void deleteSynchronizeAction(SynchronizeAction sa) {
        // null is ignored, so the result of findSynchronizeAction can be passed in directly.
        if (sa != null) {
            saDao.delete(sa);
        }
    }

    /**
     * 更新一条同步记录
     */
    public void updateSynchronizeAction(SynchronizeAction sa) {
        if (sa != null) {
            saDao.update(sa);
        }
    }

    public long saveOrUpdate(SynchronizeAction sa) {
        return saDao.insertOrReplace(sa);
    }

    public void saveOrUpdate(Iterable<SynchronizeAction> entities) {
        // All entities are written in one transaction.
        saDao.insertOrReplaceInTx(entities);
    }

    public List<SynchronizeAction> findAllUploadingOrderByDataTypeAndRecordCreateAt(){
        QueryBuilder<SynchronizeAction> qb = saDao.queryBuilder();
        qb.where(
                SynchronizeActionDao.Properties.Status.notEq(9)
        );
        // This is the same row set that findCount counts.
        qb.orderAsc(SynchronizeActionDao.Properties.DataType, SynchronizeActionDao.Properties.RecordCreateAt);
        return qb.list();
    }

    public long findCountByStatusAndRecordIdAndRecordType(int status, long recordId, int recordIndexType) {
        // This only counts; status, record id and index type must all match.
        QueryBuilder<SynchronizeAction> qb = saDao.queryBuilder();
        qb.where(
                SynchronizeActionDao.Properties.Status.eq(status),
                SynchronizeActionDao.Properties.RecordId.eq(recordId),
                SynchronizeActionDao.Properties.RecordIndexType.eq(recordIndexType)
        );
        return qb.count();
    }

    public long findCount() {
        QueryBuilder<SynchronizeAction> qb = saDao.queryBuilder();
        qb.where(
                SynchronizeActionDao.Properties.Status.notEq(9)
        );
        return qb.count();
    }

    public void deleteAllByRecordIdAndObjectType(long recordId, int recordIndexType) {
        QueryBuilder<SynchronizeAction> qb = saDao.queryBuilder();
        qb.where(
                SynchronizeActionDao.Properties.RecordId.eq(recordId),
                SynchronizeActionDao.Properties.RecordIndexType.eq(recordIndexType)
        );
        DeleteQuery<SynchronizeAction> dq = qb.buildDelete();
        // The rows are removed in SQL, and SynchronizeAction objects that were already loaded stay
        // attached to the session.
        dq.executeDeleteWithoutDetachingEntities();
    }
    public void deleteAllByObjectIdsAndObjectType(List<String> ids, int recordIndexType) {
        QueryBuilder<SynchronizeAction> qb = saDao.queryBuilder();
        qb.where(
                SynchronizeActionDao.Properties.ObjectId.in(ids),
                SynchronizeActionDao.Properties.RecordIndexType.eq(recordIndexType)
        );
        DeleteQuery<SynchronizeAction> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }

    public List<SynchronizeAction> findAllUploadedOrderByDataTypeAndRecordCreateAtDesc() {
        QueryBuilder<SynchronizeAction> qb = saDao.queryBuilder();
        qb.where(
                SynchronizeActionDao.Properties.Status.eq(9)
        );
        // Rows are sorted by data type ascending and, within a type, newest RecordCreateAt first,
        // the reverse of the uploading list.
        qb.orderAsc(SynchronizeActionDao.Properties.DataType);
        qb.orderDesc(SynchronizeActionDao.Properties.RecordCreateAt);
        return qb.list();

    }


    public void deleteAllUploaded() {

        QueryBuilder<SynchronizeAction> qb = saDao.queryBuilder();
        qb.where(
                SynchronizeActionDao.Properties.Status.eq(9)
        );
        DeleteQuery<SynchronizeAction> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();

    }

    public SynchronizeAction findById(long id) {
        return saDao.load(id);
    }
}
