/*
 * Gives access to Child rows through greenDAO via a single lazily created instance bound to the
 * application's shared DaoSession. Children are saved singly or in a batch and are listed or
 * counted per account, ordered by Name or by RelateStatus then Name, with optional filtering by
 * relate status. Lookups by class or by student join the STUDENT table through raw WHERE clauses
 * on the DAO. One update of UnionId runs as raw SQL on the DaoMaster database. Single-result
 * lookups return the first row found, or null.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoMaster;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.ChildDao;
import com.quatetix.grow.android.db.dao.StudentDao;
import com.quatetix.grow.android.db.entity.Child;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class ChildDBService {

    private static ChildDBService instance;

    private DaoSession mDaoSession;
    private ChildDao childDao;

    private ChildDBService() {
    }

    public static ChildDBService getInstance() {
        if (instance == null){
            instance = new ChildDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.childDao = instance.mDaoSession.getChildDao();
        }

        return instance;
    }

    /**
     * 清除此实例
     */
    public static void clearInstance(){
        instance = null;
    }

    public void deleteAll(){
        // Removes every Child row regardless of account.
        childDao.deleteAll();
    }

    public void saveChildren(Iterable<Child> entities){
        childDao.insertOrReplaceInTx(entities);
    }

    public Child saveOrUpdate(Child child) {
        // The id returned by insertOrReplace is loaded back so the caller gets the stored entity.
        long id = childDao.insertOrReplace(child);
        return childDao.load(id);
    }

    public List<Child> findAllByAccountId(long accountId) {
        QueryBuilder<Child> qb = childDao.queryBuilder();
        qb.where(ChildDao.Properties.AccountId.eq(accountId));
        qb.orderAsc(ChildDao.Properties.Name);
        return qb.list();
    }

    public long findCountByAccountId(long accountId) {
        QueryBuilder<Child> qb = childDao.queryBuilder();
        // Counts in SQL instead of loading the children.
        CountQuery<Child> cq = qb.where(ChildDao.Properties.AccountId.eq(accountId)).buildCount();
        return cq.count();
    }


    /**
     * 获取该账号下的孩子
     */
    public List<Child> findChildIdByAccountId(long accountId) {
        QueryBuilder<Child> qb = childDao.queryBuilder();
        qb.where(ChildDao.Properties.AccountId.eq(accountId));
        return qb.list();
    }

    /**
     * 根据itemId查询孩子
     * @param childId  孩子ItemId
     */
    public Child findById(long childId){
        return childDao.load(childId);
    }

    public Child findByChildId(long childId){
        QueryBuilder<Child> query = childDao.queryBuilder();
        // Matches the ParentId column against the argument, not the primary key that findById
        // uses.
        query.where(ChildDao.Properties.ParentId.eq(childId));
        // Returns the first match or null; list() is run once for the size check and again to
        // fetch the element.
        return query.list().size() > 0 ? query.list().get(0) : null;
    }

    /**
     * 查找该用户下的所有孩子，并按关联状态和名字排序
     */
    public List<Child> findAllByAccountIdOrderByRelateStudentAndName(long accountId) {
        QueryBuilder<Child> qb = childDao.queryBuilder();
        qb.where(ChildDao.Properties.AccountId.eq(accountId));
        // RelateStatus ascending, then Name within each status.
        qb.orderAsc(ChildDao.Properties.RelateStatus, ChildDao.Properties.Name);
        return qb.list();
    }

    /**
     * 增加孩子
     */
    public void addChild(Child child){
        childDao.insertOrReplace(child);
    }

    /**
     * 查找关联/或是未关联的孩子，按照名字排序
     */
    public List<Child> findAllByAccountIdAndRelateStudentOrderByName(long accountId, int relateStatus) {
        QueryBuilder<Child> qb = childDao.queryBuilder();
        qb.where(ChildDao.Properties.AccountId.eq(accountId),ChildDao.Properties.RelateStatus.eq(relateStatus));
        qb.orderAsc(ChildDao.Properties.Name);
        return qb.list();
    }

    /**
     * 查找关联状态不等于relateStatus的孩子，按照名字排序
     */
    public List<Child> findAllUnrelateByAccountIdAndOrderByName(long accountId, int relateStatus) {
        QueryBuilder<Child> qb = childDao.queryBuilder();
        // notEq keeps every child of the account whose RelateStatus differs from the given value.
        qb.where(ChildDao.Properties.AccountId.eq(accountId),ChildDao.Properties.RelateStatus.notEq(relateStatus));
        qb.orderAsc(ChildDao.Properties.Name);
        return qb.list();
    }

    /**
     * 根据班级查询孩子
     */
    public Child findByAccountIdAndSchoolClassId(long accountId, long schoolClassId) {
        // greenDAO prefixes this clause with a select from CHILD aliased T, so the string adds
        // STUDENT as S and joins on the child id; the arguments bind to the two placeholders in
        // order, accountId then schoolClassId.
        Query<Child> query = childDao.queryRawCreate(", STUDENT S WHERE T." + ChildDao.Properties.Id.columnName
                + " = S." + StudentDao.Properties.ChildId.columnName + " AND T." + ChildDao.Properties.AccountId.columnName + " = ? AND S." + StudentDao.Properties.SchoolClassId.columnName + " = ?", accountId, schoolClassId);
        // If several of the account's children have a student in the class, the first row the
        // database returns is used.
        return query.list().size() > 0 ? query.list().get(0) : null;
    }

    public Child findByAccountIdAndChildIdAndSchoolClassId(long accountId, long childId,
                                                           long schoolClassId) {
        // Placeholders bind in the order childId, accountId, schoolClassId, so all three must
        // match for a row to be returned.
        Query<Child> query = childDao.queryRawCreate(", STUDENT S WHERE T." + ChildDao.Properties.Id.columnName
                + " = S." + StudentDao.Properties.ChildId.columnName + " AND T." + ChildDao.Properties.Id.columnName + " = ? AND T." + ChildDao.Properties.AccountId.columnName + " = ? AND S." + StudentDao.Properties.SchoolClassId.columnName + " = ?", childId, accountId, schoolClassId);
        return query.list().size() > 0 ? query.list().get(0) : null;
    }

    /**
     * 根据studentId查找孩子
     */
    public Child findByAccountIdAndStudentId(long accountId, long studentId) {
        // Joins the same way but matches the student's own Id instead of its class.
        Query<Child> query = childDao.queryRawCreate(", STUDENT S WHERE T." + ChildDao.Properties.Id.columnName
                + " = S." + StudentDao.Properties.ChildId.columnName + " AND T." + ChildDao.Properties.AccountId.columnName + " = ? AND S." + StudentDao.Properties.Id.columnName + " = ?", accountId, studentId);
        return query.list().size() > 0 ? query.list().get(0) : null;
    }

    public void deleteAllByParentId(List<Long> parentIds){
        QueryBuilder<Child> qb = childDao.queryBuilder();
        DeleteQuery<Child> dq = qb.where(ChildDao.Properties.ParentId.in(parentIds)).buildDelete();
        // Deletes in SQL every child whose ParentId is listed; Child objects already loaded stay
        // in the session cache.
        dq.executeDeleteWithoutDetachingEntities();
    }

    public void updateUnionIdByAccountId(long accountId,String unionId){
        // Sets UnionId for every child of the account in one statement.
        String updateQuery = "update CHILD set "+ChildDao.Properties.UnionId.columnName+" =?  where "+ChildDao.Properties.AccountId.columnName+" =? ";
        DaoMaster mDaoMaster = BaseApplication.getDaoMaster();
        // Runs directly on the database, bypassing ChildDao, so Child objects already in memory
        // keep their old UnionId.
        mDaoMaster.getDatabase().execSQL(updateQuery,new Object[]{unionId,accountId});
    }
}
