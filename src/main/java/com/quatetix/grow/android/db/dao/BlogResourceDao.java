/*
 * Maps BlogResource entities to and from the BLOG_RESOURCE SQLite table through greenDAO's
 * AbstractDao. Ordinals in Properties, the column order in createTable, the statement slots in
 * bindValues (ordinal + 1) and the cursor positions in both readEntity methods describe one layout
 * and must change together. Inserted rows get their SQLite row id copied back by
 * updateKeyAfterInsert, and attachEntity passes on the session from the two-argument constructor.
 * _queryBlog_BlogResourceList builds one query on first use, caches it, and returns a blog's rows
 * with the highest IDX first.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.BlogResource;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "BLOG_RESOURCE".
*/
public class BlogResourceDao extends AbstractDao<BlogResource, Long> {

    /**
     * Table name in the generated SQL; createTable and dropTable spell it out again, so a rename
     * must change all three places.
     */
    public static final String TABLENAME = "BLOG_RESOURCE";

    /**
     * Properties of entity BlogResource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; the key
         * at ordinal 0 lives in _id and is what readKey reads.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BlogId = new Property(1, Long.class, "blogId", false, "BLOG_ID");
        public final static Property Idx = new Property(2, Integer.class, "idx", false, "IDX");
        public final static Property ResourceId = new Property(3, Long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property ResourceUrl = new Property(4, String.class, "resourceUrl", false, "RESOURCE_URL");
        public final static Property DataType = new Property(5, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property Rotate = new Property(6, Integer.class, "rotate", false, "ROTATE");
        public final static Property Width = new Property(7, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(8, Integer.class, "height", false, "HEIGHT");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(10, Integer.class, "status", false, "STATUS");
        public final static Property LikeCount = new Property(11, Integer.class, "likeCount", false, "LIKE_COUNT");
        public final static Property CommentCount = new Property(12, Integer.class, "commentCount", false, "COMMENT_COUNT");
        /**
         * Boolean kept in an INTEGER column as 1 or 0.
         */
        public final static Property ILike = new Property(13, Boolean.class, "iLike", false, "I_LIKE");
        public final static Property DataUrl = new Property(14, String.class, "dataUrl", false, "DATA_URL");
        /**
         * Ordinal 15 is the last, for 16 columns; adding a property means the next ordinal plus
         * entries in createTable, bindValues and both readEntity methods.
         */
        public final static Property DataTime = new Property(15, Long.class, "dataTime", false, "DATA_TIME");
    }

    /**
     * Assigned only by the two-argument constructor and null otherwise; attachEntity forwards it
     * unchanged.
     */
    private DaoSession daoSession;

    /**
     * Relation query compiled on first use by _queryBlog_BlogResourceList and reused afterwards;
     * creation is synchronized on this DAO.
     */
    private Query<BlogResource> blog_BlogResourceListQuery;

    public BlogResourceDao(DaoConfig config) {
        super(config);
    }
    
    public BlogResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true produces CREATE TABLE IF NOT EXISTS "BLOG_RESOURCE" (...), making the
        // call harmless when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order must equal the Property ordinals because cursors are read by position;
        // _id as INTEGER PRIMARY KEY is SQLite's row id, filled in when no id is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOG_RESOURCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BLOG_ID\" INTEGER," + // 1: blogId
                "\"IDX\" INTEGER," + // 2: idx
                "\"RESOURCE_ID\" INTEGER," + // 3: resourceId
                "\"RESOURCE_URL\" TEXT," + // 4: resourceUrl
                "\"DATA_TYPE\" INTEGER," + // 5: dataType
                "\"ROTATE\" INTEGER," + // 6: rotate
                "\"WIDTH\" INTEGER," + // 7: width
                "\"HEIGHT\" INTEGER," + // 8: height
                "\"CONTENT\" TEXT," + // 9: content
                "\"STATUS\" INTEGER," + // 10: status
                "\"LIKE_COUNT\" INTEGER," + // 11: likeCount
                "\"COMMENT_COUNT\" INTEGER," + // 12: commentCount
                "\"I_LIKE\" INTEGER," + // 13: iLike
                "\"DATA_URL\" TEXT," + // 14: dataUrl
                "\"DATA_TIME\" INTEGER);"); // 15: dataTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS "BLOG_RESOURCE", which does nothing on a
        // missing table; false makes execSQL fail there.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOG_RESOURCE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, BlogResource entity) {
        // Values from the previous entity are wiped first, so each null field skipped below is
        // stored as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Slots are 1-based, one above the ordinal; a null id leaves the slot NULL and SQLite
            // picks the key.
            stmt.bindLong(1, id);
        }
 
        Long blogId = entity.getBlogId();
        if (blogId != null) {
            stmt.bindLong(2, blogId);
        }
 
        Integer idx = entity.getIdx();
        if (idx != null) {
            stmt.bindLong(3, idx);
        }
 
        Long resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindLong(4, resourceId);
        }
 
        String resourceUrl = entity.getResourceUrl();
        if (resourceUrl != null) {
            stmt.bindString(5, resourceUrl);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(6, dataType);
        }
 
        Integer rotate = entity.getRotate();
        if (rotate != null) {
            stmt.bindLong(7, rotate);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(8, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(9, height);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(11, status);
        }
 
        Integer likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindLong(12, likeCount);
        }
 
        Integer commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindLong(13, commentCount);
        }
 
        Boolean iLike = entity.getILike();
        if (iLike != null) {
            // true is written as 1, false as 0.
            stmt.bindLong(14, iLike ? 1L : 0L);
        }
 
        String dataUrl = entity.getDataUrl();
        if (dataUrl != null) {
            stmt.bindString(15, dataUrl);
        }
 
        Long dataTime = entity.getDataTime();
        if (dataTime != null) {
            stmt.bindLong(16, dataTime);
        }
    }

    @Override
    protected void attachEntity(BlogResource entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity, so the entity carries this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at the entity's first column in the cursor; a NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public BlogResource readEntity(Cursor cursor, int offset) {
        // Column offset + n fills constructor argument n in ordinal order; checking isNull first
        // keeps missing values null instead of primitive ones.
        BlogResource entity = new BlogResource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // blogId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // idx
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // resourceId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // resourceUrl
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // dataType
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // rotate
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // width
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // height
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // status
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // likeCount
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // commentCount
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // iLike
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // dataUrl
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15) // dataTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, BlogResource entity, int offset) {
        // Applies the same mapping as the constructor path to an existing instance; the two
        // methods must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBlogId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIdx(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setResourceId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setResourceUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDataType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setRotate(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setWidth(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setHeight(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setLikeCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCommentCount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setILike(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        entity.setDataUrl(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setDataTime(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(BlogResource entity, long rowId) {
        // Copies the id SQLite assigned into the entity, e.g. rowId 5 sets id 5, so the entity can
        // be found by key after insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(BlogResource entity) {
        // Null entity gives null without throwing, as does an entity whose id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Lets the base class load new column values into existing instances through the second
        // readEntity.
        return true;
    }
    
    /** Internal query to resolve the "blogResourceList" to-many relationship of Blog. */
    public List<BlogResource> _queryBlog_BlogResourceList(Long blogId) {
        // Ensures the shared query is compiled once even when several threads call this at the
        // same time.
        synchronized (this) {
            if (blog_BlogResourceListQuery == null) {
                QueryBuilder<BlogResource> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the actual blog id is bound per call below.
                queryBuilder.where(Properties.BlogId.eq(null));
                // T is the builder's alias for this table; descending IDX returns indexes 0, 1, 2
                // as 2, 1, 0.
                queryBuilder.orderRaw("T.'IDX' DESC");
                blog_BlogResourceListQuery = queryBuilder.build();
            }
        }
        // Each thread works on its own instance from forCurrentThread, so setting the parameter
        // cannot clash with other callers of the cached query.
        Query<BlogResource> query = blog_BlogResourceListQuery.forCurrentThread();
        query.setParameter(0, blogId);
        // Executes the query and returns all matching rows as a list.
        return query.list();
    }

}
