/*
 * Maps LoginIdentity objects to and from the four-column LOGIN_IDENTITY SQLite table for
 * greenDAO's AbstractDao. The Property ordinals fix the column order in createTable, the 1-based
 * slots in bindValues and the cursor offsets in readEntity, so a column change has to touch each
 * of them. Unlike the other DAOs here, this one keeps no DaoSession field and does not override
 * attachEntity, so the session goes only to the base class.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.LoginIdentity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "LOGIN_IDENTITY".
*/
public class LoginIdentityDao extends AbstractDao<LoginIdentity, Long> {

    public static final String TABLENAME = "LOGIN_IDENTITY";

    /**
     * Properties of entity LoginIdentity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 3 give the column positions. Id, mapped to "_id", is the only primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property LastLoginId = new Property(2, Long.class, "lastLoginId", false, "LAST_LOGIN_ID");
        public final static Property LastLoginType = new Property(3, Integer.class, "lastLoginType", false, "LAST_LOGIN_TYPE");
    }

    public LoginIdentityDao(DaoConfig config) {
        super(config);
    }
    
    public LoginIdentityDao(DaoConfig config, DaoSession daoSession) {
        // The session reaches the base class only; no entity receives it from this DAO.
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // "_id" INTEGER PRIMARY KEY aliases SQLite's rowid, so an insert with no id bound gets a
        // fresh one. The other columns accept NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"LOGIN_IDENTITY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER," + // 1: accountId
                "\"LAST_LOGIN_ID\" INTEGER," + // 2: lastLoginId
                "\"LAST_LOGIN_TYPE\" INTEGER);"); // 3: lastLoginType
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping an absent table makes execSQL throw an SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"LOGIN_IDENTITY\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, LoginIdentity entity) {
        // Clears bindings left from the previous use of the reused statement, so null fields below
        // insert as SQL NULL.
        stmt.clearBindings();
 
        // Slots are the ordinal plus one: id binds to slot 1, and lastLoginType binds to slot 4.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
 
        Long lastLoginId = entity.getLastLoginId();
        if (lastLoginId != null) {
            stmt.bindLong(3, lastLoginId);
        }
 
        Integer lastLoginType = entity.getLastLoginType();
        if (lastLoginType != null) {
            // The Integer widens to long for bindLong.
            stmt.bindLong(4, lastLoginType);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the column at offset; a NULL there gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public LoginIdentity readEntity(Cursor cursor, int offset) {
        // Arguments follow the Property ordinals. With offset 2, id is read from column 2 and
        // lastLoginType from column 5, and NULL columns become null.
        LoginIdentity entity = new LoginIdentity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // lastLoginId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3) // lastLoginType
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, LoginIdentity entity, int offset) {
        // Overwrites every field of the existing object from the same offsets, using null for NULL
        // columns.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setLastLoginId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setLastLoginType(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(LoginIdentity entity, long rowId) {
        // Stores the rowid SQLite used in the entity so getKey can return it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(LoginIdentity entity) {
        // Returns null for a null entity and for one whose id was never set.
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
