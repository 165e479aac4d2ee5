/*
 * Keeps MyIndexRecord rows, keyed by owner, child and referenced object, and saves each record's
 * attached data alongside it. saveMyIndexRecord passes a record's resources, grow data, comments
 * and likes to other singleton services, then inserts the records themselves. The page query also
 * drives the page delete. The instance caches the MyIndexRecordDao from BaseApplication's
 * DaoSession until clearInstance resets it.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.MyIndexRecordDao;
import com.quatetix.grow.android.db.entity.MyIndexRecord;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class MyIndexRecordDBService {

    private static MyIndexRecordDBService instance;
    private DaoSession mDaoSession;
    private MyIndexRecordDao mirDao;

    private MyIndexRecordDBService() {
    }

    public static MyIndexRecordDBService getInstance() {
        if (instance == null) {
            instance = new MyIndexRecordDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.mirDao = instance.mDaoSession.getMyIndexRecordDao();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Filters on owner, owner type and child, with the newest CreateAt first. row is the number of
     * rows skipped and pageSize the most returned, so row 0 with pageSize 20 yields the 20 latest
     * records.
     */
    public List<MyIndexRecord> findPageByOwnerIdAndOwnerTypeAndChildIdOrderByCreateAtDesc(long ownerId, int ownerType, long childId, int row, int pageSize) {
        QueryBuilder<MyIndexRecord> qb = mirDao.queryBuilder();
        qb.where(MyIndexRecordDao.Properties.OwnerId.eq(ownerId), MyIndexRecordDao.Properties.OwnerType.eq(ownerType), MyIndexRecordDao.Properties.ChildId.eq(childId));
        qb.orderDesc(MyIndexRecordDao.Properties.CreateAt);
        qb.offset(row);
        qb.limit(pageSize);
        return qb.list();
    }

    /**
     * Loads the exact page the find method would return and deletes those entities in one
     * transaction, so the deleted set follows the CreateAt order at the time of the call.
     */
    public void deleteByPageAndChildId(long ownerId, int ownerType, long childId, int row, int pageSize) {
        List<MyIndexRecord> mirList = this.findPageByOwnerIdAndOwnerTypeAndChildIdOrderByCreateAtDesc(ownerId, ownerType, childId, row, pageSize);
        mirDao.deleteInTx(mirList);
    }

    public void saveMyIndexRecord(List<MyIndexRecord> entities) {
        // Each record's dependent data is written inside the loop; the records themselves are
        // inserted only after the loop ends.
        for (MyIndexRecord mir : entities) {
            if (mir.getResourceList() != null && !mir.getResourceList().isEmpty()) {
                // Resources are stored in the table that matches the record's object type
                switch (mir.getObjectType()) {
                    case 1:
                        // The raw casts pick each service's List or Iterable overload of
                        // saveOrUpdate. Object types 3 and 4 both go to the notice resource
                        // service, and any other type saves no resources.
                        AlbumResourceDBService.getInstance().saveOrUpdate((List) mir.getResourceList());
                        break;
                    case 2:
                        ActivityResourceDBService.getInstance().saveOrUpdate((Iterable) mir.getResourceList());
                        break;
                    case 3:
                    case 4:
                        NoticeResourceDBService.getInstance().saveOrUpdate((Iterable) mir.getResourceList());
                        break;
                    case 5:
                        BlogResourceDBService.getInstance().saveOrUpdate((List) mir.getResourceList());
                        break;
                    case 6:
                        CookBookResourceDBService.getInstance().saveOrUpdate((Iterable) mir.getResourceList());
                        break;
                    default:
                        break;
                }
            }
            // These run before getCommentList and getLikeList are read and saved below.
            mir.deleteIndexRecordCommentList();
            mir.deleteIndexRecordLikeList();

            if (mir.getGrowData() != null)
                GrowDataDBService.getInstance().saveOrUpdate(mir.getGrowData());

            // An empty comment or like list skips the extra service call.
            if (!mir.getCommentList().isEmpty()) {
                CommentDBService.getInstance().saveOrUpdate(mir.getCommentList());
            }

            if (!mir.getLikeList().isEmpty()) {
                LikeDBService.getInstance().saveOrUpdate(mir.getLikeList());
            }
        }
        // A plain insert of all records in one transaction, so a record whose key already exists
        // is not replaced; saveOrUpdate replaces instead.
        mirDao.insertInTx(entities);
    }

    /**
     * limit(1) keeps unique() from throwing on duplicates.
     */
    public MyIndexRecord findByOwnerIdAndOwnerTypeAndChildIdAndObjectIdAndObjectType(long ownerId, int ownerType, long childId, long objectId, int objectType) {
        QueryBuilder<MyIndexRecord> qb = mirDao.queryBuilder();
        qb.where(MyIndexRecordDao.Properties.OwnerId.eq(ownerId), MyIndexRecordDao.Properties.OwnerType.eq(ownerType),
                MyIndexRecordDao.Properties.ChildId.eq(childId), MyIndexRecordDao.Properties.ObjectId.eq(objectId),
                MyIndexRecordDao.Properties.ObjectType.eq(objectType));
        qb.limit(1);
        return qb.unique();
    }

    /**
     * Unlike the find method, this ignores owner and owner type, so it removes the object's rows
     * for that child across all owners.
     */
    public void deleteByChildIdAndObjectIdAndObjectType(long childId, long objectId, int objectType) {
        QueryBuilder<MyIndexRecord> qb = mirDao.queryBuilder();
        qb.where(MyIndexRecordDao.Properties.ChildId.eq(childId), MyIndexRecordDao.Properties.ObjectId.eq(objectId),
                MyIndexRecordDao.Properties.ObjectType.eq(objectType));
        DeleteQuery<MyIndexRecord> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Returns the row id that insertOrReplace reports for the written record.
     */
    public long saveOrUpdate(MyIndexRecord mir) {
        return mirDao.insertOrReplace(mir);
    }
}
