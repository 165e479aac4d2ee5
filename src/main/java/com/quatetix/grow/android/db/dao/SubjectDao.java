/*
 * Maps Subject objects to rows of the SUBJECT SQLite table through greenDAO's AbstractDao, keyed
 * by the nullable Long in column "_id". createTable and dropTable manage the schema. bindValues
 * copies an entity into an insert or update statement, and the two readEntity methods turn a
 * cursor row back into a Subject. A column's position is shared by the Properties ordinal, the
 * CREATE TABLE order, the bind index (ordinal plus one) and the cursor offset, so all four must
 * change together. Dates are stored as epoch milliseconds and the Boolean as 0 or 1.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Subject;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SUBJECT".
*/
public class SubjectDao extends AbstractDao<Subject, Long> {

    /**
     * Unquoted table name; the SQL in createTable and dropTable writes the name out quoted instead
     * of reading this constant.
     */
    public static final String TABLENAME = "SUBJECT";

    /**
     * Properties of entity Subject.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The true flag marks ordinal 0 as the primary key, mapped to column "_id"; each ordinal
         * equals the cursor offset used in readEntity and is one less than the bind index in
         * bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SchoolClassId = new Property(1, Long.class, "schoolClassId", false, "SCHOOL_CLASS_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property ContentUrl = new Property(4, String.class, "contentUrl", false, "CONTENT_URL");
        /**
         * A java.util.Date property held in an INTEGER column as Date.getTime() milliseconds, as
         * is END_AT.
         */
        public final static Property StartAt = new Property(5, java.util.Date.class, "startAt", false, "START_AT");
        public final static Property EndAt = new Property(6, java.util.Date.class, "endAt", false, "END_AT");
        /**
         * Stored as INTEGER 1 or 0; a NULL column reads back as null, not false.
         */
        public final static Property HasEval = new Property(7, Boolean.class, "hasEval", false, "HAS_EVAL");
    }

    public SubjectDao(DaoConfig config) {
        super(config);
    }
    
    public SubjectDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS "SUBJECT" (...), which
        // does nothing on an existing schema instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"SUBJECT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SCHOOL_CLASS_ID\" INTEGER," + // 1: schoolClassId
                "\"NAME\" TEXT," + // 2: name
                "\"CONTENT\" TEXT," + // 3: content
                "\"CONTENT_URL\" TEXT," + // 4: contentUrl
                "\"START_AT\" INTEGER," + // 5: startAt
                "\"END_AT\" INTEGER," + // 6: endAt
                "\"HAS_EVAL\" INTEGER);"); // 7: hasEval
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists true gives DROP TABLE IF EXISTS "SUBJECT", which succeeds when the table is
        // absent; false makes SQLite raise an error in that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SUBJECT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Subject entity) {
        // The compiled statement is reused for many entities, so clearing first makes every index
        // skipped below NULL rather than the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves index 1 NULL, so SQLite picks a new rowid for the INTEGER PRIMARY KEY
        // on insert; updateKeyAfterInsert then copies it into the entity.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long schoolClassId = entity.getSchoolClassId();
        if (schoolClassId != null) {
            stmt.bindLong(2, schoolClassId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }
 
        String contentUrl = entity.getContentUrl();
        if (contentUrl != null) {
            stmt.bindString(5, contentUrl);
        }
 
        java.util.Date startAt = entity.getStartAt();
        if (startAt != null) {
            stmt.bindLong(6, startAt.getTime());
        }
 
        java.util.Date endAt = entity.getEndAt();
        if (endAt != null) {
            stmt.bindLong(7, endAt.getTime());
        }
 
        Boolean hasEval = entity.getHasEval();
        if (hasEval != null) {
            // true binds 1 and false binds 0; readEntity treats any non-zero value as true.
            stmt.bindLong(8, hasEval ? 1L : 0L);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits in the first column of the entity's block, so offset alone locates it; NULL
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Subject readEntity(Cursor cursor, int offset) {
        // offset lets the eight columns start anywhere in a wider cursor: with offset 3, id comes
        // from column 3 and hasEval from column 10, and START_AT 0 becomes new Date(0), not null.
        Subject entity = new Subject( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // schoolClassId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // contentUrl
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // startAt
            cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)), // endAt
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0 // hasEval
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Subject entity, int offset) {
        // Refills an existing object in the same column order as the constructor above,
        // overwriting every field including id and setting null wherever the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSchoolClassId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setContentUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStartAt(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setEndAt(cursor.isNull(offset + 6) ? null : new java.util.Date(cursor.getLong(offset + 6)));
        entity.setHasEval(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Subject entity, long rowId) {
        // rowId is the value SQLite assigned on insert; storing it keeps the object tied to its
        // row for later update or delete.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Subject entity) {
        // A null entity yields a null key instead of a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true marks Subject objects as mutable, which updateKeyAfterInsert and the three-argument
        // readEntity require because both change an existing entity.
        return true;
    }
    
}
