/*
 * Maps Like objects to and from rows of the LIKE SQLite table, with greenDAO's AbstractDao calling
 * the overridden methods for inserts, loads and refreshes. One ordinal per column, taken from
 * Properties, fixes the column order in createTable, the bind slots in bindValues and the cursor
 * offsets in both readEntity methods, so all of these must be edited together.
 * updateKeyAfterInsert writes the new row id into the entity. attachEntity gives each entity the
 * DaoSession held in the field.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Like;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LIKE".
*/
public class LikeDao extends AbstractDao<Like, Long> {

    /**
     * LIKE is an SQL keyword, so createTable and dropTable wrap the name in double quotes, and
     * hand-written SQL against this table has to quote it as well.
     */
    public static final String TABLENAME = "LIKE";

    /**
     * Properties of entity Like.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only Id has the primary-key flag; its column "_id" is the name Android cursor adapters
         * look for.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SourceId = new Property(1, Long.class, "sourceId", false, "SOURCE_ID");
        public final static Property SourceType = new Property(2, Integer.class, "sourceType", false, "SOURCE_TYPE");
        public final static Property LikerId = new Property(3, Long.class, "likerId", false, "LIKER_ID");
        public final static Property LikerType = new Property(4, Integer.class, "likerType", false, "LIKER_TYPE");
        public final static Property LikerHeadUrl = new Property(5, String.class, "likerHeadUrl", false, "LIKER_HEAD_URL");
        public final static Property Sex = new Property(6, Integer.class, "sex", false, "SEX");
        /**
         * A Date in Java, stored as an INTEGER count of milliseconds since the epoch.
         */
        public final static Property CreateAt = new Property(7, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property OperatorName = new Property(8, String.class, "operatorName", false, "OPERATOR_NAME");
    }

    /**
     * Stays null when the config-only constructor is used, and attachEntity then hands null to
     * entities.
     */
    private DaoSession daoSession;

    public LikeDao(DaoConfig config) {
        super(config);
    }
    
    public LikeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The quoted "_id" INTEGER PRIMARY KEY aliases SQLite's rowid, so a row inserted with no
        // id gets one assigned. The other eight columns are nullable.
        db.execSQL("CREATE TABLE " + constraint + "\"LIKE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SOURCE_ID\" INTEGER," + // 1: sourceId
                "\"SOURCE_TYPE\" INTEGER," + // 2: sourceType
                "\"LIKER_ID\" INTEGER," + // 3: likerId
                "\"LIKER_TYPE\" INTEGER," + // 4: likerType
                "\"LIKER_HEAD_URL\" TEXT," + // 5: likerHeadUrl
                "\"SEX\" INTEGER," + // 6: sex
                "\"CREATE_AT\" INTEGER," + // 7: createAt
                "\"OPERATOR_NAME\" TEXT);"); // 8: operatorName
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // execSQL throws an SQLException if the table is missing and IF EXISTS was not requested.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LIKE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Like entity) {
        // Clearing the reused statement makes every null field below insert as SQL NULL instead of
        // a value left over from an earlier entity.
        stmt.clearBindings();
 
        // Slots run 1 to 9, each one past its Property ordinal; for example, operatorName (ordinal
        // 8) binds to slot 9.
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
            // Integer fields widen to long for bindLong.
            stmt.bindLong(3, sourceType);
        }
 
        Long likerId = entity.getLikerId();
        if (likerId != null) {
            stmt.bindLong(4, likerId);
        }
 
        Integer likerType = entity.getLikerType();
        if (likerType != null) {
            stmt.bindLong(5, likerType);
        }
 
        String likerHeadUrl = entity.getLikerHeadUrl();
        if (likerHeadUrl != null) {
            stmt.bindString(6, likerHeadUrl);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            stmt.bindLong(7, sex);
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            // Stored as milliseconds; readEntity turns the value back into a Date.
            stmt.bindLong(8, createAt.getTime());
        }
 
        String operatorName = entity.getOperatorName();
        if (operatorName != null) {
            stmt.bindString(9, operatorName);
        }
    }

    @Override
    protected void attachEntity(Like entity) {
        super.attachEntity(entity);
        // Runs after the base class attaches the entity, so the entity can use this DAO's session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key from the first of this entity's columns, which starts at offset, and gives
        // null for a NULL id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Like readEntity(Cursor cursor, int offset) {
        // Argument order must match the Property ordinals. With offset 0, sourceType comes from
        // column 2 and operatorName from column 8. Each isNull check keeps SQL NULL as Java null.
        Like entity = new Like( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // sourceId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // sourceType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // likerId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // likerType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // likerHeadUrl
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // sex
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // createAt
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // operatorName
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Like entity, int offset) {
        // Refreshes an existing Like from the same column offsets as the method above. Fields
        // whose column is NULL are set to null.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSourceId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSourceType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLikerId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setLikerType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLikerHeadUrl(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSex(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCreateAt(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setOperatorName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Like entity, long rowId) {
        // Copies the rowid SQLite used into the entity, so getKey returns it from then on.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Like entity) {
        // Null for a null entity and for an entity not yet given an id.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports true to AbstractDao, which acts on the flag.
        return true;
    }
    
}
