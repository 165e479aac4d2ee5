/*
 * Maps Read objects to rows of the READ table for greenDAO's AbstractDao, which does the actual
 * querying and writing and calls into this class. createTable and dropTable manage the schema.
 * bindValues turns an entity into statement parameters for writes. The readKey and readEntity
 * overloads turn a cursor row back into a key or an entity. All of these share one column order,
 * ordinals 0 to 8 in Properties, which the SQL text, the bind slots (ordinal plus one) and the
 * cursor offsets (offset plus ordinal) all follow, so a column has to be added or moved in every
 * place at once.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Read;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "READ".
*/
public class ReadDao extends AbstractDao<Read, Long> {

    /**
     * Must match the table name written out in the SQL of createTable and dropTable, which do not
     * read this constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "READ";

    /**
     * Properties of entity Read.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column position: Id is cursor column offset + 0 and bind slot 1, and
         * as the only property flagged as primary key it is the value readKey and getKey work
         * with.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SourceId = new Property(1, Long.class, "sourceId", false, "SOURCE_ID");
        public final static Property SourceType = new Property(2, Integer.class, "sourceType", false, "SOURCE_TYPE");
        public final static Property TargetId = new Property(3, Long.class, "targetId", false, "TARGET_ID");
        public final static Property TargetType = new Property(4, Integer.class, "targetType", false, "TARGET_TYPE");
        public final static Property TargetName = new Property(5, String.class, "targetName", false, "TARGET_NAME");
        public final static Property TargetHeadUrl = new Property(6, String.class, "targetHeadUrl", false, "TARGET_HEAD_URL");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        /**
         * Stored in an INTEGER column as milliseconds: bindValues writes Date.getTime() and
         * readEntity rebuilds a Date from that long, so a date 1500 ms after the epoch is kept as
         * 1500.
         */
        public final static Property UdpateAt = new Property(8, java.util.Date.class, "udpateAt", false, "UDPATE_AT");
    }

    /**
     * Without a session; this class keeps no session field of its own, so both constructors give
     * its methods the same behaviour.
     */
    public ReadDao(DaoConfig config) {
        super(config);
    }
    
    public ReadDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when READ already exists; with false,
        // SQLite rejects a second create and execSQL throws.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, which SQLite uses as the rowid, so an insert that leaves it
        // unbound gets a fresh id.
        db.execSQL("CREATE TABLE " + constraint + "\"READ\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SOURCE_ID\" INTEGER," + // 1: sourceId
                "\"SOURCE_TYPE\" INTEGER," + // 2: sourceType
                "\"TARGET_ID\" INTEGER," + // 3: targetId
                "\"TARGET_TYPE\" INTEGER," + // 4: targetType
                "\"TARGET_NAME\" TEXT," + // 5: targetName
                "\"TARGET_HEAD_URL\" TEXT," + // 6: targetHeadUrl
                "\"STATUS\" INTEGER," + // 7: status
                "\"UDPATE_AT\" INTEGER);"); // 8: udpateAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"READ\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Read entity) {
        // Clearing comes first because each field below is bound only when non-null; a skipped
        // slot then holds NULL rather than a value left over from an earlier entity bound to the
        // same statement.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL, so SQLite picks the rowid, which updateKeyAfterInsert then
        // copies into the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindLong(2, sourceId);
        }
 
        Integer sourceType = entity.getSourceType();
        if (sourceType != null) {
            // SQLiteStatement has no int binder, so Integer fields widen to long here and
            // readEntity narrows them back with getInt.
            stmt.bindLong(3, sourceType);
        }
 
        Long targetId = entity.getTargetId();
        if (targetId != null) {
            stmt.bindLong(4, targetId);
        }
 
        Integer targetType = entity.getTargetType();
        if (targetType != null) {
            stmt.bindLong(5, targetType);
        }
 
        String targetName = entity.getTargetName();
        if (targetName != null) {
            stmt.bindString(6, targetName);
        }
 
        String targetHeadUrl = entity.getTargetHeadUrl();
        if (targetHeadUrl != null) {
            stmt.bindString(7, targetHeadUrl);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        java.util.Date udpateAt = entity.getUdpateAt();
        if (udpateAt != null) {
            // Epoch milliseconds go into slot 9, the INTEGER column UDPATE_AT.
            stmt.bindLong(9, udpateAt.getTime());
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this table's columns begin, 0 for a plain query on
        // READ; the isNull check keeps a NULL _id as null rather than a number.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Read readEntity(Cursor cursor, int offset) {
        // Each column is tested with isNull before it is read, so SQL NULLs become null fields;
        // with offset 2, for example, id is read from column 2 and udpateAt from column 10.
        Read entity = new Read( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sourceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sourceType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // targetId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // targetType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // targetName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // targetHeadUrl
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)) // udpateAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Read entity, int offset) {
        // Same mapping as the two-argument overload, but it writes through the setters of an
        // existing object and overwrites all nine fields, setting to null the ones whose columns
        // are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSourceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSourceType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setTargetId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setTargetType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setTargetName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setTargetHeadUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setUdpateAt(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Read entity, long rowId) {
        // rowId is the id SQLite assigned on insert; storing it in the entity lets getKey return
        // it, so later updates and deletes can find the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Read entity) {
        // A null entity yields null instead of throwing, and so does an entity whose id was never
        // set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true declares Read objects mutable to the base class, which fits the setters
        // used by the three-argument readEntity and updateKeyAfterInsert.
        return true;
    }
    
}
