/*
 * Maps Message entities to and from the MESSAGE SQLite table for the greenDAO framework, which
 * calls these overrides when it inserts, updates, loads and looks up keys for rows. The same
 * 25-column order is kept in four places: the Properties ordinals, the CREATE TABLE text, the
 * 1-based parameter indices in bindValues, and the cursor offsets in both readEntity methods.
 * Adding or moving a column therefore means editing all four together. Dates are stored as epoch
 * milliseconds, and null fields are left unbound so they store NULL. Loaded and inserted entities
 * receive the DaoSession held here through attachEntity.
 */
package com.quatetix.grow.android.db.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Message;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/** 
 * DAO for table "MESSAGE".
*/
public class MessageDao extends AbstractDao<Message, Long> {

    /**
     * Table name as a constant; createTable and dropTable spell the same name as a quoted literal,
     * so a rename must change those strings too.
     */
    public static final String TABLENAME = "MESSAGE";

    /**
     * Properties of entity Message.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The first Property argument is the ordinal. It is the column's position in the table and
         * its cursor offset in readEntity, and it is one less than its bindValues parameter index.
         * The fourth argument marks Id as the primary key, mapped to the column _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property OwnerId = new Property(1, Long.class, "ownerId", false, "OWNER_ID");
        public final static Property OwnerType = new Property(2, Integer.class, "ownerType", false, "OWNER_TYPE");
        public final static Property SenderId = new Property(3, Long.class, "senderId", false, "SENDER_ID");
        public final static Property SenderType = new Property(4, Integer.class, "senderType", false, "SENDER_TYPE");
        public final static Property SenderName = new Property(5, String.class, "senderName", false, "SENDER_NAME");
        public final static Property SenderRelation = new Property(6, String.class, "senderRelation", false, "SENDER_RELATION");
        public final static Property SenderHeadUrl = new Property(7, String.class, "senderHeadUrl", false, "SENDER_HEAD_URL");
        public final static Property ObjectId = new Property(8, Long.class, "objectId", false, "OBJECT_ID");
        public final static Property ObjectType = new Property(9, Integer.class, "objectType", false, "OBJECT_TYPE");
        public final static Property ObjectImageUrl = new Property(10, String.class, "objectImageUrl", false, "OBJECT_IMAGE_URL");
        public final static Property ObjectImageRotate = new Property(11, Integer.class, "objectImageRotate", false, "OBJECT_IMAGE_ROTATE");
        public final static Property Type = new Property(12, Integer.class, "type", false, "TYPE");
        public final static Property Content = new Property(13, String.class, "content", false, "CONTENT");
        public final static Property Status = new Property(14, Integer.class, "status", false, "STATUS");
        /**
         * CreateAt is a Date in Java but an INTEGER column holding epoch milliseconds; bindValues
         * and readEntity convert between the two.
         */
        public final static Property CreateAt = new Property(15, java.util.Date.class, "createAt", false, "CREATE_AT");
        public final static Property SenderPhone = new Property(16, String.class, "senderPhone", false, "SENDER_PHONE");
        public final static Property SenderChildId = new Property(17, Long.class, "senderChildId", false, "SENDER_CHILD_ID");
        public final static Property TargetChildId = new Property(18, Long.class, "targetChildId", false, "TARGET_CHILD_ID");
        public final static Property Info = new Property(19, String.class, "info", false, "INFO");
        public final static Property Title = new Property(20, String.class, "title", false, "TITLE");
        public final static Property GrowDataType = new Property(21, Integer.class, "growDataType", false, "GROW_DATA_TYPE");
        public final static Property SourceId = new Property(22, Long.class, "sourceId", false, "SOURCE_ID");
        public final static Property DataType = new Property(23, Integer.class, "dataType", false, "DATA_TYPE");
        public final static Property DataTime = new Property(24, Long.class, "dataTime", false, "DATA_TIME");
    }

    /**
     * Session handed to each entity in attachEntity. It stays null when the one-argument
     * constructor is used, so entities then receive null.
     */
    private DaoSession daoSession;

    /**
     * Builds the DAO without a session, so attachEntity will pass null to entities.
     */
    public MessageDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Keeps the session as well as passing it to the base class, so attachEntity can give it to
     * every entity it attaches.
     */
    public MessageDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS "MESSAGE". Calling
        // it on a database that already has the table then does not make execSQL throw.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id is INTEGER PRIMARY KEY, so SQLite makes it the rowid and assigns a value when an
        // insert binds NULL there. Every other column accepts NULL, matching the boxed field
        // types.
        db.execSQL("CREATE TABLE " + constraint + "\"MESSAGE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"OWNER_ID\" INTEGER," + // 1: ownerId
                "\"OWNER_TYPE\" INTEGER," + // 2: ownerType
                "\"SENDER_ID\" INTEGER," + // 3: senderId
                "\"SENDER_TYPE\" INTEGER," + // 4: senderType
                "\"SENDER_NAME\" TEXT," + // 5: senderName
                "\"SENDER_RELATION\" TEXT," + // 6: senderRelation
                "\"SENDER_HEAD_URL\" TEXT," + // 7: senderHeadUrl
                "\"OBJECT_ID\" INTEGER," + // 8: objectId
                "\"OBJECT_TYPE\" INTEGER," + // 9: objectType
                "\"OBJECT_IMAGE_URL\" TEXT," + // 10: objectImageUrl
                "\"OBJECT_IMAGE_ROTATE\" INTEGER," + // 11: objectImageRotate
                "\"TYPE\" INTEGER," + // 12: type
                "\"CONTENT\" TEXT," + // 13: content
                "\"STATUS\" INTEGER," + // 14: status
                "\"CREATE_AT\" INTEGER," + // 15: createAt
                "\"SENDER_PHONE\" TEXT," + // 16: senderPhone
                "\"SENDER_CHILD_ID\" INTEGER," + // 17: senderChildId
                "\"TARGET_CHILD_ID\" INTEGER," + // 18: targetChildId
                "\"INFO\" TEXT," + // 19: info
                "\"TITLE\" TEXT," + // 20: title
                "\"GROW_DATA_TYPE\" INTEGER," + // 21: growDataType
                "\"SOURCE_ID\" INTEGER," + // 22: sourceId
                "\"DATA_TYPE\" INTEGER," + // 23: dataType
                "\"DATA_TIME\" INTEGER);"); // 24: dataTime
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // Without ifExists, dropping a missing table makes execSQL throw; with it, that case does
        // nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MESSAGE\"";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Message entity) {
        // The statement is reused from one entity to the next, so old bindings are cleared first.
        // A field skipped below because it is null then stays NULL instead of keeping the previous
        // entity's value.
        stmt.clearBindings();
 
        // Parameter indices are 1-based, one more than the Property ordinal: id (ordinal 0) binds
        // to parameter 1 and dataTime (ordinal 24) to 25. A null id leaves _id NULL, so SQLite
        // chooses the key on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        Long ownerId = entity.getOwnerId();
        if (ownerId != null) {
            stmt.bindLong(2, ownerId);
        }
 
        // Integer fields are widened to long by bindLong and land in INTEGER columns.
        Integer ownerType = entity.getOwnerType();
        if (ownerType != null) {
            stmt.bindLong(3, ownerType);
        }
 
        Long senderId = entity.getSenderId();
        if (senderId != null) {
            stmt.bindLong(4, senderId);
        }
 
        Integer senderType = entity.getSenderType();
        if (senderType != null) {
            stmt.bindLong(5, senderType);
        }
 
        // Strings bind as TEXT. An empty string is bound as it is and stays distinct from a
        // skipped null.
        String senderName = entity.getSenderName();
        if (senderName != null) {
            stmt.bindString(6, senderName);
        }
 
        String senderRelation = entity.getSenderRelation();
        if (senderRelation != null) {
            stmt.bindString(7, senderRelation);
        }
 
        String senderHeadUrl = entity.getSenderHeadUrl();
        if (senderHeadUrl != null) {
            stmt.bindString(8, senderHeadUrl);
        }
 
        Long objectId = entity.getObjectId();
        if (objectId != null) {
            stmt.bindLong(9, objectId);
        }
 
        Integer objectType = entity.getObjectType();
        if (objectType != null) {
            stmt.bindLong(10, objectType);
        }
 
        String objectImageUrl = entity.getObjectImageUrl();
        if (objectImageUrl != null) {
            stmt.bindString(11, objectImageUrl);
        }
 
        Integer objectImageRotate = entity.getObjectImageRotate();
        if (objectImageRotate != null) {
            stmt.bindLong(12, objectImageRotate);
        }
 
        Integer type = entity.getType();
        if (type != null) {
            stmt.bindLong(13, type);
        }
 
        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(14, content);
        }
 
        Integer status = entity.getStatus();
        if (status != null) {
            stmt.bindLong(15, status);
        }
 
        // Stored as getTime(), the milliseconds since the epoch. A Date 1000 ms after the epoch is
        // written as 1000, and readEntity turns it back into new Date(1000).
        java.util.Date createAt = entity.getCreateAt();
        if (createAt != null) {
            stmt.bindLong(16, createAt.getTime());
        }
 
        String senderPhone = entity.getSenderPhone();
        if (senderPhone != null) {
            stmt.bindString(17, senderPhone);
        }
 
        Long senderChildId = entity.getSenderChildId();
        if (senderChildId != null) {
            stmt.bindLong(18, senderChildId);
        }
 
        Long targetChildId = entity.getTargetChildId();
        if (targetChildId != null) {
            stmt.bindLong(19, targetChildId);
        }
 
        String info = entity.getInfo();
        if (info != null) {
            stmt.bindString(20, info);
        }
 
        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(21, title);
        }
 
        Integer growDataType = entity.getGrowDataType();
        if (growDataType != null) {
            stmt.bindLong(22, growDataType);
        }
 
        Long sourceId = entity.getSourceId();
        if (sourceId != null) {
            stmt.bindLong(23, sourceId);
        }
 
        Integer dataType = entity.getDataType();
        if (dataType != null) {
            stmt.bindLong(24, dataType);
        }
 
        // Parameter 25 is the last one, matching the 25 columns declared in createTable.
        Long dataTime = entity.getDataTime();
        if (dataTime != null) {
            stmt.bindLong(25, dataTime);
        }
    }

    @Override
    protected void attachEntity(Message entity) {
        // Runs the base-class hook, then hands the entity the session held by this DAO (null if
        // the DAO was built without one).
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first column of this entity's block. With offset 0 it is column 0; with
        // offset 3, where three columns of another table come first, it is column 3. A NULL there
        // gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Message readEntity(Cursor cursor, int offset) {
        // Builds a new entity from 25 consecutive columns starting at offset. Each NULL column
        // maps to null, so boxed fields keep NULL as null rather than 0. The arguments are
        // positional and must follow the Message constructor's parameter order. For example, with
        // offset 2 the dataTime argument comes from column 26.
        Message entity = new Message( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // ownerId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // ownerType
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3), // senderId
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // senderType
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // senderName
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // senderRelation
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // senderHeadUrl
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // objectId
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9), // objectType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // objectImageUrl
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // objectImageRotate
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // type
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // content
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // status
            cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)), // createAt
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // senderPhone
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // senderChildId
            cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18), // targetChildId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19), // info
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // title
            cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21), // growDataType
            cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22), // sourceId
            cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23), // dataType
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24) // dataTime
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Message entity, int offset) {
        // Refills an existing entity in place using the same column mapping as the
        // constructor-based readEntity above, so the two methods must change together.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setOwnerId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setOwnerType(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setSenderId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
        entity.setSenderType(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setSenderName(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSenderRelation(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSenderHeadUrl(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setObjectId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setObjectType(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
        entity.setObjectImageUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setObjectImageRotate(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setType(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setContent(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        // The stored milliseconds in CREATE_AT become a Date again; a NULL column gives a null
        // Date.
        entity.setCreateAt(cursor.isNull(offset + 15) ? null : new java.util.Date(cursor.getLong(offset + 15)));
        entity.setSenderPhone(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSenderChildId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setTargetChildId(cursor.isNull(offset + 18) ? null : cursor.getLong(offset + 18));
        entity.setInfo(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
        entity.setTitle(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setGrowDataType(cursor.isNull(offset + 21) ? null : cursor.getInt(offset + 21));
        entity.setSourceId(cursor.isNull(offset + 22) ? null : cursor.getLong(offset + 22));
        entity.setDataType(cursor.isNull(offset + 23) ? null : cursor.getInt(offset + 23));
        entity.setDataTime(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
     }
    
    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Message entity, long rowId) {
        // Called after an insert with SQLite's row id. Because _id is INTEGER PRIMARY KEY, that id
        // equals the _id value, so writing it into the entity lets later updates and deletes find
        // the row.
        entity.setId(rowId);
        return rowId;
    }
    
    /** @inheritdoc */
    @Override
    public Long getKey(Message entity) {
        // Returns null both for a null entity and for one whose id is not set yet, such as one
        // never inserted.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        // Returning true lets the framework run updates for Message rows, binding them through
        // bindValues and locating them with the key from getKey.
        return true;
    }
    
}
