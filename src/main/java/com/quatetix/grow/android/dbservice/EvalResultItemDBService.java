/*
 * Keeps the local table of evaluation results for a subject, student and evaluator type, where
 * each row is either a scored item (IsComment false) or a comment (IsComment true). One lazily
 * created instance holds the DAO taken from the application's DaoSession, and each method builds
 * its own greenDAO query on it, so calls share nothing besides that DAO. Rows carry a SyncStatus:
 * updateSyncStatusBySubjectIdAndEvalutorType resets it to 0, the teacher unsynced query selects 1,
 * and saveAfterDelResults will not overwrite while any scored row still holds 1. Deletes run in
 * SQL without detaching entities already loaded in the session.
 */
package com.quatetix.grow.android.dbservice;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.EvalResultItemDao;
import com.quatetix.grow.android.db.entity.EvalResultItem;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Collection;
import java.util.List;

public class EvalResultItemDBService {
	/**
	 * Shared instance, created on the first getInstance call and dropped by clearInstance.
	 */
	private static EvalResultItemDBService instance;
	private DaoSession mDaoSession;
	private EvalResultItemDao evalResultItemDao;
	
	public static EvalResultItemDBService getInstance(){
		if(instance == null){
			instance = new EvalResultItemDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.evalResultItemDao = instance.mDaoSession.getEvalResultItemDao();
		}
		return instance;
	}

	public static void clearInstance() {
		// The next getInstance call fetches the DaoSession again, so a replaced session is picked
		// up from then on.
		instance = null;
	}

	
	public void saveOrReplaceEvalResultItems(Collection<EvalResultItem> eva){
		// Inserts each entity or overwrites the row with the same primary key, all in a single
		// transaction.
		evalResultItemDao.insertOrReplaceInTx(eva);
	}
	
	public long saveOrReplaceEvalResultItem(EvalResultItem eva){
		return evalResultItemDao.insertOrReplace(eva);
	}

	/**
	 * Removes every row for the subject, student and evaluator type, comment rows included, then
	 * writes eva and returns its row id. The delete and the write are two separate statements, not
	 * one transaction.
	 */
	public long saveOrReplaceEvalResultItem2(EvalResultItem eva,long subjectid,long studengId,int evalutorType){
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(subjectid));
		qb.where(EvalResultItemDao.Properties.StudentId.eq(studengId));
		qb.where(EvalResultItemDao.Properties.EvalutorType.eq(evalutorType));
		// Deletes in SQL only, so entity objects already loaded stay in the session cache.
		qb.buildDelete().executeDeleteWithoutDetachingEntities();
		return evalResultItemDao.insertOrReplace(eva);
	}
	
	/**
	 * Returns only scored rows (IsComment false) for the triple; getAllEvalResultItems runs the
	 * same query without the IsComment filter.
	 */
	public List<EvalResultItem> getEvalResultItems(long subjectId,long studentId,int evalutorType){
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.EvalutorType.eq(evalutorType));
		qb.where(EvalResultItemDao.Properties.IsComment.eq(false));
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(subjectId));
		qb.where(EvalResultItemDao.Properties.StudentId.eq(studentId));
		return qb.list();
	}
	
	public List<EvalResultItem> getAllEvalResultItems(long subjectId,long studentId,int evalutorType){
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.EvalutorType.eq(evalutorType));
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(subjectId));
		qb.where(EvalResultItemDao.Properties.StudentId.eq(studentId));
		return qb.list();
	}
	public List<EvalResultItem> getAllBySubjectIdAndStudentIdAndEvalutorTypeAndIsComment(long subjectId,long studentId,int evalutorType,boolean isComment){
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		// Several conditions passed to one where call are ANDed, just like the chained where calls
		// above.
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(subjectId),
				EvalResultItemDao.Properties.StudentId.eq(studentId),
				EvalResultItemDao.Properties.EvalutorType.eq(evalutorType),
				EvalResultItemDao.Properties.IsComment.eq(isComment));
		return qb.list();
	}
	
	
	/**
	 * Returns the single comment row for the triple, or null when there is none. No limit is set,
	 * so greenDAO's unique throws if more than one row matches.
	 */
	public EvalResultItem getEvalResultContent(long subjectId,long studentId,int evalutorType){
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.EvalutorType.eq(evalutorType));
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(subjectId));
		qb.where(EvalResultItemDao.Properties.StudentId.eq(studentId));
		qb.where(EvalResultItemDao.Properties.IsComment.eq(true));
		return qb.unique();
	}
	


	/**
	 * Replaces the stored rows with results only when no local scored row has SyncStatus 1.
	 * Example: stored statuses 0, 1, 0 set hasSync to false, so neither the delete nor the insert
	 * runs. With 0, 0 the old rows, comments included, are deleted and results are inserted in one
	 * transaction.
	 */
	public void saveAfterDelResults(Long subjectId, Long studentId, List<EvalResultItem> results, int evalutorType) {
		boolean hasSync = true;
		// Only scored rows are checked here, but delEvalResultItems also removes the comment rows.
		List<EvalResultItem> evalResultItems = getEvalResultItems(subjectId, studentId, evalutorType);
		if(evalResultItems != null && evalResultItems.size() > 0){
			for(EvalResultItem evalResultItem :evalResultItems){
				if(evalResultItem.getSyncStatus().intValue() == 1){
					hasSync = false;
				}
			}
		}
		if(hasSync){
			delEvalResultItems(subjectId,studentId,evalutorType);
		}

		// When hasSync holds, a null or empty results list still clears the old rows.
		if(hasSync && results != null && results.size() > 0){
			evalResultItemDao.insertOrReplaceInTx(results);			
		}
	}

	public void delEvalResultItems(long subjectId,long studentId,int evalutorType) {
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.EvalutorType.eq(evalutorType));
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(subjectId));
		qb.where(EvalResultItemDao.Properties.StudentId.eq(studentId));
		qb.buildDelete().executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Matches on erItem's own IsComment value, so it finds a comment only when erItem is itself a
	 * comment. limit(1) keeps unique from throwing when several rows match.
	 */
	public EvalResultItem findCommentByEvalResultItem(EvalResultItem erItem) {
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(erItem.getSubjectId()),
				EvalResultItemDao.Properties.StudentId.eq(erItem.getStudentId()),
				EvalResultItemDao.Properties.EvalutorType.eq(erItem.getEvalutorType()),
				EvalResultItemDao.Properties.IsComment.eq(erItem.getIsComment()));
		qb.limit(1);
		return qb.unique();
	}
	
	/**
	 * Finds the scored row for one evaluation item of the same subject, student and evaluator
	 * type, or returns null.
	 */
	public EvalResultItem findByEvalResultItem(EvalResultItem erItem) {
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(erItem.getSubjectId()),
				EvalResultItemDao.Properties.StudentId.eq(erItem.getStudentId()),
				EvalResultItemDao.Properties.EvalItemId.eq(erItem.getEvalItemId()),
				EvalResultItemDao.Properties.EvalutorType.eq(erItem.getEvalutorType()),
				EvalResultItemDao.Properties.IsComment.eq(false));
		qb.limit(1);
		return qb.unique();
	}

	/**
	 * Returns the evaluator type 1 comments of every student in the subject, sorted by StudentNo
	 * ascending.
	 */
	public List<EvalResultItem> getEvalTeacherCommentsBySubject(long subjectId){
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(subjectId),
				EvalResultItemDao.Properties.IsComment.eq(true),
				EvalResultItemDao.Properties.EvalutorType.eq(1));
		qb.orderAsc(EvalResultItemDao.Properties.StudentNo);
		return qb.list();
	}

	/**
	 * The rows with SyncStatus 1 are the ones updateSyncStatusBySubjectIdAndEvalutorType later
	 * resets to 0.
	 */
	public List<EvalResultItem> getTeacherUnSyncEvalResultItemsBySubjectId(long subjectId) {
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(subjectId),
				EvalResultItemDao.Properties.EvalutorType.eq(1),
				EvalResultItemDao.Properties.SyncStatus.eq(1));
		return qb.list();
	}

	public void deleteAllBySubjectAndEvalutorType(long subjectId,int evalutorType){
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(subjectId),EvalResultItemDao.Properties.EvalutorType.eq(evalutorType));
		DeleteQuery<EvalResultItem> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}

	/**
	 * Runs a raw update on the EVAL_RESULT_ITEM table that sets SyncStatus to 0 for every row of
	 * the subject and evaluator type. It covers all students and both scored and comment rows, and
	 * passes the ids as string bind arguments.
	 */
	public void updateSyncStatusBySubjectIdAndEvalutorType(long subjectId,int evalutorType){
		SQLiteDatabase db = evalResultItemDao.getDatabase();
		ContentValues cv = new ContentValues();
		cv.put(EvalResultItemDao.Properties.SyncStatus.columnName, Integer.valueOf(0));
		db.update("EVAL_RESULT_ITEM", cv,
				EvalResultItemDao.Properties.SubjectId.columnName+" = ? and "
						+EvalResultItemDao.Properties.EvalutorType.columnName+" = ?",
				new String[]{subjectId+"",evalutorType+""});
	}

	/**
	 * Deletes the subject's rows whose EvalItemId is not in evalItemIds. Example: stored ids 4, 5
	 * and 9 with the list [4, 9] remove only the rows for 5.
	 */
	public void deleteAllDeleteEvalItemResults(long subjectId,List<Long> evalItemIds){
		QueryBuilder<EvalResultItem> qb = evalResultItemDao.queryBuilder();
		qb.where(EvalResultItemDao.Properties.SubjectId.eq(subjectId),EvalResultItemDao.Properties.EvalItemId.notIn(evalItemIds));
		DeleteQuery<EvalResultItem> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}

}
