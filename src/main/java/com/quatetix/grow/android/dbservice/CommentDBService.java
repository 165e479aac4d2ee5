/*
 * Local greenDAO store for comments, kept as a lazily created singleton like the other services
 * here. Comments are tied both to a source (SourceId/SourceType) and to a record
 * (RecordId/RecordType), and the keyed save methods replace every comment for one key by deleting
 * first and then inserting. The iterable save also routes each comment's resources to the per-type
 * resource services before writing the comments. Reads order by CreateAt, newest first when
 * filtering by source alone and oldest first when a record is given.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.CommentDao;
import com.quatetix.grow.android.db.entity.Comment;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CommentDBService {
	private static CommentDBService instance;
	private DaoSession mDaoSession;
	private CommentDao commentDao;

	private CommentDBService() {
	}

	public static CommentDBService getInstance() {
		if (instance == null) {
			instance = new CommentDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.commentDao = instance.mDaoSession.getCommentDao();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	/**
	 * Replaces all comments of one source: the old rows are deleted even when list is null or
	 * empty, which leaves the source with none. The delete and the insert are separate statements,
	 * not one transaction.
	 */
	public void saveOrUpdate(Long sourceId, int sourceType, List<Comment> list) {
		QueryBuilder<Comment> qb = commentDao.queryBuilder();
		qb.where(CommentDao.Properties.SourceId.eq(sourceId), CommentDao.Properties.SourceType.eq(sourceType));

		DeleteQuery<Comment> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();

		if (list != null && list.size() > 0) {
			commentDao.insertOrReplaceInTx(list);
		}
	}
	
	/**
	 * Follows the same replace-by-key steps as the source variant, keyed on RecordId and
	 * RecordType instead.
	 */
	public void saveOrUpdateByRecordId(long recordId, int recordType,
			List<Comment> list) {
		QueryBuilder<Comment> qb = commentDao.queryBuilder();
		qb.where(CommentDao.Properties.RecordId.eq(recordId), CommentDao.Properties.RecordType.eq(recordType));

		DeleteQuery<Comment> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();

		if (list != null && list.size() > 0) {
			commentDao.insertOrReplaceInTx(list);
		}
	}	

	public Comment saveOrUpdate(Comment comment) {
		long id = commentDao.insertOrReplace(comment);
		// Reloads by the row id that insertOrReplace returns, so the caller gets the entity the
		// session holds for that key.
		return commentDao.load(id);
	}

	public void saveOrUpdate(Iterable<Comment> entities) {
		for (Comment comment : entities) {
			if (comment.getResourceList() != null && comment.getResourceList().isEmpty() == false) {
				// Uses the same type-to-service mapping as ClassIndexRecordDBService, keyed here
				// on the comment's record type; any other type stores no resources.
				switch (comment.getRecordType()) {
				case 1: // 相册
					AlbumResourceDBService.getInstance()
							.saveOrUpdate(
									(List) comment
											.getResourceList());
					break;
				case 2: // 活动
					ActivityResourceDBService.getInstance().saveOrUpdate(
							(Iterable) comment
									.getResourceList());
					break;
				case 3: // 通用公告
				case 4: // 体测公告
					NoticeResourceDBService.getInstance().saveOrUpdate(
							(Iterable) comment
									.getResourceList());
					break;
				case 5: // 微博
					BlogResourceDBService.getInstance().saveOrUpdate(
							(List) comment.getResourceList());
					break;
				case 6: // 食谱
					CookBookResourceDBService.getInstance().saveOrUpdate((Iterable)comment.getResourceList());    
    				break;					
				}
			}
		}
		// insertOrReplace is used, so comments already stored under the same key are overwritten
		// rather than rejected.
		commentDao.insertOrReplaceInTx(entities);
	}

	public List<Comment> findAll(Long sourceId, int sourceType) {
		QueryBuilder<Comment> qb = commentDao.queryBuilder();
		qb.where(CommentDao.Properties.SourceId.eq(sourceId),
				CommentDao.Properties.SourceType.eq(sourceType));
		qb.orderDesc(CommentDao.Properties.CreateAt);
		Query<Comment> dq = qb.build();
		return dq.list();
	}
	
	public List<Comment> findAllByRecordIdAndRecordType(long recordId,
			int recordType, long roleId,int roleType) {

		QueryBuilder<Comment> qb = commentDao.queryBuilder();
		
		// With roleType 3, only comments whose BlockStatus is 0, or whose TargetId and TargetType
		// match roleId and roleType, are returned; every other role type gets all comments on the
		// record.
		if (roleType == 3) {
			qb.where(CommentDao.Properties.RecordId.eq(recordId),
					CommentDao.Properties.RecordType.eq(recordType),
					qb.or(CommentDao.Properties.BlockStatus.eq(0),
							qb.and(CommentDao.Properties.TargetId.eq(roleId),
									CommentDao.Properties.TargetType
											.eq(roleType))));
		}else {
		    qb.where(CommentDao.Properties.RecordId.eq(recordId),
    			CommentDao.Properties.RecordType.eq(recordType));				  			
		}

		qb.orderAsc(CommentDao.Properties.CreateAt);

		return qb.list();

	}

	public List<Comment> findAllByRecordIdAndRecordTypeAndSourceIdAndSourceType(
			long recordId, int recordType, long sourceId, int sourceType) {
		QueryBuilder<Comment> qb = commentDao.queryBuilder();
		qb.where(CommentDao.Properties.RecordId.eq(recordId),
				CommentDao.Properties.RecordType.eq(recordType),
				CommentDao.Properties.SourceId.eq(sourceId),
				CommentDao.Properties.SourceType.eq(sourceType));
		qb.orderAsc(CommentDao.Properties.CreateAt);

		return qb.list();
	}

	public void deleteAllByRecordIdAndRecordType(long recordId, int recordType) {
		QueryBuilder<Comment> qb = commentDao.queryBuilder();
		qb.where(CommentDao.Properties.RecordId.eq(recordId),
				CommentDao.Properties.RecordType.eq(recordType));

		DeleteQuery<Comment> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}

}
