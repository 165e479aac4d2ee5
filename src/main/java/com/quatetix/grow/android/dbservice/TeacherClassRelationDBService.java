/*
 * Accesses the TEACHER_CLASS_RELATION table through one lazily built holder of the session's
 * TeacherClassRelationDao. Relations are looked up by teacher id, by account id, or by account
 * plus class. Two finders join SCHOOL_CLASS in raw SQL to return relations in class order.
 * updateUnionIdByAccountId writes with plain SQL on the DaoMaster database outside the DAO, so
 * relation objects already loaded keep their old union id.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoMaster;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.SchoolClassDao;
import com.quatetix.grow.android.db.dao.TeacherClassRelationDao;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;

import de.greenrobot.dao.query.CountQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 老师班级关系的数据库服务
 */
public class TeacherClassRelationDBService {

    private TeacherClassRelationDao tcrDao;

    private static TeacherClassRelationDBService instance = null;
    private DaoSession mDaoSession;

    private TeacherClassRelationDBService() {
    }

    public static TeacherClassRelationDBService getInstance() {
        if (instance == null) {
            instance = new TeacherClassRelationDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.tcrDao = instance.mDaoSession.getTeacherClassRelationDao();
        }
        return instance;
    }

    public static void clearInstance(){
        instance = null;
    }
    public void deleteAll() {
        tcrDao.deleteAll();
    }

    public void saveTeachers(Iterable<TeacherClassRelation> entities) {
        tcrDao.insertOrReplaceInTx(entities);
    }

    public TeacherClassRelation saveOrUpdate(TeacherClassRelation teacherClassRelation){
        // The row id returned by insertOrReplace is used to read the stored row back.
        long id = tcrDao.insertOrReplace(teacherClassRelation);
        return tcrDao.load(id);
    }

    public List<TeacherClassRelation> findByTeacherIdOrderBySchoolClass(long id) {

        // queryRawCreate aliases the relation table as T, so SCHOOL_CLASS joins in as SC through
        // the FROM list. Relations come out newest class year and grade type first, then by grade
        // name and class name.
        String whereClause = ", SCHOOL_CLASS SC  " +
                "WHERE T." + TeacherClassRelationDao.Properties.TeacherId.columnName + " = ? and " +
                "T." + TeacherClassRelationDao.Properties.SchoolClassId.columnName + " = SC." +
                SchoolClassDao.Properties.Id.columnName +
                " ORDER BY " +
                "SC." + SchoolClassDao.Properties.Year.columnName + " desc, " +
                "SC." + SchoolClassDao.Properties.GradeType.columnName + " desc, " +
                "SC." + SchoolClassDao.Properties.GradeName.columnName + ", " +
                "SC." + SchoolClassDao.Properties.ClassName.columnName;

        Query<TeacherClassRelation> query = tcrDao.queryRawCreate(whereClause, id);
        return query.list();
    }

    /**
     * 通过关联中的accountId查找老师所教班级的关系，按班级排序
     */
    public List<TeacherClassRelation> findByAccountIdOrderBySchoolClass(long accountId) {

        // This uses the same ordering as the teacher-id query plus class id descending as a last
        // key, so two classes with identical year, grade and names still come out in a fixed
        // order.
        String whereClause = ", SCHOOL_CLASS SC" +
                " WHERE T." + TeacherClassRelationDao.Properties.AccountId.columnName + " = ? and " +
                "T." + TeacherClassRelationDao.Properties.SchoolClassId.columnName + " = SC." +
                SchoolClassDao.Properties.Id.columnName +
                " ORDER BY " +
                "SC." + SchoolClassDao.Properties.Year.columnName + " desc, " +
                "SC." + SchoolClassDao.Properties.GradeType.columnName + " desc, " +
                "SC." + SchoolClassDao.Properties.GradeName.columnName + ", " +
                "SC." + SchoolClassDao.Properties.ClassName.columnName + ", " +
                "SC." + SchoolClassDao.Properties.Id.columnName + " desc"
                ;

        Query<TeacherClassRelation> query = tcrDao.queryRawCreate(whereClause, accountId);
        return query.list();
    }

    public TeacherClassRelation findById(long id){
        return tcrDao.load(id);
    }

    public TeacherClassRelation findByTeacherId(long teacherId) {
        QueryBuilder<TeacherClassRelation> query = tcrDao.queryBuilder();
        query.where(TeacherClassRelationDao.Properties.TeacherId.eq(teacherId));
        // No ordering is applied, so when the teacher has several relations, whichever row SQLite
        // returns first is used; the result is null when there are none.
        return query.list().size() > 0 ? query.list().get(0) : null;
    }

    public List<TeacherClassRelation> findTeacherListByAccountId(long accountId){
        QueryBuilder<TeacherClassRelation> qb = tcrDao.queryBuilder();
        qb.where(
                TeacherClassRelationDao.Properties.AccountId.eq(accountId)
        );
        return qb.list();
    }
    public long findCountByAccountId(long accountId){
        QueryBuilder<TeacherClassRelation> qb = tcrDao.queryBuilder();
        // This counts in SQL instead of loading the relations and matches the size of
        // findTeacherListByAccountId.
        CountQuery<TeacherClassRelation> cq = qb.where(
                TeacherClassRelationDao.Properties.AccountId.eq(accountId)
        ).buildCount();
        return cq.count();
    }

    public TeacherClassRelation findByAccountIdAndSchoolClassId(long accountId, long schoolClassId) {
        QueryBuilder<TeacherClassRelation> qb = tcrDao.queryBuilder();
        qb.where(
                TeacherClassRelationDao.Properties.AccountId.eq(accountId),
                TeacherClassRelationDao.Properties.SchoolClassId.eq(schoolClassId)
        );
        // The limit keeps unique() from failing when the account has duplicate relations for one
        // class.
        qb.limit(1);
        return qb.unique();
    }

    public void updateUnionIdByAccountId(long accountId ,String unionId){

        // Sets the union id on every relation of the account; the two ? are bound in order,
        // unionId first and accountId second.
        String updateQuery ="update TEACHER_CLASS_RELATION set "+ TeacherClassRelationDao.Properties.UnionId.columnName
                +" =?  where "+ TeacherClassRelationDao.Properties.AccountId.columnName+" =? " ;
        DaoMaster mDaoMaster=BaseApplication.getDaoMaster();
        mDaoMaster.getDatabase().execSQL(updateQuery, new Object[]{unionId,accountId});

    }


}
