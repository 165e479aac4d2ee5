/*
 * Stores Activiti objects as rows of the ACTIVITI SQLite table through greenDAO's AbstractDao. The
 * base class calls bindValues to fill its insert and update statements, and calls readKey and the
 * two readEntity methods to turn cursor rows back into objects. Four things describe the same
 * eighteen columns in the same order: the CREATE TABLE text, the Property ordinals, the 1-based
 * bind indexes and the cursor offsets. A column added, removed or moved must therefore be changed
 * in all four places at once. Booleans are kept as 0 or 1 and dates as epoch milliseconds, both in
 * INTEGER columns. Each attached entity is given the session stored in this DAO.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Activiti;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "ACTIVITI".
*/
public class ActivitiDao extends AbstractDao<Activiti, Long> {

    /**
     * Matches the quoted name written into the createTable and dropTable SQL. Those strings do not
     * read this constant, so renaming the table means editing all three.
     */
    public static final String TABLENAME = "ACTIVITI";

    /**
     * Properties of entity Activiti.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property ordinal is the 0-based column position used as the cursor offset in
         * readEntity. The bind index in bindValues is that same position plus one, for example
         * ordinal 0 is bound at 1. Id is the only primary-key property and maps to the "_id"
         * column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ActivityTypeId = new Property(1, Long.class, "activityTypeId", false, "ACTIVITY_TYPE_ID");
        public final static Property ActivityTypeName = new Property(2, String.class, "activityTypeName", false, "ACTIVITY_TYPE_NAME");
        public final static Property SubjectId = new Property(3, Long.class, "subjectId", false, "SUBJECT_ID");
        public final static Property SubjectName = new Property(4, String.class, "subjectName", false, "SUBJECT_NAME");
        public final static Property SchoolClassId = new Property(5, Long.class, "schoolClassId", false, "SCHOOL_CLASS_ID");
        public final static Property TeacherId = new Property(6, Long.class, "teacherId", false, "TEACHER_ID");
        public final static Property AuditStatus = new Property(7, Integer.class, "auditStatus", false, "AUDIT_STATUS");
        public final static Property Name = new Property(8, String.class, "name", false, "NAME");
        public final static Property Content = new Property(9, String.class, "content", false, "CONTENT");
        public final static Property LikeCount = new Property(10, Integer.class, "likeCount", false, "LIKE_COUNT");
        public final static Property CommentCount = new Property(11, Integer.class, "commentCount", false, "COMMENT_COUNT");
        /**
         * Kept in an INTEGER column as 1 or 0. It is read back as true for any non-zero value.
         */
        public final static Property ILike = new Property(12, Boolean.class, "iLike", false, "I_LIKE");
        /**
         * Kept as the long returned by Date.getTime, so it sorts and compares as a number in SQL.
         */
        public final static Property StartAt = new Property(13, java.util.Date.class, "startAt", false, "START_AT");
        public final static Property SenderName = new Property(14, String.class, "senderName", false, "SENDER_NAME");
        public final static Property SenderHeadUrl = new Property(15, String.class, "senderHeadUrl", false, "SENDER_HEAD_URL");
        public final static Property SenderRelation = new Property(16, String.class, "senderRelation", false, "SENDER_RELATION");
        public final static Property ReadNum = new Property(17, Integer.class, "readNum", false, "READ_NUM");
    }

    /**
     * Only the two-argument constructor sets this field. With the one-argument constructor it
     * stays null, and attachEntity then passes that null to every entity.
     */
    private DaoSession daoSession;

    public ActivitiDao(DaoConfig config) {
        super(config);
    }
    
    public ActivitiDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, the statement reads CREATE TABLE IF NOT EXISTS "ACTIVITI" (...).
        // Run against a database that already has the table, it then does nothing instead of
        // throwing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ACTIVITI\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ACTIVITY_TYPE_ID\" INTEGER," + // 1: activityTypeId
                "\"ACTIVITY_TYPE_NAME\" TEXT," + // 2: activityTypeName
                "\"SUBJECT_ID\" INTEGER," + // 3: subjectId
                "\"SUBJECT_NAME\" TEXT," + // 4: subjectName
                "\"SCHOOL_CLASS_ID\" INTEGER," + // 5: schoolClassId
                "\"TEACHER_ID\" INTEGER," + // 6: teacherId
                "\"AUDIT_STATUS\" INTEGER," + // 7: auditStatus
                "\"NAME\" TEXT," + // 8: name
                "\"CONTENT\" TEXT," + // 9: content
                "\"LIKE_COUNT\" INTEGER," + // 10: likeCount
                "\"COMMENT_COUNT\" INTEGER," + // 11: commentCount
                "\"I_LIKE\" INTEGER," + // 12: iLike
                "\"START_AT\" INTEGER," + // 13: startAt
                "\"SENDER_NAME\" TEXT," + // 14: senderName
                "\"SENDER_HEAD_URL\" TEXT," + // 15: senderHeadUrl
                "\"SENDER_RELATION\" TEXT," + // 16: senderRelation
                "\"READ_NUM\" INTEGER);"); // 17: readNum
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, execSQL throws when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACTIVITI\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Activiti entity) {
        // The statement may still hold values from an earlier entity. Clearing it first resets
        // every parameter to NULL, so each null field below, which is simply left unbound, is
        // stored as NULL rather than as the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves parameter 1 as NULL. Because "_id" is an INTEGER PRIMARY KEY, SQLite
        // then picks a new row id on insert, and updateKeyAfterInsert copies that id into the
        // entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long activityTypeId = entity.getActivityTypeId();
        if (activityTypeId != null) {
            stmt.bindLong(2, activityTypeId);
        }
 
        String activityTypeName = entity.getActivityTypeName();
        if (activityTypeName != null) {
            stmt.bindString(3, activityTypeName);
        }
 
        Long subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindLong(4, subjectId);
        }
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(5, subjectName);
        }
 
        Long schoolClassId = entity.getSchoolClassId();
        if (schoolClassId != null) {
            stmt.bindLong(6, schoolClassId);
        }
 
        Long teacherId = entity.getTeacherId();
        if (teacherId != null) {
            stmt.bindLong(7, teacherId);
        }
 
        Integer auditStatus = entity.getAuditStatus();
        if (auditStatus != null) {
            // SQLiteStatement has no int binder, so Integer values are widened and bound with
            // bindLong.
            stmt.bindLong(8, auditStatus);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(9, name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(10, content);
        }
 
        Integer likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindLong(11, likeCount);
        }
 
        Integer commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindLong(12, commentCount);
        }
 
        Boolean iLike = entity.getILike();
        if (iLike != null) {
            // true binds 1 and false binds 0.
            stmt.bindLong(13, iLike ? 1L : 0L);
        }
 
        java.util.Date startAt = entity.getStartAt();
        if (startAt != null) {
            // For example, a Date of 1000 ms binds 1000, and readEntity turns it back into new
            // Date(1000).
            stmt.bindLong(14, startAt.getTime());
        }
 
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(15, senderName);
        }
 
        String senderHeadUrl = entity.getSenderHeadUrl();
        if (senderHeadUrl != null) {
            stmt.bindString(16, senderHeadUrl);
        }
 
        String senderRelation = entity.getSenderRelation();
        if (senderRelation != null) {
            stmt.bindString(17, senderRelation);
        }
 
        Integer readNum = entity.getReadNum();
        if (readNum != null) {
            stmt.bindLong(18, readNum);
        }
    }

    @Override
    protected void attachEntity(Activiti entity) {
        // Runs the base hook first, then stores this DAO's session in the entity.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block, so it is read at the offset itself. A
        // NULL column gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Activiti readEntity(Cursor cursor, int offset) {
        // Builds a new entity from the eighteen columns that start at offset. The offset is
        // non-zero when other columns come before this entity's block in the cursor. Every read is
        // guarded by isNull because getLong or getInt on a NULL column would not give null, and
        // each field here must be able to stay null.
        Activiti entity = new Activiti( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // activityTypeId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // activityTypeName
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // subjectId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // subjectName
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // schoolClassId
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // teacherId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // auditStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // name
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // content
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // likeCount
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // commentCount
            cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0, // iLike
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // startAt
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // senderName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // senderHeadUrl
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // senderRelation
            cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17) // readNum
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Activiti entity, int offset) {
        // Refreshes an existing object in place, using the same column layout as the constructor
        // form. Every field is overwritten, including set to null where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setActivityTypeId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setActivityTypeName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubjectId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSubjectName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSchoolClassId(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setTeacherId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setAuditStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setContent(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setLikeCount(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCommentCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        // 1 becomes true and 0 becomes false, while NULL stays null rather than false.
        entity.setILike(cursor.isNull(offset + 12) ? null : cursor.getShort(offset + 12) != 0);
        entity.setStartAt(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setSenderName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSenderHeadUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSenderRelation(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setReadNum(cursor.isNull(offset + 17) ? null : cursor.getInt(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Activiti entity, long rowId) {
        // rowId is the id SQLite gave the inserted row. Writing it back lets a later update or
        // delete of the same object find its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Activiti entity) {
        // A null entity gives a null key instead of throwing. An entity whose id is still null,
        // because it has not been inserted, also gives null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true marks these entities as changeable through their setters. That is what
        // readEntity(cursor, entity, offset) and updateKeyAfterInsert rely on.
        return true;
    }
    
}
