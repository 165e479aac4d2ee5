/*
 * Stores RefreshHistory rows and lists them per owner through the RefreshHistoryDao from
 * BaseApplication's DaoSession. The DAO is held by a lazily created instance that clearInstance
 * resets.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.RefreshHistoryDao;
import com.quatetix.grow.android.db.entity.RefreshHistory;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class RefreshHistoryDBService {

	private static RefreshHistoryDBService instance;
	private DaoSession mDaoSession;
	private RefreshHistoryDao rhDao;
	
	private RefreshHistoryDBService(){}
	
	public static RefreshHistoryDBService getInstance() {
		if (instance == null) {
			instance = new RefreshHistoryDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.rhDao = instance.mDaoSession.getRefreshHistoryDao();
        }
        return instance;
	}
	
	public static void clearInstance() {
        instance = null;
    }
	
	/**
	 * Empties the whole table across all owners.
	 */
	public void deleteAll() {
		rhDao.deleteAll();
	}
	
	/**
	 * Inserts or replaces each entry by key in a single transaction.
	 */
	public void saveOrUpdate(Iterable<RefreshHistory> entities) {
		rhDao.insertOrReplaceInTx(entities);
	}
	
	/**
	 * Matches on both owner id and owner type; no ordering is applied, so rows come back in
	 * whatever order the database returns them.
	 */
	public List<RefreshHistory> findByOwnerIdAndOwnerType(long ownerId, int ownerType) {
		QueryBuilder<RefreshHistory> qb = rhDao.queryBuilder();
		qb.where(RefreshHistoryDao.Properties.OwnerId.eq(ownerId), RefreshHistoryDao.Properties.OwnerType.eq(ownerType));
		return qb.list();
	}
}
