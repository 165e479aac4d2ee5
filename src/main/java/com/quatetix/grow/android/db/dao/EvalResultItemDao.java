/*
 * Persists EvalResultItem objects in the EVAL_RESULT_ITEM SQLite table through greenDAO's
 * AbstractDao, keyed by the Long id column. bindValues flattens an entity into ten statement
 * parameters, and readEntity rebuilds it from a cursor row, with isComment carried as an INTEGER 1
 * or 0. This DAO keeps the DaoSession it was built with and hands it to each entity that reaches
 * attachEntity. All of this depends on the column order shared by Properties, createTable,
 * bindValues and readEntity.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.EvalResultItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EVAL_RESULT_ITEM".
*/
public class EvalResultItemDao extends AbstractDao<EvalResultItem, Long> {

    public static final String TABLENAME = "EVAL_RESULT_ITEM";

    /**
     * Properties of entity EvalResultItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property EvalItemId = new Property(1, Long.class, "evalItemId", false, "EVAL_ITEM_ID");
        public final static Property Results = new Property(2, String.class, "results", false, "RESULTS");
        public final static Property SubjectId = new Property(3, Long.class, "subjectId", false, "SUBJECT_ID");
        public final static Property StudentId = new Property(4, Long.class, "studentId", false, "STUDENT_ID");
        public final static Property StudentName = new Property(5, String.class, "studentName", false, "STUDENT_NAME");
        public final static Property StudentNo = new Property(6, Integer.class, "studentNo", false, "STUDENT_NO");
        public final static Property EvalutorType = new Property(7, Integer.class, "evalutorType", false, "EVALUTOR_TYPE");
        /**
         * Boolean in Java but INTEGER in the table. bindValues writes 1 for true and 0 for false,
         * and readEntity reads a stored 1 as true and 0 as false.
         */
        public final static Property IsComment = new Property(8, Boolean.class, "isComment", false, "IS_COMMENT");
        public final static Property SyncStatus = new Property(9, Integer.class, "syncStatus", false, "SYNC_STATUS");
    }

    /**
     * Assigned only by the two-argument constructor. After construction through the
     * single-argument constructor it stays null, and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    public EvalResultItemDao(DaoConfig config) {
        super(config);
    }
    
    public EvalResultItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The ten columns appear in ordinal order, matching bind indexes 1 to 10 and cursor
        // offsets 0 to 9, with IS_COMMENT holding the boolean as an INTEGER.
        db.execSQL("CREATE TABLE " + constraint + "\"EVAL_RESULT_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"EVAL_ITEM_ID\" INTEGER," + // 1: evalItemId
                "\"RESULTS\" TEXT," + // 2: results
                "\"SUBJECT_ID\" INTEGER," + // 3: subjectId
                "\"STUDENT_ID\" INTEGER," + // 4: studentId
                "\"STUDENT_NAME\" TEXT," + // 5: studentName
                "\"STUDENT_NO\" INTEGER," + // 6: studentNo
                "\"EVALUTOR_TYPE\" INTEGER," + // 7: evalutorType
                "\"IS_COMMENT\" INTEGER," + // 8: isComment
                "\"SYNC_STATUS\" INTEGER);"); // 9: syncStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVAL_RESULT_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EvalResultItem entity) {
        // Clearing first means each null field, such as an entity with no results text, is bound
        // as NULL rather than inheriting the value from the previous entity written with this
        // statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long evalItemId = entity.getEvalItemId();
        if (evalItemId != null) {
            stmt.bindLong(2, evalItemId);
        }
 
        String results = entity.getResults();
        if (results != null) {
            stmt.bindString(3, results);
        }
 
        Long subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindLong(4, subjectId);
        }
 
        Long studentId = entity.getStudentId();
        if (studentId != null) {
            stmt.bindLong(5, studentId);
        }
 
        String studentName = entity.getStudentName();
        if (studentName != null) {
            stmt.bindString(6, studentName);
        }
 
        Integer studentNo = entity.getStudentNo();
        if (studentNo != null) {
            stmt.bindLong(7, studentNo);
        }
 
        Integer evalutorType = entity.getEvalutorType();
        if (evalutorType != null) {
            stmt.bindLong(8, evalutorType);
        }
 
        Boolean isComment = entity.getIsComment();
        if (isComment != null) {
            // For isComment true the column receives 1, and for false it receives 0; a null
            // Boolean leaves the parameter NULL after the clearBindings call.
            stmt.bindLong(9, isComment ? 1L : 0L);
        }
 
        Integer syncStatus = entity.getSyncStatus();
        if (syncStatus != null) {
            stmt.bindLong(10, syncStatus);
        }
    }

    /**
     * Runs the base class's attach step first and then gives the entity this DAO's session, so the
     * entity holds the same session as the DAO once it is attached.
     */
    @Override
    protected void attachEntity(EvalResultItem entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column and returns null when it is NULL; no other column is touched.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EvalResultItem readEntity(Cursor cursor, int offset) {
        // isComment comes back as getShort(...) != 0, so a stored 1 yields true and 0 yields
        // false, while a NULL column yields null, a third state distinct from false.
        EvalResultItem entity = new EvalResultItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // evalItemId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // results
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // subjectId
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // studentId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // studentName
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // studentNo
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // evalutorType
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isComment
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // syncStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EvalResultItem entity, int offset) {
        // Overwrites all ten fields of an existing instance from the row. This method itself does
        // not touch the entity's session.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setEvalItemId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setResults(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setSubjectId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setStudentId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setStudentName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStudentNo(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setEvalutorType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsComment(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setSyncStatus(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EvalResultItem entity, long rowId) {
        // Copies the rowid SQLite assigned into the entity, so an item inserted with a null id
        // carries its real key afterwards.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EvalResultItem entity) {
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
