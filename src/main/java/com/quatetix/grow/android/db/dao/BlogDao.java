/*
 * Maps Blog entities to and from the BLOG SQLite table through greenDAO's AbstractDao. The
 * Properties ordinals, the column order in createTable, the statement slots in bindValues (ordinal
 * + 1) and the cursor positions in both readEntity methods describe one layout and must be edited
 * together. Dates are stored as millisecond timestamps and booleans as 1 or 0. Inserted rows get
 * their SQLite row id written back by updateKeyAfterInsert, and attachEntity gives each attached
 * entity the session from the two-argument constructor.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Blog;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "BLOG".
*/
public class BlogDao extends AbstractDao<Blog, Long> {

    /**
     * Name of the table in the generated SQL; createTable and dropTable repeat it as a literal, so
     * a rename must change all three.
     */
    public static final String TABLENAME = "BLOG";

    /**
     * Properties of entity Blog.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; only
         * this property is the key, mapped to _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property BlogTypeId = new Property(1, Long.class, "blogTypeId", false, "BLOG_TYPE_ID");
        public final static Property BlogTypeName = new Property(2, String.class, "blogTypeName", false, "BLOG_TYPE_NAME");
        public final static Property SchoolClassId = new Property(3, Long.class, "schoolClassId", false, "SCHOOL_CLASS_ID");
        public final static Property TeacherId = new Property(4, Long.class, "teacherId", false, "TEACHER_ID");
        public final static Property AuditStatus = new Property(5, Integer.class, "auditStatus", false, "AUDIT_STATUS");
        public final static Property Name = new Property(6, String.class, "name", false, "NAME");
        public final static Property Content = new Property(7, String.class, "content", false, "CONTENT");
        public final static Property LikeCount = new Property(8, Integer.class, "likeCount", false, "LIKE_COUNT");
        public final static Property CommentCount = new Property(9, Integer.class, "commentCount", false, "COMMENT_COUNT");
        /**
         * Stored in an INTEGER column as 1 or 0.
         */
        public final static Property ILike = new Property(10, Boolean.class, "iLike", false, "I_LIKE");
        /**
         * A Date property kept in an INTEGER column as milliseconds since the epoch, converted in
         * bindValues and readEntity.
         */
        public final static Property StartAt = new Property(11, java.util.Date.class, "startAt", false, "START_AT");
        public final static Property SenderName = new Property(12, String.class, "senderName", false, "SENDER_NAME");
        public final static Property SenderHeadUrl = new Property(13, String.class, "senderHeadUrl", false, "SENDER_HEAD_URL");
        public final static Property SenderRelation = new Property(14, String.class, "senderRelation", false, "SENDER_RELATION");
        /**
         * Ordinal 15 is the last, giving 16 columns; a new property needs the next ordinal plus
         * matching entries in createTable, bindValues and both readEntity methods.
         */
        public final static Property ReadNum = new Property(15, Integer.class, "readNum", false, "READ_NUM");
    }

    /**
     * Filled only by the two-argument constructor, null otherwise; attachEntity hands it to
     * entities unchanged.
     */
    private DaoSession daoSession;

    public BlogDao(DaoConfig config) {
        super(config);
    }
    
    public BlogDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL reads CREATE TABLE IF NOT EXISTS "BLOG" (...), so an
        // existing table is left as it is instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are read back by position, so this order must match the ordinals; _id as INTEGER
        // PRIMARY KEY is SQLite's row id and gets a value when none is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"BLOG\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"BLOG_TYPE_ID\" INTEGER," + // 1: blogTypeId
                "\"BLOG_TYPE_NAME\" TEXT," + // 2: blogTypeName
                "\"SCHOOL_CLASS_ID\" INTEGER," + // 3: schoolClassId
                "\"TEACHER_ID\" INTEGER," + // 4: teacherId
                "\"AUDIT_STATUS\" INTEGER," + // 5: auditStatus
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
        // ifExists true gives DROP TABLE IF EXISTS "BLOG", a no-op on a missing table; false makes
        // execSQL fail in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BLOG\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Blog entity) {
        // The statement may still hold the previous entity's values; clearing first makes every
        // null field below, which is skipped, end up as NULL.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Statement slots start at 1, one above the ordinal; with a null id the slot stays
            // NULL and SQLite assigns the key.
            stmt.bindLong(1, id);
        }
 
        Long blogTypeId = entity.getBlogTypeId();
        if (blogTypeId != null) {
            stmt.bindLong(2, blogTypeId);
        }
 
        String blogTypeName = entity.getBlogTypeName();
        if (blogTypeName != null) {
            stmt.bindString(3, blogTypeName);
        }
 
        Long schoolClassId = entity.getSchoolClassId();
        if (schoolClassId != null) {
            stmt.bindLong(4, schoolClassId);
        }
 
        Long teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindLong(5, teacherId);
        }
 
        Integer auditStatus = entity.getAuditStatus();
        if (auditStatus != null) {
            stmt.bindLong(6, auditStatus);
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
            // true becomes 1 and false 0.
            stmt.bindLong(11, iLike ? 1L : 0L);
        }
 
        java.util.Date startAt = entity.getStartAt();
        if (startAt != null) {
            // Stored as epoch milliseconds, e.g. a Date 1.5 seconds after the epoch is written as
            // 1500.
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
    protected void attachEntity(Blog entity) {
        super.attachEntity(entity);
        // Called after the base class attaches the entity, so the entity holds the session this
        // DAO was built with.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first column of the entity's block; a NULL id returns null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Blog readEntity(Cursor cursor, int offset) {
        // Argument n comes from column offset + n, in ordinal order; each isNull check keeps
        // absent values null instead of turning them into primitives.
        Blog entity = new Blog( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // blogTypeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // blogTypeName
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // schoolClassId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // teacherId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // auditStatus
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
    public void readEntity(Cursor cursor, Blog entity, int offset) {
        // Same column mapping as the constructor path above, applied to an existing instance; keep
        // both methods in step.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setBlogTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setBlogTypeName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSchoolClassId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTeacherId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setAuditStatus(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setContent(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setLikeCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setCommentCount(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setILike(cursor.isNull(offset + 10) ? null : cursor.getShort(offset + 10) != 0);
        entity.setStartAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setSenderName(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSenderHeadUrl(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setSenderRelation(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setReadNum(cursor.isNull(offset + 15) ? null : cursor.getInt(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Blog entity, long rowId) {
        // rowId is the id SQLite gave the new row; storing it makes the entity's id usable
        // straight after insert, e.g. rowId 7 sets id 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Blog entity) {
        // Returns null for a null entity instead of throwing, and also for an entity without an
        // id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Allows the base class to load new column values into existing instances through the
        // second readEntity.
        return true;
    }
    
}
