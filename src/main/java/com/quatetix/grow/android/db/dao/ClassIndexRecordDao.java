/*
 * Maps ClassIndexRecord objects to rows of the SQLite table CLASS_INDEX_RECORD, using greenDAO's
 * AbstractDao, which calls the hooks overridden here. The 26 columns each have a fixed position,
 * their Property ordinal from 0 to 25. createTable declares the columns in that order, bindValues
 * fills statement parameters ordinal + 1, and both readEntity overloads read cursor column offset
 * + ordinal, so the three lists must stay aligned. Beyond plain numbers and text, a Boolean is
 * stored as 0 or 1 and two Date fields as epoch milliseconds. After an insert, the SQLite row id
 * is written back into the entity's id. Entities are handed the DaoSession when attached.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CLASS_INDEX_RECORD".
*/
public class ClassIndexRecordDao extends AbstractDao<ClassIndexRecord, Long> {

    /**
     * Holds the same name that is written literally in the createTable and dropTable SQL, so all
     * three must change together.
     */
    public static final String TABLENAME = "CLASS_INDEX_RECORD";

    /**
     * Properties of entity ClassIndexRecord.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name. Id is the only primary key and maps to _id; the other ordinals, 1 to 25,
         * follow the column order below.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Owner and object ids are boxed Long values and their type codes boxed Integer values, so
         * any of them can be stored and read back as null.
         */
        public final static Property OwnerId = new Property(1, Long.class, "ownerId", false, "OWNER_ID");
        public final static Property OwnerType = new Property(2, Integer.class, "ownerType", false, "OWNER_TYPE");
        public final static Property ObjectId = new Property(3, Long.class, "objectId", false, "OBJECT_ID");
        public final static Property ObjectType = new Property(4, Integer.class, "objectType", false, "OBJECT_TYPE");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        public final static Property CommentCount = new Property(7, Integer.class, "commentCount", false, "COMMENT_COUNT");
        public final static Property LikeCount = new Property(8, Integer.class, "likeCount", false, "LIKE_COUNT");
        /**
         * The Boolean is kept in an INTEGER column: bindValues writes 1 for true and 0 for false,
         * and the readers treat any nonzero value as true.
         */
        public final static Property ILike = new Property(9, Boolean.class, "iLike", false, "I_LIKE");
        /**
         * StartAt and CreateAt are Dates kept in INTEGER columns as epoch milliseconds.
         */
        public final static Property StartAt = new Property(10, java.util.Date.class, "startAt", false, "START_AT");
        public final static Property CreateAt = new Property(11, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property IndexId = new Property(12, Long.class, "indexId", false, "INDEX_ID");
        public final static Property SenderId = new Property(13, Long.class, "senderId", false, "SENDER_ID");
        public final static Property SenderName = new Property(14, String.class, "senderName", false, "SENDER_NAME");
        public final static Property SenderHeadUrl = new Property(15, String.class, "senderHeadUrl", false, "SENDER_HEAD_URL");
        public final static Property SenderRelation = new Property(16, String.class, "senderRelation", false, "SENDER_RELATION");
        public final static Property SchoolClassId = new Property(17, Long.class, "schoolClassId", false, "SCHOOL_CLASS_ID");
        public final static Property SubjectId = new Property(18, Long.class, "subjectId", false, "SUBJECT_ID");
        public final static Property SubjectName = new Property(19, String.class, "subjectName", false, "SUBJECT_NAME");
        public final static Property ActivityTypeName = new Property(20, String.class, "activityTypeName", false, "ACTIVITY_TYPE_NAME");
        public final static Property EvalCount = new Property(21, Integer.class, "evalCount", false, "EVAL_COUNT");
        public final static Property UnEvalCount = new Property(22, Integer.class, "unEvalCount", false, "UN_EVAL_COUNT");
        /**
         * PicNum is the only property with a primitive type, int, and its column is the only one
         * besides _id with a constraint, NOT NULL. It is always bound and always read without a
         * null check.
         */
        public final static Property PicNum = new Property(23, int.class, "picNum", false, "PIC_NUM");
        public final static Property ReadNum = new Property(24, Integer.class, "readNum", false, "READ_NUM");
        /**
         * This is the last ordinal, 25, so the statement has 26 parameters and the readers use
         * offsets up to offset + 25.
         */
        public final static Property NoticeRangeType = new Property(25, Integer.class, "noticeRangeType", false, "NOTICE_RANGE_TYPE");
    }

    /**
     * This session is passed to each entity in attachEntity. It is set only by the two-argument
     * constructor and stays null otherwise.
     */
    private DaoSession daoSession;

    /**
     * With this constructor daoSession stays null, so attachEntity passes null to entities.
     */
    public ClassIndexRecordDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Passes the session to the superclass and keeps it here for attachEntity to use.
     */
    public ClassIndexRecordDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // When ifNotExists is true, running this on a database that already has the table does
        // nothing; when false, SQLite rejects the repeated CREATE TABLE.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order below defines the positions that bindValues and the readers rely on.
        // _id is an INTEGER PRIMARY KEY, so inserting NULL there lets SQLite assign the row id.
        db.execSQL("CREATE TABLE " + constraint + "\"CLASS_INDEX_RECORD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OWNER_ID\" INTEGER," + // 1: ownerId
                "\"OWNER_TYPE\" INTEGER," + // 2: ownerType
                "\"OBJECT_ID\" INTEGER," + // 3: objectId
                "\"OBJECT_TYPE\" INTEGER," + // 4: objectType
                "\"NAME\" TEXT," + // 5: name
                "\"CONTENT\" TEXT," + // 6: content
                "\"COMMENT_COUNT\" INTEGER," + // 7: commentCount
                "\"LIKE_COUNT\" INTEGER," + // 8: likeCount
                "\"I_LIKE\" INTEGER," + // 9: iLike
                "\"START_AT\" INTEGER," + // 10: startAt
                "\"CREATE_AT\" INTEGER," + // 11: createAt
                "\"INDEX_ID\" INTEGER," + // 12: indexId
                "\"SENDER_ID\" INTEGER," + // 13: senderId
                "\"SENDER_NAME\" TEXT," + // 14: senderName
                "\"SENDER_HEAD_URL\" TEXT," + // 15: senderHeadUrl
                "\"SENDER_RELATION\" TEXT," + // 16: senderRelation
                "\"SCHOOL_CLASS_ID\" INTEGER," + // 17: schoolClassId
                "\"SUBJECT_ID\" INTEGER," + // 18: subjectId
                "\"SUBJECT_NAME\" TEXT," + // 19: subjectName
                "\"ACTIVITY_TYPE_NAME\" TEXT," + // 20: activityTypeName
                "\"EVAL_COUNT\" INTEGER," + // 21: evalCount
                "\"UN_EVAL_COUNT\" INTEGER," + // 22: unEvalCount
                "\"PIC_NUM\" INTEGER NOT NULL," + // 23: picNum
                "\"READ_NUM\" INTEGER," + // 24: readNum
                "\"NOTICE_RANGE_TYPE\" INTEGER);"); // 25: noticeRangeType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a missing table is not an error; with it false, dropping an absent
        // table fails in SQLite.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CLASS_INDEX_RECORD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ClassIndexRecord entity) {
        // Resets all 26 parameters to NULL first. Null fields below are skipped rather than bound,
        // so they reach the database as NULL instead of a value left from an earlier binding.
        stmt.clearBindings();
 
        // With a null id, parameter 1 stays NULL and SQLite assigns the row id, which
        // updateKeyAfterInsert then copies into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(2, ownerId);
        }
 
        Integer ownerType = entity.getOwnerType();
        if (ownerType != null) {
            // The Integer is unboxed and widened for bindLong; for example, 3 is bound as 3L and
            // later read back with getInt as 3.
            stmt.bindLong(3, ownerType);
        }
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(4, objectId);
        }
 
        Integer objectType = entity.getObjectType();
        if (objectType != null) {
            stmt.bindLong(5, objectType);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        Integer commentCount = entity.getCommentCount();
        if (commentCount != null) {
            stmt.bindLong(8, commentCount);
        }
 
        Integer likeCount = entity.getLikeCount();
        if (likeCount != null) {
            stmt.bindLong(9, likeCount);
        }
 
        Boolean iLike = entity.getILike();
        if (iLike != null) {
            // Maps the Boolean to an integer: true becomes 1 and false becomes 0. Null is skipped,
            // so the column stays NULL, which keeps null distinct from false.
            stmt.bindLong(10, iLike ? 1L : 0L);
        }
 
        java.util.Date startAt = entity.getStartAt();
        if (startAt != null) {
            // Stores epoch milliseconds. For example, a Date with getTime() 1500 is bound as 1500,
            // and the readers rebuild it as new Date(1500), so millisecond precision is kept.
            stmt.bindLong(11, startAt.getTime());
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            // Stored the same way as startAt, as epoch milliseconds in parameter 12.
            stmt.bindLong(12, createAt.getTime());
        }
 
        Long indexId = entity.getIndexId();
        if (indexId != null) {
            stmt.bindLong(13, indexId);
        }
 
        Long senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindLong(14, senderId);
        }
 
        String senderName = entity.getSenderName();
        if (senderName != null) {
            // Strings are bound as TEXT. An empty string is not null, so it is stored as text
            // rather than left as NULL.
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
 
        Long schoolClassId = entity.getSchoolClassId();
        if (schoolClassId != null) {
            stmt.bindLong(18, schoolClassId);
        }
 
        Long subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindLong(19, subjectId);
        }
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(20, subjectName);
        }
 
        String activityTypeName = entity.getActivityTypeName();
        if (activityTypeName != null) {
            stmt.bindString(21, activityTypeName);
        }
 
        Integer evalCount = entity.getEvalCount();
        if (evalCount != null) {
            // Evaluation counts are boxed, so null is stored as NULL rather than as 0 and the
            // readers keep the two apart.
            stmt.bindLong(22, evalCount);
        }
 
        Integer unEvalCount = entity.getUnEvalCount();
        if (unEvalCount != null) {
            stmt.bindLong(23, unEvalCount);
        }
 
        // Bound without a null check because getPicNum gives a primitive int and PIC_NUM is NOT
        // NULL; a picNum of 0 is stored as 0, not as NULL.
        stmt.bindLong(24, entity.getPicNum());
 
        Integer readNum = entity.getReadNum();
        if (readNum != null) {
            stmt.bindLong(25, readNum);
        }
 
        Integer noticeRangeType = entity.getNoticeRangeType();
        if (noticeRangeType != null) {
            // Parameter 26 is the last, matching ordinal 25 plus 1. A new column needs matching
            // changes here, in createTable and in both readers.
            stmt.bindLong(26, noticeRangeType);
        }
    }

    @Override
    protected void attachEntity(ClassIndexRecord entity) {
        // Lets the base class attach the entity first, then gives the entity the session it keeps
        // for session-based access.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the _id column at the offset, giving the base class the key without building
        // a full ClassIndexRecord.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ClassIndexRecord readEntity(Cursor cursor, int offset) {
        // Builds a new ClassIndexRecord from columns offset through offset + 25, passing them to
        // the constructor in ordinal order. Each nullable column becomes null when the cursor
        // reports SQL NULL.
        ClassIndexRecord entity = new ClassIndexRecord( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownerId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // ownerType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // objectId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // objectType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // commentCount
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // likeCount
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // iLike
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)), // startAt
            cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)), // createAt
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // indexId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // senderId
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // senderName
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // senderHeadUrl
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // senderRelation
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // schoolClassId
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // subjectId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // subjectName
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // activityTypeName
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // evalCount
            cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22), // unEvalCount
            cursor.getInt(offset + 23), // picNum
            cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24), // readNum
            cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25) // noticeRangeType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ClassIndexRecord entity, int offset) {
        // Refreshes an existing ClassIndexRecord in place, setting every field from the cursor row
        // in the same column order as the constructor-based overload, so callers keep the same
        // instance.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOwnerType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setObjectId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setObjectType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCommentCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setLikeCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        // Uses the same nonzero-means-true rule as the other overload, so both readers give the
        // same Boolean for a given row.
        entity.setILike(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setStartAt(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
        entity.setCreateAt(cursor.isNull(offset + 11) ? null : new java.util.Date(cursor.getLong(offset + 11)));
        entity.setIndexId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setSenderId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setSenderName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setSenderHeadUrl(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSenderRelation(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSchoolClassId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setSubjectId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setSubjectName(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setActivityTypeName(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setEvalCount(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setUnEvalCount(cursor.isNull(offset + 22) ? null : cursor.getInt(offset + 22));
        // Like the other overload, this reads PIC_NUM without a null check because the column is
        // NOT NULL.
        entity.setPicNum(cursor.getInt(offset + 23));
        entity.setReadNum(cursor.isNull(offset + 24) ? null : cursor.getInt(offset + 24));
        entity.setNoticeRangeType(cursor.isNull(offset + 25) ? null : cursor.getInt(offset + 25));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ClassIndexRecord entity, long rowId) {
        // Runs after an insert. For example, a record with a null id that SQLite stores as row 12
        // gets id 12, and 12 is returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(ClassIndexRecord entity) {
        // A null entity, or one that has not yet been inserted and so has no id, yields a null
        // key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that ClassIndexRecord instances can be changed in place
        // through their setters, which the refreshing readEntity overload depends on.
        return true;
    }
    
}
