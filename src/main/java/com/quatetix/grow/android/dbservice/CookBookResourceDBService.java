/*
 * Local greenDAO store for cook book resources, each linked to a cook book through CookBookId.
 * Besides single and bulk insertOrReplace, it syncs a cook book's stored resource list against a
 * new one, reads resources in Idx order, counts them by status, and deletes them by key or by cook
 * book. The id arguments of the query methods are matched against CookBookId.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.CookBookResourceDao;
import com.quatetix.grow.android.db.entity.CookBook;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.util.Utils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class CookBookResourceDBService {
	private static CookBookResourceDBService instance;
	private DaoSession mDaoSession;
	private CookBookResourceDao cookBookResourceDao;

	private CookBookResourceDBService() {
	}

	public static CookBookResourceDBService getInstance() {
		if (instance == null) {
			instance = new CookBookResourceDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.cookBookResourceDao = instance.mDaoSession
					.getCookBookResourceDao();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public CookBookResource saveOrUpdate(CookBookResource cookBookResource) {
		long id = cookBookResourceDao.insertOrReplace(cookBookResource);
		return cookBookResourceDao.load(id);
	}

	public void saveOrUpdate(CookBook cookBook, List<CookBookResource> list) {
		// The reset drops the cached to-many list, so the next get reads the current rows from the
		// database rather than a stale copy.
		cookBook.resetCookBookResourceList();
		List<CookBookResource> oldList = cookBook.getCookBookResourceList();
		// A null list changes nothing in the database.
		if (list != null) {
			for (CookBookResource nr : oldList) {
				// Stored entries missing from the new list are deleted, except those whose id
				// makes Utils.isLocalData return true; contains relies on the entity's equals.
				if (list.contains(nr) == false
						&& !Utils.isLocalData(nr.getId())) {
					nr.delete();
				}
			}			
			if (list.size() > 0) {
				cookBookResourceDao.insertOrReplaceInTx(list);
			}
			// The second reset makes later reads of the cook book's list include the rows just
			// written.
			cookBook.resetCookBookResourceList();
		}
	}

	public CookBookResource findById(long id) {
		return cookBookResourceDao.load(id);
	}

	public void delete(List<CookBookResource> list) {
		if (list != null && list.size() > 0) {
			cookBookResourceDao.deleteInTx(list);
		}
	}

	public List<CookBookResource> findLimitByNoticeIdOrderByIdx(long id) {
		QueryBuilder<CookBookResource> qb = cookBookResourceDao
				.queryBuilder();
		qb.where(CookBookResourceDao.Properties.CookBookId.eq(id));
		qb.orderDesc(CookBookResourceDao.Properties.Idx);
		// Returns at most 9 resources, highest Idx first.
		qb.limit(9);

		return qb.list();
	}

	public List<CookBookResource> findAllByNoticeIdOrderByIdx(long id) {
		QueryBuilder<CookBookResource> qb = cookBookResourceDao
				.queryBuilder();
		qb.where(CookBookResourceDao.Properties.CookBookId.eq(id));
		qb.orderDesc(CookBookResourceDao.Properties.Idx);

		return qb.list();
	}

	public void deleteAllByNoticeIds(List<Long> noticeIds) {
		QueryBuilder<CookBookResource> qb = cookBookResourceDao
				.queryBuilder();
		// Only resources with Status 0 are removed; the others under the same cook books remain.
		qb.where(CookBookResourceDao.Properties.CookBookId.in(noticeIds),
				CookBookResourceDao.Properties.Status.eq(0));

		DeleteQuery<CookBookResource> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}

	public void saveOrUpdate(Iterable<CookBookResource> entities) {
		// Writes without removing any stale rows, unlike the cook book variant above.
		cookBookResourceDao.insertOrReplaceInTx(entities);
	}

	public void deleteById(long id) {
		cookBookResourceDao.deleteByKey(id);		
	}


	public long getCountByRecordIdAndStatus(long id, int status) {
		QueryBuilder<CookBookResource> qb = cookBookResourceDao
				.queryBuilder();
		qb.where(CookBookResourceDao.Properties.CookBookId.eq(id),
				CookBookResourceDao.Properties.Status.eq(status));

		return qb.count();
	}
}
