/*
 * Maps PicChoose objects to and from the PIC_CHOOSE SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues fills insert and update statements, and
 * readKey and the readEntity overloads rebuild or refresh entities from a cursor. The Properties
 * ordinals, the CREATE TABLE list, the bind indexes (ordinal plus one) and the cursor offsets all
 * follow the same column order. It keeps no reference to the session and attaches none to its
 * entities.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.PicChoose;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PIC_CHOOSE".
*/
public class PicChooseDao extends AbstractDao<PicChoose, Long> {

    /**
     * Table name used by greenDAO, matching the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "PIC_CHOOSE";

    /**
     * Properties of entity PicChoose.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 6 fix each column's cursor offset and, plus one, its bind index; Id alone
         * is the primary key, on _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property LocalId = new Property(1, String.class, "localId", false, "LOCAL_ID");
        public final static Property LocalUrl = new Property(2, String.class, "localUrl", false, "LOCAL_URL");
        public final static Property ResourceId = new Property(3, Long.class, "resourceId", false, "RESOURCE_ID");
        public final static Property ResourceUrl = new Property(4, String.class, "resourceUrl", false, "RESOURCE_URL");
        public final static Property RecordIndexType = new Property(5, Integer.class, "recordIndexType", false, "RECORD_INDEX_TYPE");
        public final static Property DataType = new Property(6, Integer.class, "dataType", false, "DATA_TYPE");
    }

    public PicChooseDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; this DAO stores no copy of it.
     */
    public PicChooseDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS makes a repeat call on an existing table do nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Every column except _id is nullable. Because _id is an INTEGER PRIMARY KEY, it receives
        // a generated row id when no id is bound.
        db.execSQL("CREATE TABLE " + constraint + "\"PIC_CHOOSE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LOCAL_ID\" TEXT," + // 1: localId
                "\"LOCAL_URL\" TEXT," + // 2: localUrl
                "\"RESOURCE_ID\" INTEGER," + // 3: resourceId
                "\"RESOURCE_URL\" TEXT," + // 4: resourceUrl
                "\"RECORD_INDEX_TYPE\" INTEGER," + // 5: recordIndexType
                "\"DATA_TYPE\" INTEGER);"); // 6: dataType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PIC_CHOOSE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, PicChoose entity) {
        // Clearing first makes every null field below end up as SQL NULL, rather than a value left
        // over from the previous entity bound to this reused statement.
        stmt.clearBindings();
 
        // An unbound id means SQLite picks the row id on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(2, localId);
        }
 
        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(3, localUrl);
        }
 
        Long resourceId = entity.getResourceId();
        if (resourceId != null) {
            stmt.bindLong(4, resourceId);
        }
 
        String resourceUrl = entity.getResourceUrl();
        if (resourceUrl != null) {
            stmt.bindString(5, resourceUrl);
        }
 
        Integer recordIndexType = entity.getRecordIndexType();
        if (recordIndexType != null) {
            stmt.bindLong(6, recordIndexType);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(7, dataType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column, found at offset within the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public PicChoose readEntity(Cursor cursor, int offset) {
        // The null checks keep SQL NULL as Java null for every column, since all seven fields are
        // wrapper types.
        PicChoose entity = new PicChoose( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // localId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // localUrl
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // resourceId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // resourceUrl
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // recordIndexType
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6) // dataType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, PicChoose entity, int offset) {
        // Overwrites all seven fields of an existing instance in place, using the same offsets as
        // the constructor path.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLocalId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setLocalUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setResourceId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setResourceUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setRecordIndexType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setDataType(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(PicChoose entity, long rowId) {
        // Writes the SQLite-assigned row id back into the entity; for example, a rowId of 5 leaves
        // getId() at 5.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(PicChoose entity) {
        // Returns null both for a null entity and for one not yet inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update calls for this entity type.
        return true;
    }
    
}
