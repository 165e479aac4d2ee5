/*
 * Maps Principal objects to and from the PRINCIPAL SQLite table through greenDAO's AbstractDao.
 * createTable and dropTable manage the schema, bindValues writes an entity into an insert or
 * update statement, and readKey and the readEntity overloads read entities back from a cursor.
 * attachEntity hands the session to each attached entity. The Properties ordinals, the CREATE
 * TABLE column list, the bind indexes (ordinal plus one) and the cursor offsets follow one order.
 * Apart from the key, teacherId is the one column handled as required: it is declared long.class
 * and NOT NULL, is always bound, and is read without a null check.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Principal;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "PRINCIPAL".
*/
public class PrincipalDao extends AbstractDao<Principal, Long> {

    /**
     * Table name used by greenDAO, matching the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "PRINCIPAL";

    /**
     * Properties of entity Principal.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * Typed long.class rather than Long.class, so this property has no null case; it pairs
         * with NOT NULL in createTable.
         */
        public final static Property TeacherId = new Property(1, long.class, "teacherId", false, "TEACHER_ID");
        public final static Property SchoolId = new Property(2, Long.class, "schoolId", false, "SCHOOL_ID");
        public final static Property SchoolName = new Property(3, String.class, "schoolName", false, "SCHOOL_NAME");
        public final static Property AutoAudit = new Property(4, Integer.class, "autoAudit", false, "AUTO_AUDIT");
        public final static Property RoleName = new Property(5, String.class, "roleName", false, "ROLE_NAME");
        public final static Property Permissions = new Property(6, Integer.class, "permissions", false, "PERMISSIONS");
        public final static Property BgPicUrl = new Property(7, String.class, "bgPicUrl", false, "BG_PIC_URL");
        public final static Property CommentStatus = new Property(8, Integer.class, "commentStatus", false, "COMMENT_STATUS");
        public final static Property AccountId = new Property(9, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Name = new Property(10, String.class, "name", false, "NAME");
        public final static Property HeadUrl = new Property(11, String.class, "headUrl", false, "HEAD_URL");
        public final static Property UnionId = new Property(12, String.class, "unionId", false, "UNION_ID");
    }

    /**
     * Null when the one-argument constructor was used; attachEntity passes it on to each entity
     * either way.
     */
    private DaoSession daoSession;

    public PrincipalDao(DaoConfig config) {
        super(config);
    }
    
    public PrincipalDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Stored so attachEntity can pass it to entities.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // IF NOT EXISTS turns a repeat call on an existing table into a no-op rather than an
        // error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // TEACHER_ID is declared NOT NULL, and bindValues binds it on every call; every other
        // column except _id may hold NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"PRINCIPAL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEACHER_ID\" INTEGER NOT NULL," + // 1: teacherId
                "\"SCHOOL_ID\" INTEGER," + // 2: schoolId
                "\"SCHOOL_NAME\" TEXT," + // 3: schoolName
                "\"AUTO_AUDIT\" INTEGER," + // 4: autoAudit
                "\"ROLE_NAME\" TEXT," + // 5: roleName
                "\"PERMISSIONS\" INTEGER," + // 6: permissions
                "\"BG_PIC_URL\" TEXT," + // 7: bgPicUrl
                "\"COMMENT_STATUS\" INTEGER," + // 8: commentStatus
                "\"ACCOUNT_ID\" INTEGER," + // 9: accountId
                "\"NAME\" TEXT," + // 10: name
                "\"HEAD_URL\" TEXT," + // 11: headUrl
                "\"UNION_ID\" TEXT);"); // 12: unionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, dropping a table that does not exist makes execSQL throw an
        // SQLException.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PRINCIPAL\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Principal entity) {
        // The statement is reused, so clearing it first makes each null field skipped below SQL
        // NULL rather than a leftover value.
        stmt.clearBindings();
 
        // Leaving the id unbound lets SQLite assign the row id on insert, which
        // updateKeyAfterInsert then copies back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bound with no null check, matching the NOT NULL TEACHER_ID column.
        stmt.bindLong(2, entity.getTeacherId());
 
        Long schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindLong(3, schoolId);
        }
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(4, schoolName);
        }
 
        Integer autoAudit = entity.getAutoAudit();
        if (autoAudit != null) {
            stmt.bindLong(5, autoAudit);
        }
 
        String roleName = entity.getRoleName();
        if (roleName != null) {
            stmt.bindString(6, roleName);
        }
 
        Integer permissions = entity.getPermissions();
        if (permissions != null) {
            stmt.bindLong(7, permissions);
        }
 
        String bgPicUrl = entity.getBgPicUrl();
        if (bgPicUrl != null) {
            stmt.bindString(8, bgPicUrl);
        }
 
        Integer commentStatus = entity.getCommentStatus();
        if (commentStatus != null) {
            stmt.bindLong(9, commentStatus);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(10, accountId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(11, name);
        }
 
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(12, headUrl);
        }
 
        String unionId = entity.getUnionId();
        if (unionId != null) {
            stmt.bindString(13, unionId);
        }
    }

    /**
     * After the base class attaches the entity, the entity receives this DAO's session.
     */
    @Override
    protected void attachEntity(Principal entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads the key at offset, the column where this entity's fields begin in the cursor row.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Principal readEntity(Cursor cursor, int offset) {
        // teacherId is read without an isNull check because its column is NOT NULL. Every other
        // column turns SQL NULL into a Java null.
        Principal entity = new Principal( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // teacherId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // schoolId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // schoolName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // autoAudit
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // roleName
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // permissions
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bgPicUrl
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // commentStatus
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // accountId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // name
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // headUrl
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12) // unionId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Principal entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Applies the same mapping as the constructor path to an existing instance; teacherId
        // again has no null branch.
        entity.setTeacherId(cursor.getLong(offset + 1));
        entity.setSchoolId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setSchoolName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setAutoAudit(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRoleName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setPermissions(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setBgPicUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCommentStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setAccountId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setName(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setHeadUrl(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setUnionId(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Principal entity, long rowId) {
        // Copies the SQLite-assigned row id into the entity; for example, a new row 12 makes
        // getId() return 12.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Principal entity) {
        // Returns null for a null entity and for one not yet inserted, whose id is still null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true allows update operations on Principal entities.
        return true;
    }
    
}
