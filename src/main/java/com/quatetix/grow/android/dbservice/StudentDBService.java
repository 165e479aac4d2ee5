/*
 * Wraps the STUDENT table in one lazily created object bound to the session's StudentDao. Most
 * reads use greenDAO query builders filtered on child, account or class id, and
 * findByChildIdOrderBySchoolClass joins SCHOOL_CLASS in raw SQL to sort by class. The two update
 * methods write through the raw SQLiteDatabase, and the delete methods use delete queries that
 * leave cached entities attached. After those calls, Student objects in memory can therefore
 * differ from the table.
 */
package com.quatetix.grow.android.dbservice;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.SchoolClassDao;
import com.quatetix.grow.android.db.dao.StudentDao;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.util.StringUtil;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class StudentDBService {

    private StudentDao studentDao;

    private static StudentDBService instance = null;
    private DaoSession mDaoSession;

    private StudentDBService() {
    }


    public static StudentDBService getInstance() {
        if (instance == null) {
            instance = new StudentDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.studentDao = instance.mDaoSession.getStudentDao();
        }
        return instance;
    }
    /**
     * executeDeleteWithoutDetachingEntities removes the rows in SQL only; Student objects that
     * were already loaded stay in the session's identity scope.
     */
    public void deleteAllByAccountId(long accountId){
        QueryBuilder<Student> qb = studentDao.queryBuilder();
        DeleteQuery<Student> dq = qb.where(
                StudentDao.Properties.AccountId.eq(accountId)
                )
                .buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }

    /**
     * This is the same call as saveOrReplaceStudents: one transaction, and rows whose key already
     * exists are replaced.
     */
    public void saveStudents(Iterable<Student> entities) {
        studentDao.insertOrReplaceInTx(entities);
    }

    public void saveOrReplaceStudents(Iterable<Student> entities) {
        studentDao.insertOrReplaceInTx(entities);
    }

    public static void clearInstance(){
        instance = null;
    }

    public long saveOrReplaceStudent(Student stu) {
        return studentDao.insertOrReplace(stu);
    }

    // Students of the child, ordered by status and then by their school class
    public List<Student> findByChildIdOrderBySchoolClass(long childId) {

        // queryRawCreate aliases STUDENT as T, so SC joins in through the FROM list. The order is
        // status ascending, then class year and grade type descending, then grade name and class
        // name.
        String whereClause = ", SCHOOL_CLASS SC  " +
                "WHERE T." + StudentDao.Properties.ChildId.columnName + " = ? and " +
                "T." + StudentDao.Properties.SchoolClassId.columnName + " = SC." +
                SchoolClassDao.Properties.Id.columnName +
                " ORDER BY T." + StudentDao.Properties.Status.columnName + ", " +
                "SC." + SchoolClassDao.Properties.Year.columnName + " desc, " +
                "SC." + SchoolClassDao.Properties.GradeType.columnName + " desc, " +
                "SC." + SchoolClassDao.Properties.GradeName.columnName + ", " +
                "SC." + SchoolClassDao.Properties.ClassName.columnName;

        Query<Student> query = studentDao.queryRawCreate(whereClause, childId);
        return query.list();
    }

    /**
     * 获取同班同学
     */
    public List<Student> findMyClassmates(long schoolClassId){
        QueryBuilder<Student> qb = studentDao.queryBuilder();
        qb.where(StudentDao.Properties.SchoolClassId.eq(schoolClassId));
        // Id is the second key, so students who share a student number still come out in a fixed
        // order.
        qb.orderAsc(StudentDao.Properties.StudentNo, StudentDao.Properties.Id);
        return qb.list();
    }

    public Student findById(long id) {
        return studentDao.load(id);
    }

    public void deleteAllBySchoolClassId(long schoolClassId) {
        QueryBuilder<Student> qb = studentDao.queryBuilder();
        DeleteQuery<Student> dq = qb.where(
                StudentDao.Properties.SchoolClassId.eq(schoolClassId)
        )
                .buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }

    public void updateHeadUrlByChildId(long childId, String headUrl) {
        // This updates every STUDENT row with that child id, whatever its class, through SQL that
        // bypasses the DAO, so cached Student objects keep the old head url. The id is bound as
        // its decimal string.
        SQLiteDatabase db = mDaoSession.getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(StudentDao.Properties.HeadUrl.columnName, headUrl);
        db.update("STUDENT", cv, StudentDao.Properties.ChildId.columnName + "= ?", new String[]{childId + ""});
    }
    public void updateSexByChildId(long childId, int sex,String headUrl) {
        SQLiteDatabase db = mDaoSession.getDatabase();
        ContentValues cv = new ContentValues();
        cv.put(StudentDao.Properties.Sex.columnName, sex);
        // The head url is written only when StringUtil.hasLength accepts it; otherwise only sex
        // changes and the stored url stays as it was.
        if(StringUtil.hasLength(headUrl)){
            cv.put(StudentDao.Properties.HeadUrl.columnName, headUrl);
        }
        db.update("STUDENT", cv, StudentDao.Properties.ChildId.columnName + "= ?", new String[]{childId + ""});
    }

    public boolean findByChildId(long childId) {
        // This is an existence check: it loads all rows for the child and reports whether any came
        // back.
        QueryBuilder<Student> qb = studentDao.queryBuilder();
        qb.where(
                StudentDao.Properties.ChildId.eq(childId)
        );
        List<Student> result = qb.list();
        return result.size() > 0;
    }

    public Student findByChildIdAndSchoolClassId(long childId, long schoolClassId) {
        QueryBuilder<Student> qb = studentDao.queryBuilder();
        qb.where(
                StudentDao.Properties.ChildId.eq(childId),
                StudentDao.Properties.SchoolClassId.eq(schoolClassId)
        );
        // unique() fails when more than one row matches, so the limit keeps a duplicate child and
        // class pair from raising an error; null means no match.
        qb.limit(1);
        return qb.unique();
    }

    /**
     * 找出所有属于我的孩子，因为老师端也存有学生信息，老师端的孩子ACCOUNT_ID为null
     */
    public List<Student> findAllMyStudent(){
        QueryBuilder<Student> qb = studentDao.queryBuilder();
        qb.where(
                StudentDao.Properties.AccountId.isNotNull()
        );
        return qb.list();
    }
    public List<Student> findAllByAccountIdAndSchoolClassId(long accountId,long schoolClassId){
        QueryBuilder<Student> qb = studentDao.queryBuilder();
        qb.where(
                StudentDao.Properties.AccountId.eq(accountId),
                StudentDao.Properties.SchoolClassId.eq(schoolClassId)
        );
        return qb.list();
    }
}
