/*
 * Persists CookBook objects in the COOK_BOOK table through greenDAO's AbstractDao. The base class
 * calls bindValues when writing, calls readKey and the readEntity overloads when loading, and then
 * calls attachEntity to give each entity the session. The 16 Property ordinals fix the shared
 * column order: ordinal n is table column n, cursor column offset + n, and statement slot n + 1.
 * Besides plain numbers and text, it encodes a Boolean as 0 or 1 and a Date as epoch milliseconds,
 * and decodes both the same way back. Call createTable before use, and note that dropTable deletes
 * the table and its rows.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.CookBook;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COOK_BOOK".
*/
public class CookBookDao extends AbstractDao<CookBook, Long> {

    /**
     * Must match the quoted name used in createTable and dropTable.
     */
    public static final String TABLENAME = "COOK_BOOK";

    /**
     * Properties of entity CookBook.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument, the ordinal, must match the column's position in createTable and its
         * cursor index in readEntity. Id is the sole primary key and maps to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TeacherId = new Property(1, Long.class, "teacherId", false, "TEACHER_ID");
        public final static Property SchoolId = new Property(2, Long.class, "schoolId", false, "SCHOOL_ID");
        public final static Property TargetType = new Property(3, Integer.class, "targetType", false, "TARGET_TYPE");
        /**
         * Held as one TEXT value; this DAO neither splits nor checks its contents.
         */
        public final static Property TargetIds = new Property(4, String.class, "targetIds", false, "TARGET_IDS");
        public final static Property TargetNames = new Property(5, String.class, "targetNames", false, "TARGET_NAMES");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property LikeCount = new Property(8, Integer.class, "likeCount", false, "LIKE_COUNT");
        public final static Property CommentCount = new Property(9, Integer.class, "commentCount", false, "COMMENT_COUNT");
        /**
         * A Boolean kept in an INTEGER column as 1 for true and 0 for false.
         */
        public final static Property ILike = new Property(10, Boolean.class, "iLike", false, "I_LIKE");
        public final static Property StartAt = new Property(11, java.util.Date.class, "startAt", false, "START_AT");
        public final static Property SenderName = new Property(12, String.class, "senderName", false, "SENDER_NAME");
        public final static Property SenderHeadUrl = new Property(13, String.class, "senderHeadUrl", false, "SENDER_HEAD_URL");
        public final static Property SenderRelation = new Property(14, String.class, "senderRelation", false, "SENDER_RELATION");
        public final static Property ReadNum = new Property(15, Integer.class, "readNum", false, "READ_NUM");
    }

    /**
     * Stays null when the one-argument constructor is used, and attachEntity then passes null
     * along.
     */
    private DaoSession daoSession;

    public CookBookDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Stores the session that attachEntity later hands to each CookBook.
     */
    public CookBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Chooses between failing on an existing table (false) and quietly keeping it (true).
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the SQLite rowid, so an insert with a NULL id gets a fresh
        // key. All other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COOK_BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEACHER_ID\" INTEGER," + // 1: teacherId
                "\"SCHOOL_ID\" INTEGER," + // 2: schoolId
                "\"TARGET_TYPE\" INTEGER," + // 3: targetType
                "\"TARGET_IDS\" TEXT," + // 4: targetIds
                "\"TARGET_NAMES\" TEXT," + // 5: targetNames
                "\"NAME\" TEXT," + // 6: name
                "\"CONTENT\" TEXT," + // 7: content
                "\"LIKE_COUNT\" INTEGER," + // 8: likeCount
                "\"COMMENT_COUNT\" INTEGER," + // 9: commentCount
                "\"I_LIKE\" INTEGER," + // 10: iLike
                "\"START_AT\" INTEGER," + // 11: startAt
                "\"SENDER_NAME\" TEXT," + // 12: senderName
                "\"SENDER_HEAD_URL\" TEXT," + // 13: senderHeadUrl
                "\"SENDER_RELATION\" TEXT," + // 14: senderRelation
                "\"READ_NUM\" INTEGER);"); // 15: readNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that is absent makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COOK_BOOK\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, CookBook entity) {
        // Clears values left from the previous entity on this reused statement. Slots not bound
        // below are then stored as NULL.
        stmt.clearBindings();
 
        // Slots are one-based, the ordinal plus one: id uses slot 1, and readNum (ordinal 15) uses
        // slot 16.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindLong(2, teacherId);
        }
 
        Long schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindLong(3, schoolId);
        }
 
        Integer targetType = entity.getTargetType();
        if (targetType != null) {
            stmt.bindLong(4, targetType);
        }
 
        String targetIds = entity.getTargetIds();
        if (targetIds != null) {
            stmt.bindString(5, targetIds);
        }
 
        String targetNames = entity.getTargetNames();
        if (targetNames != null) {
            stmt.bindString(6, targetNames);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(7, name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(8, content);
        }
 
        Integer likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindLong(9, likeCount);
        }
 
        Integer commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindLong(10, commentCount);
        }
 
        Boolean iLike = entity.getILike();
        if (iLike != null) {
            // true is bound as 1 and false as 0. A null Boolean leaves slot 11 NULL, so all three
            // states survive the round trip.
            stmt.bindLong(11, iLike ? 1L : 0L);
        }
 
        java.util.Date startAt = entity.getStartAt();
        if (startAt != null) {
            // Stored as milliseconds since the epoch, from Date.getTime.
            stmt.bindLong(12, startAt.getTime());
        }
 
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(13, senderName);
        }
 
        String senderHeadUrl = entity.getSenderHeadUrl();
        if (senderHeadUrl != null) {
            stmt.bindString(14, senderHeadUrl);
        }
 
        String senderRelation = entity.getSenderRelation();
        if (senderRelation != null) {
            stmt.bindString(15, senderRelation);
        }
 
        Integer readNum = entity.getReadNum();
        if (readNum != null) {
            stmt.bindLong(16, readNum);
        }
    }

    @Override
    protected void attachEntity(CookBook entity) {
        // The base class attaches first, then the entity receives this DAO's session.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns begin in the cursor, which lets a row carry other
        // columns before them. The id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CookBook readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before it is read, because the primitive getters
        // cannot represent NULL and the entity fields use boxed types. I_LIKE is decoded as true
        // for any nonzero value.
        CookBook entity = new CookBook( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // teacherId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // schoolId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // targetType
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // targetIds
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // targetNames
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // name
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // content
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // likeCount
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // commentCount
            cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0, // iLike
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // startAt
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // senderName
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // senderHeadUrl
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // senderRelation
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15) // readNum
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CookBook entity, int offset) {
        // Refreshes an existing CookBook from the row, setting every field including nulls, so the
        // object ends up matching the row exactly.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTeacherId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSchoolId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTargetType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setTargetIds(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTargetNames(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLikeCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCommentCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        // Any nonzero stored value reads as true: 1 gives true and 0 gives false.
        entity.setILike(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        // Rebuilds the Date from the stored milliseconds, mirroring bindValues.
        entity.setStartAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setSenderName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSenderHeadUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSenderRelation(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReadNum(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(CookBook entity, long rowId) {
        // The _id column aliases the rowid, so the rowid returned by the insert is written back as
        // the entity's id.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(CookBook entity) {
        // Gives null both for a null entity and for one whose id has not been set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Signals that CookBook instances may be changed after creation, which the setter-based
        // readEntity relies on.
        return true;
    }
    
}
