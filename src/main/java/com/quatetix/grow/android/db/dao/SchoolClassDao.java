/*
 * Stores SchoolClass objects in the SCHOOL_CLASS table on behalf of greenDAO's AbstractDao. The
 * static createTable and dropTable methods manage the table. bindValues writes an entity's twelve
 * fields into statement slots 1 to 12. readKey and the two readEntity overloads read those same
 * twelve columns back from a cursor starting at a given offset. The ordinals 0 to 11 in Properties
 * set the order that the CREATE statement, the bind slots and the cursor reads all repeat by hand,
 * so they must stay in step. Unlike the DAOs that keep a session, this one passes the DaoSession
 * only to the base class.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.SchoolClass;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "SCHOOL_CLASS".
*/
public class SchoolClassDao extends AbstractDao<SchoolClass, Long> {

    /**
     * The SQL in createTable and dropTable writes SCHOOL_CLASS literally rather than using this
     * constant.
     */
    public static final String TABLENAME = "SCHOOL_CLASS";

    /**
     * Properties of entity SchoolClass.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 means bind slot 1 and cursor column offset + 0; the true flag marks it as the
         * primary key that readKey and getKey handle.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property SchoolId = new Property(1, Long.class, "schoolId", false, "SCHOOL_ID");
        public final static Property SchoolName = new Property(2, String.class, "schoolName", false, "SCHOOL_NAME");
        public final static Property GradeName = new Property(3, String.class, "gradeName", false, "GRADE_NAME");
        public final static Property GradeType = new Property(4, Integer.class, "gradeType", false, "GRADE_TYPE");
        public final static Property ClassName = new Property(5, String.class, "className", false, "CLASS_NAME");
        public final static Property HeadUrl = new Property(6, String.class, "headUrl", false, "HEAD_URL");
        public final static Property BgPicUrl = new Property(7, String.class, "bgPicUrl", false, "BG_PIC_URL");
        public final static Property Status = new Property(8, Integer.class, "status", false, "STATUS");
        /**
         * Year is kept as text, so it is bound with bindString and read with getString, unlike the
         * integer status fields around it.
         */
        public final static Property Year = new Property(9, String.class, "year", false, "YEAR");
        public final static Property OpenStatus = new Property(10, Integer.class, "openStatus", false, "OPEN_STATUS");
        /**
         * Ordinal 11 is the last column, bind slot 12 and cursor column offset + 11; a new
         * property would follow with ordinal 12.
         */
        public final static Property CommentStatus = new Property(11, Integer.class, "commentStatus", false, "COMMENT_STATUS");
    }

    public SchoolClassDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * The session goes only to the base class; this class stores no session of its own.
     */
    public SchoolClassDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // ifNotExists true turns a second create into a no-op; false makes execSQL throw if
        // SCHOOL_CLASS exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is SQLite's rowid, so an insert without an id still gets one.
        db.execSQL("CREATE TABLE " + constraint + "\"SCHOOL_CLASS\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"SCHOOL_ID\" INTEGER," + // 1: schoolId
                "\"SCHOOL_NAME\" TEXT," + // 2: schoolName
                "\"GRADE_NAME\" TEXT," + // 3: gradeName
                "\"GRADE_TYPE\" INTEGER," + // 4: gradeType
                "\"CLASS_NAME\" TEXT," + // 5: className
                "\"HEAD_URL\" TEXT," + // 6: headUrl
                "\"BG_PIC_URL\" TEXT," + // 7: bgPicUrl
                "\"STATUS\" INTEGER," + // 8: status
                "\"YEAR\" TEXT," + // 9: year
                "\"OPEN_STATUS\" INTEGER," + // 10: openStatus
                "\"COMMENT_STATUS\" INTEGER);"); // 11: commentStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SCHOOL_CLASS\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, SchoolClass entity) {
        // Because null fields are skipped rather than bound as NULL, clearing first keeps a reused
        // statement from carrying the last entity's values into those slots.
        stmt.clearBindings();
 
        // A null id leaves slot 1 NULL so SQLite picks the rowid, which updateKeyAfterInsert then
        // stores on the entity.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long schoolId = entity.getSchoolId();
        if (schoolId != null) {
            stmt.bindLong(2, schoolId);
        }
 
        String schoolName = entity.getSchoolName();
        if (schoolName != null) {
            stmt.bindString(3, schoolName);
        }
 
        String gradeName = entity.getGradeName();
        if (gradeName != null) {
            stmt.bindString(4, gradeName);
        }
 
        Integer gradeType = entity.getGradeType();
        if (gradeType != null) {
            // gradeType is an Integer widened to long, since SQLiteStatement binds only long for
            // integers; it is read back with getInt.
            stmt.bindLong(5, gradeType);
        }
 
        String className = entity.getClassName();
        if (className != null) {
            stmt.bindString(6, className);
        }
 
        String headUrl = entity.getHeadUrl();
        if (headUrl != null) {
            stmt.bindString(7, headUrl);
        }
 
        String bgPicUrl = entity.getBgPicUrl();
        if (bgPicUrl != null) {
            stmt.bindString(8, bgPicUrl);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(9, status);
        }
 
        String year = entity.getYear();
        if (year != null) {
            // year sits in slot 10, between status in slot 9 and openStatus in slot 11, as its
            // ordinal 9 requires.
            stmt.bindString(10, year);
        }
 
        Integer openStatus = entity.getOpenStatus();
        if (openStatus != null) {
            stmt.bindLong(11, openStatus);
        }
 
        Integer commentStatus = entity.getCommentStatus();
        if (commentStatus != null) {
            // The last slot, 12, matching the twelve columns in createTable.
            stmt.bindLong(12, commentStatus);
        }
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset points at the first column of this table in the cursor, 0 for a plain query; a
        // NULL key becomes null.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SchoolClass readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull first, so NULLs become null fields. With offset 3,
        // for example, id is column 3, year column 12 and commentStatus column 14.
        SchoolClass entity = new SchoolClass( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // schoolId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // schoolName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // gradeName
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // gradeType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // className
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // headUrl
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // bgPicUrl
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // status
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // year
            cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10), // openStatus
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11) // commentStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SchoolClass entity, int offset) {
        // The same twelve-column mapping as above, applied through setters to an existing object;
        // every field is overwritten, with null where the column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setSchoolId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setSchoolName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setGradeName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setGradeType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setClassName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setHeadUrl(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBgPicUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setStatus(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setYear(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setOpenStatus(cursor.isNull(offset + 10) ? null : cursor.getInt(offset + 10));
        entity.setCommentStatus(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(SchoolClass entity, long rowId) {
        // Copies the rowid SQLite generated into the entity so getKey and later updates use it.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(SchoolClass entity) {
        // Null for a null entity and for an entity whose id has never been set; no exception is
        // thrown.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Declares SchoolClass objects mutable to the base class, which the setters in readEntity
        // and updateKeyAfterInsert rely on.
        return true;
    }
    
}
