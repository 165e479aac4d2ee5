/*
 * Lazily created singleton over the cook book DAO that saves a cook book and loads it back by key.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.CookBookDao;
import com.quatetix.grow.android.db.entity.CookBook;

public class CookBookDBService {
	private static CookBookDBService instance;
	private DaoSession mDaoSession;
	private CookBookDao cookBookDao;

	private CookBookDBService() {
	}

	public static CookBookDBService getInstance() {
		if (instance == null) {
			instance = new CookBookDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.cookBookDao = instance.mDaoSession.getCookBookDao();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public CookBook saveOrUpdate(CookBook cookBook) {
		long id = cookBookDao.insertOrReplace(cookBook);
		// Loads by the row id that insertOrReplace returns, handing back the session's entity for
		// that key.
		return cookBookDao.load(id);
	}
	
	/**
	 * Returns null when no row has this id.
	 */
	public CookBook findById(Long id) {
		return cookBookDao.load(id);
	}
}
