/*
 * Gives one shared access point to the UnEval table through a greenDAO DAO. The first getInstance
 * call builds the object from BaseApplication's DaoSession and keeps it in a static field. Every
 * query and delete then goes through that DAO, filtered by student id and optionally by subject
 * id.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.UnEvalDao;
import com.quatetix.grow.android.db.entity.UnEval;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class UnEvalDBService {
    private DaoSession mDaoSession;
    private UnEvalDao unEvalDao;
    private static UnEvalDBService instance = null;
    private UnEvalDBService(){}

    /**
     * The session and DAO are read only when the instance is created. Later calls return the
     * cached object until clearInstance runs, and then the next call fetches the session again.
     */
    public static UnEvalDBService getInstance()
    {
        if(instance == null)
        {
            instance = new UnEvalDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.unEvalDao = instance.mDaoSession.getUnEvalDao();
        }

        return instance;
    }

    public static void clearInstance()
    {
        instance = null;
    }

    /**
     * Runs a single SQL DELETE. The "without detaching" variant leaves any UnEval objects already
     * loaded in the session's identity scope, so cached copies may outlive their rows.
     */
    public void deleteAllByStudentId(long studentId)
    {
        QueryBuilder<UnEval> qb = unEvalDao.queryBuilder();
        qb.where(UnEvalDao.Properties.StudentId.eq(studentId));
        DeleteQuery<UnEval> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }

    public void saveOrUpdate(Iterable<UnEval> entities)
    {
            // All inserts and replacements run in a single transaction.
            unEvalDao.insertOrReplaceInTx(entities);
    }

    /**
     * Returns greenDAO's list(), which is empty when the student has no rows.
     */
    public List<UnEval> findAllByStudentId(long studentId)
    {
        QueryBuilder<UnEval> qb = unEvalDao.queryBuilder();
        qb.where(UnEvalDao.Properties.StudentId.eq(studentId));
        return qb.list();
    }

    public void deleteAllByStudentIdAndSubjectId(long studentId, long subjectId)
    {
        QueryBuilder<UnEval> qb = unEvalDao.queryBuilder();
        // Passing two conditions to where joins them with AND, so only rows that match both ids
        // are deleted.
        qb.where(UnEvalDao.Properties.StudentId.eq(studentId), UnEvalDao.Properties.SubjectId.eq(subjectId));
        DeleteQuery<UnEval> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }
}
