/*
 * Regroups a flat list of evaluation items by type id for display. Each method first records the
 * distinct type ids, in order of first appearance, together with their names in the two shared
 * builders. It then walks those types, takes each type's items out of a working copy and wraps
 * them with a header item and, except in dealDataforDetail, a trailing item. dealDataforNew and
 * dealDataforDetail return one flat list; dealDataforStep2 and dealDataforUpdate instead put one
 * list per type into totalData, and dealDataforStep2 also appends an EvaluationClass per type.
 */
package com.quatetix.grow.android.util;

import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.myentity.EvaluationClass;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/***
 * 把数据重新组装一下
 */
public class DealEvaItemDataUtil {

	/**
	 * Holds a comma-terminated list of distinct type ids, such as "12,3,"; every method clears it
	 * first so that no earlier call leaks in.
	 */
	private static StringBuilder type = new StringBuilder();

	/**
	 * Holds the type names in the same order, each followed by the separator string, so name i
	 * belongs to id i.
	 */
	private static StringBuilder eva_class_name = new StringBuilder();

	/**
	 * 组装新建评价展示的数据
	 * 
	 * @param data
	 * @param subjectId
	 * @return
	 */
	public static List<EvalItem> dealDataforNew(List<EvalItem> data, long subjectId) {
		type.delete(0, type.length());
		eva_class_name.delete(0, eva_class_name.length());
		List<EvalItem> finaldata = new ArrayList<EvalItem>();
		List<EvalItem> temp = new ArrayList<EvalItem>();
		temp.addAll(data);
		for (EvalItem eva : temp) {
			long i = eva.getEvalTypeId();
			// The leading comma makes the test match whole ids only: with type "13," the probe
			// ",3," does not match ",13,", so 3 is still added.
			if (!("," + type).contains("," + i + ",")) {
				type.append(i + ",");
				eva_class_name.append(eva.getEvalTypeName() + "!@<##~#>!");
			}
		}

		// split(",") drops the trailing empty piece, while the -1 limit keeps it for names, so
		// namelist has one extra empty entry and never runs short. Empty data leaves strarray
		// holding one empty string, which Long.parseLong rejects, so data must be non-empty.
		String[] strarray = type.toString().split(",");
		String[] namelist = eva_class_name.toString().split("!@<##~#>!", -1);

		for (int i = 0; i < strarray.length; i++) {
			for (int j = 0; j < temp.size(); j++) {
				if (temp.get(j).getEvalTypeId() == Long.parseLong(strarray[i])) {
					// Once earlier types are removed from temp, its first element is the first
					// remaining item in appearance order, which belongs to type i. The header is
					// therefore added once per type and takes that item's idx.
					if (j == 0) {
						finaldata.add(new EvalItem(-1l, null, 0l, namelist[i], subjectId, temp.get(j).getIdx()));// 展示名称
					}
					finaldata.add(temp.get(j));
				}
			}
			// The trailing item takes the idx of the type's last item and, unlike the header,
			// carries the real type id.
			int idx = finaldata.get(finaldata.size() - 1).getIdx();
			finaldata.add(new EvalItem(-2l, null, Long.parseLong(strarray[i]), namelist[i], subjectId, idx));// 隐藏
			// Removing the grouped items moves the next type's first item to index 0 for the check
			// above.
			temp.removeAll(finaldata);
		}

		return finaldata;
	}

	/***
	 * 组装评价明细展示的数据
	 * 
	 * @param data
	 * @param subjectId
	 * @return
	 */
	public static List<EvalItem> dealDataforDetail(List<EvalItem> data, long subjectId) {
		type.delete(0, type.length());
		eva_class_name.delete(0, eva_class_name.length());
		List<EvalItem> finaldata = new ArrayList<EvalItem>();
		List<EvalItem> temp = new ArrayList<EvalItem>();
		temp.addAll(data);
		for (EvalItem eva : temp) {
			long i = eva.getEvalTypeId();
			if (!("," + type).contains("," + i + ",")) {
				type.append(i + ",");
				eva_class_name.append(eva.getEvalTypeName() + "!@<##~#>!");
			}
		}
		String[] strarray = type.toString().split(",");
		String[] namelist = eva_class_name.toString().split("!@<##~#>!", -1);
		for (int i = 0; i < strarray.length; i++) {
			for (int j = 0; j < temp.size(); j++) {
				if (temp.get(j).getEvalTypeId() == Long.parseLong(strarray[i])) {
					if (j == 0) {
						finaldata.add(new EvalItem(-1l, null, 0l, namelist[i], subjectId, temp.get(j).getIdx()));// 展示名称
					}
					finaldata.add(temp.get(j));
				}
			}
			// No trailing item is added here, so each group ends with its last real item.
			temp.removeAll(finaldata);
		}
		return finaldata;
	}

	/**
	 * 
	 * @param data
	 * @param evaluationClasses
	 * @param totalData
	 * @param subjectId
	 */
	public static void dealDataforStep2(List<EvalItem> data, List<EvaluationClass> evaluationClasses,
			Map<Long, List<EvalItem>> totalData, long subjectId) {
		type.delete(0, type.length());
		eva_class_name.delete(0, eva_class_name.length());
		List<EvalItem> temp = new ArrayList<EvalItem>();
		temp.addAll(data);
		for (EvalItem eva : temp) {
			long i = eva.getEvalTypeId();
			if (!("," + type).contains("," + i + ",")) {
				type.append(i + ",");
				eva_class_name.append(eva.getEvalTypeName() + "!@<##~#>!");
			}
		}
		String[] strarray = type.toString().split(",");
		String[] namelist = eva_class_name.toString().split("!@<##~#>!", -1);
		List<EvalItem> finaldata = null;
		if (namelist.length > 0) {
			for (int i = 0; i < strarray.length; i++) {
				// Adds one EvaluationClass per type, with false as the third argument, in the same
				// order as the groups later put into totalData.
				evaluationClasses.add(new EvaluationClass(Long.parseLong(strarray[i]), namelist[i], false));
			}
		}
		for (int i = 0; i < strarray.length; i++) {
			finaldata = new ArrayList<EvalItem>();
			for (int j = 0; j < temp.size(); j++) {
				if (temp.get(j).getEvalTypeId() == Long.parseLong(strarray[i])) {
					if (j == 0) {
						finaldata.add(new EvalItem(-1l, null, 0l, namelist[i], subjectId, temp.get(j).getIdx()));// 展示名称
					}
					finaldata.add(temp.get(j));
				}
			}

			int idx = finaldata.get(finaldata.size() - 1).getIdx();
			finaldata.add(new EvalItem(-2l, null, Long.parseLong(strarray[i]), namelist[i], subjectId, idx));// 隐藏

			temp.removeAll(finaldata);
			// Maps each type id to its own list, header and trailing item included; an id already
			// present in totalData is replaced.
			totalData.put(Long.parseLong(strarray[i]), finaldata);
		}

	}

	/**
	 * 加载更新页面的组装数据
	 * 
	 * @param data
	 * @param evaluationClasses
	 * @param totalData
	 * @param subjectId
	 */
	public static void dealDataforUpdate(List<EvalItem> data, List<EvaluationClass> evaluationClasses,
			Map<Long, List<EvalItem>> totalData, long subjectId) {
		type.delete(0, type.length());
		eva_class_name.delete(0, eva_class_name.length());
		List<EvalItem> temp = new ArrayList<EvalItem>();
		temp.addAll(data);
		for (EvalItem eva : temp) {
			long i = eva.getEvalTypeId();
			if (!("," + type).contains("," + i + ",")) {
				type.append(i + ",");
				eva_class_name.append(eva.getEvalTypeName() + "!@<##~#>!");
			}
		}
		String[] strarray = type.toString().split(",");
		String[] namelist = eva_class_name.toString().split("!@<##~#>!", -1);
		List<EvalItem> finaldata = null;
		// This is the same grouping as dealDataforStep2, without adding EvaluationClass entries.
		for (int i = 0; i < strarray.length; i++) {
			finaldata = new ArrayList<EvalItem>();
			for (int j = 0; j < temp.size(); j++) {
				if (temp.get(j).getEvalTypeId() == Long.parseLong(strarray[i])) {
					if (j == 0) {
						finaldata.add(new EvalItem(-1l, null, 0l, namelist[i], subjectId, temp.get(j).getIdx()));// 展示名称
					}
					finaldata.add(temp.get(j));
				}
			}

			int idx = finaldata.get(finaldata.size() - 1).getIdx();
			finaldata.add(new EvalItem(-2l, null, Long.parseLong(strarray[i]), namelist[i], subjectId, idx));// 隐藏

			temp.removeAll(finaldata);
			totalData.put(Long.parseLong(strarray[i]), finaldata);
		}

	}

}
