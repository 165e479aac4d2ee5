/*
 * Saves and queries PicChoose rows, which link a local image id and URL to a resource id, resource
 * URL, record index type and data type. saveNewPicChoose fills a new entity and hands it to the
 * single-entity saveOrUpdate. The instance keeps only the PicChooseDao, taken straight from
 * BaseApplication's DaoSession, until clearInstance resets it.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.dao.PicChooseDao;
import com.quatetix.grow.android.db.entity.PicChoose;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class PicChooseDBService {

    private static PicChooseDBService instance;
    private PicChooseDao picChooseDao;

    private PicChooseDBService() {
    }

    public static PicChooseDBService getInstance() {
        if (instance == null) {
            instance = new PicChooseDBService();
            instance.picChooseDao = BaseApplication.getDaoSession().getPicChooseDao();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Writes the returned row id back onto pc, so a later save of the same object replaces this
     * row instead of adding another.
     */
    public long saveOrUpdate(PicChoose pc) {
        long id = picChooseDao.insertOrReplace(pc);
        pc.setId(id);
        return id;
    }

    /**
     * Matches rows whose ResourceId is any of rIds and whose RecordIndexType equals
     * recordIndexType.
     */
    public List<PicChoose> findAllByResource(List<Long> rIds, int recordIndexType) {
        QueryBuilder<PicChoose> qb = picChooseDao.queryBuilder();
        qb.where(PicChooseDao.Properties.ResourceId.in(rIds), PicChooseDao.Properties.RecordIndexType.eq(recordIndexType));
        return qb.list();
    }

    public List<PicChoose> findByResourceIdAndRecordIndexType(long resourceId, int recordIndexType) {
        QueryBuilder<PicChoose> qb = picChooseDao.queryBuilder();
        qb.where(PicChooseDao.Properties.ResourceId.eq(resourceId), PicChooseDao.Properties.RecordIndexType.eq(recordIndexType));
        return qb.list();
    }

    /**
     * Inserts or replaces each entity by key within one transaction.
     */
    public void saveOrUpdate(Iterable<PicChoose> entities) {
        picChooseDao.insertOrReplaceInTx(entities);
    }

    /**
     * Returns the row id from saveOrUpdate, which is also set on the new entity.
     */
    public long saveNewPicChoose(String localImageId, String localImageUrl, long recordResourceId, String resourceUrl, int recordIndexType, int dataType) {
        PicChoose pc = new PicChoose();
        pc.setLocalId(localImageId);
        pc.setLocalUrl(localImageUrl);
        pc.setResourceId(recordResourceId);
        pc.setResourceUrl(resourceUrl);
        pc.setRecordIndexType(recordIndexType);
        pc.setDataType(dataType);
        return saveOrUpdate(pc);
    }
}
