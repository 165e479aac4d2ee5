/*
 * Maps UnEval objects to the six-column UN_EVAL table through greenDAO's AbstractDao, keyed by the
 * nullable Long "_id". Schema helpers create and drop the table, bindValues writes an entity into
 * a reused statement, and the readEntity pair builds or refills entities from a cursor. CREATE_AT
 * holds a Date as epoch milliseconds. The Properties ordinals, column order, bind indexes (ordinal
 * plus one) and cursor offsets are parallel lists and must be edited together.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.UnEval;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "UN_EVAL".
*/
public class UnEvalDao extends AbstractDao<UnEval, Long> {

    /**
     * Unquoted table name; the SQL below writes the name out quoted instead of reading this
     * constant.
     */
    public static final String TABLENAME = "UN_EVAL";

    /**
     * Properties of entity UnEval.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key and is the column readKey reads at the cursor offset.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property StudentId = new Property(1, Long.class, "studentId", false, "STUDENT_ID");
        public final static Property SubjectId = new Property(2, Long.class, "subjectId", false, "SUBJECT_ID");
        public final static Property TeacherName = new Property(3, String.class, "teacherName", false, "TEACHER_NAME");
        public final static Property Content = new Property(4, String.class, "content", false, "CONTENT");
        /**
         * Date property stored as INTEGER milliseconds from Date.getTime().
         */
        public final static Property CreateAt = new Property(5, java.util.Date.class, "createAt", false, "CREATE_AT");
    }

    public UnEvalDao(DaoConfig config) {
        super(config);
    }
    
    public UnEvalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With true, the SQL reads CREATE TABLE IF NOT EXISTS "UN_EVAL" and leaves an existing
        // table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"UN_EVAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"STUDENT_ID\" INTEGER," + // 1: studentId
                "\"SUBJECT_ID\" INTEGER," + // 2: subjectId
                "\"TEACHER_NAME\" TEXT," + // 3: teacherName
                "\"CONTENT\" TEXT," + // 4: content
                "\"CREATE_AT\" INTEGER);"); // 5: createAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true lets the drop succeed when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"UN_EVAL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, UnEval entity) {
        // Every column below is optional, so clearing first ensures each null field binds NULL
        // rather than a value left from an earlier entity.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves "_id" NULL so SQLite assigns the rowid on insert.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindLong(2, studentId);
        }
 
        Long subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindLong(3, subjectId);
        }
 
        String teacherName = entity.getTeacherName();
        if (teacherName != null) {
            stmt.bindString(4, teacherName);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(5, content);
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            // Example: a Date at 1000 ms past the epoch binds 1000, and readEntity turns 1000 back
            // into an equal Date.
            stmt.bindLong(6, createAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of the six columns starting at offset.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public UnEval readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 5; a NULL CREATE_AT gives a null date, while a
        // stored 0 gives new Date(0).
        UnEval entity = new UnEval( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // studentId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // subjectId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // teacherName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // content
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)) // createAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, UnEval entity, int offset) {
        // Refills an existing object, overwriting all six fields including id with the row's
        // values or null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setStudentId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSubjectId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setTeacherName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContent(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(UnEval entity, long rowId) {
        // Links the object to the rowid SQLite just assigned so later update and delete calls find
        // its row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(UnEval entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true marks UnEval objects as mutable so keys and refreshed values can be written into
        // them.
        return true;
    }
    
}
