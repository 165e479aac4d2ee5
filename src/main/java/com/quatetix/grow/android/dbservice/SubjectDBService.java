/*
 * Reads and writes the SUBJECT table through one lazily built holder of the session's SubjectDao.
 * Subjects are grouped by school class. update prunes a class's local rows that are absent from a
 * supplied list, and getCurrentSubject picks the subject running now or else the one that starts
 * latest. The evaluation helpers look a subject up by id and read or rewrite its hasEval flag.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.SubjectDao;
import com.quatetix.grow.android.db.entity.Subject;

import de.greenrobot.dao.query.QueryBuilder;

import java.util.Date;
import java.util.List;

public class SubjectDBService {

    private SubjectDao subjectDao;

    private static SubjectDBService instance = null;
    private DaoSession mDaoSession;

    private SubjectDBService() {
    }


    public static SubjectDBService getInstance() {
        if (instance == null) {
            instance = new SubjectDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.subjectDao = instance.mDaoSession.getSubjectDao();
        }
        return instance;
    }

    /**
     * 清除实例
     */
    public static void clearInstance() {
        instance = null;
    }

    public long saveOrReplaceSubject(Subject subject) {
        return subjectDao.insertOrReplace(subject);
    }

    public void updateSubject(Subject subject) {
        subjectDao.update(subject);

    }

    public void deleteAll() {
        subjectDao.deleteAll();
    }

    public Subject findById(long id) {
        return subjectDao.load(id);
    }

    /**
     * 用网络返回的List更新Subject表：该schoolClassId下不在List中的Subject被删除。
     */
    public void update(Long schoolClassId, List<Subject> ss) {
        // Only deletions happen here. Each stored subject of the class is kept when some entry of
        // ss has an equal id and deleted otherwise, and entries of ss missing from the table are
        // not inserted. With stored ids 1, 2, 3 and ss ids 2, 4, subjects 1 and 3 are deleted.
        boolean flag = false;
        List<Subject> subjects = findAll(schoolClassId);

        for (Subject s : subjects) {
            flag = false;
            for (Subject s2 : ss) {
                if (s.getId().equals(s2.getId())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                subjectDao.delete(s);
            }
        }
    }

    /**
     * 获取当前班级下的Subjects，以开始时间降序排
     */
    public List<Subject> findAll(Long schoolClassId) {
        QueryBuilder<Subject> qb = subjectDao.queryBuilder();
        qb.where(SubjectDao.Properties.SchoolClassId.eq(schoolClassId));
        qb.orderDesc(SubjectDao.Properties.StartAt);
        // Id descending breaks ties between subjects that have the same start time.
        qb.orderDesc(SubjectDao.Properties.Id);
        return qb.list();
    }

    public Subject getCurrentSubject(Long schoolClassId) {

        Date date = new Date();

        Subject s;
        QueryBuilder<Subject> qb = subjectDao.queryBuilder();
        // This matches subjects of the class whose StartAt is at or before now and whose EndAt is
        // at or after now; with limit 1 and no ordering, any one overlapping subject may be
        // returned.
        qb.where(SubjectDao.Properties.SchoolClassId.eq(schoolClassId),
                SubjectDao.Properties.EndAt.ge(date),
                SubjectDao.Properties.StartAt.le(date));
        qb.limit(1);
        s = qb.unique();
        //查询现在正在进行的课程，如果返回为空，取最近的作为当前Subject
        if (s == null) {
            // The fallback takes the subject with the latest StartAt, even one that lies in the
            // future; the result is null when the class has no subjects.
            qb = subjectDao.queryBuilder();
            qb.where(SubjectDao.Properties.SchoolClassId.eq(schoolClassId));
            qb.orderDesc(SubjectDao.Properties.StartAt);
            qb.limit(1);
            s = qb.unique();
        }
        return s;


    }

    /**
     * 根据Subject主键获取Subject
     */
    public Subject getCurrentSubjectbySubjectId(long subjectId) {

        Subject s;
        QueryBuilder<Subject> qb = subjectDao.queryBuilder();
        qb.where(SubjectDao.Properties.Id.eq(subjectId));
        qb.limit(1);
        s = qb.unique();
        return s;
    }

    //设置评价状态
    public void setEvalStatus(long subjectId, boolean hasEval){
        Subject temp = getCurrentSubjectbySubjectId(subjectId);
        if (temp!=null) {
            temp.setHasEval(hasEval);
            // The write uses insertOrReplace, so the whole row is rewritten from the loaded
            // object.
            saveOrReplaceSubject(temp);
        }
    }

    public boolean judgeEvalStatus(long subjectId){
        // An unknown subject id reads as not evaluated.
        Subject temp = getCurrentSubjectbySubjectId(subjectId);
        if (temp!=null) {
            return temp.getHasEval();
        }
        return false;
    }
}
