/*
 * Maps AlbumResource entities to and from the ALBUM_RESOURCE SQLite table through greenDAO's
 * AbstractDao. The Properties ordinals, the column order in createTable, the statement slots in
 * bindValues (ordinal + 1) and the cursor positions in both readEntity methods all describe one
 * layout, so they must change together. After an insert, updateKeyAfterInsert copies the new row
 * id into the entity, and attachEntity gives each attached entity the session kept by the
 * two-argument constructor. _queryAlbum_AlbumResourceList builds one query on first use, caches
 * it, and returns an album's rows with the highest IDX first.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.AlbumResource;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/** 
 * DAO for table "ALBUM_RESOURCE".
*/
public class AlbumResourceDao extends AbstractDao<AlbumResource, Long> {

    /**
     * Table name used in the generated SQL; createTable and dropTable write it again as a literal,
     * so renaming the table means changing all three.
     */
    public static final String TABLENAME = "ALBUM_RESOURCE";

    /**
     * Properties of entity AlbumResource.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Property arguments are ordinal, Java type, field name, primary-key flag and column name;
         * ordinal 0 is the key, stored in _id, and is the column readKey reads at offset + 0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AlbumId = new Property(1, Long.class, "albumId", false, "ALBUM_ID");
        public final static Property Idx = new Property(2, Integer.class, "idx", false, "IDX");
        /**
         * Boolean properties such as this one and ILike are kept in INTEGER columns holding 1 or
         * 0.
         */
        public final static Property IMark = new Property(3, Boolean.class, "iMark", false, "I_MARK");
        public final static Property ResourceId = new Property(4, Long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property ResourceUrl = new Property(5, String.class, "resourceUrl", false, "RESOURCE_URL");
        public final static Property DataType = new Property(6, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property Rotate = new Property(7, Integer.class, "rotate", false, "ROTATE");
        public final static Property Width = new Property(8, Integer.class, "width", false, "WIDTH");
        public final static Property Height = new Property(9, Integer.class, "height", false, "HEIGHT");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(11, Integer.class, "status", false, "STATUS");
        public final static Property LikeCount = new Property(12, Integer.class, "likeCount", false, "LIKE_COUNT");
        public final static Property CommentCount = new Property(13, Integer.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property ILike = new Property(14, Boolean.class, "iLike", false, "I_LIKE");
        public final static Property DataUrl = new Property(15, String.class, "dataUrl", false, "DATA_URL");
        /**
         * Ordinal 16 is the last, giving 17 columns; a new property needs the next ordinal and
         * matching entries in createTable, bindValues and both readEntity methods.
         */
        public final static Property DataTime = new Property(16, Long.class, "dataTime", false, "DATA_TIME");
    }

    /**
     * Set only by the two-argument constructor and null otherwise; attachEntity passes it on
     * unchanged.
     */
    private DaoSession daoSession;

    /**
     * Compiled relation query, created lazily by _queryAlbum_AlbumResourceList and then reused;
     * creation is guarded by synchronizing on this DAO.
     */
    private Query<AlbumResource> album_AlbumResourceListQuery;

    public AlbumResourceDao(DaoConfig config) {
        super(config);
    }
    
    public AlbumResourceDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "ALBUM_RESOURCE"
        // (...), so calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Cursors are read by position, so this column order must equal the Property ordinals;
        // declaring _id INTEGER PRIMARY KEY makes it SQLite's row id, so a row inserted without an
        // id gets one assigned.
        db.execSQL("CREATE TABLE " + constraint + "\"ALBUM_RESOURCE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ALBUM_ID\" INTEGER," + // 1: albumId
                "\"IDX\" INTEGER," + // 2: idx
                "\"I_MARK\" INTEGER," + // 3: iMark
                "\"RESOURCE_ID\" INTEGER," + // 4: resourceId
                "\"RESOURCE_URL\" TEXT," + // 5: resourceUrl
                "\"DATA_TYPE\" INTEGER," + // 6: dataType
                "\"ROTATE\" INTEGER," + // 7: rotate
                "\"WIDTH\" INTEGER," + // 8: width
                "\"HEIGHT\" INTEGER," + // 9: height
                "\"CONTENT\" TEXT," + // 10: content
                "\"STATUS\" INTEGER," + // 11: status
                "\"LIKE_COUNT\" INTEGER," + // 12: likeCount
                "\"COMMENT_COUNT\" INTEGER," + // 13: commentCount
                "\"I_LIKE\" INTEGER," + // 14: iLike
                "\"DATA_URL\" TEXT," + // 15: dataUrl
                "\"DATA_TIME\" INTEGER);"); // 16: dataTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true yields DROP TABLE IF EXISTS "ALBUM_RESOURCE", which does nothing when the
        // table is absent; with false, execSQL fails on a missing table.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALBUM_RESOURCE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, AlbumResource entity) {
        // A statement is reused across entities, so old values are cleared first; each null field
        // below is then left unbound and stored as NULL instead of keeping the previous entity's
        // value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Slots are 1-based, one above the ordinal; a null id leaves slot 1 NULL so SQLite
            // chooses the key on insert.
            stmt.bindLong(1, id);
        }
 
        Long albumId = entity.getAlbumId();
        if (albumId != null) {
            stmt.bindLong(2, albumId);
        }
 
        Integer idx = entity.getIdx();
        if (idx != null) {
            stmt.bindLong(3, idx);
        }
 
        Boolean iMark = entity.getIMark();
        if (iMark != null) {
            // true is written as 1 and false as 0.
            stmt.bindLong(4, iMark ? 1L : 0L);
        }
 
        Long resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindLong(5, resourceId);
        }
 
        String resourceUrl = entity.getResourceUrl();
        if (resourceUrl != null) {
            stmt.bindString(6, resourceUrl);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(7, dataType);
        }
 
        Integer rotate = entity.getRotate();
        if (rotate != null) {
            stmt.bindLong(8, rotate);
        }
 
        Integer width = entity.getWidth();
        if (width != null) {
            stmt.bindLong(9, width);
        }
 
        Integer height = entity.getHeight();
        if (height != null) {
            stmt.bindLong(10, height);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(12, status);
        }
 
        Integer likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindLong(13, likeCount);
        }
 
        Integer commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindLong(14, commentCount);
        }
 
        Boolean iLike = entity.getILike();
        if (iLike != null) {
            stmt.bindLong(15, iLike ? 1L : 0L);
        }
 
        String dataUrl = entity.getDataUrl();
        if (dataUrl != null) {
            stmt.bindString(16, dataUrl);
        }
 
        Long dataTime = entity.getDataTime();
        if (dataTime != null) {
            stmt.bindLong(17, dataTime);
        }
    }

    @Override
    protected void attachEntity(AlbumResource entity) {
        super.attachEntity(entity);
        // Runs after the base class has attached the entity, so the entity carries the same
        // session this DAO was created with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset skips any columns that come before this entity in the cursor; a NULL id gives
        // null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public AlbumResource readEntity(Cursor cursor, int offset) {
        // Arguments follow ordinal order, so column offset + n feeds the n-th constructor
        // parameter; isNull is checked first so an absent column stays null instead of becoming a
        // primitive value.
        AlbumResource entity = new AlbumResource( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // albumId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // idx
            cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0, // iMark
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // resourceId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // resourceUrl
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // dataType
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // rotate
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // width
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // height
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // content
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // status
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // likeCount
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // commentCount
            cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0, // iLike
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // dataUrl
            cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16) // dataTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, AlbumResource entity, int offset) {
        // Refills an existing instance with the same column mapping as the constructor path above;
        // the two methods must stay in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAlbumId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setIdx(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setIMark(cursor.isNull(offset + 3) ? null : cursor.getShort(offset + 3) != 0);
        entity.setResourceId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setResourceUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setDataType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setRotate(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setWidth(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setHeight(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setLikeCount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setCommentCount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setILike(cursor.isNull(offset + 14) ? null : cursor.getShort(offset + 14) != 0);
        entity.setDataUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDataTime(cursor.isNull(offset + 16) ? null : cursor.getLong(offset + 16));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(AlbumResource entity, long rowId) {
        // rowId is the id SQLite assigned to the new row; writing it back means the caller sees it
        // right after insert, e.g. a rowId of 42 becomes the entity's id 42.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(AlbumResource entity) {
        // A null entity gives null rather than an exception, as does an entity that has no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true lets the base class load new column values into existing instances through the
        // second readEntity.
        return true;
    }
    
    /** Internal query to resolve the "albumResourceList" to-many relationship of Album. */
    public List<AlbumResource> _queryAlbum_AlbumResourceList(Long albumId) {
        // The shared query is built only once; the lock stops two threads from each building one
        // and overwriting the field.
        synchronized (this) {
            if (album_AlbumResourceListQuery == null) {
                QueryBuilder<AlbumResource> queryBuilder = queryBuilder();
                // eq(null) only creates the placeholder for parameter 0; the real album id is set
                // on each call below.
                queryBuilder.where(Properties.AlbumId.eq(null));
                // Raw ordering uses the builder's table alias T; descending IDX means indexes 0,
                // 1, 2 come back as 2, 1, 0.
                queryBuilder.orderRaw("T.'IDX' DESC");
                album_AlbumResourceListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own instance, so setting the parameter does not
        // disturb other threads using the cached query.
        Query<AlbumResource> query = album_AlbumResourceListQuery.forCurrentThread();
        query.setParameter(0, albumId);
        // Runs the query and loads all matching rows into a list.
        return query.list();
    }

}
