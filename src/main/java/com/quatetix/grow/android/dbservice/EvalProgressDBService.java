/*
 * Local greenDAO store for evaluation progress rows per subject, kept as a lazily created
 * singleton. A row counts as evaluated when its Content is non-null and as unevaluated when
 * Content is null, so the two searches split a subject's rows between them. Rows can be bulk
 * inserted, replaced singly, or all deleted for a subject.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.EvalProgressDao;
import com.quatetix.grow.android.db.entity.EvalProgress;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class EvalProgressDBService {
	private static EvalProgressDBService instance;
	private DaoSession mDaoSession;
	private EvalProgressDao evalProgressDao;

	private EvalProgressDBService() {
	}

	public static EvalProgressDBService getInstance() {
		if (instance == null) {
			instance = new EvalProgressDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.evalProgressDao = instance.mDaoSession
					.getEvalProgressDao();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

    public void saveEvalProgresss(Iterable<EvalProgress> entities) {
    	// This is a plain batched insert, so a row whose key already exists makes it fail.
    	evalProgressDao.insertInTx(entities);
    }

	public long saveOrReplaceEvalProgress(EvalProgress eva) {
		// Returns the row id of the written row.
		return evalProgressDao.insertOrReplace(eva);
	}

	public List<EvalProgress> searchEvaled(long subjectId) {
		QueryBuilder<EvalProgress> qb = evalProgressDao.queryBuilder();
		qb.where(EvalProgressDao.Properties.Content.isNotNull(), EvalProgressDao.Properties.SubjectId.eq(subjectId));
		return qb.list();
	}

	public List<EvalProgress> searchUneval(long subjectId) {
		QueryBuilder<EvalProgress> qb = evalProgressDao.queryBuilder();
		qb.where(EvalProgressDao.Properties.Content.isNull(), EvalProgressDao.Properties.SubjectId.eq(subjectId));
		return qb.list();
	}

	public void deleteAllEvalBySubjectId(long subjectId) {

		QueryBuilder<EvalProgress> qb = evalProgressDao.queryBuilder();
		qb.where(EvalProgressDao.Properties.SubjectId.eq(subjectId));

		DeleteQuery<EvalProgress> dq = qb.buildDelete();
		// Runs as a bulk SQL delete; entities already held in the session stay cached.
		dq.executeDeleteWithoutDetachingEntities();
	}

}
