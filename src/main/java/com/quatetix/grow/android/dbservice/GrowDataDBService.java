/*
 * Stores grow data entries for children and answers comparison lookups against a given entry. The
 * lookups find the previous entry of the same type, the earliest entry within three months, and
 * the latest earlier entry of the paired type (1 or 2). Entries are also keyed by ObjectId plus
 * FindType, which saveOrUpdate uses to overwrite a row instead of duplicating it. The DAO is bound
 * lazily from the application's DaoSession.
 */
package com.quatetix.grow.android.dbservice;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.dao.GrowDataDao;
import com.quatetix.grow.android.db.entity.GrowData;

import de.greenrobot.dao.query.DeleteQuery;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.Calendar;
import java.util.List;

public class GrowDataDBService {

	private static GrowDataDBService instance;
	private DaoSession mDaoSession;
	private GrowDataDao growDataDao;

	private GrowDataDBService() {

	}

	public static GrowDataDBService getInstance() {
		if (instance == null) {
			instance = new GrowDataDBService();
			instance.mDaoSession = BaseApplication.getDaoSession();
			instance.growDataDao = instance.mDaoSession.getGrowDataDao();
		}
		return instance;
	}

	public static void clearInstance() {
		instance = null;
	}

	public void deleteAllByObjectIdsAndFindType(List<Long> objectIds, int findType) {
		QueryBuilder<GrowData> qb = growDataDao.queryBuilder();
		// Deletes the entries whose ObjectId is in the list and whose FindType matches.
		qb.where(GrowDataDao.Properties.ObjectId.in(objectIds), GrowDataDao.Properties.FindType.eq(findType));
		DeleteQuery<GrowData> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}

	public void deleteAllByChildId(long childId) {
		QueryBuilder<GrowData> qb = growDataDao.queryBuilder();
		qb.where(GrowDataDao.Properties.ChildId.eq(childId));
		DeleteQuery<GrowData> dq = qb.buildDelete();
		dq.executeDeleteWithoutDetachingEntities();
	}

	/**
	 * 根据数据id和数据类型修改数据
	 * 
	 * @param growData
	 */
	public void saveOrUpdate(GrowData growData) {
		// Copying the found id makes insertOrReplace overwrite the existing row for this ObjectId
		// and FindType instead of adding a second one.
		GrowData gd = findByObjectIdAndFindType(growData.getObjectId(), growData.getFindType());
		if (gd != null)
			growData.setId(gd.getId());
		growDataDao.insertOrReplace(growData);
	}

	public void saveOrUpdate(Iterable<GrowData> entities) {
		// Does no lookup: each entity overwrites only a row with the same id it already carries.
		growDataDao.insertOrReplaceInTx(entities);
	}

	/**
	 * 根据数据id和数据类型获取一条成长数据
	 * 
	 * @param objectId
	 * @param findType
	 * @return
	 */
	public GrowData findByObjectIdAndFindType(long objectId, int findType) {
		QueryBuilder<GrowData> qb = growDataDao.queryBuilder();
		qb.where(GrowDataDao.Properties.ObjectId.eq(objectId), GrowDataDao.Properties.FindType.eq(findType));
		// limit(1) keeps unique from throwing when a pair is stored twice.
		qb.limit(1);
		return qb.unique();
	}

	/**
	 * 根据孩子id获取所有成长数据，正序
	 * 
	 * @param childId
	 * @return
	 */
	public List<GrowData> findAllByChildIdOrderByCreateAtAsc(long childId) {
		QueryBuilder<GrowData> qb = growDataDao.queryBuilder();
		qb.where(GrowDataDao.Properties.ChildId.eq(childId));
		qb.orderAsc(GrowDataDao.Properties.CreateAt);
		return qb.list();
	}

	/**
	 * 根据参数寻找上一个成长数据 childId相匹配 & createAt <
	 * growData的createAt & type相匹配 order by createAt desc limit 1
	 * 
	 * @param growData
	 * @return
	 */
	public GrowData findLastDataByGrowData(GrowData growData) {
		if (growData != null) {
			QueryBuilder<GrowData> qb = growDataDao.queryBuilder();
			qb.where(GrowDataDao.Properties.ChildId.eq(growData.getChildId()),
					GrowDataDao.Properties.Type.eq(growData.getType()),
					GrowDataDao.Properties.CreateAt.lt(growData.getCreateAt()));
			qb.orderDesc(GrowDataDao.Properties.CreateAt);
			qb.limit(1);
			return qb.unique();
		}
		return null;
	}

	/**
	 * 根据参数寻找三个月内最早的成长数据 childId相匹配 & createAt > createAt减3个月 &
	 * type相匹配 order by createAt asc limit 1
	 * 
	 * @param growData
	 * @return
	 */
	public GrowData findLast3MonthDataByGrowData(GrowData growData) {
		if (growData != null) {
			// 取该成长数据创建时间三个月前的时间
			Calendar c = Calendar.getInstance();
			c.setTime(growData.getCreateAt());
			// Calendar is lenient, so a negative month rolls back into the previous year. Example:
			// a CreateAt in February (month 1) becomes month -2, which is the November before.
			c.set(Calendar.MONTH, c.get(Calendar.MONTH) - 3);

			QueryBuilder<GrowData> qb = growDataDao.queryBuilder();
			qb.where(GrowDataDao.Properties.ChildId.eq(growData.getChildId()),
					GrowDataDao.Properties.Type.eq(growData.getType()),
					GrowDataDao.Properties.CreateAt.gt(c.getTime()));
			qb.orderAsc(GrowDataDao.Properties.CreateAt);
			qb.limit(1);
			return qb.unique();
		}
		return null;
	}

	/**
	 * 根据一个成长记录数据找到关联的身高或体重数据
	 * 
	 * @param growData
	 * @return
	 */
	public GrowData findBMIGrowData(GrowData growData) {
		if (growData != null) {
			// Type 2 looks for type 1, and every other type, 1 included, looks for type 2.
			int type = growData.getType() == 2 ? 1 : 2;
			QueryBuilder<GrowData> qb1 = growDataDao.queryBuilder();
			qb1.where(GrowDataDao.Properties.ChildId.eq(growData.getChildId()),
					GrowDataDao.Properties.Type.eq(type), GrowDataDao.Properties.CreateAt.lt(growData.getCreateAt()));
			qb1.orderDesc(GrowDataDao.Properties.CreateAt);
			qb1.limit(1);
			return qb1.unique();
		}
		return null;
	}
}
