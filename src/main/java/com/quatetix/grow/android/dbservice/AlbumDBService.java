/*
 * Keeps one lazily created service that reads and writes Album rows through the AlbumDao of the
 * application's shared DaoSession; clearInstance drops it so the next getInstance rebinds to the
 * current session.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.AlbumDao;
import com.quatetix.grow.android.db.entity.Album;

public class AlbumDBService {

    private static AlbumDBService instance;

    private DaoSession mDaoSession;
    private AlbumDao albumDao;

    private AlbumDBService() {
    }

    public static AlbumDBService getInstance() {
        if (instance == null) {
            instance = new AlbumDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.albumDao = instance.mDaoSession.getAlbumDao();
        }
        return instance;
    }

    /**
     * 清除此实例
     */
    public static void clearInstance() {
        instance = null;
    }

    public Album saveOrUpdate(Album album) {
        // The returned row id is loaded back so the caller receives the stored entity for that
        // key.
        long id = albumDao.insertOrReplace(album);
        return albumDao.load(id);
    }

    public Album findById(long id) {
        return albumDao.load(id);
    }
}
