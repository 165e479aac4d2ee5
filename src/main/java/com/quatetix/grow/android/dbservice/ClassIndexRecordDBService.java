/*
 * Local greenDAO store for class index records, kept as a lazily created singleton that takes its
 * DAO from the application's DaoSession on first use. Records are filtered by owner id, owner type
 * and school class id, and are then paged, counted, fetched singly or deleted. Saving a batch
 * first routes each record's attached resources, grow data, comments and likes to the per-type
 * services, and only then inserts the records. clearInstance drops the cached singleton, so the
 * next getInstance call rebinds to whatever session BaseApplication returns at that time.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.ClassIndexRecordDao;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ClassIndexRecordDBService {
	
	private static ClassIndexRecordDBService instance;
	private DaoSession mDaoSession;
	private ClassIndexRecordDao cirDao;
	
	private ClassIndexRecordDBService() {
	}
	
	/**
	 * Creates the instance and binds its DAO in one step; the DAO is fetched once here and reused
	 * by every later call until clearInstance runs.
	 */
	public static ClassIndexRecordDBService getInstance() {
		if(instance == null) {
			instance = new ClassIndexRecordDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.cirDao = instance.mDaoSession.getClassIndexRecordDao();
		}
		return instance;
	}
	
	public static void clearInstance() {
		instance = null;
	}
	
    public List<ClassIndexRecord> findByPageAndOwnerIdAndOwnerTypeAndSchoolClassIdOrderByCreateAtDesc(
    		long ownerId, int ownerType, long schoolClassId, int row, int pageSize) {
    	QueryBuilder<ClassIndexRecord> qb = this.cirDao.queryBuilder();
    	qb.where(ClassIndexRecordDao.Properties.OwnerId.eq(ownerId),
    			ClassIndexRecordDao.Properties.OwnerType.eq(ownerType),
    			ClassIndexRecordDao.Properties.SchoolClassId.eq(schoolClassId));
    	// ObjectId breaks ties between records with equal CreateAt, so pages read at consecutive
    	// offsets keep a stable order; with row 20 and pageSize 10 the query returns the 21st to
    	// 30th newest records.
    	qb.orderDesc(ClassIndexRecordDao.Properties.CreateAt, ClassIndexRecordDao.Properties.ObjectId);
		qb.offset(row);
		qb.limit(pageSize);
		
    	return qb.list();
    }
    
    public long findCountByOwnerIdAndOwnerTypeAndSchoolClassId(long ownerId, int ownerType, long schoolClassId) {
    	QueryBuilder<ClassIndexRecord> qb = this.cirDao.queryBuilder();
    	qb.where(ClassIndexRecordDao.Properties.OwnerId.eq(ownerId),
    			ClassIndexRecordDao.Properties.OwnerType.eq(ownerType),
    			ClassIndexRecordDao.Properties.SchoolClassId.eq(schoolClassId));
    	
    	return qb.count();
    }
    
    /**
     * The iterable is walked twice, once here and again by insertInTx, so it must yield the same
     * records on each pass.
     */
    public void saveClassIndexRecords(Iterable<ClassIndexRecord> entities) {
    	for(ClassIndexRecord cir : entities) {
        	if(cir.getResourceList() !=null && cir.getResourceList().isEmpty()==false){
    			// Object types outside 1 to 6 match no case, so their resource lists are not
    			// stored.
    			switch (cir.getObjectType()) {
        			case 1: //相册
        				AlbumResourceDBService.getInstance().saveOrUpdate((List)cir.getResourceList());
        				break;
        			case 2: //活动
                		ActivityResourceDBService.getInstance().saveOrUpdate((Iterable)cir.getResourceList());
        				break;
        			case 3: //通用公告
        			case 4: //体测公告
        				NoticeResourceDBService.getInstance().saveOrUpdate((Iterable)cir.getResourceList());
        				break;
        			case 5: //微博
                		BlogResourceDBService.getInstance().saveOrUpdate((List)cir.getResourceList());    
        				break;
        			case 6: //食谱
        				CookBookResourceDBService.getInstance().saveOrUpdate((Iterable)cir.getResourceList());    
        				break;
        		}
        	}
    		
        	//comment和ilike不能叠加
        	cir.deleteIndexRecordCommentList();
        	// Both delete calls run before getCommentList and getLikeList are read below.
        	cir.deleteIndexRecordLikeList();
        	
        	if(cir.getGrowData()!=null) {
        		GrowDataDBService.getInstance().saveOrUpdate(cir.getGrowData());
        	}
        	
        	// getCommentList and getLikeList are dereferenced without a null check, so they must
        	// return a list, possibly empty.
        	if(!cir.getCommentList().isEmpty()){
        		CommentDBService.getInstance().saveOrUpdate(cir.getCommentList());
        	}
        	if(!cir.getLikeList().isEmpty()) {
        		LikeDBService.getInstance().saveOrUpdate(cir.getLikeList());
        	}
    	}

    	// This is a plain insert, not insertOrReplace, so a record whose key is already in the
    	// table makes the batch fail with a constraint error.
    	this.cirDao.insertInTx(entities);
    }
    
    public void deleteByPageAndOwnerIdAndOwnerTypeAndSchoolClassId(
    		long ownerId, int ownerType, long schoolClassId, int row, int pageSize) {
    	// Deletes exactly the page the find method returns for the same arguments, so row and
    	// pageSize count from the newest record.
    	List<ClassIndexRecord> cirList = this.findByPageAndOwnerIdAndOwnerTypeAndSchoolClassIdOrderByCreateAtDesc(
    			ownerId, ownerType, schoolClassId, row, pageSize);
    	this.cirDao.deleteInTx(cirList);
    }

	public long saveOrUpdate(ClassIndexRecord cir) {
		// Returns the SQLite row id of the inserted or replaced row.
		return this.cirDao.insertOrReplace(cir);
	}
	
	public void deleteByOwnerIdAndOwnerTypeAndObjectIdAndObjectType(long ownerId, int ownerType, long objectId, int objectType){
    	QueryBuilder<ClassIndexRecord> qb = this.cirDao.queryBuilder();
    	qb.where(ClassIndexRecordDao.Properties.OwnerId.eq(ownerId),
    			ClassIndexRecordDao.Properties.OwnerType.eq(ownerType),
    			ClassIndexRecordDao.Properties.ObjectId.eq(objectId),
    			ClassIndexRecordDao.Properties.ObjectType.eq(objectType));
    	
    	DeleteQuery<ClassIndexRecord> dq = qb.buildDelete();
    	// Runs as one SQL DELETE; entities already loaded into the session's identity scope stay
    	// cached and are not detached.
    	dq.executeDeleteWithoutDetachingEntities(); 		
	}

	public ClassIndexRecord findByOwnerIdAndOwnerTypeAndSchoolClassIdAndObjectIdAndObjectType(
			long ownerId, int ownerType, long schoolClassId, long objectId,
			int objectType) {
    	QueryBuilder<ClassIndexRecord> qb = this.cirDao.queryBuilder();
    	qb.where(ClassIndexRecordDao.Properties.OwnerId.eq(ownerId),
    			ClassIndexRecordDao.Properties.OwnerType.eq(ownerType),
    			ClassIndexRecordDao.Properties.SchoolClassId.eq(schoolClassId),
    			ClassIndexRecordDao.Properties.ObjectId.eq(objectId),
    			ClassIndexRecordDao.Properties.ObjectType.eq(objectType));
		// unique returns null when nothing matches and throws when more than one row does, so the
		// limit keeps the result to at most one row.
		qb.limit(1);
    	
    	return qb.unique();
	}
	
	public ClassIndexRecord findLastByOwnerIdAndOwnerTypeAndSchoolClassId(long ownerId, int ownerType, long schoolClassId) {
    	QueryBuilder<ClassIndexRecord> qb = this.cirDao.queryBuilder();
    	qb.where(ClassIndexRecordDao.Properties.OwnerId.eq(ownerId),
    			ClassIndexRecordDao.Properties.OwnerType.eq(ownerType),
    			ClassIndexRecordDao.Properties.SchoolClassId.eq(schoolClassId));
		// The record with the latest CreateAt is returned; with no matching row the result is
		// null.
		qb.orderDesc(ClassIndexRecordDao.Properties.CreateAt);
		qb.limit(1);
    	
    	return qb.unique();
	}
	
	public ClassIndexRecord findLastIndexByOwnerIdAndOwnerType(long ownerId, int ownerType) {
    	QueryBuilder<ClassIndexRecord> qb = this.cirDao.queryBuilder();
    	qb.where(ClassIndexRecordDao.Properties.OwnerId.eq(ownerId),
    			ClassIndexRecordDao.Properties.OwnerType.eq(ownerType));
    	// Same as the method above, but it spans every school class of the owner.
    	qb.orderDesc(ClassIndexRecordDao.Properties.CreateAt);
		qb.limit(1);
    	
    	return qb.unique();
	}
}
