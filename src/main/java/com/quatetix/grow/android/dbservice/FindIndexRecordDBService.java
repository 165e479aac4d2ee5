/*
 * Stores feed index records for each owner and pages through them newest first.
 * saveFindIndexRecords passes each record's attached content to the matching resource, grow-data,
 * comment and like services, and only then inserts the records themselves. The other methods are
 * single greenDAO queries on the one DAO, which is bound lazily from the application's DaoSession.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.FindIndexRecordDao;
import com.quatetix.grow.android.db.entity.FindIndexRecord;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class FindIndexRecordDBService {

	private static FindIndexRecordDBService instance;
	private DaoSession mDaoSession;
	private FindIndexRecordDao firDao;

	private FindIndexRecordDBService() {

	}

	public static FindIndexRecordDBService getInstance() {
		if (instance == null) {
			instance = new FindIndexRecordDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.firDao = instance.mDaoSession.getFindIndexRecordDao();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Pages by offset, where row is the number of records skipped. Example: row 20 with pageSize
	 * 10 returns the owner's 21st to 30th newest records by CreateAt.
	 */
	public List<FindIndexRecord> findByPageAndOwnerIdAndOwnerTypeAndSchoolClassIdOrderByCreateAtDesc(long ownerId,
			int ownerType, int row, int pageSize) {
		QueryBuilder<FindIndexRecord> qb = firDao.queryBuilder();
		qb.where(FindIndexRecordDao.Properties.OwnerId.eq(ownerId), FindIndexRecordDao.Properties.OwnerType.eq(ownerType));
		qb.orderDesc(FindIndexRecordDao.Properties.CreateAt);
		qb.offset(row);
		qb.limit(pageSize);
		return qb.list();
	}

	/**
	 * Loads the same page as the finder and deletes exactly those records in one transaction, so
	 * other pages stay intact.
	 */
	public void deleteByPageAndOwnerIdAndOwnerTypeAndSchoolClassId(long ownerId, int ownerType, int row, int pageSize) {
		List<FindIndexRecord> firList = findByPageAndOwnerIdAndOwnerTypeAndSchoolClassIdOrderByCreateAtDesc(ownerId,
				ownerType, row, pageSize);
		firDao.deleteInTx(firList);
	}

	/**
	 * 批量插入发现信息
	 * 
	 * @param firList
	 */
	public void saveFindIndexRecords(List<FindIndexRecord> firList) {
		// ObjectType picks the service that saves the resource list: 1 album, 2 activity, 3
		// notice, 5 blog, 6 cookbook. Types 7 and 8 save the single GrowData instead, and any
		// other type saves no attached content.
		for (FindIndexRecord fir : firList) {
			switch (fir.getObjectType()) {
			case 1:
				if (fir.getResourceList() != null && !fir.getResourceList().isEmpty())
					AlbumResourceDBService.getInstance().saveOrUpdate((List)fir.getResourceList());
				break;
			case 2:
				if (fir.getResourceList() != null && !fir.getResourceList().isEmpty())
					ActivityResourceDBService.getInstance().saveOrUpdate((Iterable)fir.getResourceList());
				break;
			case 3:
				if (fir.getResourceList() != null && !fir.getResourceList().isEmpty())
					NoticeResourceDBService.getInstance().saveOrUpdate((Iterable)fir.getResourceList());
				break;
			case 5:
				if (fir.getResourceList() != null && !fir.getResourceList().isEmpty())
					BlogResourceDBService.getInstance().saveOrUpdate((List)fir.getResourceList());
				break;
			case 6:
				CookBookResourceDBService.getInstance().saveOrUpdate((Iterable)fir.getResourceList());
				break;
			case 7:
			// Cases 7 and 8 fall through into default, which only breaks.
			case 8:
				if (fir.getGrowData() != null)
					GrowDataDBService.getInstance().saveOrUpdate(fir.getGrowData());
			default:
				break;
			}
			// These entity methods clear the record's old comment and like lists before the
			// current lists are saved. getCommentList and getLikeList must return non-null lists
			// here.
			fir.deleteIndexRecordCommentList();
			fir.deleteIndexRecordLikeList();
			if(!fir.getCommentList().isEmpty())
				CommentDBService.getInstance().saveOrUpdate(fir.getCommentList());
			if(!fir.getLikeList().isEmpty())
				LikeDBService.getInstance().saveOrUpdate(fir.getLikeList());
		}
		// Records are inserted rather than replaced, in one transaction, after all their attached
		// content is saved.
		firDao.insertInTx(firList);
	}

	public FindIndexRecord findByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(long ownerId, int ownerType,
			long objectId, int objectType) {
		QueryBuilder<FindIndexRecord> qb = firDao.queryBuilder();
		qb.where(FindIndexRecordDao.Properties.OwnerId.eq(ownerId), FindIndexRecordDao.Properties.OwnerType.eq(ownerType),
				FindIndexRecordDao.Properties.ObjectId.eq(objectId),
				FindIndexRecordDao.Properties.ObjectType.eq(objectType));
		// limit(1) keeps unique from throwing when duplicates exist; the result is null when
		// nothing matches.
		qb.limit(1);
		return qb.unique();
	}

	/**
	 * Inserts the record or overwrites the row with the same primary key, and returns the row id.
	 */
	public long saveOrUpdate(FindIndexRecord fir) {
		return firDao.insertOrReplace(fir);
	}

	public void deleteByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(long ownerId, int ownerType, long objectId,
			int objectType) {
		QueryBuilder<FindIndexRecord> qb = firDao.queryBuilder();
		qb.where(FindIndexRecordDao.Properties.OwnerId.eq(ownerId), FindIndexRecordDao.Properties.OwnerType.eq(ownerType),
				FindIndexRecordDao.Properties.ObjectId.eq(objectId),
				FindIndexRecordDao.Properties.ObjectType.eq(objectType));
		DeleteQuery<FindIndexRecord> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}

	/**
	 * 根据ownerid与ownertype查找最新一个发现动态
	 * @param ownerId
	 * @param ownerType
	 * @return
	 */
	public FindIndexRecord findLastByOnwerIdAndOwnerType(long ownerId, int ownerType) {
		QueryBuilder<FindIndexRecord> qb = firDao.queryBuilder();
		qb.where(FindIndexRecordDao.Properties.OwnerId.eq(ownerId), FindIndexRecordDao.Properties.OwnerType.eq(ownerType));
		// "Latest" is judged by StartAt here, while the page query sorts by CreateAt.
		qb.orderDesc(FindIndexRecordDao.Properties.StartAt);
		qb.limit(1);
		return qb.unique();
	}
}
