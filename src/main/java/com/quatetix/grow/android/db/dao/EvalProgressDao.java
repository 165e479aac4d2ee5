/*
 * Stores EvalProgress objects in the EVAL_PROGRESS SQLite table through greenDAO's AbstractDao,
 * keyed by the Long id column. bindValues writes an entity's eight fields as statement parameters,
 * readEntity rebuilds or refreshes an entity from a cursor row, and updateKeyAfterInsert copies
 * the new rowid back after an insert. The createAt Date is the one field that changes form on the
 * way: it is written as its millisecond count in an INTEGER column and rebuilt as a new Date when
 * read. Both directions must keep that conversion in step.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.EvalProgress;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EVAL_PROGRESS".
*/
public class EvalProgressDao extends AbstractDao<EvalProgress, Long> {

    public static final String TABLENAME = "EVAL_PROGRESS";

    /**
     * Properties of entity EvalProgress.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SubjectId = new Property(1, Long.class, "subjectId", false, "SUBJECT_ID");
        public final static Property SubjectName = new Property(2, String.class, "subjectName", false, "SUBJECT_NAME");
        public final static Property StudentId = new Property(3, Long.class, "studentId", false, "STUDENT_ID");
        public final static Property StudentName = new Property(4, String.class, "studentName", false, "STUDENT_NAME");
        public final static Property StudentHeadUrl = new Property(5, String.class, "studentHeadUrl", false, "STUDENT_HEAD_URL");
        public final static Property Content = new Property(6, String.class, "content", false, "CONTENT");
        /**
         * Declared as java.util.Date although the CREATE_AT column is INTEGER. The bridge is
         * getTime in bindValues and new Date(long) in readEntity, which keep millisecond precision
         * but carry no time zone.
         */
        public final static Property CreateAt = new Property(7, java.util.Date.class, "createAt", false, "CREATE_AT");
    }

    public EvalProgressDao(DaoConfig config) {
        super(config);
    }
    
    public EvalProgressDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here is the order bindValues uses for parameters 1 to 8 and readEntity uses
        // for offsets 0 to 7.
        db.execSQL("CREATE TABLE " + constraint + "\"EVAL_PROGRESS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SUBJECT_ID\" INTEGER," + // 1: subjectId
                "\"SUBJECT_NAME\" TEXT," + // 2: subjectName
                "\"STUDENT_ID\" INTEGER," + // 3: studentId
                "\"STUDENT_NAME\" TEXT," + // 4: studentName
                "\"STUDENT_HEAD_URL\" TEXT," + // 5: studentHeadUrl
                "\"CONTENT\" TEXT," + // 6: content
                "\"CREATE_AT\" INTEGER);"); // 7: createAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false the statement is a plain DROP TABLE, and execSQL throws an
        // SQLException when the table is absent; passing true turns a missing table into a no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVAL_PROGRESS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EvalProgress entity) {
        // Resets all eight parameters to NULL before binding, so any null field below, such as a
        // missing studentHeadUrl, is stored as NULL rather than as whatever the reused statement
        // last held.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindLong(2, subjectId);
        }
 
        String subjectName = entity.getSubjectName();
        if (subjectName != null) {
            stmt.bindString(3, subjectName);
        }
 
        Long studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindLong(4, studentId);
        }
 
        String studentName = entity.getStudentName();
        if (studentName != null) {
            stmt.bindString(5, studentName);
        }
 
        String studentHeadUrl = entity.getStudentHeadUrl();
        if (studentHeadUrl != null) {
            stmt.bindString(6, studentHeadUrl);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(7, content);
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            // A Date whose getTime() is 1000 is stored as the integer 1000, and readEntity turns
            // 1000 back into an equal Date.
            stmt.bindLong(8, createAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads just the id at the given offset, so the key can be had without building the whole
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EvalProgress readEntity(Cursor cursor, int offset) {
        // The createAt argument is null for a NULL column and otherwise a freshly built Date, so
        // each loaded entity gets its own Date object rather than sharing one.
        EvalProgress entity = new EvalProgress( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // subjectId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // subjectName
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // studentId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // studentName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // studentHeadUrl
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // content
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)) // createAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EvalProgress entity, int offset) {
        // Refreshes an entity already in memory from a row, replacing all eight fields, nulls
        // included, in the same column order as the constructor call above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSubjectId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSubjectName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStudentId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStudentName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStudentHeadUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setContent(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setCreateAt(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EvalProgress entity, long rowId) {
        // After an insert, the entity's id is replaced by the rowid SQLite reports, even if the id
        // was null beforehand.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EvalProgress entity) {
        // Returns null for a null entity, and also for an entity whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
}
