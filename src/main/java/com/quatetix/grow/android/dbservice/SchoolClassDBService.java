/*
 * Gives process-wide access to the SCHOOL_CLASS table through one lazily built object that holds
 * the session's SchoolClassDao. Plain saves and loads go straight to greenDAO. The finder methods
 * join SCHOOL_CLASS with STUDENT or TEACHER_CLASS_RELATION in raw SQL to pick the classes of a
 * child, an account or one student. clearInstance drops the cached object, so the next getInstance
 * call fetches the DaoSession from BaseApplication again.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.SchoolClassDao;
import com.quatetix.grow.android.db.dao.StudentDao;
import com.quatetix.grow.android.db.dao.TeacherClassRelationDao;
import com.quatetix.grow.android.db.entity.SchoolClass;

import de.greenrobot.dao.query.Query;

import java.util.List;

public class SchoolClassDBService {

    private SchoolClassDao scDao;

    private static SchoolClassDBService instance = null;
    private DaoSession mDaoSession;

    private SchoolClassDBService() {
    }


    public static SchoolClassDBService getInstance() {
        if (instance == null) {
            instance = new SchoolClassDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.scDao = instance.mDaoSession.getSchoolClassDao();
        }
        return instance;
    }
    public static void clearInstance(){
        instance = null;
    }
    public void deleteAll() {
        scDao.deleteAll();
    }

    public void saveSchoolClasses(Iterable<SchoolClass> entities) {
        scDao.insertOrReplaceInTx(entities);
    }

    /**
     * insertOrReplace returns the row id, and that id is used to read the stored row back, so the
     * caller gets the result of load rather than the object it passed in.
     */
    public SchoolClass saveOrUpdate(SchoolClass schoolClass) {
        long id = scDao.insertOrReplace(schoolClass);
        return scDao.load(id);

    }

    public SchoolClass findById(long id) {
        return scDao.load(id);
    }

    //    select * from SCHOOL_CLASS T, STUDENT S
//    WHERE S.CHILD_ID = 100001 AND S.SCHOOL_CLASS_ID = T._id
//    ORDER BY S.STATUS ASC, T.YEAR DESC,T.GRADE_TYPE DESC,
// T.GRADE_NAME, T.CLASS_NAME
    public List<SchoolClass> findByChildIdOrderBySchoolClass(long childId) {

        // queryRawCreate puts this text after a SELECT over SCHOOL_CLASS aliased as T, so the
        // leading ", STUDENT S" adds a second table to the FROM list and the WHERE joins the two;
        // the single ? is bound to childId. Rows come out by student status ascending, then newest
        // year and grade type first, then grade name and class name.
        String whereClause = ", STUDENT S  " +
                "WHERE S." + StudentDao.Properties.ChildId.columnName + " = ? and " +
                "S." + StudentDao.Properties.SchoolClassId.columnName + " = T." +
                SchoolClassDao.Properties.Id.columnName +
                " ORDER BY S." + StudentDao.Properties.Status.columnName + ", " +
                "T." + SchoolClassDao.Properties.Year.columnName + " desc, " +
                "T." + SchoolClassDao.Properties.GradeType.columnName + " desc, " +
                "T." + SchoolClassDao.Properties.GradeName.columnName + ", " +
                "T." + SchoolClassDao.Properties.ClassName.columnName;

        Query<SchoolClass> query = scDao.queryRawCreate(whereClause, childId);
        return query.list();
    }

    /**
     * SELECT * FROM SCHOOL_CLASS T, TEACHER_CLASS_RELATION TCR  WHERE TCR.ACCOUNT_ID = 100001 and TCR.SCHOOL_CLASS_ID = T._id
     ORDER BY T.YEAR desc, T.GRADE_TYPE desc, T.GRADE_NAME, T.CLASS_NAME
     */
    public List<SchoolClass> findByAccountIdOrderBySchoolClass(long accountId) {
        String whereClause = ", TEACHER_CLASS_RELATION TCR " +
                " WHERE TCR." + TeacherClassRelationDao.Properties.AccountId.columnName + " = ? and " +
                "TCR." + TeacherClassRelationDao.Properties.SchoolClassId.columnName + " = T." +
                SchoolClassDao.Properties.Id.columnName +
                " ORDER BY " +
                "T." + SchoolClassDao.Properties.Year.columnName + " desc, " +
                "T." + SchoolClassDao.Properties.GradeType.columnName + " desc, " +
                "T." + SchoolClassDao.Properties.GradeName.columnName + ", " +
                "T." + SchoolClassDao.Properties.ClassName.columnName;

        Query<SchoolClass> query = scDao.queryRawCreate(whereClause, accountId);
        return query.list();
    }

    public SchoolClass findByStudentId(long studentId) {
        // This is the same join as the child query, but keyed on the student's own id and with no
        // ordering; the first matching class is returned, or null when the student row is missing
        // or points at no stored class.
        String whereClause = ", STUDENT S  " +
                "WHERE S." + StudentDao.Properties.Id.columnName + " = ? AND " +
                "S." + StudentDao.Properties.SchoolClassId.columnName + " = T." +
                SchoolClassDao.Properties.Id.columnName;

        Query<SchoolClass> query = scDao.queryRawCreate(whereClause, studentId);
        return query.list().size() > 0 ? query.list().get(0) : null;

    }
}
