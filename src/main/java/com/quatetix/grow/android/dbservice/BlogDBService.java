/*
 * Provides one lazily created service for Blog rows, bound on first use to the BlogDao of the
 * application's shared DaoSession; after clearInstance, the next getInstance creates and binds a
 * fresh one.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.BlogDao;
import com.quatetix.grow.android.db.entity.Blog;

public class BlogDBService {
    private static BlogDBService instance;

    private DaoSession mDaoSession;
    private BlogDao blogDao;

    private BlogDBService() {
    }

    public static BlogDBService getInstance() {
        if (instance == null){
            instance = new BlogDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.blogDao = instance.mDaoSession.getBlogDao();
        }

        return instance;
    }

    /**
     * 清除此实例
     */
    public static void clearInstance(){
        instance = null;
    }

    public Blog findById(long id) {
        return blogDao.load(id);
    }

    public Blog saveOrUpdate(Blog blog){
        // insertOrReplace yields the row id, and the entity is loaded back by that key for the
        // caller.
        long id = blogDao.insertOrReplace(blog);
        return blogDao.load(id);
    }
}
