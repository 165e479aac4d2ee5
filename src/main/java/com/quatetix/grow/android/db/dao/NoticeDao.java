/*
 * Maps Notice entities to and from the NOTICE table for greenDAO, which calls these overrides when
 * it inserts, updates, loads and looks up keys. Nineteen columns keep the same order in the
 * Properties ordinals, the CREATE TABLE text, the bindValues parameter indices (ordinal plus one)
 * and the cursor offsets of both readEntity methods. Fields that are null are stored as NULL and
 * read back as null. StartAt is kept as epoch milliseconds and ILike as 1 or 0. The session held
 * by this DAO reaches each entity through attachEntity.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Notice;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "NOTICE".
*/
public class NoticeDao extends AbstractDao<Notice, Long> {

    /**
     * Must agree with the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "NOTICE";

    /**
     * Properties of entity Notice.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 18 give each column's position and cursor offset, and one less than its
         * bind parameter index; Id is the primary key on _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TeacherId = new Property(1, Long.class, "teacherId", false, "TEACHER_ID");
        public final static Property TargetType = new Property(2, Integer.class, "targetType", false, "TARGET_TYPE");
        /**
         * TargetIds and TargetNames are plain String columns; this DAO stores and reads them as
         * TEXT without splitting or parsing them.
         */
        public final static Property TargetIds = new Property(3, String.class, "targetIds", false, "TARGET_IDS");
        public final static Property TargetNames = new Property(4, String.class, "targetNames", false, "TARGET_NAMES");
        public final static Property RangeType = new Property(5, Integer.class, "rangeType", false, "RANGE_TYPE");
        public final static Property AuditStatus = new Property(6, Integer.class, "auditStatus", false, "AUDIT_STATUS");
        public final static Property NoticeType = new Property(7, Integer.class, "noticeType", false, "NOTICE_TYPE");
        public final static Property SchoolClassId = new Property(8, Long.class, "schoolClassId", false, "SCHOOL_CLASS_ID");
        public final static Property Name = new Property(9, String.class, "name", false, "NAME");
        public final static Property Content = new Property(10, String.class, "content", false, "CONTENT");
        public final static Property LikeCount = new Property(11, Integer.class, "likeCount", false, "LIKE_COUNT");
        public final static Property CommentCount = new Property(12, Integer.class, "commentCount", false, "COMMENT_COUNT");
        /**
         * Boolean held in an INTEGER column as 1 or 0.
         */
        public final static Property ILike = new Property(13, Boolean.class, "iLike", false, "I_LIKE");
        /**
         * Date held in an INTEGER column as epoch milliseconds.
         */
        public final static Property StartAt = new Property(14, java.util.Date.class, "startAt", false, "START_AT");
        public final static Property SenderName = new Property(15, String.class, "senderName", false, "SENDER_NAME");
        public final static Property SenderHeadUrl = new Property(16, String.class, "senderHeadUrl", false, "SENDER_HEAD_URL");
        public final static Property SenderRelation = new Property(17, String.class, "senderRelation", false, "SENDER_RELATION");
        public final static Property ReadNum = new Property(18, Integer.class, "readNum", false, "READ_NUM");
    }

    /**
     * Session passed to entities in attachEntity. It is null if the one-argument constructor was
     * used.
     */
    private DaoSession daoSession;

    /**
     * No session is kept, so attached entities receive null.
     */
    public NoticeDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Stores the session for attachEntity in addition to passing it to the base class.
     */
    public NoticeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, running this against an existing NOTICE table leaves it unchanged
        // instead of making execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the rowid, filled in by SQLite when an insert binds NULL.
        // All other columns accept NULL, including READ_NUM.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTICE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEACHER_ID\" INTEGER," + // 1: teacherId
                "\"TARGET_TYPE\" INTEGER," + // 2: targetType
                "\"TARGET_IDS\" TEXT," + // 3: targetIds
                "\"TARGET_NAMES\" TEXT," + // 4: targetNames
                "\"RANGE_TYPE\" INTEGER," + // 5: rangeType
                "\"AUDIT_STATUS\" INTEGER," + // 6: auditStatus
                "\"NOTICE_TYPE\" INTEGER," + // 7: noticeType
                "\"SCHOOL_CLASS_ID\" INTEGER," + // 8: schoolClassId
                "\"NAME\" TEXT," + // 9: name
                "\"CONTENT\" TEXT," + // 10: content
                "\"LIKE_COUNT\" INTEGER," + // 11: likeCount
                "\"COMMENT_COUNT\" INTEGER," + // 12: commentCount
                "\"I_LIKE\" INTEGER," + // 13: iLike
                "\"START_AT\" INTEGER," + // 14: startAt
                "\"SENDER_NAME\" TEXT," + // 15: senderName
                "\"SENDER_HEAD_URL\" TEXT," + // 16: senderHeadUrl
                "\"SENDER_RELATION\" TEXT," + // 17: senderRelation
                "\"READ_NUM\" INTEGER);"); // 18: readNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Adds IF EXISTS only when asked, so dropping a missing table throws unless ifExists is
        // true.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTICE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Notice entity) {
        // The statement is reused, so bindings are reset first. Without this, a null field skipped
        // below would keep the value bound for the previous Notice.
        stmt.clearBindings();
 
        // id goes to parameter 1 (ordinal 0 plus one). A null id stays NULL so SQLite assigns _id
        // on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindLong(2, teacherId);
        }
 
        Integer targetType = entity.getTargetType();
        if (targetType != null) {
            stmt.bindLong(3, targetType);
        }
 
        String targetIds = entity.getTargetIds();
        if (targetIds != null) {
            stmt.bindString(4, targetIds);
        }
 
        String targetNames = entity.getTargetNames();
        if (targetNames != null) {
            stmt.bindString(5, targetNames);
        }
 
        Integer rangeType = entity.getRangeType();
        if (rangeType != null) {
            stmt.bindLong(6, rangeType);
        }
 
        Integer auditStatus = entity.getAuditStatus();
        if (auditStatus != null) {
            stmt.bindLong(7, auditStatus);
        }
 
        Integer noticeType = entity.getNoticeType();
        if (noticeType != null) {
            stmt.bindLong(8, noticeType);
        }
 
        Long schoolClassId = entity.getSchoolClassId();
        if (schoolClassId != null) {
            stmt.bindLong(9, schoolClassId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(10, name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(11, content);
        }
 
        Integer likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindLong(12, likeCount);
        }
 
        Integer commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindLong(13, commentCount);
        }
 
        // true binds 1 and false binds 0. A null Boolean is skipped, leaving NULL as a third
        // state.
        Boolean iLike = entity.getILike();
        if (iLike != null) {
            stmt.bindLong(14, iLike ? 1L : 0L);
        }
 
        // Written as milliseconds since the epoch; for example, a Date at 2000 ms is stored as
        // 2000.
        java.util.Date startAt = entity.getStartAt();
        if (startAt != null) {
            stmt.bindLong(15, startAt.getTime());
        }
 
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(16, senderName);
        }
 
        String senderHeadUrl = entity.getSenderHeadUrl();
        if (senderHeadUrl != null) {
            stmt.bindString(17, senderHeadUrl);
        }
 
        String senderRelation = entity.getSenderRelation();
        if (senderRelation != null) {
            stmt.bindString(18, senderRelation);
        }
 
        // readNum (ordinal 18) binds to parameter 19, the last of the 19 columns.
        Integer readNum = entity.getReadNum();
        if (readNum != null) {
            stmt.bindLong(19, readNum);
        }
    }

    @Override
    protected void attachEntity(Notice entity) {
        super.attachEntity(entity);
        // Runs the base hook, then passes this DAO's session to the entity.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset itself. With offset 0 that is column 0, and with offset
        // 6 it is column 6; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Notice readEntity(Cursor cursor, int offset) {
        // Creates a Notice from the 19 columns starting at offset, turning each NULL into null.
        // Positional arguments must follow the constructor's parameter order. With offset 1, for
        // example, readNum comes from column 19.
        Notice entity = new Notice( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // teacherId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // targetType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // targetIds
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // targetNames
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // rangeType
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // auditStatus
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // noticeType
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // schoolClassId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // name
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // content
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // likeCount
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // commentCount
            cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0, // iLike
            cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)), // startAt
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // senderName
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // senderHeadUrl
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // senderRelation
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18) // readNum
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Notice entity, int offset) {
        // Overwrites every field of an existing Notice with the same mapping as the
        // constructor-based readEntity, so column changes must be made in both.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTeacherId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTargetType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTargetIds(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTargetNames(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRangeType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setAuditStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setNoticeType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setSchoolClassId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setName(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setContent(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setLikeCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCommentCount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        // Non-zero reads as true, 0 as false and NULL as null.
        entity.setILike(cursor.isNull(offset + 13) ? null : cursor.getShort(offset + 13) != 0);
        // Rebuilds the Date from the stored milliseconds; NULL gives a null Date.
        entity.setStartAt(cursor.isNull(offset + 14) ? null : new java.util.Date(cursor.getLong(offset + 14)));
        entity.setSenderName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSenderHeadUrl(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSenderRelation(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setReadNum(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Notice entity, long rowId) {
        // Writes SQLite's row id, equal to _id here, back into the entity after an insert so it
        // can be updated or deleted by key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Notice entity) {
        // Gives null for a null entity as well as for one with no id yet.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true allows the framework to update existing NOTICE rows by their key.
        return true;
    }
    
}
