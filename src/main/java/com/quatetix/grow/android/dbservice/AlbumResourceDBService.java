/*
 * Handles the AlbumResource rows of albums through greenDAO, with a single lazily created instance
 * bound to the application's shared DaoSession. It loads an album's resources by descending Idx,
 * either in full or capped at nine, and counts them overall or by Status. It saves one or many
 * resources in transactions and deletes them by key, by list, or by album ids for Status 0 only.
 * Its album overload reconciles the stored list with a new list: stored resources missing from the
 * new list are deleted unless Utils.isLocalData is true for their id, then the new list is written
 * and the album's cached list is reset.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.AlbumResourceDao;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.util.Utils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class AlbumResourceDBService {

    private static AlbumResourceDBService instance;

    private DaoSession mDaoSession;
    private AlbumResourceDao arDao;

    private AlbumResourceDBService() {
    }

    public static AlbumResourceDBService getInstance() {
        if (instance == null) {
            instance = new AlbumResourceDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.arDao = instance.mDaoSession.getAlbumResourceDao();
        }
        return instance;
    }

    /**
     * 清除此实例
     */
    public static void clearInstance() {
        instance = null;
    }

    public List<AlbumResource> findLimitByAlbumIdOrderByIdx(long recordId) {
        QueryBuilder<AlbumResource> qb = arDao.queryBuilder();
        qb.where(AlbumResourceDao.Properties.AlbumId.eq(recordId));
        qb.orderDesc(AlbumResourceDao.Properties.Idx);
        // Caps the result at nine, highest Idx first.
        qb.limit(9);
        return qb.list();
    }

    public List<AlbumResource> findAllByAlbumIdOrderByIdx(long recordId) {
        QueryBuilder<AlbumResource> qb = arDao.queryBuilder();
        qb.where(AlbumResourceDao.Properties.AlbumId.eq(recordId));
        qb.orderDesc(AlbumResourceDao.Properties.Idx);

        return qb.list();
    }

    public void deleteAllByAlbumIds(List<Long> recordIds){
        QueryBuilder<AlbumResource> qb = arDao.queryBuilder();
        qb.where(AlbumResourceDao.Properties.AlbumId.in(recordIds), AlbumResourceDao.Properties.Status.eq(0));
        DeleteQuery<AlbumResource> dq = qb.buildDelete();
        // Deletes rows whose AlbumId is in the list AND whose Status is 0; the SQL delete leaves
        // entities already loaded in the session cached.
        dq.executeDeleteWithoutDetachingEntities();
    }

    public void saveOrUpdate(List<AlbumResource> entities){
        arDao.insertOrReplaceInTx(entities);
    }

    public void saveOrUpdate(AlbumResource ar){
        // A single entity also goes through the transactional batch call.
        arDao.insertOrReplaceInTx(ar);
    }

    public AlbumResource findById(long id) {
        return arDao.load(id);
    }

    public void saveOrUpdate(Album album, List<AlbumResource> newResources) {
        // Reset first so getAlbumResourceList reloads from the database before the comparison.
        album.resetAlbumResourceList();
        List<AlbumResource> oldResources = album.getAlbumResourceList();
        if (newResources != null) {
            //是否有删除的资源，判断条件是比较新与旧资源列表
            for (AlbumResource ar : oldResources) {
                // Uses equals via List.contains; an empty new list removes every stored resource
                // that is not local and writes nothing.
                if (!newResources.contains(ar)) {
                    if(!Utils.isLocalData(ar.getId())) {
                        ar.delete();
                    }
                }
            }

            if (newResources.size() > 0) {
                arDao.insertOrReplaceInTx(newResources);
            }

            album.resetAlbumResourceList();
        }
    }

    public void deleteById(long id) {
        arDao.deleteByKey(id);
    }

    public void delete(List<AlbumResource> ars) {
        // Null or empty lists return without touching the database.
        if (ars != null && ars.size() > 0) {
            arDao.deleteInTx(ars);
        }
    }

    public long getCountByAlbumId(long recordId) {
        QueryBuilder<AlbumResource> qb = arDao.queryBuilder();
        qb.where(AlbumResourceDao.Properties.AlbumId.eq(recordId));
        return qb.count();
    }

    public long getCountByRecordIdAndStatus(long recordId, int syncStatus) {
        QueryBuilder<AlbumResource> qb = arDao.queryBuilder();
        qb.where(AlbumResourceDao.Properties.AlbumId.eq(recordId), AlbumResourceDao.Properties.Status.eq(syncStatus));
        return qb.count();
    }

}
