/*
 * Maps Child objects to rows of the SQLite table CHILD through greenDAO's AbstractDao, which calls
 * the overridden hooks here whenever it reads or writes rows. Each column has one fixed position,
 * its Property ordinal: createTable declares the columns in that order, bindValues writes
 * statement parameter ordinal + 1, and both readEntity overloads read cursor column offset +
 * ordinal. These three places must stay in the same order, or values land in the wrong fields.
 * After a row is inserted, updateKeyAfterInsert writes the SQLite row id back into the entity.
 * Each loaded entity is then handed the DaoSession in attachEntity.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Child;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "CHILD".
*/
public class ChildDao extends AbstractDao<Child, Long> {

    /**
     * Holds the same table name that createTable and dropTable spell out in their SQL strings, so
     * a rename has to be made in all three places.
     */
    public static final String TABLENAME = "CHILD";

    /**
     * Properties of entity Child.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The Property arguments are ordinal, Java type, property name, primary-key flag and
         * column name. The ordinals run from 0 to 19 with no gaps and match both the column order
         * and the cursor offsets. Id is the only property flagged as the primary key, and it maps
         * to the _id column.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        /**
         * This is the only property with a primitive type, long, and its column is the only one
         * declared NOT NULL. It is therefore always bound and always read back without a null
         * check.
         */
        public final static Property ParentId = new Property(1, long.class, "parentId", false, "PARENT_ID");
        /**
         * A Date is stored as an INTEGER column that holds its epoch milliseconds, not as text.
         */
        public final static Property Birthday = new Property(2, java.util.Date.class, "birthday", false, "BIRTHDAY");
        /**
         * Boxed Integer properties such as this one sit in nullable INTEGER columns, so null
         * survives a round trip through the database.
         */
        public final static Property Sex = new Property(3, Integer.class, "sex", false, "SEX");
        public final static Property NickName = new Property(4, String.class, "nickName", false, "NICK_NAME");
        public final static Property LikeFood = new Property(5, String.class, "likeFood", false, "LIKE_FOOD");
        public final static Property FatherName = new Property(6, String.class, "fatherName", false, "FATHER_NAME");
        public final static Property MotherName = new Property(7, String.class, "motherName", false, "MOTHER_NAME");
        /**
         * Height and weight are kept as String values in TEXT columns, so the database applies no
         * numeric checks or ordering to them.
         */
        public final static Property Height = new Property(8, String.class, "height", false, "HEIGHT");
        public final static Property Weight = new Property(9, String.class, "weight", false, "WEIGHT");
        public final static Property Relation = new Property(10, String.class, "relation", false, "RELATION");
        public final static Property OpenStatus = new Property(11, Integer.class, "openStatus", false, "OPEN_STATUS");
        public final static Property BgPicUrl = new Property(12, String.class, "bgPicUrl", false, "BG_PIC_URL");
        public final static Property CommentStatus = new Property(13, Integer.class, "commentStatus", false, "COMMENT_STATUS");
        public final static Property Flowers = new Property(14, Integer.class, "flowers", false, "FLOWERS");
        /**
         * AccountId is a boxed Long, so unlike ParentId it can be null.
         */
        public final static Property AccountId = new Property(15, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property Name = new Property(16, String.class, "name", false, "NAME");
        public final static Property HeadUrl = new Property(17, String.class, "headUrl", false, "HEAD_URL");
        public final static Property UnionId = new Property(18, String.class, "unionId", false, "UNION_ID");
        public final static Property RelateStatus = new Property(19, Integer.class, "relateStatus", false, "RELATE_STATUS");
    }

    /**
     * This session is passed to each entity in attachEntity. Only the two-argument constructor
     * sets it; with the one-argument constructor it stays null.
     */
    private DaoSession daoSession;

    /**
     * Leaves daoSession null, so attachEntity passes null to the entities it attaches.
     */
    public ChildDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session is given to the superclass and also kept here, so that attachEntity can pass it
     * on to entities.
     */
    public ChildDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, calling the method again on a database that already has CHILD
        // does nothing. Without it, SQLite rejects the second CREATE TABLE.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order below must match the Property ordinals. The _id column is an INTEGER
        // PRIMARY KEY, so SQLite assigns a row id when _id is inserted as NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"CHILD\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"PARENT_ID\" INTEGER NOT NULL," + // 1: parentId
                "\"BIRTHDAY\" INTEGER," + // 2: birthday
                "\"SEX\" INTEGER," + // 3: sex
                "\"NICK_NAME\" TEXT," + // 4: nickName
                "\"LIKE_FOOD\" TEXT," + // 5: likeFood
                "\"FATHER_NAME\" TEXT," + // 6: fatherName
                "\"MOTHER_NAME\" TEXT," + // 7: motherName
                "\"HEIGHT\" TEXT," + // 8: height
                "\"WEIGHT\" TEXT," + // 9: weight
                "\"RELATION\" TEXT," + // 10: relation
                "\"OPEN_STATUS\" INTEGER," + // 11: openStatus
                "\"BG_PIC_URL\" TEXT," + // 12: bgPicUrl
                "\"COMMENT_STATUS\" INTEGER," + // 13: commentStatus
                "\"FLOWERS\" INTEGER," + // 14: flowers
                "\"ACCOUNT_ID\" INTEGER," + // 15: accountId
                "\"NAME\" TEXT," + // 16: name
                "\"HEAD_URL\" TEXT," + // 17: headUrl
                "\"UNION_ID\" TEXT," + // 18: unionId
                "\"RELATE_STATUS\" INTEGER);"); // 19: relateStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // ifExists adds the IF EXISTS clause, so dropping a table that is not there does not raise
        // a SQL error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CHILD\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Child entity) {
        // Clearing first resets every parameter to NULL. Each null field below is skipped rather
        // than bound, so without this a skipped slot could keep a value bound earlier.
        stmt.clearBindings();
 
        // A null id leaves parameter 1 as NULL, and SQLite then picks the row id on insert;
        // updateKeyAfterInsert stores it back in the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        // Bound without a null check because getParentId yields a primitive long and the column is
        // NOT NULL.
        stmt.bindLong(2, entity.getParentId());
 
        java.util.Date birthday = entity.getBirthday();
        if (birthday != null) {
            // Stores epoch milliseconds. For example, a Date whose getTime() is 1500 is bound as
            // 1500, and readEntity rebuilds it as new Date(1500).
            stmt.bindLong(3, birthday.getTime());
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            // The Integer is unboxed and widened to long, because SQLiteStatement has no int
            // binder; for example, 2 is bound as 2L.
            stmt.bindLong(4, sex);
        }
 
        String nickName = entity.getNickName();
        if (nickName != null) {
            stmt.bindString(5, nickName);
        }
 
        String likeFood = entity.getLikeFood();
        if (likeFood != null) {
            stmt.bindString(6, likeFood);
        }
 
        String fatherName = entity.getFatherName();
        if (fatherName != null) {
            stmt.bindString(7, fatherName);
        }
 
        String motherName = entity.getMotherName();
        if (motherName != null) {
            stmt.bindString(8, motherName);
        }
 
        String height = entity.getHeight();
        if (height != null) {
            stmt.bindString(9, height);
        }
 
        String weight = entity.getWeight();
        if (weight != null) {
            stmt.bindString(10, weight);
        }
 
        String relation = entity.getRelation();
        if (relation != null) {
            stmt.bindString(11, relation);
        }
 
        Integer openStatus = entity.getOpenStatus();
        if (openStatus != null) {
            stmt.bindLong(12, openStatus);
        }
 
        String bgPicUrl = entity.getBgPicUrl();
        if (bgPicUrl != null) {
            stmt.bindString(13, bgPicUrl);
        }
 
        Integer commentStatus = entity.getCommentStatus();
        if (commentStatus != null) {
            stmt.bindLong(14, commentStatus);
        }
 
        Integer flowers = entity.getFlowers();
        if (flowers != null) {
            stmt.bindLong(15, flowers);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(16, accountId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(17, name);
        }
 
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(18, headUrl);
        }
 
        String unionId = entity.getUnionId();
        if (unionId != null) {
            stmt.bindString(19, unionId);
        }
 
        Integer relateStatus = entity.getRelateStatus();
        if (relateStatus != null) {
            // Parameter 20 is the last one, matching ordinal 19 plus 1. Adding a column means
            // extending the statement, the table definition and both readers together.
            stmt.bindLong(20, relateStatus);
        }
    }

    @Override
    protected void attachEntity(Child entity) {
        // Lets the base class do its own attach work first, then gives the entity the session it
        // needs for session-based access.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at the given offset, which lets the base class find an entity
        // by key without building the whole object.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Child readEntity(Cursor cursor, int offset) {
        // Builds a new Child from columns offset through offset + 19, passing them to the
        // constructor in ordinal order. Each nullable column becomes null when the cursor reports
        // SQL NULL. The offset lets one cursor row hold this entity's columns after other columns.
        Child entity = new Child( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.getLong(offset + 1), // parentId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // birthday
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // sex
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // nickName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // likeFood
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // fatherName
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // motherName
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // height
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // weight
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // relation
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // openStatus
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // bgPicUrl
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // commentStatus
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // flowers
            cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15), // accountId
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // name
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // headUrl
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // unionId
            cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19) // relateStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Child entity, int offset) {
        // Overwrites every field of an existing Child from the cursor row, in the same column
        // order as the constructor-based overload. This refreshes an instance in place instead of
        // replacing it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        // Read without an isNull check, which depends on the NOT NULL constraint on PARENT_ID.
        entity.setParentId(cursor.getLong(offset + 1));
        entity.setBirthday(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setSex(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setNickName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLikeFood(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFatherName(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setMotherName(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setHeight(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setWeight(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setRelation(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setOpenStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setBgPicUrl(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCommentStatus(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setFlowers(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setAccountId(cursor.isNull(offset + 15) ? null : cursor.getLong(offset + 15));
        entity.setName(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setHeadUrl(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUnionId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        entity.setRelateStatus(cursor.isNull(offset + 19) ? null : cursor.getInt(offset + 19));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Child entity, long rowId) {
        // Called after an insert. For example, inserting a Child with a null id that SQLite stores
        // as row 7 sets the id to 7 and returns 7.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Child entity) {
        // A null entity, or one never inserted and so still without an id, gives a null key.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true tells AbstractDao that Child instances can be changed in place through
        // their setters, which the refreshing readEntity overload relies on.
        return true;
    }
    
}
