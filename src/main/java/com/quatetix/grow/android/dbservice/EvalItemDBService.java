/*
 * Local greenDAO store for evaluation items grouped by subject id, kept as a lazily created
 * singleton. Items are read per subject in EvalTypeId then Idx order, and are written by plain
 * insert, by insert-or-replace, or by a delete-then-insert that replaces a subject's whole set.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.EvalItemDao;
import com.quatetix.grow.android.db.entity.EvalItem;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class EvalItemDBService {

	private static EvalItemDBService instance;
	private DaoSession mDaoSession;
	private EvalItemDao evalItemDao;

	private EvalItemDBService() {
	}

	public static EvalItemDBService getInstance() {
		if (instance == null) {
			instance = new EvalItemDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.evalItemDao = instance.mDaoSession.getEvalItemDao();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public List<EvalItem> getEvalItems(long subjectId) {
		QueryBuilder<EvalItem> qb = evalItemDao.queryBuilder();
		qb.where(EvalItemDao.Properties.SubjectId.eq(subjectId));
		qb.orderAsc(EvalItemDao.Properties.EvalTypeId,
				EvalItemDao.Properties.Idx);

		return qb.list();
	}

	public void saveEvalItems(List<EvalItem> evalItems) {
		// This is a plain insert, so an item whose key already exists makes the batch fail.
		evalItemDao.insertInTx(evalItems);
	}

	/**
	 * The delete and the insert are separate steps, not one transaction; an empty list leaves the
	 * subject with no items.
	 */
	public void saveAfterDelEvalItems(Long subjectId, List<EvalItem> evalItems) {
		deleteEvalItemsBySubjectId(subjectId);
		evalItemDao.insertOrReplaceInTx(evalItems);
	}

	public long saveOrReplaceEvalItem(EvalItem eva) {
		return evalItemDao.insertOrReplace(eva);
	}

	public void saveOrReplaceEvalItems(List<EvalItem> eva) {
		// Each insertOrReplace here is its own write, unlike the batched InTx calls above.
		for (EvalItem e : eva) {
			evalItemDao.insertOrReplace(e);
		}

	}

	private void deleteEvalItemsBySubjectId(long subjectId) {
		QueryBuilder<EvalItem> qb = evalItemDao.queryBuilder();
		qb.where(EvalItemDao.Properties.SubjectId.eq(subjectId));

		DeleteQuery<EvalItem> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}

	public EvalItem getEvalItemById(long evalItemId) {
		QueryBuilder<EvalItem> qb = evalItemDao.queryBuilder();
		// The item is queried by Id rather than loaded by key, and the result is null when no item
		// matches.
		qb.where(EvalItemDao.Properties.Id.eq(evalItemId));
		qb.limit(1);

		return qb.unique();
	}

}
