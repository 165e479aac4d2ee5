/*
 * Maps SynchronizeAction entities to rows of the SYNCHRONIZE_ACTION SQLite table through
 * greenDAO's AbstractDao, keyed by a Long id. Properties fixes each field's ordinal and column
 * name. createTable declares the columns in that same order, bindValues writes each field at
 * position ordinal+1, and both readEntity overloads read it back at offset+ordinal, so all four
 * must stay aligned when a column is added or moved. Dates are stored as epoch milliseconds in
 * INTEGER columns, and null fields round-trip as SQL NULL. Entities handled by a session receive
 * that session through attachEntity, and an insert writes the new row id back into the entity.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.SynchronizeAction;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Date;

/** 
 * DAO for table "SYNCHRONIZE_ACTION".
*/
public class SynchronizeActionDao extends AbstractDao<SynchronizeAction, Long> {

    /**
     * The createTable and dropTable SQL repeat this name as a literal rather than using the
     * constant, so a rename must change all three places.
     */
    public static final String TABLENAME = "SYNCHRONIZE_ACTION";

    /**
     * Properties of entity SynchronizeAction.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The only property flagged as primary key. Ordinal 0 corresponds to bind position 1 and
         * cursor column offset+0.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, Long.class, "objectId", false, "OBJECT_ID");
        public final static Property RecordIndexType = new Property(2, Integer.class, "recordIndexType", false, "RECORD_INDEX_TYPE");
        public final static Property Prior = new Property(3, Integer.class, "prior", false, "PRIOR");
        public final static Property Status = new Property(4, Integer.class, "status", false, "STATUS");
        public final static Property LocalUrl = new Property(5, String.class, "localUrl", false, "LOCAL_URL");
        public final static Property OwnerId = new Property(6, Long.class, "ownerId", false, "OWNER_ID");
        public final static Property OwnerType = new Property(7, Integer.class, "ownerType", false, "OWNER_TYPE");
        /**
         * Date properties are held in INTEGER columns as milliseconds since the epoch, not as
         * text.
         */
        public final static Property CreateAt = new Property(8, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property UpdateAt = new Property(9, java.util.Date.class, "updateAt", false, "UPDATE_AT");
        public final static Property RecordId = new Property(10, Long.class, "recordId", false, "RECORD_ID");
        public final static Property RecordName = new Property(11, String.class, "recordName", false, "RECORD_NAME");
        public final static Property RecordCreateAt = new Property(12, java.util.Date.class, "recordCreateAt", false, "RECORD_CREATE_AT");
        public final static Property SyncStatus = new Property(13, Integer.class, "syncStatus", false, "SYNC_STATUS");
        public final static Property Progress = new Property(14, Integer.class, "progress", false, "PROGRESS");
        public final static Property ThumbImageName = new Property(15, String.class, "thumbImageName", false, "THUMB_IMAGE_NAME");
        public final static Property DataType = new Property(16, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property DataTime = new Property(17, Long.class, "dataTime", false, "DATA_TIME");
    }

    /**
     * Set only by the two-argument constructor and stays null otherwise, in which case
     * attachEntity hands entities a null session and their active methods throw.
     */
    private DaoSession daoSession;


    /**
     * A DAO built this way has no session, so entities it attaches cannot resolve relations or use
     * their own update, delete or refresh methods.
     */
    public SynchronizeActionDao(DaoConfig config) {
        super(config);
    }
    
    public SynchronizeActionDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists, running this against an existing table does nothing instead of raising
        // an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring "_id" as INTEGER PRIMARY KEY makes it the SQLite rowid alias, so an insert
        // with a NULL id gets a row id assigned by the database.
        db.execSQL("CREATE TABLE " + constraint + "\"SYNCHRONIZE_ACTION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OBJECT_ID\" INTEGER," + // 1: objectId
                "\"RECORD_INDEX_TYPE\" INTEGER," + // 2: recordIndexType
                "\"PRIOR\" INTEGER," + // 3: prior
                "\"STATUS\" INTEGER," + // 4: status
                "\"LOCAL_URL\" TEXT," + // 5: localUrl
                "\"OWNER_ID\" INTEGER," + // 6: ownerId
                "\"OWNER_TYPE\" INTEGER," + // 7: ownerType
                "\"CREATE_AT\" INTEGER," + // 8: createAt
                "\"UPDATE_AT\" INTEGER," + // 9: updateAt
                "\"RECORD_ID\" INTEGER," + // 10: recordId
                "\"RECORD_NAME\" TEXT," + // 11: recordName
                "\"RECORD_CREATE_AT\" INTEGER," + // 12: recordCreateAt
                "\"SYNC_STATUS\" INTEGER," + // 13: syncStatus
                "\"PROGRESS\" INTEGER," + // 14: progress
                "\"THUMB_IMAGE_NAME\" TEXT," + // 15: thumbImageName
                "\"DATA_TYPE\" INTEGER," + // 16: dataType
                "\"DATA_TIME\" INTEGER);"); // 17: dataTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists, dropping a missing table is a no-op instead of an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SYNCHRONIZE_ACTION\"";
        db.execSQL(sql);
    }

    @Override
    protected void bindValues(SQLiteStatement stmt, SynchronizeAction entity) {
        // The statement is reused across entities and null fields are skipped rather than bound.
        // Without clearing, a skipped position would keep the previous entity's value. For
        // example, if the last entity had localUrl "a" and this one has null, position 6 would
        // still hold "a". After clearing, unbound positions are NULL.
        stmt.clearBindings();
 
        // A null id is left unbound, so it is inserted as NULL and SQLite assigns the row id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(2, objectId);
        }
 
        Integer recordIndexType = entity.getRecordIndexType();
        if (recordIndexType != null) {
            stmt.bindLong(3, recordIndexType);
        }
 
        Integer prior = entity.getPrior();
        if (prior != null) {
            stmt.bindLong(4, prior);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(5, status);
        }
 
        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(6, localUrl);
        }
 
        Long ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(7, ownerId);
        }
 
        Integer ownerType = entity.getOwnerType();
        if (ownerType != null) {
            stmt.bindLong(8, ownerType);
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            // Stored as getTime(), so new Date(1000) is written as 1000 and readEntity rebuilds it
            // with new Date(1000).
            stmt.bindLong(9, createAt.getTime());
        }
 
        java.util.Date updateAt = entity.getUpdateAt();
        if (updateAt != null) {
            stmt.bindLong(10, updateAt.getTime());
        }
 
        Long recordId = entity.getRecordId();
        if (recordId != null) {
            stmt.bindLong(11, recordId);
        }
 
        String recordName = entity.getRecordName();
        if (recordName != null) {
            stmt.bindString(12, recordName);
        }
 
        java.util.Date recordCreateAt = entity.getRecordCreateAt();
        if (recordCreateAt != null) {
            stmt.bindLong(13, recordCreateAt.getTime());
        }
 
        Integer syncStatus = entity.getSyncStatus();
        if (syncStatus != null) {
            stmt.bindLong(14, syncStatus);
        }
 
        Integer progress = entity.getProgress();
        if (progress != null) {
            stmt.bindLong(15, progress);
        }
 
        String thumbImageName = entity.getThumbImageName();
        if (thumbImageName != null) {
            stmt.bindString(16, thumbImageName);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(17, dataType);
        }
 
        Long dataTime = entity.getDataTime();
        if (dataTime != null) {
            stmt.bindLong(18, dataTime);
        }
    }

    @Override
    protected void attachEntity(SynchronizeAction entity) {
        // The base class is called first, then the entity gets this DAO's session, which its
        // relation getters and update/delete/refresh methods require.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns. The offset lets it be read from a cursor
        // where these columns start later, as in a joined query.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SynchronizeAction readEntity(Cursor cursor, int offset) {
        // Constructor arguments follow the property ordinals 0 to 17. Each null column becomes a
        // null field instead of the 0 that getLong or getInt would return.
        SynchronizeAction entity = new SynchronizeAction( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // recordIndexType
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // prior
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // status
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localUrl
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // ownerId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // ownerType
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // createAt
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // updateAt
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // recordId
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // recordName
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)), // recordCreateAt
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // syncStatus
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // progress
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // thumbImageName
            cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16), // dataType
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17) // dataTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SynchronizeAction entity, int offset) {
        // Overwrites every field of an existing instance in place, including setting fields to
        // null where the column is NULL, so no stale values survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRecordIndexType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setPrior(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStatus(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLocalUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setOwnerId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setOwnerType(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setCreateAt(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setUpdateAt(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setRecordId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setRecordName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setRecordCreateAt(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
        entity.setSyncStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setProgress(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setThumbImageName(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setDataType(cursor.isNull(offset + 16) ? null : cursor.getInt(offset + 16));
        entity.setDataTime(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SynchronizeAction entity, long rowId) {
        // Inserting an entity with a null id and getting row id 42 leaves entity.getId() as 42
        // afterwards, which later update or delete calls depend on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SynchronizeAction entity) {
        // A null entity yields a null key rather than a NullPointerException.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells the base class that this entity can be changed after insert, for
        // example to have its key set through updateKeyAfterInsert.
        return true;
    }
    
}
