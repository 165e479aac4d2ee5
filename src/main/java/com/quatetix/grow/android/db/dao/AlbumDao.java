/*
 * Maps Album objects to rows of the ALBUM SQLite table for greenDAO's AbstractDao. bindValues
 * writes an entity into an insert or update statement, and readKey and the readEntity methods
 * rebuild it from a cursor. The thirteen columns must appear in the same order in the CREATE TABLE
 * text, the Property ordinals, the bind indexes and the cursor offsets, so any schema change
 * touches all four. iLike is stored as 0 or 1 and startAt as epoch milliseconds.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Album;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ALBUM".
*/
public class AlbumDao extends AbstractDao<Album, Long> {

    /**
     * Also written literally into the createTable and dropTable SQL, so all three must agree.
     */
    public static final String TABLENAME = "ALBUM";

    /**
     * Properties of entity Album.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals run 0 to 12 and serve as cursor offsets. Bind indexes are one higher, so
         * ReadNum at ordinal 12 is bound at 13.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ChildId = new Property(1, Long.class, "childId", false, "CHILD_ID");
        public final static Property RangeType = new Property(2, Integer.class, "rangeType", false, "RANGE_TYPE");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        public final static Property LikeCount = new Property(5, Integer.class, "likeCount", false, "LIKE_COUNT");
        public final static Property CommentCount = new Property(6, Integer.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property ILike = new Property(7, Boolean.class, "iLike", false, "I_LIKE");
        public final static Property StartAt = new Property(8, java.util.Date.class, "startAt", false, "START_AT");
        public final static Property SenderName = new Property(9, String.class, "senderName", false, "SENDER_NAME");
        public final static Property SenderHeadUrl = new Property(10, String.class, "senderHeadUrl", false, "SENDER_HEAD_URL");
        public final static Property SenderRelation = new Property(11, String.class, "senderRelation", false, "SENDER_RELATION");
        public final static Property ReadNum = new Property(12, Integer.class, "readNum", false, "READ_NUM");
    }

    /**
     * Stays null unless the two-argument constructor is used, and attachEntity passes on whatever
     * it holds.
     */
    private DaoSession daoSession;

    public AlbumDao(DaoConfig config) {
        super(config);
    }
    
    public AlbumDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing ALBUM table is left as it is instead of causing an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ALBUM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"CHILD_ID\" INTEGER," + // 1: childId
                "\"RANGE_TYPE\" INTEGER," + // 2: rangeType
                "\"NAME\" TEXT," + // 3: name
                "\"CONTENT\" TEXT," + // 4: content
                "\"LIKE_COUNT\" INTEGER," + // 5: likeCount
                "\"COMMENT_COUNT\" INTEGER," + // 6: commentCount
                "\"I_LIKE\" INTEGER," + // 7: iLike
                "\"START_AT\" INTEGER," + // 8: startAt
                "\"SENDER_NAME\" TEXT," + // 9: senderName
                "\"SENDER_HEAD_URL\" TEXT," + // 10: senderHeadUrl
                "\"SENDER_RELATION\" TEXT," + // 11: senderRelation
                "\"READ_NUM\" INTEGER);"); // 12: readNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // If ifExists is false and the table does not exist, execSQL throws.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ALBUM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Album entity) {
        // Clearing first makes every parameter NULL. Each null field below is skipped and so
        // stored as NULL, never as a value left from the last entity bound with this statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves the primary key unbound, letting SQLite choose the row id on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long childId = entity.getChildId();
        if (childId != null) {
            stmt.bindLong(2, childId);
        }
 
        Integer rangeType = entity.getRangeType();
        if (rangeType != null) {
            stmt.bindLong(3, rangeType);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        Integer likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindLong(6, likeCount);
        }
 
        Integer commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindLong(7, commentCount);
        }
 
        Boolean iLike = entity.getILike();
        if (iLike != null) {
            // true is stored as 1 and false as 0.
            stmt.bindLong(8, iLike ? 1L : 0L);
        }
 
        java.util.Date startAt = entity.getStartAt();
        if (startAt != null) {
            // For example, a Date of 5000 ms is stored as 5000 and read back as new Date(5000).
            stmt.bindLong(9, startAt.getTime());
        }
 
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(10, senderName);
        }
 
        String senderHeadUrl = entity.getSenderHeadUrl();
        if (senderHeadUrl != null) {
            stmt.bindString(11, senderHeadUrl);
        }
 
        String senderRelation = entity.getSenderRelation();
        if (senderRelation != null) {
            stmt.bindString(12, senderRelation);
        }
 
        Integer readNum = entity.getReadNum();
        if (readNum != null) {
            stmt.bindLong(13, readNum);
        }
    }

    @Override
    protected void attachEntity(Album entity) {
        super.attachEntity(entity);
        // Stores this DAO's session in the entity after the base class hook.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block. A NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Album readEntity(Cursor cursor, int offset) {
        // Reads the thirteen columns that start at offset into a new Album. isNull guards keep
        // NULL columns as null fields rather than the numeric defaults getInt or getLong would
        // return.
        Album entity = new Album( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // childId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // rangeType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // likeCount
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // commentCount
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // iLike
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // startAt
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // senderName
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // senderHeadUrl
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // senderRelation
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12) // readNum
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Album entity, int offset) {
        // Refreshes an existing Album in place from the same column positions. Every field is
        // overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setChildId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRangeType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLikeCount(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setCommentCount(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // Any non-zero value becomes true, and NULL stays null.
        entity.setILike(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setStartAt(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setSenderName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSenderHeadUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSenderRelation(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setReadNum(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Album entity, long rowId) {
        // The row id SQLite assigned is written back, so the object now carries the key of its
        // stored row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Album entity) {
        // A null entity returns null instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows the base class to change Album objects in place through their setters.
        return true;
    }
    
}
