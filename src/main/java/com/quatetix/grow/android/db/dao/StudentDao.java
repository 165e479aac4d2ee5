/*
 * Maps Student objects to the thirteen-column STUDENT table for greenDAO's AbstractDao.
 * createTable and dropTable handle the schema. bindValues fills statement slots 1 to 13 from an
 * entity for inserts and updates. readKey and the readEntity overloads rebuild a key or an entity
 * from a cursor row starting at a column offset. The Properties ordinals 0 to 12 define the one
 * column order all of these repeat. When it is built with a DaoSession, the DAO keeps that session
 * in a field and attachEntity gives it to every entity the base class attaches.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Student;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "STUDENT".
*/
public class StudentDao extends AbstractDao<Student, Long> {

    /**
     * createTable and dropTable spell out STUDENT in their SQL, so a rename must change those
     * strings as well as this constant.
     */
    public static final String TABLENAME = "STUDENT";

    /**
     * Properties of entity Student.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0, bind slot 1, cursor column offset + 0; as the primary key it is what readKey
         * reads and getKey returns.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property AccountId = new Property(1, Long.class, "accountId", false, "ACCOUNT_ID");
        public final static Property ChildId = new Property(2, Long.class, "childId", false, "CHILD_ID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property HeadUrl = new Property(4, String.class, "headUrl", false, "HEAD_URL");
        public final static Property Sex = new Property(5, Integer.class, "sex", false, "SEX");
        public final static Property Status = new Property(6, Integer.class, "status", false, "STATUS");
        /**
         * Cellphone is text, so it is bound with bindString and read with getString, while
         * studentNo next to it is an integer.
         */
        public final static Property Cellphone = new Property(7, String.class, "cellphone", false, "CELLPHONE");
        public final static Property StudentNo = new Property(8, Integer.class, "studentNo", false, "STUDENT_NO");
        public final static Property Wish = new Property(9, Integer.class, "wish", false, "WISH");
        public final static Property BgPicUrl = new Property(10, String.class, "bgPicUrl", false, "BG_PIC_URL");
        public final static Property CommentStatus = new Property(11, Integer.class, "commentStatus", false, "COMMENT_STATUS");
        /**
         * schoolClassId is the last column, ordinal 12, bind slot 13 and cursor column offset +
         * 12; a new property would take ordinal 13.
         */
        public final static Property SchoolClassId = new Property(12, Long.class, "schoolClassId", false, "SCHOOL_CLASS_ID");
    }

    /**
     * Null unless the two-argument constructor ran; attachEntity forwards whatever is stored here.
     */
    private DaoSession daoSession;

    public StudentDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Only this constructor keeps the session for attachEntity; the other leaves the field null.
     */
    public StudentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true makes a repeated create a no-op; false lets execSQL throw if STUDENT
        // exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the SQLite rowid, so a row inserted without an id is given
        // one.
        db.execSQL("CREATE TABLE " + constraint + "\"STUDENT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"ACCOUNT_ID\" INTEGER," + // 1: accountId
                "\"CHILD_ID\" INTEGER," + // 2: childId
                "\"NAME\" TEXT," + // 3: name
                "\"HEAD_URL\" TEXT," + // 4: headUrl
                "\"SEX\" INTEGER," + // 5: sex
                "\"STATUS\" INTEGER," + // 6: status
                "\"CELLPHONE\" TEXT," + // 7: cellphone
                "\"STUDENT_NO\" INTEGER," + // 8: studentNo
                "\"WISH\" INTEGER," + // 9: wish
                "\"BG_PIC_URL\" TEXT," + // 10: bgPicUrl
                "\"COMMENT_STATUS\" INTEGER," + // 11: commentStatus
                "\"SCHOOL_CLASS_ID\" INTEGER);"); // 12: schoolClassId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, a missing STUDENT table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"STUDENT\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Student entity) {
        // Clearing is needed because every null field below is skipped; otherwise a statement used
        // for an earlier entity would still hold that entity's value in the skipped slot.
        stmt.clearBindings();
 
        // Leaving slot 1 NULL for a null id lets SQLite assign the rowid, which
        // updateKeyAfterInsert then writes back.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long accountId = entity.getAccountId();
        if (accountId != null) {
            stmt.bindLong(2, accountId);
        }
 
        Long childId = entity.getChildId();
        if (childId != null) {
            stmt.bindLong(3, childId);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(5, headUrl);
        }
 
        Integer sex = entity.getSex();
        if (sex != null) {
            // sex and the other Integer fields widen to long for bindLong and are narrowed back by
            // getInt in readEntity.
            stmt.bindLong(6, sex);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(7, status);
        }
 
        String cellphone = entity.getCellphone();
        if (cellphone != null) {
            stmt.bindString(8, cellphone);
        }
 
        Integer studentNo = entity.getStudentNo();
        if (studentNo != null) {
            stmt.bindLong(9, studentNo);
        }
 
        Integer wish = entity.getWish();
        if (wish != null) {
            stmt.bindLong(10, wish);
        }
 
        String bgPicUrl = entity.getBgPicUrl();
        if (bgPicUrl != null) {
            stmt.bindString(11, bgPicUrl);
        }
 
        Integer commentStatus = entity.getCommentStatus();
        if (commentStatus != null) {
            stmt.bindLong(12, commentStatus);
        }
 
        Long schoolClassId = entity.getSchoolClassId();
        if (schoolClassId != null) {
            // Slot 13, the last one, matching the thirteen columns created in createTable.
            stmt.bindLong(13, schoolClassId);
        }
    }

    @Override
    protected void attachEntity(Student entity) {
        // The base attach runs before the entity gets this DAO's session through __setDaoSession;
        // with the one-argument constructor the value handed over is null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this table's columns start in the cursor, 0 for a plain query on
        // STUDENT; a NULL _id yields null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Student readEntity(Cursor cursor, int offset) {
        // Each column passes an isNull test first, so SQL NULLs become null fields. With offset 5,
        // for example, id is read from column 5, cellphone from column 12 and schoolClassId from
        // column 17.
        Student entity = new Student( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // accountId
            cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2), // childId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // headUrl
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // sex
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // status
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cellphone
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // studentNo
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // wish
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // bgPicUrl
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // commentStatus
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12) // schoolClassId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Student entity, int offset) {
        // Applies the same thirteen-column mapping through setters on an existing Student; every
        // field is overwritten, set to null where its column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setAccountId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setChildId(cursor.isNull(offset + 2) ? null : cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setHeadUrl(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSex(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setStatus(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setCellphone(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStudentNo(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setWish(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setBgPicUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setCommentStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setSchoolClassId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Student entity, long rowId) {
        // rowId is the id SQLite generated on insert; putting it on the entity makes getKey return
        // it and ties the object to its new row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Student entity) {
        // Returns null for a null entity, and also for one whose id was never assigned, instead of
        // throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Declares Student objects mutable to the base class, matching the setters used by the
        // three-argument readEntity and updateKeyAfterInsert.
        return true;
    }
    
}
