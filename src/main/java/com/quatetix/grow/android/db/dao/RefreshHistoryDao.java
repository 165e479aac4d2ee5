/*
 * Persists RefreshHistory objects in the REFRESH_HISTORY table through greenDAO's AbstractDao. The
 * static createTable and dropTable methods set up or remove the table. bindValues flattens an
 * entity into nine statement parameters, and readKey and both readEntity overloads rebuild keys
 * and entities from a cursor row. The nine Property ordinals fix one column order shared by the
 * SQL, the bind slots and the cursor offsets. When it is built with a DaoSession, the DAO keeps
 * that session and hands it to each entity the base class attaches.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.RefreshHistory;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "REFRESH_HISTORY".
*/
public class RefreshHistoryDao extends AbstractDao<RefreshHistory, Long> {

    /**
     * createTable and dropTable spell out REFRESH_HISTORY in their SQL, so this constant and those
     * strings must change together.
     */
    public static final String TABLENAME = "REFRESH_HISTORY";

    /**
     * Properties of entity RefreshHistory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Kept as epoch milliseconds in an INTEGER column. The Date is converted with getTime when
         * written and with new Date(long) when read.
         */
        public final static Property LastRefreshTime = new Property(1, java.util.Date.class, "lastRefreshTime", false, "LAST_REFRESH_TIME");
        public final static Property NewsCount = new Property(2, Integer.class, "newsCount", false, "NEWS_COUNT");
        public final static Property OwnerId = new Property(3, Long.class, "ownerId", false, "OWNER_ID");
        public final static Property OwnerType = new Property(4, Integer.class, "ownerType", false, "OWNER_TYPE");
        public final static Property RefreshType = new Property(5, Integer.class, "refreshType", false, "REFRESH_TYPE");
        public final static Property SchoolClassId = new Property(6, Long.class, "schoolClassId", false, "SCHOOL_CLASS_ID");
        public final static Property Status = new Property(7, Integer.class, "status", false, "STATUS");
        /**
         * Ordinal 8 is the last column, so it uses bind slot 9 and cursor column offset + 8; a new
         * property would take ordinal 9 and slot 10.
         */
        public final static Property LastRecordHeadUrl = new Property(8, String.class, "lastRecordHeadUrl", false, "LAST_RECORD_HEAD_URL");
    }

    /**
     * Set only by the two-argument constructor; otherwise it stays null and attachEntity passes
     * null to each entity.
     */
    private DaoSession daoSession;

    public RefreshHistoryDao(DaoConfig config) {
        super(config);
    }
    
    public RefreshHistoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes a repeated create harmless; false lets execSQL throw when the
        // table is already present.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LAST_REFRESH_TIME is INTEGER because dates are stored as milliseconds, not as date text.
        db.execSQL("CREATE TABLE " + constraint + "\"REFRESH_HISTORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"LAST_REFRESH_TIME\" INTEGER," + // 1: lastRefreshTime
                "\"NEWS_COUNT\" INTEGER," + // 2: newsCount
                "\"OWNER_ID\" INTEGER," + // 3: ownerId
                "\"OWNER_TYPE\" INTEGER," + // 4: ownerType
                "\"REFRESH_TYPE\" INTEGER," + // 5: refreshType
                "\"SCHOOL_CLASS_ID\" INTEGER," + // 6: schoolClassId
                "\"STATUS\" INTEGER," + // 7: status
                "\"LAST_RECORD_HEAD_URL\" TEXT);"); // 8: lastRecordHeadUrl
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"REFRESH_HISTORY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, RefreshHistory entity) {
        // Null fields are skipped below, so clearing first is what leaves their slots NULL instead
        // of holding a previous entity's values on a reused statement.
        stmt.clearBindings();
 
        // When id is null, slot 1 stays NULL and SQLite assigns the rowid, which
        // updateKeyAfterInsert copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        java.util.Date lastRefreshTime = entity.getLastRefreshTime();
        if (lastRefreshTime != null) {
            // A Date 60000 ms after the epoch is bound as the long 60000 in slot 2.
            stmt.bindLong(2, lastRefreshTime.getTime());
        }
 
        Integer newsCount = entity.getNewsCount();
        if (newsCount != null) {
            stmt.bindLong(3, newsCount);
        }
 
        Long ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(4, ownerId);
        }
 
        Integer ownerType = entity.getOwnerType();
        if (ownerType != null) {
            stmt.bindLong(5, ownerType);
        }
 
        Integer refreshType = entity.getRefreshType();
        if (refreshType != null) {
            // Integer fields such as refreshType widen to long for bindLong and come back through
            // getInt.
            stmt.bindLong(6, refreshType);
        }
 
        Long schoolClassId = entity.getSchoolClassId();
        if (schoolClassId != null) {
            stmt.bindLong(7, schoolClassId);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(8, status);
        }
 
        String lastRecordHeadUrl = entity.getLastRecordHeadUrl();
        if (lastRecordHeadUrl != null) {
            // The only text column, bound as a string in the last slot, 9.
            stmt.bindString(9, lastRecordHeadUrl);
        }
    }

    @Override
    protected void attachEntity(RefreshHistory entity) {
        // The base attach runs first, then the entity receives this DAO's session, which is null
        // if the one-argument constructor built the DAO.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from column offset + 0, where offset is the first column of this table in
        // the cursor; a NULL yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public RefreshHistory readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull, so a NULL becomes a null field. With offset 4, for
        // example, lastRefreshTime comes from column 5 and lastRecordHeadUrl from column 12.
        RefreshHistory entity = new RefreshHistory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)), // lastRefreshTime
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // newsCount
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // ownerId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // ownerType
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // refreshType
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // schoolClassId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // status
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // lastRecordHeadUrl
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, RefreshHistory entity, int offset) {
        // Refills an existing object through its setters with the same column mapping, overwriting
        // all nine fields, including with null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setLastRefreshTime(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
        entity.setNewsCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setOwnerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setOwnerType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRefreshType(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setSchoolClassId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setStatus(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setLastRecordHeadUrl(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(RefreshHistory entity, long rowId) {
        // Writes the SQLite-assigned rowId into the entity so that getKey returns it after the
        // insert.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(RefreshHistory entity) {
        // Returns null both for a null entity and for one whose id is still unset.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Declares RefreshHistory objects mutable to the base class, in line with the setter-based
        // readEntity and updateKeyAfterInsert.
        return true;
    }
    
}
