/*
 * Maps Comment objects to rows of the COMMENT table in SQLite through the greenDAO AbstractDao
 * base class, which drives the methods below. When saving, the base class has bindValues copy the
 * 23 fields into a prepared statement. When loading, it calls readKey and one of the readEntity
 * overloads to turn a cursor row back into an object, then attachEntity to hand the entity the
 * session. All of them share one column order: Property ordinal n is CREATE TABLE column n, cursor
 * column offset + n, and statement slot n + 1. createTable must run before any read or write, and
 * dropTable removes the table along with its rows.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Comment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "COMMENT".
*/
public class CommentDao extends AbstractDao<Comment, Long> {

    /**
     * Unquoted table name. createTable and dropTable spell the same name in double quotes, so a
     * rename must touch all three places.
     */
    public static final String TABLENAME = "COMMENT";

    /**
     * Properties of entity Comment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property holds its ordinal, Java type, field name, primary-key flag and column
         * name. The ordinal must match the column's place in createTable and its cursor index in
         * readEntity, and the ordinal plus one is its bind slot. Id is the only key, stored in the
         * column named _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SourceId = new Property(1, Long.class, "sourceId", false, "SOURCE_ID");
        public final static Property SourceType = new Property(2, Integer.class, "sourceType", false, "SOURCE_TYPE");
        public final static Property TargetId = new Property(3, Long.class, "targetId", false, "TARGET_ID");
        public final static Property TargetType = new Property(4, Integer.class, "targetType", false, "TARGET_TYPE");
        public final static Property TargetName = new Property(5, String.class, "targetName", false, "TARGET_NAME");
        public final static Property TargetHeadUrl = new Property(6, String.class, "targetHeadUrl", false, "TARGET_HEAD_URL");
        public final static Property TargetSex = new Property(7, Integer.class, "targetSex", false, "TARGET_SEX");
        public final static Property Content = new Property(8, String.class, "content", false, "CONTENT");
        /**
         * Declared as Date but kept in an INTEGER column as milliseconds from Date.getTime, so
         * queries on this property compare numbers.
         */
        public final static Property CreateAt = new Property(9, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property BlockerId = new Property(10, Long.class, "blockerId", false, "BLOCKER_ID");
        public final static Property BlockerType = new Property(11, Integer.class, "blockerType", false, "BLOCKER_TYPE");
        public final static Property BlockStatus = new Property(12, Integer.class, "blockStatus", false, "BLOCK_STATUS");
        public final static Property BlockContent = new Property(13, String.class, "blockContent", false, "BLOCK_CONTENT");
        public final static Property DesTargetId = new Property(14, Long.class, "desTargetId", false, "DES_TARGET_ID");
        public final static Property DesTargetType = new Property(15, Integer.class, "desTargetType", false, "DES_TARGET_TYPE");
        public final static Property DesTargetName = new Property(16, String.class, "desTargetName", false, "DES_TARGET_NAME");
        public final static Property RecordId = new Property(17, Long.class, "recordId", false, "RECORD_ID");
        public final static Property RecordType = new Property(18, Integer.class, "recordType", false, "RECORD_TYPE");
        public final static Property SourceUrl = new Property(19, String.class, "sourceUrl", false, "SOURCE_URL");
        public final static Property SourceRotate = new Property(20, Integer.class, "sourceRotate", false, "SOURCE_ROTATE");
        public final static Property DataType = new Property(21, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property DataTime = new Property(22, Long.class, "dataTime", false, "DATA_TIME");
    }

    /**
     * Set only by the two-argument constructor. With the one-argument constructor it stays null,
     * and attachEntity passes null to each entity.
     */
    private DaoSession daoSession;

    /**
     * Builds a DAO without a session, leaving daoSession null.
     */
    public CommentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session so attachEntity can pass it to every Comment the base class attaches.
     */
    public CommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and does nothing
        // when COMMENT already exists. With false, SQLite raises an error on an existing table.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id is nullable with no default. _id is INTEGER PRIMARY KEY, so
        // SQLite makes it the rowid and assigns it on insert when it is left NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"COMMENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SOURCE_ID\" INTEGER," + // 1: sourceId
                "\"SOURCE_TYPE\" INTEGER," + // 2: sourceType
                "\"TARGET_ID\" INTEGER," + // 3: targetId
                "\"TARGET_TYPE\" INTEGER," + // 4: targetType
                "\"TARGET_NAME\" TEXT," + // 5: targetName
                "\"TARGET_HEAD_URL\" TEXT," + // 6: targetHeadUrl
                "\"TARGET_SEX\" INTEGER," + // 7: targetSex
                "\"CONTENT\" TEXT," + // 8: content
                "\"CREATE_AT\" INTEGER," + // 9: createAt
                "\"BLOCKER_ID\" INTEGER," + // 10: blockerId
                "\"BLOCKER_TYPE\" INTEGER," + // 11: blockerType
                "\"BLOCK_STATUS\" INTEGER," + // 12: blockStatus
                "\"BLOCK_CONTENT\" TEXT," + // 13: blockContent
                "\"DES_TARGET_ID\" INTEGER," + // 14: desTargetId
                "\"DES_TARGET_TYPE\" INTEGER," + // 15: desTargetType
                "\"DES_TARGET_NAME\" TEXT," + // 16: desTargetName
                "\"RECORD_ID\" INTEGER," + // 17: recordId
                "\"RECORD_TYPE\" INTEGER," + // 18: recordType
                "\"SOURCE_URL\" TEXT," + // 19: sourceUrl
                "\"SOURCE_ROTATE\" INTEGER," + // 20: sourceRotate
                "\"DATA_TYPE\" INTEGER," + // 21: dataType
                "\"DATA_TIME\" INTEGER);"); // 22: dataTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw. The rows are gone
        // either way once the drop succeeds.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"COMMENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Comment entity) {
        // The statement is reused across entities, so old values must be cleared first. Any slot
        // left unbound after this is written as NULL, which is how null fields reach the table.
        stmt.clearBindings();
 
        // Slot numbers are one-based, one past the Property ordinal: id is ordinal 0 and slot 1,
        // dataTime is ordinal 22 and slot 23. A null id leaves slot 1 NULL, so SQLite picks the
        // key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindLong(2, sourceId);
        }
 
        // Integer values go through bindLong, since SQLite stores all integers in one 64-bit
        // integer type.
        Integer sourceType = entity.getSourceType();
        if (sourceType != null) {
            stmt.bindLong(3, sourceType);
        }
 
        Long targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindLong(4, targetId);
        }
 
        Integer targetType = entity.getTargetType();
        if (targetType != null) {
            stmt.bindLong(5, targetType);
        }
 
        String targetName = entity.getTargetName();
        if (targetName != null) {
            stmt.bindString(6, targetName);
        }
 
        String targetHeadUrl = entity.getTargetHeadUrl();
        if (targetHeadUrl != null) {
            stmt.bindString(7, targetHeadUrl);
        }
 
        Integer targetSex = entity.getTargetSex();
        if (targetSex != null) {
            stmt.bindLong(8, targetSex);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(9, content);
        }
 
        // A Date is stored as its epoch milliseconds. For example, a Date of 1000 ms is bound as
        // 1000 in slot 10.
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(10, createAt.getTime());
        }
 
        Long blockerId = entity.getBlockerId();
        if (blockerId != null) {
            stmt.bindLong(11, blockerId);
        }
 
        Integer blockerType = entity.getBlockerType();
        if (blockerType != null) {
            stmt.bindLong(12, blockerType);
        }
 
        Integer blockStatus = entity.getBlockStatus();
        if (blockStatus != null) {
            stmt.bindLong(13, blockStatus);
        }
 
        String blockContent = entity.getBlockContent();
        if (blockContent != null) {
            stmt.bindString(14, blockContent);
        }
 
        Long desTargetId = entity.getDesTargetId();
        if (desTargetId != null) {
            stmt.bindLong(15, desTargetId);
        }
 
        Integer desTargetType = entity.getDesTargetType();
        if (desTargetType != null) {
            stmt.bindLong(16, desTargetType);
        }
 
        String desTargetName = entity.getDesTargetName();
        if (desTargetName != null) {
            stmt.bindString(17, desTargetName);
        }
 
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(18, recordId);
        }
 
        Integer recordType = entity.getRecordType();
        if (recordType != null) {
            stmt.bindLong(19, recordType);
        }
 
        String sourceUrl = entity.getSourceUrl();
        if (sourceUrl != null) {
            stmt.bindString(20, sourceUrl);
        }
 
        Integer sourceRotate = entity.getSourceRotate();
        if (sourceRotate != null) {
            stmt.bindLong(21, sourceRotate);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(22, dataType);
        }
 
        Long dataTime = entity.getDataTime();
        if (dataTime != null) {
            stmt.bindLong(23, dataTime);
        }
    }

    @Override
    protected void attachEntity(Comment entity) {
        // The base class attaches the entity first, then the entity receives this DAO's session
        // through __setDaoSession.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, and offset is where that block starts
        // in the cursor. With offset 5, the id is read from column 5. A NULL there yields null
        // rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Comment readEntity(Cursor cursor, int offset) {
        // Builds a new Comment with all 23 values in constructor order. Each column is tested with
        // isNull first because the primitive cursor getters cannot return null for the boxed
        // fields. For example, a NULL createAt stays null instead of becoming a Date.
        Comment entity = new Comment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sourceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sourceType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // targetId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // targetType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // targetName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // targetHeadUrl
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // targetSex
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // content
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // createAt
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // blockerId
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // blockerType
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // blockStatus
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // blockContent
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14), // desTargetId
            cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15), // desTargetType
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // desTargetName
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // recordId
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // recordType
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // sourceUrl
            cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20), // sourceRotate
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // dataType
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22) // dataTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Comment entity, int offset) {
        // Overwrites every field of an existing Comment from the same columns. Fields are set to
        // null where the column is NULL, so no earlier value survives.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSourceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSourceType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTargetId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTargetType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTargetName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTargetHeadUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTargetSex(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setContent(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        // Reverses the epoch-millisecond encoding used in bindValues.
        entity.setCreateAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setBlockerId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setBlockerType(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setBlockStatus(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setBlockContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setDesTargetId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
        entity.setDesTargetType(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
        entity.setDesTargetName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setRecordId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setRecordType(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setSourceUrl(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setSourceRotate(cursor.isNull(offset + 20) ? null : cursor.getInt(offset + 20));
        entity.setDataType(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setDataTime(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Comment entity, long rowId) {
        // After an insert, the new rowid is the _id, since that column aliases SQLite's rowid.
        // Storing it on the entity lets getKey return it for later updates or deletes of the same
        // object.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Comment entity) {
        // A null entity and an entity whose id is not yet set both give a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that Comment instances may be written into after
        // creation, as the setter-based readEntity overload does.
        return true;
    }
    
}
