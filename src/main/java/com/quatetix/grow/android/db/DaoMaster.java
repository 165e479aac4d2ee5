/*
 * Builds and tears down the app's SQLite schema and hands out DAO sessions over it, using
 * greenDAO. createAllTables and dropAllTables run the same 33 DAO classes' static table methods,
 * and the constructor registers those 33 classes so each new DaoSession gets a config for every
 * table. OpenHelper connects this to Android's database lifecycle: a fresh database triggers
 * onCreate, which builds every table. DevOpenHelper handles a version bump by dropping every table
 * and building it again. Adding an entity therefore means adding its DAO to all three lists and
 * raising SCHEMA_VERSION.
 */
package com.quatetix.grow.android.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import com.quatetix.grow.android.db.dao.ActivitiDao;
import com.quatetix.grow.android.db.dao.ActivityResourceDao;
import com.quatetix.grow.android.db.dao.AlbumDao;
import com.quatetix.grow.android.db.dao.AlbumResourceDao;
import com.quatetix.grow.android.db.dao.BlogDao;
import com.quatetix.grow.android.db.dao.BlogResourceDao;
import com.quatetix.grow.android.db.dao.ChildDao;
import com.quatetix.grow.android.db.dao.ClassIndexRecordDao;
import com.quatetix.grow.android.db.dao.CommentDao;
import com.quatetix.grow.android.db.dao.CookBookDao;
import com.quatetix.grow.android.db.dao.CookBookResourceDao;
import com.quatetix.grow.android.db.dao.EvalItemDao;
import com.quatetix.grow.android.db.dao.EvalProgressDao;
import com.quatetix.grow.android.db.dao.EvalResultItemDao;
import com.quatetix.grow.android.db.dao.EvalTypeDao;
import com.quatetix.grow.android.db.dao.FindIndexRecordDao;
import com.quatetix.grow.android.db.dao.GrowDataDao;
import com.quatetix.grow.android.db.dao.LikeDao;
import com.quatetix.grow.android.db.dao.LoginIdentityDao;
import com.quatetix.grow.android.db.dao.MessageDao;
import com.quatetix.grow.android.db.dao.MyIndexRecordDao;
import com.quatetix.grow.android.db.dao.NoticeDao;
import com.quatetix.grow.android.db.dao.NoticeResourceDao;
import com.quatetix.grow.android.db.dao.PicChooseDao;
import com.quatetix.grow.android.db.dao.PrincipalDao;
import com.quatetix.grow.android.db.dao.ReadDao;
import com.quatetix.grow.android.db.dao.RefreshHistoryDao;
import com.quatetix.grow.android.db.dao.SchoolClassDao;
import com.quatetix.grow.android.db.dao.StudentDao;
import com.quatetix.grow.android.db.dao.SubjectDao;
import com.quatetix.grow.android.db.dao.SynchronizeActionDao;
import com.quatetix.grow.android.db.dao.TeacherClassRelationDao;
import com.quatetix.grow.android.db.dao.UnEvalDao;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 44): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed both to SQLiteOpenHelper and to AbstractDaoMaster, so the version stored in the
     * database file and the version the DAOs expect stay in step. Android compares it with the
     * stored version: a database created at 43 calls onUpgrade(db, 43, 44) when it is opened.
     */
    public static final int SCHEMA_VERSION = 44;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, each table is created with plain CREATE TABLE, so calling this
        // on a database that already holds one of these tables throws instead of skipping it.
        ActivitiDao.createTable(db, ifNotExists);
        ActivityResourceDao.createTable(db, ifNotExists);
        AlbumDao.createTable(db, ifNotExists);
        AlbumResourceDao.createTable(db, ifNotExists);
        BlogDao.createTable(db, ifNotExists);
        BlogResourceDao.createTable(db, ifNotExists);
        ChildDao.createTable(db, ifNotExists);
        ClassIndexRecordDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        CookBookDao.createTable(db, ifNotExists);
        CookBookResourceDao.createTable(db, ifNotExists);
        EvalItemDao.createTable(db, ifNotExists);
        EvalProgressDao.createTable(db, ifNotExists);
        EvalTypeDao.createTable(db, ifNotExists);
        EvalResultItemDao.createTable(db, ifNotExists);
        FindIndexRecordDao.createTable(db, ifNotExists);
        GrowDataDao.createTable(db, ifNotExists);
        LikeDao.createTable(db, ifNotExists);
        LoginIdentityDao.createTable(db, ifNotExists);
        MessageDao.createTable(db, ifNotExists);
        MyIndexRecordDao.createTable(db, ifNotExists);
        NoticeDao.createTable(db, ifNotExists);
        NoticeResourceDao.createTable(db, ifNotExists);
        PicChooseDao.createTable(db, ifNotExists);
        PrincipalDao.createTable(db, ifNotExists);
        ReadDao.createTable(db, ifNotExists);
        RefreshHistoryDao.createTable(db, ifNotExists);
        SchoolClassDao.createTable(db, ifNotExists);
        StudentDao.createTable(db, ifNotExists);
        SubjectDao.createTable(db, ifNotExists);
        SynchronizeActionDao.createTable(db, ifNotExists);
        TeacherClassRelationDao.createTable(db, ifNotExists);
        UnEvalDao.createTable(db, ifNotExists);
    }
    
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // Uses the same order of tables as createAllTables. Passing ifExists true lets the drop
        // run on a database that lacks some tables, such as one whose schema predates them.
        ActivitiDao.dropTable(db, ifExists);
        ActivityResourceDao.dropTable(db, ifExists);
        AlbumDao.dropTable(db, ifExists);
        AlbumResourceDao.dropTable(db, ifExists);
        BlogDao.dropTable(db, ifExists);
        BlogResourceDao.dropTable(db, ifExists);
        ChildDao.dropTable(db, ifExists);
        ClassIndexRecordDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        CookBookDao.dropTable(db, ifExists);
        CookBookResourceDao.dropTable(db, ifExists);
        EvalItemDao.dropTable(db, ifExists);
        EvalProgressDao.dropTable(db, ifExists);
        EvalTypeDao.dropTable(db, ifExists);
        EvalResultItemDao.dropTable(db, ifExists);
        FindIndexRecordDao.dropTable(db, ifExists);
        GrowDataDao.dropTable(db, ifExists);
        LikeDao.dropTable(db, ifExists);
        LoginIdentityDao.dropTable(db, ifExists);
        MessageDao.dropTable(db, ifExists);
        MyIndexRecordDao.dropTable(db, ifExists);
        NoticeDao.dropTable(db, ifExists);
        NoticeResourceDao.dropTable(db, ifExists);
        PicChooseDao.dropTable(db, ifExists);
        PrincipalDao.dropTable(db, ifExists);
        ReadDao.dropTable(db, ifExists);
        RefreshHistoryDao.dropTable(db, ifExists);
        SchoolClassDao.dropTable(db, ifExists);
        StudentDao.dropTable(db, ifExists);
        SubjectDao.dropTable(db, ifExists);
        SynchronizeActionDao.dropTable(db, ifExists);
        TeacherClassRelationDao.dropTable(db, ifExists);
        UnEvalDao.dropTable(db, ifExists);
    }
    
    /**
     * Left abstract because it gives no onUpgrade, which SQLiteOpenHelper requires. A subclass
     * must decide how to handle a database stored at an older version.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            // Fixes the helper's version to SCHEMA_VERSION, so callers can choose only the file
            // name and cursor factory.
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // Android calls onCreate only when the database file has no tables yet, so ifNotExists
            // false is enough here.
            createAllTables(db, false);
        }
    }
    
    /** Drops all tables on upgrade and recreates them. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Discards every stored row. A database at version 43 opened under version 44 comes
            // back with the same tables, all empty.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists true keeps the drop from failing when the old schema lacked a table that
            // the current list names.
            dropAllTables(db, true);
            // Reuses the create path so that a rebuilt schema matches a freshly installed one.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // The superclass keeps db and the schema version in fields and owns daoConfigMap, which
        // the register calls below fill.
        super(db, SCHEMA_VERSION);
        // Each registered class adds one config to daoConfigMap. A DAO whose table is created
        // above but that is left out here would be missing from every session built by newSession.
        registerDaoClass(ActivitiDao.class);
        registerDaoClass(ActivityResourceDao.class);
        registerDaoClass(AlbumDao.class);
        registerDaoClass(AlbumResourceDao.class);
        registerDaoClass(BlogDao.class);
        registerDaoClass(BlogResourceDao.class);
        registerDaoClass(ChildDao.class);
        registerDaoClass(ClassIndexRecordDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(CookBookDao.class);
        registerDaoClass(CookBookResourceDao.class);
        registerDaoClass(EvalItemDao.class);
        registerDaoClass(EvalProgressDao.class);
        registerDaoClass(EvalTypeDao.class);
        registerDaoClass(EvalResultItemDao.class);
        registerDaoClass(FindIndexRecordDao.class);
        registerDaoClass(GrowDataDao.class);
        registerDaoClass(LikeDao.class);
        registerDaoClass(LoginIdentityDao.class);
        registerDaoClass(MessageDao.class);
        registerDaoClass(MyIndexRecordDao.class);
        registerDaoClass(NoticeDao.class);
        registerDaoClass(NoticeResourceDao.class);
        registerDaoClass(PicChooseDao.class);
        registerDaoClass(PrincipalDao.class);
        registerDaoClass(ReadDao.class);
        registerDaoClass(RefreshHistoryDao.class);
        registerDaoClass(SchoolClassDao.class);
        registerDaoClass(StudentDao.class);
        registerDaoClass(SubjectDao.class);
        registerDaoClass(SynchronizeActionDao.class);
        registerDaoClass(TeacherClassRelationDao.class);
        registerDaoClass(UnEvalDao.class);
    }
    
    @Override
    public DaoSession newSession() {
        // Session scope makes the session cache each entity by key, so loading the same row twice
        // in one session returns the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    @Override
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope; with IdentityScopeType.None each load builds a
        // new entity object rather than reusing a cached one.
        return new DaoSession(db, type, daoConfigMap);
    }
    
}
