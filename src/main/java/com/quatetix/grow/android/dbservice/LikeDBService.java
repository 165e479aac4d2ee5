/*
 * Stores likes keyed by source id and source type, and reads them back sorted by creation time.
 * Saving for one source replaces that source's whole set, while the bulk and single saves write by
 * primary key. The DAO is bound lazily from the application's DaoSession.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.LikeDao;
import com.quatetix.grow.android.db.entity.Like;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class LikeDBService {
	
	private static LikeDBService instance;
	private DaoSession mDaoSession;
	private LikeDao likeDao;
	
	private LikeDBService(){
		
	}
	
	public static LikeDBService getInstance(){
		if(instance == null){
			instance = new LikeDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.likeDao = instance.mDaoSession.getLikeDao();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/** 保存一个sourceId和souceType的点赞信息 */
	public void saveOrUpdate(Long sourceId,int sourceType,List<Like> likes){
		// Deletes every like of the source first, so likes must be the complete new set; a null or
		// empty list just clears the source.
		QueryBuilder<Like> qb = likeDao.queryBuilder();
		qb.where(LikeDao.Properties.SourceId.eq(sourceId),LikeDao.Properties.SourceType.eq(sourceType));
		DeleteQuery<Like> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
		if(likes != null && likes.size() > 0)
			likeDao.insertInTx(likes);
	}
	
	/** 批量保存点赞信息 */
	public void saveOrUpdate(Iterable<Like> entities){
		// Inserts each like or overwrites the row with the same key, in one transaction, without
		// clearing the source's other likes.
		likeDao.insertOrReplaceInTx(entities);
	}
	
	/** 保存一个点赞信息 并返回 */
	public Like saveOrUpdate(Like like){
		// insert returns the new row id, and load uses it to read back the stored entity.
		long id = likeDao.insert(like);
		return likeDao.load(id);
	}
	
	/** 获取多个点赞 */
	public List<Like> findAll(Long sourceId,int sourceType) {
		QueryBuilder<Like> qb = likeDao.queryBuilder();
		qb.where(LikeDao.Properties.SourceId.eq(sourceId),LikeDao.Properties.SourceType.eq(sourceType));
		// Returns the likes newest first, while findAllBySourceIdAndSourceType returns the same
		// rows oldest first.
		qb.orderDesc(LikeDao.Properties.CreateAt);
		Query<Like> dq = qb.build();
		return dq.list();
	}

	/**
	 * 根据sourceId&sourceType找到所有的like列表，createAt ASC
	 * @param sourceId
	 * @param sourceType
	 * @return
	 */
	public List<Like> findAllBySourceIdAndSourceType(Long sourceId, int sourceType) {
		QueryBuilder<Like> qb = likeDao.queryBuilder();
		qb.where(LikeDao.Properties.SourceId.eq(sourceId),LikeDao.Properties.SourceType.eq(sourceType));
		qb.orderAsc(LikeDao.Properties.CreateAt);
		return qb.list();
	}

	public void deleteAllBySourceIdAndSourceType(long sourceId, int sourceType) {
		QueryBuilder<Like> qb = likeDao.queryBuilder();
		qb.where(LikeDao.Properties.SourceId.eq(sourceId),LikeDao.Properties.SourceType.eq(sourceType));
		DeleteQuery<Like> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}

	public void deleteBySourceIdAndSourceTypeAndLikeIdAndLikeType(long sourceId, int sourceType, long likerId,
			int likerType) {
		QueryBuilder<Like> qb = likeDao.queryBuilder();
		// Removes only this liker's likes on the source and leaves other likers' entries in place.
		qb.where(LikeDao.Properties.SourceId.eq(sourceId),LikeDao.Properties.SourceType.eq(sourceType),LikeDao.Properties.LikerId.eq(likerId),LikeDao.Properties.LikerType.eq(likerType));
		DeleteQuery<Like> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}
}
