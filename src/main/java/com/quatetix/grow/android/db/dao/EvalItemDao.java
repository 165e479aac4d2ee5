/*
 * Maps EvalItem objects to rows of the EVAL_ITEM SQLite table through greenDAO's AbstractDao,
 * keyed by the Long id column. The static createTable and dropTable methods manage the schema.
 * bindValues turns an entity into statement parameters for writing, and readKey and the two
 * readEntity methods turn a cursor row back into values. Column position is the contract they
 * share: a Property ordinal, its place in createTable, its cursor offset and its bind index minus
 * one must agree, so adding or moving a column means changing all four together.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.EvalItem;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "EVAL_ITEM".
*/
public class EvalItemDao extends AbstractDao<EvalItem, Long> {

    /**
     * createTable and dropTable spell the quoted table name out in their own SQL rather than using
     * this constant, so a rename must touch all three places.
     */
    public static final String TABLENAME = "EVAL_ITEM";

    /**
     * Properties of entity EvalItem.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first argument is the column ordinal, used directly as the cursor offset in
         * readEntity and, plus one, as the bind index in bindValues. The fourth argument marks the
         * primary key, and Id is the only property here that sets it.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property EvalTypeId = new Property(2, Long.class, "evalTypeId", false, "EVAL_TYPE_ID");
        public final static Property EvalTypeName = new Property(3, String.class, "evalTypeName", false, "EVAL_TYPE_NAME");
        public final static Property SubjectId = new Property(4, Long.class, "subjectId", false, "SUBJECT_ID");
        public final static Property Idx = new Property(5, Integer.class, "idx", false, "IDX");
    }

    public EvalItemDao(DaoConfig config) {
        super(config);
    }
    
    public EvalItemDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // With ifNotExists true the text begins CREATE TABLE IF NOT EXISTS, so running it against
        // a database that already has the table leaves that table untouched instead of failing.
        db.execSQL("CREATE TABLE " + constraint + "\"EVAL_ITEM\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"EVAL_TYPE_ID\" INTEGER," + // 2: evalTypeId
                "\"EVAL_TYPE_NAME\" TEXT," + // 3: evalTypeName
                "\"SUBJECT_ID\" INTEGER," + // 4: subjectId
                "\"IDX\" INTEGER);"); // 5: idx
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"EVAL_ITEM\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, EvalItem entity) {
        // Clearing first turns every parameter back to NULL, so each field skipped below for being
        // null is written as NULL instead of keeping a value from an earlier entity when the
        // statement is reused. A null id leaves parameter 1 NULL, and for an INTEGER PRIMARY KEY
        // column SQLite answers that by assigning a fresh rowid.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        Long evalTypeId = entity.getEvalTypeId();
        if (evalTypeId != null) {
            stmt.bindLong(3, evalTypeId);
        }
 
        String evalTypeName = entity.getEvalTypeName();
        if (evalTypeName != null) {
            stmt.bindString(4, evalTypeName);
        }
 
        Long subjectId = entity.getSubjectId();
        if (subjectId != null) {
            stmt.bindLong(5, subjectId);
        }
 
        Integer idx = entity.getIdx();
        if (idx != null) {
            stmt.bindLong(6, idx);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public EvalItem readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull before reading because getLong and getInt return
        // primitives; the check keeps a NULL idx or id as null instead of turning it into 0.
        EvalItem entity = new EvalItem( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // evalTypeId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // evalTypeName
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // subjectId
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5) // idx
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, EvalItem entity, int offset) {
        // Overwrites every field of an existing instance from the row, so a NULL column clears the
        // matching field to null rather than leaving an old value.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setEvalTypeId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setEvalTypeName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSubjectId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setIdx(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(EvalItem entity, long rowId) {
        // Receives the rowid SQLite chose for the insert. For example, an entity inserted with id
        // null into a table whose largest _id is 4 typically gets rowId 5, which is stored on the
        // entity and returned as its key.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(EvalItem entity) {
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
