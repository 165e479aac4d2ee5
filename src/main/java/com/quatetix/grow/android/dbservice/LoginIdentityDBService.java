/*
 * Stores and looks up LoginIdentity rows through the greenDAO LoginIdentityDao taken from the
 * application's DaoSession. One lazily created instance holds that DAO, and clearInstance discards
 * it so the next getInstance call fetches the DAO from BaseApplication again.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.LoginIdentityDao;
import com.quatetix.grow.android.db.entity.LoginIdentity;

import de.greenrobot.dao.query.QueryBuilder;

public class LoginIdentityDBService {

    private static LoginIdentityDBService instance;
    private DaoSession mDaoSession;
    private LoginIdentityDao liDao;

    private LoginIdentityDBService() {
    }

    /**
     * Builds the instance on the first call and sets both fields from
     * BaseApplication.getDaoSession(), which must already return a session at that point.
     */
    public static LoginIdentityDBService getInstance() {
        if (instance == null) {
            instance = new LoginIdentityDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.liDao = instance.mDaoSession.getLoginIdentityDao();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Returns the first matching row, or null when there is none; limit(1) keeps unique() from
     * throwing when the account has several rows.
     */
    public LoginIdentity findByAccountId(long accountId) {
        QueryBuilder<LoginIdentity> qb = liDao.queryBuilder();
        qb.where(LoginIdentityDao.Properties.AccountId.eq(accountId));
        qb.limit(1);
        return qb.unique();
    }

    public void deleteAll() {
        liDao.deleteAll();
    }

    /**
     * A plain insert, so a row whose key already exists is not replaced.
     */
    public void save(LoginIdentity li) {
        liDao.insert(li);
    }
}
