/*
 * Maps GrowData objects to and from rows of the GROW_DATA SQLite table, with greenDAO's
 * AbstractDao calling the overridden methods for inserts, loads and refreshes. Properties gives
 * each column a fixed ordinal. That ordinal ties together four things, so they must change
 * together: the column order in createTable, the 1-based slots that bindValues fills, and the
 * cursor offsets that both readEntity methods read. After an insert, updateKeyAfterInsert copies
 * the new row id back into the entity. attachEntity, which the base class calls, hands the entity
 * the DaoSession stored in the field.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.GrowData;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "GROW_DATA".
*/
public class GrowDataDao extends AbstractDao<GrowData, Long> {

    /**
     * Matches the quoted table name used by createTable and dropTable.
     */
    public static final String TABLENAME = "GROW_DATA";

    /**
     * Properties of entity GrowData.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Each Property takes an ordinal, a Java type, a field name, a primary-key flag and a
         * column name. Only Id is flagged as the key, and its column is "_id", the name Android's
         * CursorAdapter looks for.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property ObjectId = new Property(1, Long.class, "objectId", false, "OBJECT_ID");
        public final static Property ChildId = new Property(2, Long.class, "childId", false, "CHILD_ID");
        public final static Property Type = new Property(3, Integer.class, "type", false, "TYPE");
        public final static Property FindType = new Property(4, Integer.class, "findType", false, "FIND_TYPE");
        public final static Property Value = new Property(5, Double.class, "value", false, "VALUE");
        public final static Property GrowThanLast = new Property(6, Double.class, "growThanLast", false, "GROW_THAN_LAST");
        public final static Property GrowThanLastMonth = new Property(7, Double.class, "growThanLastMonth", false, "GROW_THAN_LAST_MONTH");
        /**
         * The field name bMI maps to column B_MI, and raw SQL has to use that column name as
         * written.
         */
        public final static Property BMI = new Property(8, Double.class, "bMI", false, "B_MI");
        public final static Property Age = new Property(9, String.class, "age", false, "AGE");
        /**
         * A Date on the Java side, but stored as an INTEGER count of milliseconds since the epoch,
         * so raw SQL on CREATE_AT compares millisecond values.
         */
        public final static Property CreateAt = new Property(10, java.util.Date.class, "createAt", false, "CREATE_AT");
    }

    /**
     * Set only by the two-argument constructor. With the config-only constructor it stays null,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    public GrowDataDao(DaoConfig config) {
        super(config);
    }
    
    public GrowDataDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // Without IF NOT EXISTS, the statement fails if the table already exists, and execSQL
        // reports that as an SQLException.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Declaring _id as INTEGER PRIMARY KEY makes it an alias of SQLite's rowid, so an insert
        // that leaves the id unbound gets a new id assigned. Every other column accepts NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"GROW_DATA\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OBJECT_ID\" INTEGER," + // 1: objectId
                "\"CHILD_ID\" INTEGER," + // 2: childId
                "\"TYPE\" INTEGER," + // 3: type
                "\"FIND_TYPE\" INTEGER," + // 4: findType
                "\"VALUE\" REAL," + // 5: value
                "\"GROW_THAN_LAST\" REAL," + // 6: growThanLast
                "\"GROW_THAN_LAST_MONTH\" REAL," + // 7: growThanLastMonth
                "\"B_MI\" REAL," + // 8: bMI
                "\"AGE\" TEXT," + // 9: age
                "\"CREATE_AT\" INTEGER);"); // 10: createAt
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a missing table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"GROW_DATA\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, GrowData entity) {
        // The compiled statement is reused from one insert to the next, so old bindings are
        // cleared first. Any field skipped below as null then goes in as SQL NULL instead of the
        // previous entity's value.
        stmt.clearBindings();
 
        // Bind slots are 1-based, one past the Property ordinal: id (ordinal 0) goes to slot 1,
        // and createAt (ordinal 10) goes to slot 11.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(2, objectId);
        }
 
        Long childId = entity.getChildId();
        if (childId != null) {
            stmt.bindLong(3, childId);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            // The Integer widens to long for bindLong, and the INTEGER column stores it as a whole
            // number.
            stmt.bindLong(4, type);
        }
 
        Integer findType = entity.getFindType();
        if (findType != null) {
            stmt.bindLong(5, findType);
        }
 
        Double value = entity.getValue();
        if (value != null) {
            stmt.bindDouble(6, value);
        }
 
        Double growThanLast = entity.getGrowThanLast();
        if (growThanLast != null) {
            stmt.bindDouble(7, growThanLast);
        }
 
        Double growThanLastMonth = entity.getGrowThanLastMonth();
        if (growThanLastMonth != null) {
            stmt.bindDouble(8, growThanLastMonth);
        }
 
        Double bMI = entity.getBMI();
        if (bMI != null) {
            stmt.bindDouble(9, bMI);
        }
 
        String age = entity.getAge();
        if (age != null) {
            stmt.bindString(10, age);
        }
 
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            // Stored as getTime() milliseconds; readEntity rebuilds the Date with new Date(long).
            stmt.bindLong(11, createAt.getTime());
        }
    }

    @Override
    protected void attachEntity(GrowData entity) {
        super.attachEntity(entity);
        // The base class attaches the entity first, then the entity receives the session held in
        // this DAO.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the cursor column where this entity's columns begin, and the key is the first
        // of them. A NULL id gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public GrowData readEntity(Cursor cursor, int offset) {
        // Arguments follow the Property ordinals. With offset 3, id is read from column 3 and
        // createAt from column 13. Each column is checked with isNull first, so SQL NULL becomes a
        // Java null rather than 0 or 0.0.
        GrowData entity = new GrowData( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // objectId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // childId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // type
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // findType
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // value
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // growThanLast
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // growThanLastMonth
            cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8), // bMI
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // age
            cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)) // createAt
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, GrowData entity, int offset) {
        // Fills an existing object in place, using the same column offsets as the
        // constructor-based readEntity. Every field is overwritten, with null where the column is
        // NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setObjectId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChildId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setFindType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setValue(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setGrowThanLast(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setGrowThanLastMonth(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setBMI(cursor.isNull(offset + 8) ? null : cursor.getDouble(offset + 8));
        entity.setAge(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreateAt(cursor.isNull(offset + 10) ? null : new java.util.Date(cursor.getLong(offset + 10)));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(GrowData entity, long rowId) {
        // Copies the rowid that SQLite assigned or kept into the entity, so that getKey then finds
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(GrowData entity) {
        // Returns null both for a null entity and for an entity whose id has not been set.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Reports true to AbstractDao, which decides what the flag enables.
        return true;
    }
    
}
