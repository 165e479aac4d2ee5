/*
 * Maps TeacherClassRelation objects to the TEACHER_CLASS_RELATION table through greenDAO's
 * AbstractDao, using the nullable Long "_id" as key. bindValues copies fields into insert and
 * update statements, the readEntity methods build or refill entities from a cursor row, and
 * attachEntity hands this DAO's DaoSession to each entity the base class attaches. Properties
 * ordinals, CREATE TABLE order, bind indexes (ordinal plus one) and cursor offsets must stay
 * aligned. teacherId is the only column declared NOT NULL and is carried as a primitive long
 * throughout.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "TEACHER_CLASS_RELATION".
*/
public class TeacherClassRelationDao extends AbstractDao<TeacherClassRelation, Long> {

    public static final String TABLENAME = "TEACHER_CLASS_RELATION";

    /**
     * Properties of entity TeacherClassRelation.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * long.class, not Long.class, matches the NOT NULL column: the value is bound without a
         * null check and read without an isNull test.
         */
        public final static Property TeacherId = new Property(1, long.class, "teacherId", false, "TEACHER_ID");
        public final static Property SchoolClassId = new Property(2, Long.class, "schoolClassId", false, "SCHOOL_CLASS_ID");
        /**
         * Integer property in an INTEGER column: bindValues widens it with bindLong and readEntity
         * narrows it back with getInt.
         */
        public final static Property Flowers = new Property(3, Integer.class, "flowers", false, "FLOWERS");
        public final static Property AccountId = new Property(4, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Name = new Property(5, String.class, "name", false, "NAME");
        public final static Property HeadUrl = new Property(6, String.class, "headUrl", false, "HEAD_URL");
        public final static Property UnionId = new Property(7, String.class, "unionId", false, "UNION_ID");
    }

    /**
     * Set only by the two-argument constructor; after the one-argument constructor it stays null,
     * and attachEntity then passes null to each entity.
     */
    private DaoSession daoSession;

    public TeacherClassRelationDao(DaoConfig config) {
        super(config);
    }
    
    public TeacherClassRelationDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        // Kept here as well as in the base class so attachEntity can give the same session to
        // entities.
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, making the call harmless on an existing schema.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TEACHER_CLASS_RELATION\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TEACHER_ID\" INTEGER NOT NULL," + // 1: teacherId
                "\"SCHOOL_CLASS_ID\" INTEGER," + // 2: schoolClassId
                "\"FLOWERS\" INTEGER," + // 3: flowers
                "\"ACCOUNT_ID\" INTEGER," + // 4: accountId
                "\"NAME\" TEXT," + // 5: name
                "\"HEAD_URL\" TEXT," + // 6: headUrl
                "\"UNION_ID\" TEXT);"); // 7: unionId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without IF EXISTS, SQLite reports an error when the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TEACHER_CLASS_RELATION\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, TeacherClassRelation entity) {
        // Clearing makes every optional index skipped below NULL instead of a value left from the
        // previous entity bound to this reused statement.
        stmt.clearBindings();
 
        Long id = entity.getId();
        // A null id leaves "_id" NULL, so SQLite assigns the rowid and updateKeyAfterInsert writes
        // it back.
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bound unconditionally, so rows written by this DAO never hold NULL in TEACHER_ID.
        stmt.bindLong(2, entity.getTeacherId());
 
        Long schoolClassId = entity.getSchoolClassId();
        if (schoolClassId != null) {
            stmt.bindLong(3, schoolClassId);
        }
 
        Integer flowers = entity.getFlowers();
        if (flowers != null) {
            // The Integer is unboxed and widened to long; SQLite has a single integer storage
            // class.
            stmt.bindLong(4, flowers);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(5, accountId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(6, name);
        }
 
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(7, headUrl);
        }
 
        String unionId = entity.getUnionId();
        if (unionId != null) {
            stmt.bindString(8, unionId);
        }
    }

    @Override
    protected void attachEntity(TeacherClassRelation entity) {
        // The base class attaches first, then the entity receives the session this DAO was
        // constructed with.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block; NULL gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public TeacherClassRelation readEntity(Cursor cursor, int offset) {
        // Reads columns offset through offset + 7 in Properties order; with offset 0 they are
        // columns 0 to 7, and teacherId is read with getLong directly because its column is NOT
        // NULL.
        TeacherClassRelation entity = new TeacherClassRelation( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // teacherId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // schoolClassId
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // flowers
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // accountId
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // name
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // headUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7) // unionId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, TeacherClassRelation entity, int offset) {
        // Overwrites every field of an existing object, id included, in the same order as the
        // constructor above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTeacherId(cursor.getLong(offset + 1));
        entity.setSchoolClassId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setFlowers(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setAccountId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeadUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUnionId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(TeacherClassRelation entity, long rowId) {
        // Copies the SQLite-assigned rowid into the entity so later updates and deletes target
        // this row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(TeacherClassRelation entity) {
        // A null entity yields a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // true marks entities as mutable, which updateKeyAfterInsert and the refill form of
        // readEntity require.
        return true;
    }
    
}
