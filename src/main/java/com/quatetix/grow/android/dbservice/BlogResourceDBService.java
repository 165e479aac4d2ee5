/*
 * Reads and writes BlogResource rows through greenDAO using a single lazily created instance tied
 * to the application's shared DaoSession. A blog's resources are listed by descending Idx, either
 * in full or the top nine, and counted by Status. Saves and list deletes go through transactional
 * batch calls. The blog overload syncs the stored list with a new one: it deletes stored resources
 * absent from the new list unless Utils.isLocalData holds for their id, then writes the new list
 * and resets the blog's cached list.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.BlogResourceDao;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.util.Utils;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

public class BlogResourceDBService {
    private static BlogResourceDBService instance;

    private DaoSession mDaoSession;
    private BlogResourceDao brDao;

    private BlogResourceDBService() {
    }

    public static BlogResourceDBService getInstance() {
        if(instance == null){
            instance = new BlogResourceDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.brDao = instance.mDaoSession.getBlogResourceDao();
        }
        return instance;
    }

    /**
     * 清除此实例
     */
    public static void clearInstance(){
        instance = null;
    }

    public BlogResource findById(long id) {
        return brDao.load(id);
    }

    public void saveOrUpdate(BlogResource blogResource){
        brDao.insertOrReplace(blogResource);
    }

    public void saveOrUpdate(List<BlogResource> newResources){
        brDao.insertOrReplaceInTx(newResources);
    }

    public void saveOrUpdate(Blog blog, List<BlogResource> newResources) {
        // Clears the cached list so the old resources come fresh from the database.
        blog.resetBlogResourceList();
        List<BlogResource> oldResources = blog.getBlogResourceList();
        if (newResources != null) {
            //是否有删除的资源，判断条件是比较新与旧资源列表
            for (BlogResource ar : oldResources) {
                // With stored ids 4 and 5 and a new list holding only 5, resource 4 is deleted
                // unless Utils.isLocalData is true for 4.
                if (!newResources.contains(ar)) {
                    if(!Utils.isLocalData(ar.getId())) {
                        ar.delete();
                    }
                }
            }

            if (newResources.size() > 0) {
                // Skipped for an empty list; a null list skips the whole reconciliation.
                brDao.insertOrReplaceInTx(newResources);
            }

            // Reset again so the next read shows the replaced rows.
            blog.resetBlogResourceList();
        }
    }

    public List<BlogResource> findLimitByBlogIdOrderByIdx(long blogId) {
        QueryBuilder<BlogResource> qb = brDao.queryBuilder();
        qb.where(BlogResourceDao.Properties.BlogId.eq(blogId));
        qb.orderDesc(BlogResourceDao.Properties.Idx);
        // Nine at most, highest Idx first.
        qb.limit(9);
        return qb.list();
    }

    public List<BlogResource> findAllByBlogIdOrderByIdx(long blogId) {
        QueryBuilder<BlogResource> qb = brDao.queryBuilder();
        qb.where(BlogResourceDao.Properties.BlogId.eq(blogId));
        qb.orderDesc(BlogResourceDao.Properties.Idx);

        return qb.list();
    }

    public void deleteAllByBlogIds(List<Long> recordIds){
        QueryBuilder<BlogResource> qb = brDao.queryBuilder();
        qb.where(BlogResourceDao.Properties.BlogId.in(recordIds), BlogResourceDao.Properties.Status.eq(0));
        DeleteQuery<BlogResource> dq = qb.buildDelete();
        // Only rows with a listed BlogId and Status 0 are deleted, by SQL and without detaching
        // cached entities.
        dq.executeDeleteWithoutDetachingEntities();
    }

    public void deleteById(long id) {
        brDao.deleteByKey(id);
    }

    public void delete(List<BlogResource> ars) {
        // Null or empty input does nothing.
        if (ars != null && ars.size() > 0) {
            brDao.deleteInTx(ars);
        }
    }

    public long getCountByRecordIdAndStatus(long recordId, int syncStatus) {
        QueryBuilder<BlogResource> qb = brDao.queryBuilder();
        qb.where(BlogResourceDao.Properties.BlogId.eq(recordId), BlogResourceDao.Properties.Status.eq(syncStatus));
        return qb.count();
    }
}
