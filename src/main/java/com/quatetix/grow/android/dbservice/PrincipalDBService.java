/*
 * Persists Principal rows per account through PrincipalDao and looks them up by account, by
 * teacher, or by account plus school. Most writes go through the DAO, while
 * updateUnionIdByAccountId runs raw SQL against the DaoMaster's database. The instance caches the
 * DaoSession and DAO until clearInstance resets it.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoMaster;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.PrincipalDao;
import com.quatetix.grow.android.db.entity.Principal;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class PrincipalDBService {

    private static PrincipalDBService instance;
    private DaoSession mDaoSession;
    private PrincipalDao principalDao;

    private PrincipalDBService() {
    }

    public static PrincipalDBService getInstance() {
        if (instance == null) {
            instance = new PrincipalDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.principalDao = instance.mDaoSession.getPrincipalDao();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    public void deleteAll() {
        principalDao.deleteAll();
    }

    /**
     * Inserts or replaces all principals in one transaction.
     */
    public void savePrincipals(Iterable<Principal> entities) {
        principalDao.insertOrReplaceInTx(entities);
    }

    /**
     * Returns the principal reloaded by the row id that insertOrReplace reports.
     */
    public Principal saveOrUpdate(Principal principal) {
        long id = principalDao.insertOrReplace(principal);
        return principalDao.load(id);
    }

    /**
     * One account can map to several principals, so this returns a list.
     */
    public List<Principal> findByAccountId(long accountId) {
        QueryBuilder<Principal> qb = principalDao.queryBuilder();
        qb.where(PrincipalDao.Properties.AccountId.eq(accountId));
        return qb.list();
    }

    /**
     * limit(1) makes unique() return the first match instead of throwing when a teacher has
     * several rows; it returns null when there is none.
     */
    public Principal findByTeacherId(long teacherId) {
        QueryBuilder<Principal> qb = principalDao.queryBuilder();
        qb.where(PrincipalDao.Properties.TeacherId.eq(teacherId));
        qb.limit(1);
        return qb.unique();
    }

    /**
     * Returns the first principal for this account and school, or null when there is none.
     */
    public Principal findByAccountIdAndSchoolId(long accountId, long schoolId) {
        QueryBuilder<Principal> qb = principalDao.queryBuilder();
        qb.where(PrincipalDao.Properties.AccountId.eq(accountId), PrincipalDao.Properties.SchoolId.eq(schoolId));
        qb.limit(1);
        return qb.unique();
    }

    /**
     * Writes the UnionId column for every principal row of the account. The
     * table name PRINCIPAL must match the DAO's table.
     */
    public void updateUnionIdByAccountId(long accountId, String unionId) {
        // The placeholders are bound in order: unionId to the first and accountId to the second.
        String updateQuery = "update PRINCIPAL set "
                + PrincipalDao.Properties.UnionId.columnName
                + " =?  where " + PrincipalDao.Properties.AccountId.columnName + " =? ";
        DaoMaster mDaoMaster = BaseApplication.getDaoMaster();
        // The statement runs on the database directly, so it does not change Principal objects
        // already held in memory.
        mDaoMaster.getDatabase().execSQL(updateQuery,
                new Object[]{unionId, accountId});
    }

}
