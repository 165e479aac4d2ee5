/*
 * Writes and loads single Notice rows through the NoticeDao of BaseApplication's DaoSession. The
 * DAO is held by a lazily created instance that clearInstance resets.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.NoticeDao;
import com.quatetix.grow.android.db.entity.Notice;

public class NoticeDBService {

    private static NoticeDBService instance;
    private DaoSession mDaoSession;
    private NoticeDao noticeDao;

    private NoticeDBService() {
    }

    public static NoticeDBService getInstance() {
        if (instance == null) {
            instance = new NoticeDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.noticeDao = instance.mDaoSession.getNoticeDao();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Inserts the notice or replaces it by key, then loads it by the returned row id, so the
     * caller gets the entity as the session holds it.
     */
    public Notice saveOrUpdate(Notice notice) {
        long id = noticeDao.insertOrReplace(notice);
        return noticeDao.load(id);
    }

    public Notice findById(Long id) {
        return noticeDao.load(id);
    }

}
