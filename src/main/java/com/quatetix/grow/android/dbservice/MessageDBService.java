/*
 * Reads, inserts and deletes Message rows through greenDAO. Rows are scoped either by owner
 * (OwnerId plus OwnerType) or by the object they refer to (ObjectId plus ObjectType). The single
 * instance caches the MessageDao from BaseApplication's DaoSession until clearInstance resets it.
 * Deletes run as SQL DELETE statements built from a QueryBuilder, without loading the entities
 * first.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.MessageDao;
import com.quatetix.grow.android.db.entity.Message;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * 消息
 */
public class MessageDBService {

    private static MessageDBService instance;
    private DaoSession mDaoSession;
    private MessageDao messageDao;

    private MessageDBService() {
    }

    public static MessageDBService getInstance() {
        if (instance == null) {
            instance = new MessageDBService();
            instance.mDaoSession = BaseApplication.getDaoSession();
            instance.messageDao = instance.mDaoSession.getMessageDao();
        }
        return instance;
    }

    public static void clearInstance() {
        instance = null;
    }

    /**
     * Pages through an owner's messages newest first. row is the number of rows skipped, so row 20
     * with pageSize 10 returns the 21st to 30th most recent messages.
     */
    public List<Message> findByPageOrderByDate(long ownerId, int ownerType, int row, int pageSize) {
        QueryBuilder<Message> qb = messageDao.queryBuilder();
        qb.where(MessageDao.Properties.OwnerId.eq(ownerId), MessageDao.Properties.OwnerType.eq(ownerType));
        qb.orderDesc(MessageDao.Properties.CreateAt);
        qb.offset(row);
        qb.limit(pageSize);
        return qb.list();
    }

    /**
     * Inserts all entities in one transaction; because this is a plain insert, rows whose keys
     * already exist are not overwritten.
     */
    public void save(Iterable<Message> entities) {
        messageDao.insertInTx(entities);
    }

    /**
     * Rows leave the database, but Message objects already cached in the session stay in its
     * identity scope.
     */
    public void clearAllByOwnerIdAndOwnerType(long ownerId, int ownerType) {
        QueryBuilder<Message> qb = messageDao.queryBuilder();
        qb.where(MessageDao.Properties.OwnerId.eq(ownerId), MessageDao.Properties.OwnerType.eq(ownerType));
        DeleteQuery<Message> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }

    public void deleteMessage(long sourceId, int sourceType) {
        QueryBuilder<Message> qb = messageDao.queryBuilder();
        qb.where(MessageDao.Properties.ObjectId.eq(sourceId), MessageDao.Properties.ObjectType.eq(sourceType));
        DeleteQuery<Message> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }

    /**
     * Deletes every message whose ObjectId is any of sourceIds and whose ObjectType equals
     * sourceType.
     */
    public void deleteMessages(List<Long> sourceIds, int sourceType) {
        QueryBuilder<Message> qb = messageDao.queryBuilder();
        qb.where(MessageDao.Properties.ObjectId.in(sourceIds), MessageDao.Properties.ObjectType.eq(sourceType));
        DeleteQuery<Message> dq = qb.buildDelete();
        dq.executeDeleteWithoutDetachingEntities();
    }
}
