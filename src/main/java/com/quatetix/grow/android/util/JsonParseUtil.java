/*
 * Converts JSON objects and arrays from server responses into the app's entity objects:
 * principals, teachers, children and students, classes, subjects, posts such as activities,
 * notices, cook books, albums and blogs, their resources, comments and likes, index records,
 * messages, evaluations and refresh-history rows. Most types follow the same pattern: a list
 * method walks a JSONArray, hands each element to a single-object parser, and skips null results.
 * Post parsers build the parent entity first and then attach resource, comment and like lists that
 * carry the parent's id and a numeric record or source type. A few methods do more than parse:
 * they read and write the local database through the DB services, update preferences through
 * GrowBookUtils, and send a broadcast. The class has no mutable state; the map passed through the
 * refresh-history methods is the only state shared across calls, and it is owned by the caller.
 */
package com.quatetix.grow.android.util;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.quatetix.grow.android.activity.blog.entity.BlogActiviti;
import com.quatetix.grow.android.activity.coverpage.CoverEntity;
import com.quatetix.grow.android.activity.favoritepic.FavoritePicObject;
import com.quatetix.grow.android.activity.makerelation.School;
import com.quatetix.grow.android.activity.makerelation.SchoolClass2;
import com.quatetix.grow.android.activity.makerelation.SchoolClass3;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.activity.wish.HeadImage;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.ActivityType;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.CookBook;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.db.entity.EvalItem;
import com.quatetix.grow.android.db.entity.EvalProgress;
import com.quatetix.grow.android.db.entity.EvalResultItem;
import com.quatetix.grow.android.db.entity.FindIndexRecord;
import com.quatetix.grow.android.db.entity.GrowData;
import com.quatetix.grow.android.db.entity.Like;
import com.quatetix.grow.android.db.entity.Message;
import com.quatetix.grow.android.db.entity.MyIndexRecord;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.Read;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.RefreshHistory;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.db.entity.Subject;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.db.entity.UnEval;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.GrowDataDBService;
import com.quatetix.grow.android.dbservice.RefreshHistoryDBService;
import com.quatetix.grow.android.dbservice.TeacherClassRelationDBService;
import com.quatetix.grow.android.myentity.EvaItemResults;
import com.quatetix.grow.android.myentity.EvalResults;
import com.quatetix.grow.android.myentity.Evaluation;
import com.quatetix.grow.android.myentity.EvaluationClass;
import com.quatetix.grow.android.myentity.MyFindIndex;
import com.quatetix.grow.android.myentity.MyForumNotice;
import com.quatetix.grow.android.myentity.OtherSubject;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has only static methods and one constant, so callers use it without creating an instance and no
 * state carries over between calls.
 */
public class JsonParseUtil {

	private static final String LOG_TAG = JsonParseUtil.class.getSimpleName();

	/**
	 * Returns an empty list when the array is null or empty, so callers can iterate the result
	 * without a null check; the same unionId is stamped onto every principal built.
	 */
	public static List<Principal> parsePrincipals(JSONArray array,String unionId) throws JSONException {
		List<Principal> list = new ArrayList<Principal>();
		if (array != null && array.length() > 0) {
			Principal entity = null;
			for (int i = 0; i < array.length(); i++) {
				// A null result is dropped, so the output list can be shorter than the input
				// array.
				entity = parsePrincipal(array.getJSONObject(i),unionId);
				if (entity != null) {
					list.add(entity);
				}
			}
		}
		return list;
	}

	/**
	 * Reads the principal fields and passes null as the first constructor argument, while every
	 * other argument comes from the JSON or from the unionId parameter.
	 */
	private static Principal parsePrincipal(JSONObject obj,String unionId) throws JSONException {
		Principal entity = null;
		if (obj != null) {
			long accountId = JsonUtil.getLong(obj, "accountId");
			long teacherId = JsonUtil.getLong(obj, "teacherId");
			String teacherName = JsonUtil.getString(obj, "teacherName");
			String headUrl = JsonUtil.getString(obj, "headUrl");
			long schoolId = JsonUtil.getLong(obj, "schoolId");
			String schoolName = JsonUtil.getString(obj, "schoolName");
			int autoAudit = JsonUtil.getInt(obj, "autoAudit");
			String roleName = JsonUtil.getString(obj, "roleName");
			int permissions = 0;
			// When the key is absent the permission value stays 0 rather than failing, so a
			// principal with no "permissions" entry still parses.
			if (obj.has("permissions")) {
				permissions = parsePermissions(obj.getJSONArray("permissions"));
			}
			String coverUrl = JsonUtil.getString(obj, "coverUrl");
			int commentStatus = JsonUtil.getInt(obj, "commentStatus");
			entity = new Principal(null, teacherId, schoolId, schoolName, autoAudit, roleName, permissions, coverUrl, commentStatus, accountId, teacherName, headUrl,unionId);
		}
		return entity;
	}

	/**
	 * Adds up the value of each permission entry. For example, two entries whose names map to 1
	 * and 4 in PermissionUtil.map give 5; a name listed twice adds its value twice.
	 */
	private static int parsePermissions(JSONArray array) throws JSONException {
		int permission = 0;
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				permission = permission + parsePermission(array.getJSONObject(i));
			}
		}
		return permission;
	}
	
	/**
	 * Looks up the entry's "name" in PermissionUtil.map and returns that value, or 0 when the
	 * object is null.
	 */
	private static int parsePermission(JSONObject obj) {
		int permission=0;
		if(obj!=null){
			String name=JsonUtil.getString(obj, "name");
			permission=PermissionUtil.map.get(name);
		}
		return permission;
	}
	
	/**
	 * Builds teacher-class relations; an element without a parsable "schoolClass" comes back as
	 * null from parseTeacher and is left out of the list.
	 */
	public static List<TeacherClassRelation> parseTeachers(JSONArray array,String unionId) throws JSONException {
		List<TeacherClassRelation> tList = new ArrayList<TeacherClassRelation>();
		if (array != null && array.length() > 0) {
			TeacherClassRelation tcr = null;
			for (int i = 0; i < array.length(); i++) {
				tcr = parseTeacher(array.getJSONObject(i),unionId);
				if (tcr != null) {
					tList.add(tcr);
				}
			}
		}
		return tList;
	}

	/**
	 * Maps "relationId" to the relation id and "id" to the teacher id, then links the relation to
	 * the class id taken from the nested school class.
	 */
	public static TeacherClassRelation parseTeacher(JSONObject obj,String unionId) throws JSONException {
		TeacherClassRelation tcr = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "relationId");
			long teacherId = JsonUtil.getLong(obj, "id");
			long accountId = JsonUtil.getLong(obj, "accountId");
			String name = JsonUtil.getString(obj, "name");
			String headUrl = JsonUtil.getString(obj, "headUrl");
			int flowers = JsonUtil.getInt(obj, "flowers");
			// A relation is only created when "schoolClass" exists and parses, so a missing class
			// makes this method return null even though the other fields were read.
			if (obj.has("schoolClass")) {
				SchoolClass schoolClass = parseSchoolClass(obj.getJSONObject("schoolClass"));
				if (schoolClass != null) {
					tcr = new TeacherClassRelation(id, teacherId, schoolClass.getId(), flowers, accountId, name, headUrl,unionId);
					// The parsed SchoolClass object is attached as well as its id, so callers get
					// the full class details without a second lookup.
					tcr.setSchoolClass(schoolClass);
				}
			}
		}
		return tcr;
	}

	/**
	 * Passes the same accountId and unionId to every child, so all returned children belong to one
	 * account.
	 */
	public static List<Child> parseChildren(JSONArray array, long accountId,String unionId) throws JSONException {
		List<Child> list = new ArrayList<Child>();
		if (array != null && array.length() > 0) {
			Child entity = null;
			for (int i = 0; i < array.length(); i++) {
				entity = parseChild(array.getJSONObject(i), accountId,unionId);
				if (entity != null) {
					list.add(entity);
				}
			}
		}
		return list;
	}

	/**
	 * Builds one Child from the flat fields and then parses its nested "students" array, passing
	 * the new child so each student can copy the child's shared data.
	 */
	public static Child parseChild(JSONObject obj, long accountId,String unionId) throws JSONException {
		Child entity = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");

			long parentId = JsonUtil.getLong(obj, "parentId");

			String name = JsonUtil.getString(obj, "name");

			String headUrl = JsonUtil.getString(obj, "headUrl");

			// The birthday is read from the key "birtday", spelled as it is here; the value lands
			// in the child's birthday argument.
			Date birthday = JsonUtil.getDate(obj, "birtday");

			String nickName = JsonUtil.getString(obj, "nickName");

			String likeFood = JsonUtil.getString(obj, "likeFood");

			String fatherName = JsonUtil.getString(obj, "fatherName");

			String motherName = JsonUtil.getString(obj, "motherName");

			int sex = JsonUtil.getInt(obj, "sex");

			String height = JsonUtil.getString(obj, "height");

			String weight = JsonUtil.getString(obj, "weight");

			String relation = JsonUtil.getString(obj, "relation");

			int openStatus = JsonUtil.getInt(obj, "openStatus");
			
			String coverUrl = JsonUtil.getString(obj, "coverUrl");
			
			int commentStatus = JsonUtil.getInt(obj, "commentStatus");
			int flowers = JsonUtil.getInt(obj, "flowers");
			
			// The child is created before its students because parseStudent reads the child's
			// account id, id, head URL and sex from this object.
			entity = new Child(id, parentId, birthday, sex, nickName, likeFood, fatherName, motherName, height, weight, relation, openStatus, coverUrl,commentStatus,flowers,accountId, name, headUrl,unionId);
			if (obj.has("students")) {
				List<Student> sList = parseStudents(obj.getJSONArray("students"), entity);// 角色的信息也放进去了
				// The student list is set only when at least one student parsed, so a child whose
				// "students" is empty keeps whatever default the entity holds.
				if (!sList.isEmpty())
					entity.setStudentList(sList);
			}
		}
		return entity;
	}

	/**
	 * Returns an empty list for a null or empty array; the loop index is passed along and becomes
	 * each student's position value.
	 */
	public static List<Student> parseStudents(JSONArray array, Child child) throws JSONException {
		List<Student> sList = new ArrayList<Student>();
		if (array != null && array.length() > 0) {
			Student student = null;
			for (int i = 0; i < array.length(); i++) {
				// The index passed is the position in the JSON array, counting elements that are
				// later skipped, so positions can have gaps.
				student = parseStudent(array.getJSONObject(i), i, child);
				if (student != null) {
					sList.add(student);
				}
			}
		}
		return sList;
	}

	/**
	 * Returns null when either the object or the child is null, and also when no "schoolClass" key
	 * is present or it fails to parse.
	 */
	private static Student parseStudent(JSONObject obj, int i, Child child) throws JSONException {
		Student student = null;
		if (obj != null && child != null) {
			long id = JsonUtil.getLong(obj, "id");
			String name = JsonUtil.getString(obj, "name");
			int status = JsonUtil.getInt(obj, "status");
			String cellphone = JsonUtil.getString(obj, "cellphone");
			int wish = JsonUtil.getInt(obj, "wish");
			String bgPicUrl = JsonUtil.getString(obj, "coverUrl");
			int commentStatus = JsonUtil.getInt(obj, "commentStatus");

			if (obj.has("schoolClass")) {
				SchoolClass schoolClass = parseSchoolClass(obj.getJSONObject("schoolClass"));
				if (schoolClass != null) {
					// The account id, child id, head URL and sex come from the owning child rather
					// than the student JSON; the array index fills the slot that parseMyStudent
					// fills with "snum".
					student = new Student(id, child.getAccountId(), child.getId(), name, child.getHeadUrl(), child.getSex(), status, cellphone, i, wish, bgPicUrl, commentStatus, schoolClass.getId());
					student.setSchoolClass(schoolClass);
				}
			}
		}
		return student;
	}

	/**
	 * Builds a SchoolClass from the class fields; the seventh constructor argument is passed as
	 * null and the ninth as 0 rather than read from JSON.
	 */
	public static SchoolClass parseSchoolClass(JSONObject obj) {
		SchoolClass schoolClass = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			long schoolId = JsonUtil.getLong(obj, "schoolId");
			String schoolName = JsonUtil.getString(obj, "schoolName");
			String gradeName = JsonUtil.getString(obj, "gradeName");
			int gradeType = JsonUtil.getInt(obj, "gradeType");
			String schoolClassName = JsonUtil.getString(obj, "className");
			String year = JsonUtil.getString(obj, "year");
			// An empty or missing year is replaced with "9999", so every parsed class carries a
			// non-empty year string.
			if (!StringUtil.hasLength(year)) {
				year = "9999";
			}
			int openStatus = JsonUtil.getInt(obj, "openStatus");
			String coverUrl = JsonUtil.getString(obj, "coverUrl");
			int commentStatus = JsonUtil.getInt(obj, "commentStatus");
			schoolClass = new SchoolClass(id, schoolId, schoolName, gradeName, gradeType, schoolClassName, null, coverUrl, 0, year, openStatus, commentStatus);
		}
		return schoolClass;
	}

	/**
	 * Returns an empty list for a null or empty array and skips elements that parse to null.
	 */
	public static List<Subject> parseSubjects(JSONArray array) throws JSONException {
		List<Subject> sList = new ArrayList<Subject>();
		if (array != null && array.length() > 0) {
			Subject s = null;
			for (int i = 0; i < array.length(); i++) {
				s = parseSubject(array.getJSONObject(i));
				if (s != null)
					sList.add(s);
			}
		}
		return sList;
	}

	/**
	 * Reads a subject's id, class id, content URL, name and its start and end dates.
	 */
	public static Subject parseSubject(JSONObject obj) {
		Subject subject = null;
		if (obj != null) {
			subject = new Subject();
			subject.setId(JsonUtil.getLong(obj, "id"));
			subject.setSchoolClassId(JsonUtil.getLong(obj, "schoolClassId"));
			subject.setContentUrl(JsonUtil.getString(obj, "contentUrl"));
			subject.setName(JsonUtil.getString(obj, "name"));
			subject.setStartAt(JsonUtil.getDate(obj, "startAt"));
			subject.setEndAt(JsonUtil.getDate(obj, "endAt"));
			subject.setSchoolClassId(JsonUtil.getLong(obj, "schoolClassId"));
			subject.setContentUrl(JsonUtil.getString(obj, "contentUrl"));
			// Any nonzero "evalStatus" counts as having an evaluation; only 0 gives false.
			subject.setHasEval(JsonUtil.getInt(obj, "evalStatus")!=0);
		}
		return subject;
	}
	
	/**
	 * Maps "schoolClassName" to the class name and "name" to the subject name, so the JSON keys
	 * differ from the setter names.
	 */
	public static OtherSubject parseOtherSubject(JSONObject obj) {
		OtherSubject otherSubject = null;
		if (obj != null) {
			otherSubject = new OtherSubject();
			otherSubject.setClassName(JsonUtil.getString(obj, "schoolClassName"));
			otherSubject.setId(JsonUtil.getLong(obj, "id"));
			otherSubject.setSubjectName(JsonUtil.getString(obj, "name"));
			otherSubject.setTeacherName(JsonUtil.getString(obj, "teacherName"));
			otherSubject.setStartDate(JsonUtil.getDate(obj, "startAt"));
			otherSubject.setEndDate(JsonUtil.getDate(obj, "endAt"));
			otherSubject.setGradeName(JsonUtil.getString(obj, "gradeName"));
		}
		return otherSubject;
	}
	
	/**
	 * Same list pattern as the other parsers: null or empty input yields an empty list, null
	 * elements are skipped.
	 */
	public static List<OtherSubject> otherSubjects(JSONArray array) throws JSONException {
		List<OtherSubject> otherSubjects = new ArrayList<OtherSubject>();
		if (array != null && array.length() > 0) {
			OtherSubject s = null;
			for (int i = 0; i < array.length(); i++) {
				s = parseOtherSubject(array.getJSONObject(i));
				if (s != null)
					otherSubjects.add(s);
			}
		}
		return otherSubjects;
	}

	/**
	 * Collects activity types, skipping any element that parses to null.
	 */
	public static List<ActivityType> parseActivityTypes(JSONArray array) throws JSONException {
		List<ActivityType> atList = new ArrayList<ActivityType>();
		if (array != null && array.length() > 0) {
			ActivityType at = null;
			for (int i = 0; i < array.length(); i++) {
				at = parseActivityType(array.getJSONObject(i));
				if (at != null)
					atList.add(at);
			}
		}
		return atList;
	}

	/**
	 * Only the id and name are read; any other keys in the object are left unread.
	 */
	public static ActivityType parseActivityType(JSONObject obj) {
		ActivityType activityType = null;
		if (obj != null) {
			activityType = new ActivityType();
			activityType.setId(JsonUtil.getLong(obj, "id"));
			activityType.setName(JsonUtil.getString(obj, "name"));
		}
		return activityType;
	}

	/**
	 * Builds the activity list; each element is parsed together with its resources, comments and
	 * likes.
	 */
	public static List<Activiti> parseActivities(JSONArray array) throws JSONException {
		List<Activiti> atList = new ArrayList<Activiti>();
		if (array != null && array.length() > 0) {
			Activiti at = null;
			for (int i = 0; i < array.length(); i++) {
				at = parseActiviti(array.getJSONObject(i));
				if (at != null)
					atList.add(at);
			}
		}
		return atList;
	}

	/**
	 * Builds one activity and then attaches its resources, comments and likes; comments use record
	 * type 2 and likes use the source type that GrowBookUtils derives from index type 2.
	 */
	public static Activiti parseActiviti(JSONObject obj) throws JSONException {
		Activiti activity = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			long teacherId = JsonUtil.getLong(obj, "teacherId");
			String name = JsonUtil.getString(obj, "name");
			String content = JsonUtil.getString(obj, "content");
			long activityTypeId = JsonUtil.getLong(obj, "activityTypeId");
			String activityTypeName = JsonUtil.getString(obj, "activityTypeName");
			long subjectId = JsonUtil.getLong(obj, "subjectId");
			String subjectName = JsonUtil.getString(obj, "subjectName");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			Date startAt = JsonUtil.getDate(obj, "startAt");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			int auditStatus = JsonUtil.getInt(obj, "status");
			long schoolClassId = JsonUtil.getLong(obj, "schoolClassId");
			String senderName = JsonUtil.getString(obj, "senderName");
			String senderHeadUrl = JsonUtil.getString(obj, "senderHeadUrl");
			String senderRelation = JsonUtil.getString(obj, "relation");
			final int readNum = JsonUtil.getInt(obj, "readNum");
			activity = new Activiti(id, activityTypeId, activityTypeName, subjectId, subjectName, schoolClassId, teacherId, auditStatus, name, content, likeCount, commentCount, iLike,startAt, senderName, senderHeadUrl,senderRelation,readNum);

			// The empty list is set on the activity before it is filled, so the activity holds the
			// same list object that addAll then populates.
			List<ActivityResource> resourceList = new ArrayList<ActivityResource>();
			activity.setActivityResourceList(resourceList);
			JSONArray array = JsonUtil.getArray(obj, "resources");
			// The resource parser receives the activity's own id, so every resource points back to
			// this activity.
			resourceList.addAll(parseActivityResources(array, activity.getId().longValue()));

			// getJSONArray throws if "comments" exists but is not an array; when the array has
			// entries, the comment count is overwritten with the number actually parsed.
			if (obj.has("comments")) {
				JSONArray objCommentList = obj.getJSONArray("comments");
				if (objCommentList != null && objCommentList.length() > 0) {
					List<Comment> httpComments = parseComments(objCommentList, activity.getId(), 2);
					activity.setCommentList(httpComments);
					activity.setCommentCount(httpComments.size());
				}
			}
			// Same as for comments: a non-empty "likes" array replaces the server's likeCount with
			// the size of the parsed list, while an empty array leaves likeCount from the JSON.
			if (obj.has("likes")) {
				JSONArray objLikesList = obj.getJSONArray("likes");
				if (objLikesList != null && objLikesList.length() > 0) {
					List<Like> httpLikes = parseLikes(objLikesList, activity.getId(), GrowBookUtils.convertIndexTypeToSourceType(2));
					activity.setLikeList(httpLikes);
					activity.setLikeCount(httpLikes.size());
				}
			}
		}
		return activity;
	}
	
	/**
	 * Builds a notice, flattening its "targets" array into comma-separated id and name strings,
	 * then attaches resources, comments and likes typed by the notice type.
	 */
	public static Notice parseNotice(JSONObject obj) throws JSONException {
		Notice notice = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			long teacherId = JsonUtil.getLong(obj, "teacherId");
			String name = JsonUtil.getString(obj, "name");
			String content = JsonUtil.getString(obj, "content");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			Date startAt = JsonUtil.getDate(obj, "startAt");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			int auditStatus = JsonUtil.getInt(obj, "status");
			int noticeType = JsonUtil.getInt(obj, "type");
			long schoolClassId = JsonUtil.getLong(obj, "schoolClassId");
			long schoolId = JsonUtil.getLong(obj, "schoolId");
			Log.i("JsonParase","schoolClassId=="+schoolClassId+"schoolId=="+schoolId);
			JSONArray array = JsonUtil.getArray(obj, "targets");
			// Defaults used when "targets" is missing or empty: target type 1, empty id and name
			// strings, range type 0.
			int targetType = 1;
			String targetIds = "";
			String targetNames = "";
			int rangeType = 0;
			// Each pass overwrites targetType and rangeType, so with several targets the values of
			// the last entry win.
			if (array != null && array.length() > 0) {
				for (int j = 0; j < array.length(); j++) {
					JSONObject o = array.getJSONObject(j);
					targetType = JsonUtil.getInt(o, "type");
					// Every id is prefixed with a comma. For targets with ids 5 and 9 the string
					// grows to ",5,9" before the leading comma is removed.
					targetIds += "," + JsonUtil.getString(o, "id");//多个id用,号分割
					targetNames += "," + JsonUtil.getString(o, "name");//多个名称用,号分割
					rangeType = JsonUtil.getInt(o, "rangeType");
				}
				// replaceFirst removes only the leading comma, turning ",5,9" into "5,9"; it runs
				// only when at least one target exists, so an empty target list stays "".
				targetIds = targetIds.replaceFirst(",", "");
				targetNames = targetNames.replaceFirst(",", "");
			}

			String senderName = JsonUtil.getString(obj, "senderName");
			String senderHeadUrl = JsonUtil.getString(obj, "senderHeadUrl");
			String senderRelation = JsonUtil.getString(obj, "relation");
			final int readNum = JsonUtil.getInt(obj, "readNum");
			// When the target type does not convert to index type 3, the school id is stored in
			// place of the class id, so the notice's class id field holds a school id for those
			// targets.
			if(GrowBookUtils.convertNoticeTargetTypeToIndexType(targetType)!=3)
				schoolClassId = schoolId;
			notice = new Notice(id, teacherId, targetType, targetIds, targetNames, rangeType, auditStatus, noticeType, schoolClassId, name, content, likeCount, commentCount, iLike,startAt, senderName, senderHeadUrl,senderRelation,readNum);

			List<NoticeResource> resourceList = new ArrayList<NoticeResource>();
			notice.setNoticeResourceList(resourceList);
			array = JsonUtil.getArray(obj, "resources");
			resourceList.addAll(parseNoticeResources(array, notice.getId().longValue()));

			if (obj.has("comments")) {
				JSONArray objCommentList = obj.getJSONArray("comments");
				if (objCommentList != null && objCommentList.length() > 0) {
					// Comments use the index type derived from the notice type, so different
					// notice types produce comments with different record types.
					List<Comment> httpComments = parseComments(objCommentList, notice.getId(), GrowBookUtils.convertNoticeTypeToIndexType(notice.getNoticeType()));
					notice.setCommentList(httpComments);
					notice.setCommentCount(httpComments.size());
				}
			}
			if (obj.has("likes")) {
				JSONArray objLikesList = obj.getJSONArray("likes");
				if (objLikesList != null && objLikesList.length() > 0) {
					// Likes use a source type derived from the notice type through a separate
					// GrowBookUtils conversion.
					List<Like> httpLikes = parseLikes(objLikesList, notice.getId(), GrowBookUtils.convertNoticeTypeToSourceType(notice.getNoticeType()));
					notice.setLikeList(httpLikes);
					notice.setLikeCount(httpLikes.size());
				}
			}
		}
		return notice;
	}
	
	/**
	 * Builds a cook book like parseNotice does, but keeps the school id directly and uses the
	 * fixed type 6 for comments and likes.
	 */
	public static CookBook parseCookBook(JSONObject obj) throws JSONException {
		CookBook cookBook = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			long teacherId = JsonUtil.getLong(obj, "teacherId");
			String name = JsonUtil.getString(obj, "name");
			String content = JsonUtil.getString(obj, "content");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			Date startAt = JsonUtil.getDate(obj, "startAt");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			// These two values are read and discarded; the cook book takes its school id from
			// "schoolId" only.
			JsonUtil.getInt(obj, "type");
			JsonUtil.getLong(obj, "schoolClassId");
			long schoolId = JsonUtil.getLong(obj, "schoolId");
			JSONArray array = JsonUtil.getArray(obj, "targets");
			int targetType = 1;
			String targetIds = "";
			String targetNames = "";
			// Same joining rule as in parseNotice: ids and names are comma-joined with the leading
			// comma removed, and the last target's type wins.
			if (array != null && array.length() > 0) {
				for (int j = 0; j < array.length(); j++) {
					JSONObject o = array.getJSONObject(j);
					targetType = JsonUtil.getInt(o, "type");
					targetIds += "," + JsonUtil.getString(o, "id");
					targetNames += "," + JsonUtil.getString(o, "name");
				}
				targetIds = targetIds.replaceFirst(",", "");
				targetNames = targetNames.replaceFirst(",", "");
			}

			String senderName = JsonUtil.getString(obj, "senderName");
			String senderHeadUrl = JsonUtil.getString(obj, "senderHeadUrl");
			String senderRelation = JsonUtil.getString(obj, "relation");
			final int readNum = JsonUtil.getInt(obj, "readNum");
			cookBook = new CookBook(id, teacherId, schoolId, targetType, targetIds, targetNames, name, content, likeCount, commentCount, iLike, startAt, senderName, senderHeadUrl,senderRelation,readNum);
			
			List<CookBookResource> resourceList = new ArrayList<CookBookResource>();
			cookBook.setCookBookResourceList(resourceList);
			array = JsonUtil.getArray(obj, "resources");
			resourceList.addAll(parseCookBookResources(array, cookBook.getId().longValue()));

			if (obj.has("comments")) {
				JSONArray objCommentList = obj.getJSONArray("comments");
				if (objCommentList != null && objCommentList.length() > 0) {
					// Record type 6 is passed for comments, and the like source type is derived
					// from the same 6 below.
					List<Comment> httpComments = parseComments(objCommentList, cookBook.getId(), 6);
					cookBook.setCommentList(httpComments);
					cookBook.setCommentCount(httpComments.size());
				}
			}
			if (obj.has("likes")) {
				JSONArray objLikesList = obj.getJSONArray("likes");
				if (objLikesList != null && objLikesList.length() > 0) {
					List<Like> httpLikes = parseLikes(objLikesList, cookBook.getId(), GrowBookUtils.convertIndexTypeToSourceType(6));
					cookBook.setLikeList(httpLikes);
					cookBook.setLikeCount(httpLikes.size());
				}
			}
		}
		return cookBook;
	}
	
	/**
	 * Passes the same owner id, owner type and class id to every record; null or empty input gives
	 * an empty list.
	 */
	public static List<ClassIndexRecord> parseClassIndexRecords(JSONArray array, long ownerId, int ownerType, long schoolClassId) throws JSONException {
		List<ClassIndexRecord> cirList = new ArrayList<ClassIndexRecord>();
		if (array != null && array.length() > 0) {
			ClassIndexRecord cir = null;
			for (int i = 0; i < array.length(); i++) {
				cir = parseClassIndexRecord(array.getJSONObject(i), ownerId, ownerType, schoolClassId);
				if (cir != null) {
					cirList.add(cir);
				}
			}
		}
		return cirList;
	}

	/**
	 * Builds one class index record, then attaches resources chosen by object type, growth data
	 * for object types 7 and 8, and comments and likes when present.
	 */
	public static ClassIndexRecord parseClassIndexRecord(JSONObject obj, long ownerId, int ownerType, long schoolClassId) throws JSONException {
		ClassIndexRecord cir = null;
		if (obj != null) {
			long indexId = JsonUtil.getLong(obj, "id");
			long objectId = JsonUtil.getLong(obj, "objectId");
			int objectType = JsonUtil.getInt(obj, "objectType");
			long senderId = JsonUtil.getLong(obj, "senderId");
			String senderName = JsonUtil.getString(obj, "senderName");
			String senderHeadUrl = JsonUtil.getString(obj, "senderHeadUrl");
			String relation = JsonUtil.getString(obj, "relation");
			String startAtStr = JsonUtil.getString(obj, "startAt");
			// The start time is read as a string and converted by DateUtil.convertSecondsToDate,
			// while createAt goes through JsonUtil.getDate, so the two dates are decoded
			// differently.
			Date startAt=DateUtil.convertSecondsToDate(startAtStr);
			String name = JsonUtil.getString(obj, "name");
			String content = JsonUtil.getString(obj, "content");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			Long subjectId = JsonUtil.getLong(obj, "subjectId");
			String subjectName = JsonUtil.getString(obj, "subjectName");
			String activityTypeName = JsonUtil.getString(obj, "activityTypeName");
			int evalCount = JsonUtil.getInt(obj, "evalCount");
			int unEvalCount = JsonUtil.getInt(obj, "unEvalCount");
			int picNum = JsonUtil.getInt(obj, "picNum");
			final int readNum = JsonUtil.getInt(obj, "readNum");
			final int noticeRangeType = JsonUtil.getInt(obj, "noticeRangeType");
			Date createAt = JsonUtil.getDate(obj, "createAt");
			// The first argument is null, and the class id comes from the caller rather than from
			// the JSON object.
			cir = new ClassIndexRecord(null, ownerId, ownerType, objectId, objectType, name, content, commentCount, likeCount, iLike, startAt, createAt, indexId, senderId, senderName, senderHeadUrl, relation, schoolClassId,
					subjectId, subjectName, activityTypeName, evalCount, unEvalCount, picNum, readNum, noticeRangeType);
			
			// The count comes from the record itself, so it can only be read after construction.
			// For picNum 3 and 2 unsynced resources the stored picNum becomes 5.
			final int unSyncCount = cir.getRecordUnSynResourceCount();
			cir.setPicNum(picNum + unSyncCount);

			if (obj.has("resources")) {
				// Object type selects the resource parser: 1 album, 2 activity, 3 and 4 notice, 5
				// blog, 6 cook book; any other type leaves the resource list unset.
				switch (cir.getObjectType()) {
				case 1:
					cir.setResourceList(parseAlbumResources(obj.getJSONArray("resources"), cir.getObjectId()));
					break;
				case 2:
					cir.setResourceList(parseActivityResources(obj.getJSONArray("resources"), cir.getObjectId()));
					break;
				case 3:
				case 4:
					cir.setResourceList(parseNoticeResources(obj.getJSONArray("resources"), cir.getObjectId()));
					break;
				case 6:
					cir.setResourceList(parseCookBookResources(obj.getJSONArray("resources"), cir.getObjectId()));
					break;
				case 5:
					cir.setResourceList(parseBlogResources(obj.getJSONArray("resources"), cir.getObjectId()));
					break;
				}
			}
			// Object types 7 and 8 read growth values from the index object itself; if neither
			// weight nor height is set, no growth data is attached.
			if (cir.getObjectType() == 7 || cir.getObjectType() == 8) {
				GrowData growData = parseGrowData(obj, objectId, senderId, objectType);
				if (growData != null)
					cir.setGrowData(growData);
			}

			// Unlike the post parsers, comments and likes are attached even when the arrays are
			// empty, and the record's counts are not recalculated from them.
			if (obj.has("comments")) {
				cir.setCommentList(parseComments(obj.getJSONArray("comments"), objectId, objectType));
			}
			if (obj.has("likes")) {
				cir.setLikeList(parseLikes(obj.getJSONArray("likes"), objectId, GrowBookUtils.convertIndexTypeToSourceType(objectType)));
			}
		}
		return cir;
	}
	
	
	/**
	 * Null or empty input gives an empty list; every resource is tied to the given activity id.
	 */
	public static List<ActivityResource> parseActivityResources(JSONArray array,long activityId) throws JSONException {
		List<ActivityResource> arList = new ArrayList<ActivityResource>();
		if (array != null && array.length() > 0) {
			ActivityResource ar = null;
			for (int i = 0; i < array.length(); i++) {
				ar = parseActivityResource(array.getJSONObject(i),activityId);
				if (ar != null) {
					arList.add(ar);
				}
			}
		}
		return arList;
	}

	/**
	 * Reads a resource's layout, text and like data; "showUrl" becomes the data URL and "times"
	 * the data time, and the twelfth constructor argument is fixed at 0.
	 */
	public static ActivityResource parseActivityResource(JSONObject obj,long activityId) {
		ActivityResource r = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			int idx = JsonUtil.getInt(obj, "idx");
			String content = JsonUtil.getString(obj, "content");
			long resourceId = JsonUtil.getLong(obj, "resourceId");
			int resourceType = JsonUtil.getInt(obj, "resourceType");
			String resourceUrl = JsonUtil.getString(obj, "resourceUrl");
			int height = JsonUtil.getInt(obj, "height");
			int width = JsonUtil.getInt(obj, "width");
			int rotate = JsonUtil.getInt(obj, "rotate");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			boolean iStore = JsonUtil.getBoolean(obj, "iStore");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			
			final String dataUrl = JsonUtil.getString(obj, "showUrl");
			final long dataTime = JsonUtil.getLong(obj, "times");
			
			// The iStore flag is only read for activity resources; the other resource parsers pass
			// no such value.
			r = new ActivityResource(id, activityId, idx,iStore,resourceId, resourceUrl, resourceType, rotate, width, height, content, 0, likeCount, commentCount, iLike,dataUrl,dataTime);
		}
		return r;
	}


	/**
	 * Only a null array is guarded here; an empty array simply runs zero iterations and returns an
	 * empty list.
	 */
	public static List<NoticeResource> parseNoticeResources(JSONArray array, long noticeId) throws JSONException {
		List<NoticeResource> nrList = new ArrayList<NoticeResource>();
		if (array != null) {
			NoticeResource nr = null;
			for (int i = 0; i < array.length(); i++) {
				nr = parseNoticeResource(array.getJSONObject(i), noticeId);
				if (nr != null) {
					nrList.add(nr);
				}
			}
		}
		return nrList;
	}
	
	
	/**
	 * 食谱资源
	 * @param array
	 * @param cookBookId
	 * @return
	 * @throws JSONException
	 */
	public static List<CookBookResource> parseCookBookResources(JSONArray array, long cookBookId) throws JSONException {
		// Builds cook book resources; a null array gives an empty list and every element is tied
		// to the cook book id passed in.
		List<CookBookResource> nrList = new ArrayList<CookBookResource>();
		if (array != null) {
			CookBookResource nr = null;
			for (int i = 0; i < array.length(); i++) {
				nr = parseCookBookResource(array.getJSONObject(i), cookBookId);
				if (nr != null) {
					nrList.add(nr);
				}
			}
		}
		return nrList;
	}
	
	/**
	 * The parameter named noticeId carries the cook book id when called from
	 * parseCookBookResources or parseComment.
	 */
	public static CookBookResource parseCookBookResource(JSONObject obj, long noticeId) {
		CookBookResource r = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			int idx = JsonUtil.getInt(obj, "idx");
			String content = JsonUtil.getString(obj, "content");
			long resourceId = JsonUtil.getLong(obj, "resourceId");
			int resourceType = JsonUtil.getInt(obj, "resourceType");
			String resourceUrl = JsonUtil.getString(obj, "resourceUrl");
			int height = JsonUtil.getInt(obj, "height");
			int width = JsonUtil.getInt(obj, "width");
			int rotate = JsonUtil.getInt(obj, "rotate");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			
			final String dataUrl = JsonUtil.getString(obj, "showUrl");
			final long dataTime = JsonUtil.getLong(obj, "times");
			
			r = new CookBookResource(id, noticeId,idx,resourceId,resourceUrl, resourceType, rotate, width, height, content, 0, likeCount, commentCount, iLike,dataUrl,dataTime);
		}
		return r;
	}
	
	/**
	 * Unlike most list parsers this returns null, not an empty list, when the array is null, so
	 * callers must check for null.
	 */
	public static List<Read> parseRead(JSONArray array,int type,long objectId) throws JSONException {
		List<Read> readList = null;
		if (array != null) {
			readList=new ArrayList<Read>();
			Read read = null;
			for (int i = 0; i < array.length(); i++) {
				read = parseReadItem(array.getJSONObject(i),type,objectId);
				if (read != null) {
					readList.add(read);
				}
			}
		}
		return readList;
	}

	/**
	 * Builds one Read entry for the object objectId; type becomes the read's status and also
	 * decides whether a timestamp is read.
	 */
	public static Read parseReadItem(JSONObject obj,int type,long objectId) {
		Read read = null;
		if (obj != null) {
			String targetName = JsonUtil.getString(obj, "operatorName");
			int targetType = JsonUtil.getInt(obj, "operatorType");
			JsonUtil.getString(obj, "relation");
			String targetHeadUrl = JsonUtil.getString(obj, "headUrl");
			
			Long time=null;
			// The "createAt" time is read only when type is 2; for any other type the update date
			// stays null.
			if(type==2){
				time = JsonUtil.getLongObject(obj, "createAt");
			}
			Date udpateAt=null;
			if(time!=null){
				udpateAt=new Date(time.longValue());
			}
			// "operatorType" is read twice and lands in both the target type and the source type.
			long sourceId = JsonUtil.getLong(obj, "operatorId");
			int sourceType= JsonUtil.getInt(obj, "operatorType");
			read=new Read();
			read.setTargetType(targetType);
			// The operator name is stored with a space and a fixed suffix appended, so it is never
			// the bare name.
			read.setTargetName(targetName+" "+ "家长");
			read.setTargetHeadUrl(targetHeadUrl);
			read.setUdpateAt(udpateAt);
			read.setTargetId(objectId);
			read.setSourceId(sourceId);
			read.setSourceType(sourceType);
			read.setStatus(type);
		}
		return read;
	}
	
	/**
	 * Builds an item result from "id", "itemId" and "result"; the subjectId argument is not
	 * stored.
	 */
	public static EvaItemResults parseEvalItemResults(JSONObject obj,long subjectId) {
		EvaItemResults evaItemResults = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			long itemId = JsonUtil.getLong(obj, "itemId");
			String result = JsonUtil.getString(obj, "result");
			evaItemResults=new EvaItemResults(id, itemId, result);
		}
		return evaItemResults;
	}
	
	/**
	 * A null array gives an empty list; each element becomes an item result.
	 */
	public static List<EvaItemResults> parseEvaIetmResults(JSONArray array,long subjectId) throws JSONException {
		List<EvaItemResults> evaItemResults = new ArrayList<EvaItemResults>();
		if (array != null ) {
			EvaItemResults e = null;
			for (int i = 0; i < array.length(); i++) {
				e = parseEvalItemResults(array.getJSONObject(i),subjectId);
				if (e != null) {
					evaItemResults.add(e);
				}
			}
		}
		return evaItemResults;
	}
	
	/**
	 * Same field mapping as parseCookBookResource: showUrl to data URL, times to data time, and 0
	 * in the twelfth constructor slot.
	 */
	public static NoticeResource parseNoticeResource(JSONObject obj, long noticeId) {
		NoticeResource r = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			int idx = JsonUtil.getInt(obj, "idx");
			String content = JsonUtil.getString(obj, "content");
			long resourceId = JsonUtil.getLong(obj, "resourceId");
			int resourceType = JsonUtil.getInt(obj, "resourceType");
			String resourceUrl = JsonUtil.getString(obj, "resourceUrl");
			int height = JsonUtil.getInt(obj, "height");
			int width = JsonUtil.getInt(obj, "width");
			int rotate = JsonUtil.getInt(obj, "rotate");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			
			final String dataUrl = JsonUtil.getString(obj, "showUrl");
			final long dataTime = JsonUtil.getLong(obj, "times");
			
			r = new NoticeResource(id, noticeId,idx,resourceId,resourceUrl, resourceType, rotate, width, height, content, 0, likeCount, commentCount, iLike,dataUrl,dataTime);
		}
		return r;
	}
	
	/**
	 * Uses JSONObject's own getters, which throw JSONException when a key is missing, so a missing
	 * id, createAt, studentId, studentName, snum or itemResults aborts the parse.
	 */
	public static EvalResults parseEvalResults(JSONObject obj,long subjectId) throws JSONException {
		EvalResults evalResults = null;
		if (obj != null) {
			long id = obj.getLong("id");
			long createAt = obj.getLong("createAt");
			String contents = null;
			// Only "contents" is optional: any exception while reading it is swallowed and
			// contents stays null.
			try {
				contents = obj.getString("contents");
			} catch (Exception e) {
				
			}
			long studentId = obj.getLong("studentId");
			String studentName = obj.getString("studentName");
			int snum = obj.getInt("snum");
			JSONArray array=obj.getJSONArray("itemResults");
			List<EvaItemResults> evaItemResults=parseEvaIetmResults(array,subjectId);
			evalResults=new EvalResults(id, createAt, contents, studentId, studentName, snum, evaItemResults);
		}
		return evalResults;
	}
	
	/**
	 * Flattens every student's result into one list. Each student gets a temporary id from a
	 * counter seeded with the current time, so summary items stay distinct within one call.
	 */
	public static List<EvalResultItem> parseEvalResultItems(JSONArray array,long subjectId,int evalutorType) throws JSONException {
		List<EvalResultItem> erItemList = new ArrayList<EvalResultItem>();
		if(array!=null&&array.length()>0) {
			long tempId = System.currentTimeMillis();
			for(int i=0;i<array.length();i++) {
				List<EvalResultItem> eriList = parseStudentEvalResults(array.getJSONObject(i),subjectId,tempId,evalutorType);
				erItemList.addAll(eriList);
				// The counter moves by one per student. With a seed of 1000, the first student's
				// summary item gets 1000 and the second gets 1001.
				tempId ++;
			}
		}
		return erItemList;
	}
	
	/**
	 * Returns one summary item followed by one item per entry in "itemResults"; the boolean
	 * argument is true only for the summary.
	 */
	public static List<EvalResultItem> parseStudentEvalResults(JSONObject obj,long subjectId,long tempId,int evalutorType) throws JSONException {
		List<EvalResultItem> erItemList = new ArrayList<EvalResultItem>();
		if (obj != null) {
			JsonUtil.getLong(obj, "id");
			long studentId = JsonUtil.getLong(obj, "studentId");
			String studentName = JsonUtil.getString(obj, "studentName");
			int studentNo = JsonUtil.getInt(obj, "snum");
			String contents = JsonUtil.getString(obj, "contents");
			// The summary item uses the temporary id and a null item id and carries the overall
			// contents text.
			EvalResultItem erItem = new EvalResultItem(tempId, null, contents, subjectId, studentId, studentName, studentNo, evalutorType, true, 0);
			erItemList.add(erItem);
			if(obj.has("itemResults")) {
				JSONArray array = obj.getJSONArray("itemResults");
				if(array!=null&&array.length()>0) {
					for(int i=0;i<array.length();i++) {
						JSONObject itemResultObj = array.getJSONObject(i);
						// Item results use JSONObject getters directly, so a missing id, itemId or
						// result throws and ends the whole parse.
						long resultId = itemResultObj.getLong("id");
						long evalItemId = itemResultObj.getLong("itemId");
						String results = itemResultObj.getString("result");
						erItemList.add(new EvalResultItem(resultId, evalItemId, results, subjectId, studentId, studentName, studentNo, evalutorType, false, 0));
					}
				}
			}
		}
		return erItemList;
	}
	
	/**
	 * Unlike the guarded list parsers, this requires a non-null array, since length() is called
	 * without a check.
	 */
	public static List<Evaluation> parseEvaluations(JSONArray array) throws JSONException{
		List<Evaluation> evaList = new ArrayList<Evaluation>();
		Evaluation eva;
		for(int i=0;i<array.length();i++) {
			eva = parseEvaluation(array.getJSONObject(i));
			if(eva!=null) evaList.add(eva);
		}
		return evaList;
	}
	
	/**
	 * Maps "name" to the theme name; the other fields keep their JSON names.
	 */
	public static Evaluation parseEvaluation(JSONObject obj) {
		Evaluation eva = null;
		if(obj!=null) {
			long id = JsonUtil.getLong(obj, "id");
			String schoolClassName = JsonUtil.getString(obj, "schoolClassName");
			String teacherName = JsonUtil.getString(obj, "teacherName");
			String themeName = JsonUtil.getString(obj, "name");
			eva = new Evaluation(id, schoolClassName, teacherName, themeName);
		}
		return eva;
	}
	
	/**
	 * Requires a non-null array; each element is handed to the single-object overload of the same
	 * name.
	 */
	public static List<EvaluationClass> parseEvaluationClasses(JSONArray array) throws JSONException{
		List<EvaluationClass> evaClassList = new ArrayList<EvaluationClass>();
		EvaluationClass evaClass;
		for(int i=0;i<array.length();i++) {
			evaClass = parseEvaluationClasses(array.getJSONObject(i));
			evaClassList.add(evaClass);
		}
		return evaClassList;
	}
	
	/**
	 * Same method name as the list version, but takes one object and builds a single
	 * EvaluationClass.
	 */
	public static EvaluationClass parseEvaluationClasses(JSONObject obj) {
		EvaluationClass evaluationClass = null;
		if(obj!=null) {
			long id = JsonUtil.getLong(obj, "id");
			String evaluationName = JsonUtil.getString(obj, "name");
			boolean status = JsonUtil.getBoolean(obj, "status");
			evaluationClass = new EvaluationClass(id, evaluationName, status);
		}
		return evaluationClass;
	}
	
	/**
	 * 赞或花 集合
	 * @param array
	 * @param sourceId
	 * @param sourceType
	 * @return
	 * @throws JSONException
	 */
	public static List<Like> parseLikes(JSONArray array, Long sourceId, int sourceType) throws JSONException {
		// Builds likes for one source; the array must not be null, and every result is added
		// without a null check.
		List<Like> likeList = new ArrayList<Like>();
		Like like;
		for (int i = 0; i < array.length(); i++) {
			like = parseLike(array.getJSONObject(i), sourceId, sourceType);
			likeList.add(like);
		}
		return likeList;
	}

	/**
	 * 赞或花 单个
	 * @param obj
	 * @param sourceId
	 * @param sourceType
	 * @return
	 */
	public static Like parseLike(JSONObject obj, Long sourceId, int sourceType) {
		// The id and operator id are read as Long objects, and the stored name joins the operator
		// name and relation with no separator, so "A" and "B" become "AB".
		Like like = null;
		if (obj != null) {
			Long id = JsonUtil.getLongObject(obj, "id");
			Long operatorId = JsonUtil.getLongObject(obj, "operatorId");
			int operatorType = JsonUtil.getInt(obj, "operatorType");
			String headUrl = JsonUtil.getString(obj, "headUrl");
			int sex = JsonUtil.getInt(obj, "sex");
			Date createAt = JsonUtil.getDate(obj, "createAt");
			String operatorName = JsonUtil.getString(obj, "operatorName");
			String relation = JsonUtil.getString(obj, "relation");
			like = new Like(id, sourceId, sourceType, operatorId, operatorType, headUrl, sex, createAt, operatorName + relation);
		}
		return like;
	}
	/**
	 * 评论 集合
	 * @param array
	 * @param recordId
	 * @param recordType
	 * @return
	 * @throws JSONException
	 */
	public static List<Comment> parseComments(JSONArray array, long recordId, int recordType) throws JSONException {
		// Builds comments for one record; the array must not be null, and every comment is tied to
		// recordId and recordType.
		List<Comment> comments = new ArrayList<Comment>();
		Comment comment;
		for (int i = 0; i < array.length(); i++) {
			comment = parseComment(array.getJSONObject(i), recordId, recordType);
			comments.add(comment);
		}
		return comments;
	}

	/**
	 * 评论 单个
	 * @param obj
	 * @param recordId
	 * @param recordType
	 * @return
	 * @throws JSONException
	 */
	public static Comment parseComment(JSONObject obj, long recordId, int recordType) throws JSONException {
		// Builds a comment from its own fields, its required sender object "sTarget", an optional
		// "resource" and an optional reply target "dTarget".
		Comment comment = null;
		if (obj != null) {
			comment = new Comment();
			comment.setId(JsonUtil.getLong(obj, "id"));
			comment.setCreateAt(JsonUtil.getDate(obj, "createAt"));// 评论生成的时间
			comment.setContent(JsonUtil.getString(obj, "comment"));// 评论内容
			comment.setBlockerId(JsonUtil.getLong(obj, "targetId"));// 屏蔽者
			comment.setBlockerType(JsonUtil.getInt(obj, "targetType"));
			comment.setBlockStatus(JsonUtil.getInt(obj, "shieldStatus"));
			comment.setBlockContent(JsonUtil.getString(obj, "shieldContent"));// 屏蔽内容
			comment.setSourceId(JsonUtil.getLongObject(obj, "sourceId"));
			comment.setSourceType(JsonUtil.getInt(obj, "sourceType"));
			
			// getJSONObject throws when "sTarget" is missing, so every comment must name its
			// sender.
			JSONObject sTarget = obj.getJSONObject("sTarget");//来源：做操作的人
			comment.setTargetId(JsonUtil.getLongObject(sTarget, "operatorId"));// 评论人id
			comment.setTargetType(JsonUtil.getInt(sTarget, "operatorType"));//做操作者的类型
			// Sender name and relation are joined without a separator, as in parseLike.
			comment.setTargetName(JsonUtil.getString(sTarget, "operatorName")+JsonUtil.getString(sTarget, "relation"));
			comment.setTargetHeadUrl(JsonUtil.getString(sTarget, "headUrl"));
			comment.setTargetSex(JsonUtil.getInt(sTarget, "sex"));
			
			comment.setRecordId(recordId);// 评论哪个记录的id
			comment.setRecordType(recordType);//评论记录的类型
			
			if (obj.has("resource")) {
				List<RecordResource> list=new ArrayList<RecordResource>();
				RecordResource rr = null;
				// Record type picks the resource parser with the same mapping as the index
				// records: 1 album, 2 activity, 3 and 4 notice, 5 blog, 6 cook book; other types
				// give no resource.
				switch (recordType) {
				case 1:
					rr = parseAlbumResource(obj.getJSONObject("resource"), recordId);
					break;
				case 2:
					rr = parseActivityResource(obj.getJSONObject("resource"), recordId);
					break;
				case 3:
				case 4:
					rr = parseNoticeResource(obj.getJSONObject("resource"), recordId);
					break;
				case 6:
					rr = parseCookBookResource(obj.getJSONObject("resource"), recordId);
					break;
				case 5:
					rr = parseBlogResource(obj.getJSONObject("resource"), recordId);
					break;
				}
				// When a resource was parsed, the comment takes its URL, data type and data time
				// and keeps it as a one-element list.
				if(rr!=null) {
					comment.setSourceUrl(rr.getResourceUrl());
					list.add(rr);
					comment.setResourceList(list);
					comment.setDataType(rr.getDataType());
					comment.setDataTime(rr.getDataTime());
				}
			}

			// The reply target is optional; without it the destination fields are not set.
			if (obj.has("dTarget")) {
				JSONObject dTarget = obj.getJSONObject("dTarget");//目标：被回复的人
				comment.setDesTargetId(JsonUtil.getLongObject(dTarget, "operatorId"));
				comment.setDesTargetType(JsonUtil.getInt(dTarget, "operatorType"));
				comment.setDesTargetName(JsonUtil.getString(dTarget, "operatorName")+JsonUtil.getString(dTarget, "relation"));
			}
		}
		return comment;
	}

	/**
	 * Builds students of one class; null or empty input gives an empty list.
	 */
	public static List<Student> parseMyStudents(JSONArray array, long schoolClassId) throws JSONException {
		List<Student> sList = new ArrayList<Student>();
		if (array != null && array.length() > 0) {
			Student student = null;
			for (int i = 0; i < array.length(); i++) {
				student = parseMyStudent(array.getJSONObject(i), schoolClassId);
				if (student != null) {
					sList.add(student);
				}
			}
		}
		return sList;
	}

	/**
	 * The account id argument is passed as null and the wish value is fixed at 1; "snum" fills the
	 * slot that parseStudent fills with the array index.
	 */
	public static Student parseMyStudent(JSONObject obj, long schoolClassId) throws JSONException {
		Student student = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			String name = JsonUtil.getString(obj, "name");
			int sex = JsonUtil.getInt(obj, "sex");
			int status = JsonUtil.getInt(obj, "status");
			String cellphone = JsonUtil.getString(obj, "cellphone");
			Long childId = JsonUtil.getLong(obj, "childId");
			String headUrl = JsonUtil.getString(obj, "headUrl");
			int snum = JsonUtil.getInt(obj, "snum");
			String coverUrl = JsonUtil.getString(obj, "coverUrl");
			int commentStatus = JsonUtil.getInt(obj, "commentStatus");
			student = new Student(id, null, childId, name, headUrl, sex, status, cellphone, snum, 1, coverUrl, commentStatus, schoolClassId);
		}
		return student;
	}

	/**
	 * Passes the same owner to every find record and skips null results.
	 */
	public static List<FindIndexRecord> parseFindIndexRecords(JSONArray array, long ownerId, int ownerType) throws JSONException {
		List<FindIndexRecord> firList = new ArrayList<FindIndexRecord>();
		if (array != null && array.length() > 0) {
			FindIndexRecord fir = null;
			for (int i = 0; i < array.length(); i++) {
				fir = parseFindIndexRecord(array.getJSONObject(i), ownerId, ownerType);
				if (fir != null) {
					firList.add(fir);
				}
			}
		}
		return firList;
	}

	/**
	 * Builds one find index record; resources depend on object type, and growth data is handled
	 * inside the same switch.
	 */
	private static FindIndexRecord parseFindIndexRecord(JSONObject obj, long ownerId, int ownerType) throws JSONException {
		FindIndexRecord fir = null;
		if (obj != null) {
			long indexId = JsonUtil.getLong(obj, "id");
			long objectId = JsonUtil.getLong(obj, "objectId");
			int objectType = JsonUtil.getInt(obj, "objectType");
			long senderId = JsonUtil.getLong(obj, "senderId");
			String senderName = JsonUtil.getString(obj, "senderName");
			String senderHeadUrl = JsonUtil.getString(obj, "senderHeadUrl");
			Date startAt = JsonUtil.getDate(obj, "startAt");
			String relation = JsonUtil.getString(obj, "relation");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");

			String name = JsonUtil.getString(obj, "name");
			String content = JsonUtil.getString(obj, "content");
			int auditStatus = JsonUtil.getInt(obj, "status");
			Long subjectId = JsonUtil.getLongObject(obj, "subjectId");

			String subjectName = JsonUtil.getString(obj, "subjectName");
			String activityTypeName = JsonUtil.getString(obj, "activityTypeName");
			String gradeName = JsonUtil.getString(obj, "gradeName");
			String schoolClassName = JsonUtil.getString(obj, "schoolClassName");
			int picNum = JsonUtil.getInt(obj, "picNum");

			Date createAt = JsonUtil.getDate(obj, "createAt");
			// Grade and class names are joined with no separator, so "G" and "C" become "GC".
			fir = new FindIndexRecord(null, ownerId, ownerType, objectId, objectType, name, content, commentCount, likeCount, iLike, startAt, createAt, indexId, senderId, senderName, relation, senderHeadUrl,
					auditStatus, subjectId, subjectName, activityTypeName, gradeName + schoolClassName, picNum);
			
			final int unSyncCount = fir.getRecordUnSynResourceCount();
			// The stored picture count is the server's count plus the record's own unsynced count,
			// as in parseClassIndexRecord.
			fir.setPicNum(picNum + unSyncCount);// 未同步的数量要加上
			// Types 1 to 5 attach resources when present; types 7 and 8 attach growth data; type 6
			// and any other type attach neither.
			switch (objectType) {
			case 1:
				if (obj.has("resources")) {
					fir.setResourceList(parseAlbumResources(obj.getJSONArray("resources"), objectId));
				}
				break;
			case 2:
				if (obj.has("resources")) {
					fir.setResourceList(parseActivityResources(obj.getJSONArray("resources"), objectId));
				}
				break;
			case 3:
			case 4:
				if (obj.has("resources")) {
					fir.setResourceList(parseNoticeResources(obj.getJSONArray("resources"), objectId));
				}
				break;
			case 5:
				if (obj.has("resources")) {
					fir.setResourceList(parseBlogResources(obj.getJSONArray("resources"), objectId));
				}
				break;
			case 7:
			case 8:
				GrowData growData = parseGrowData(obj, objectId, senderId, objectType);
				if (growData != null)
					fir.setGrowData(growData);
				break;
			}
			if (obj.has("comments")) {
				fir.setCommentList(parseComments(obj.getJSONArray("comments"), objectId, objectType));
			}
			if (obj.has("likes")) {
				fir.setLikeList(parseLikes(obj.getJSONArray("likes"), objectId, GrowBookUtils.convertIndexTypeToSourceType(objectType)));
			}
		}
		return fir;
	}

	/**
	 * Groups each role's menu list under the key "targetId_targetType", for example "12_1"; a
	 * repeated role replaces the earlier entry.
	 */
	public static Map<String, ArrayList<MyFindIndex>> parseAccountFindMenus(JSONArray array, Context context) throws JSONException {
		Map<String, ArrayList<MyFindIndex>> map = new HashMap<String, ArrayList<MyFindIndex>>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				long targetId = JsonUtil.getLong(obj, "targetId");// 像老师id这样
				int targetType = JsonUtil.getInt(obj, "targetType");// 像家长或老师 这样
				// getJSONArray throws if an element has no "menus" array, which aborts the whole
				// parse.
				map.put(targetId + "_" + targetType, parseFindIndexList(obj.getJSONArray("menus"), context, targetId, targetType));
			}
		}
		return map;
	}

	/**
	 * Keeps only menus that parse to a non-null entry and, when the array was non-empty, stores
	 * the role's new-flag state through GrowBookUtils.
	 */
	public static ArrayList<MyFindIndex> parseFindIndexList(JSONArray array, Context context, long roleId, int roleType) throws JSONException {
		ArrayList<MyFindIndex> list = new ArrayList<MyFindIndex>();
		if (array != null && array.length() > 0) {
			for (int i = 0; i < array.length(); i++) {
				MyFindIndex myFindIndex = parseMyFindIndex(array.getJSONObject(i));
				if (myFindIndex != null) {
					list.add(myFindIndex);
				}
			}
			// The preference is updated with the filtered list, after the loop has finished, so
			// only link-type menus reach it.
			GrowBookUtils.setNewFlagFindIndexPreference(context, roleId, roleType, list);
		}
		return list;
	}

	/**
	 * Only entries whose "types" is 2 are parsed; every other entry returns null and is dropped by
	 * the list method.
	 */
	private static MyFindIndex parseMyFindIndex(JSONObject obj) throws JSONException {
		MyFindIndex myFindIndex = null;
		if (obj != null) {
			int menuType = JsonUtil.getInt(obj, "types");// 只取外链的
			if (menuType == 2) {
				long menuId = JsonUtil.getLong(obj, "id");
				String menuIconUrl = JsonUtil.getString(obj, "picUrl");// 列表图标
				String menuName = JsonUtil.getString(obj, "name");
				String linkUrl = JsonUtil.getString(obj, "linkUrl");
				String headUrl= JsonUtil.getString(obj, "iconUrl");//列表中间的头像右边的那个小图标
				// The new flag is true only when "redFlag" equals exactly 1.
				boolean isNew = JsonUtil.getInt(obj, "redFlag") == 1 ? true : false;// 1表示新标签，否则就是原始状态
				myFindIndex = new MyFindIndex(menuId, menuIconUrl, menuName, menuType, linkUrl, headUrl, isNew);
			}
		}
		return myFindIndex;
	}

	/**
	 * Reads growth data from an index-style object: weight wins when both are set, giving type 2;
	 * height alone gives type 1; neither gives null.
	 */
	private static GrowData parseGrowData(JSONObject obj, long objectId, long senderId, int objectType) {
		GrowData growData = null;
		// isNull is true both for an absent key and for a JSON null, so either case moves on to
		// the height branch.
		if (!obj.isNull("weight")) {
			double weight = JsonUtil.getDouble(obj, "weight");
			double lastWeight = JsonUtil.getDouble(obj, "lastWeight");
			double lastThreeWeight = JsonUtil.getDouble(obj, "lastThreeWeight");
			double bmi = JsonUtil.getDouble(obj, "bmi");
			String age = JsonUtil.getString(obj, "age");
			// The creation date comes from "startAt", not from "createAt".
			Date createAt = JsonUtil.getDate(obj, "startAt");
			growData = new GrowData(null, objectId, senderId, 2, objectType, weight, lastWeight, lastThreeWeight, bmi, age, createAt);
		} else if (!obj.isNull("height")) {
			double height = JsonUtil.getDouble(obj, "height");
			double lastHeight = JsonUtil.getDouble(obj, "lastHeight");
			double lastThreeHeight = JsonUtil.getDouble(obj, "lastThreeHeight");
			double bmi = JsonUtil.getDouble(obj, "bmi");
			String age = JsonUtil.getString(obj, "age");
			Date createAt = JsonUtil.getDate(obj, "startAt");
			growData = new GrowData(null, objectId, senderId, 1, objectType, height, lastHeight, lastThreeHeight, bmi, age, createAt);
		}
		return growData;
	}

	/**
	 * A null array gives an empty list; every album resource is tied to recordId.
	 */
	public static List<AlbumResource> parseAlbumResources(JSONArray array, long recordId) throws JSONException {
		List<AlbumResource> srrList = new ArrayList<AlbumResource>();
		if (array != null) {
			AlbumResource srr = null;
			for (int i = 0; i < array.length(); i++) {
				srr = parseAlbumResource(array.getJSONObject(i), recordId);
				if (srr != null) {
					srrList.add(srr);
				}
			}
		}
		return srrList;
	}

	/**
	 * Same layout fields as the other resource parsers, plus the "iMark" flag that only album
	 * resources carry.
	 */
	public static AlbumResource parseAlbumResource(JSONObject obj, long recordId) {
		AlbumResource srr = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			int idx = JsonUtil.getInt(obj, "idx");
			long resourceId = JsonUtil.getLong(obj, "resourceId");
			int resourceType = JsonUtil.getInt(obj, "resourceType");
			String resourceUrl = JsonUtil.getString(obj, "resourceUrl");
			int rotate = JsonUtil.getInt(obj, "rotate");
			int width = JsonUtil.getInt(obj, "width");
			int height = JsonUtil.getInt(obj, "height");
			String content = JsonUtil.getString(obj, "content");
			boolean iMark = JsonUtil.getBoolean(obj, "iMark");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			
			final String dataUrl = JsonUtil.getString(obj, "showUrl");
			final long dataTime = JsonUtil.getLong(obj, "times");

			srr = new AlbumResource(id, recordId, idx,iMark, resourceId, resourceUrl, resourceType, rotate, width, height, content, 0, likeCount, commentCount, iLike,dataUrl,dataTime);
		}
		return srr;
	}

	/**
	 * Builds an album and attaches its resources, comments and likes, using record type 1.
	 */
	public static Album parseAlbum(JSONObject obj) throws JSONException {
		Album album = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			long childId = JsonUtil.getLong(obj, "childId");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			String content = JsonUtil.getString(obj, "content");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			String name = JsonUtil.getString(obj, "name");
			long startTime = JsonUtil.getLong(obj, "startAt");
			// The start time is read as a number and truncated to whole seconds by parseToDate.
			Date startAt = parseToDate(startTime);
			int rangeType = JsonUtil.getInt(obj, "rangeType");
			String senderName = JsonUtil.getString(obj, "senderName");
			String senderHeadUrl = JsonUtil.getString(obj, "senderHeadUrl");
			String senderRelation = JsonUtil.getString(obj, "relation");
			final int readNum = JsonUtil.getInt(obj, "readNum");
			album = new Album(id, childId, rangeType, name, content, likeCount, commentCount, iLike, startAt, senderName, senderHeadUrl,senderRelation,readNum);
		}
		// Returns early for a null object, since the code below reads from obj and the album.
		if (album == null) {
			return null;
		}

		List<AlbumResource> resourceList = new ArrayList<AlbumResource>();
		album.setAlbumResourceList(resourceList);
		JSONArray array = JsonUtil.getArray(obj, "resources");
		resourceList.addAll(parseAlbumResources(array, album.getId().longValue()));

		if (obj.has("comments")) {
			JSONArray objCommentList = obj.getJSONArray("comments");
			if (objCommentList != null && objCommentList.length() > 0) {
				// As in parseActiviti, the counts are replaced by the parsed sizes only when the
				// arrays have entries.
				List<Comment> httpComments = parseComments(objCommentList, album.getId(), 1);
				album.setCommentList(httpComments);
				album.setCommentCount(httpComments.size());
			}
		}
		if (obj.has("likes")) {
			JSONArray objLikesList = obj.getJSONArray("likes");
			if (objLikesList != null && objLikesList.length() > 0) {
				List<Like> httpLikes = parseLikes(objLikesList, album.getId(), GrowBookUtils.convertIndexTypeToSourceType(1));
				album.setLikeList(httpLikes);
				album.setLikeCount(httpLikes.size());
			}
		}
		return album;

	}

	/**
	 * Drops the milliseconds by integer division: 1234567 becomes 1234000. Zero or negative input
	 * gives null instead of a date.
	 */
	private static Date parseToDate(long startTime) {
		Date startAt = null;
		if (startTime > 0) {
			long l = (startTime / 1000) * 1000;
			startAt = new Date(l);
		}
		return startAt;
	}
	
	
	/**
	 * Passes the same owner and child ids to every record; null or empty input gives an empty
	 * list.
	 */
	public static List<MyIndexRecord> parseMyIndexRecords(JSONArray array, long ownerId, int ownerType, long childId) throws JSONException {
		List<MyIndexRecord> mirList = new ArrayList<MyIndexRecord>();
		if (array != null && array.length() > 0) {
			MyIndexRecord mir = null;
			for (int i = 0; i < array.length(); i++) {
				mir = parseMyIndexRecord(array.getJSONObject(i), ownerId, ownerType, childId);
				if (mir != null) {
					mirList.add(mir);
				}
			}
		}
		return mirList;
	}

	/**
	 * Builds one personal index record; unlike the class and find records it reads no index id,
	 * sender name or head URL.
	 */
	public static MyIndexRecord parseMyIndexRecord(JSONObject obj, long ownerId, int ownerType, long childId) throws JSONException {
		MyIndexRecord mir = null;
		if (obj != null) {
			long objectId = JsonUtil.getLong(obj, "objectId");
			int objectType = JsonUtil.getInt(obj, "objectType");
			long senderId = JsonUtil.getLong(obj, "senderId");
			String startAtStr = JsonUtil.getString(obj, "startAt");
			Date startAt=DateUtil.convertSecondsToDate(startAtStr);
			String senderRelation = JsonUtil.getString(obj, "relation");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			String name = JsonUtil.getString(obj, "name");
			String content = JsonUtil.getString(obj, "content");
			int picNum = JsonUtil.getInt(obj, "picNum");
			Date createAt = JsonUtil.getDate(obj, "createAt");
			mir = new MyIndexRecord(null, ownerId, ownerType, objectId, objectType, name, content, commentCount, likeCount, iLike, startAt, createAt, childId, senderRelation, picNum);
			
			final int unSyncCount = mir.getRecordUnSynResourceCount();
			mir.setPicNum(picNum + unSyncCount);// 未同步的数量要加上
			// Only object type 1 gets resources and only types 7 and 8 get growth data; all other
			// types get neither.
			switch (objectType) {
			case 1:
				if (obj.has("resources")) {
					mir.setResourceList(parseAlbumResources(obj.getJSONArray("resources"), objectId));
				}
				break;
			case 7:
			case 8:
				GrowData growData = parseGrowData(obj, objectId, senderId, objectType);
				if (growData != null)
					mir.setGrowData(growData);
				break;
			}
			if (obj.has("comments")) {
				mir.setCommentList(parseComments(obj.getJSONArray("comments"), objectId, objectType));
			}
			if (obj.has("likes")) {
				mir.setLikeList(parseLikes(obj.getJSONArray("likes"), objectId, GrowBookUtils.convertIndexTypeToSourceType(objectType)));
			}
		}
		return mir;
	}
	
	
	/**
	 * Requires a non-null array and tags every item with the given subject id.
	 */
	public static List<EvalItem> parseEvalItems(JSONArray array,long subjectId) throws JSONException {
		List<EvalItem> evaItemList = new ArrayList<EvalItem>();
		EvalItem evaItem;
		for(int i=0;i<array.length();i++) {
			evaItem = parseEvalItem(array.getJSONObject(i), subjectId);
			if(evaItem!=null) evaItemList.add(evaItem);
		}
		return evaItemList;
	}
	
	/**
	 * The item name is read from "content", and the type id and name from "typeId" and "typeName".
	 */
	public static EvalItem parseEvalItem(JSONObject obj,long subjectId) {
		EvalItem evalItem = null;
		if(obj!=null) {
			long id = JsonUtil.getLong(obj, "id");
			String name = JsonUtil.getString(obj, "content");
			long evalTypeId = JsonUtil.getLong(obj, "typeId");
			String evalTypeName = JsonUtil.getString(obj, "typeName");
			int idx = JsonUtil.getInt(obj, "idx");
			evalItem = new EvalItem(id, name, evalTypeId, evalTypeName, subjectId, idx);
		}
		return evalItem;
	}
	
	
	/***
	 * 解析师评和家评
	 * 
	 * @param array
	 * @param subjectName
	 * @param subjectId
	 * @param isEval
	 * @return
	 * @throws JSONException
	 */
	public static List<EvalProgress> pareseEvalProgresses(JSONArray array, String subjectName, Long subjectId, boolean isEval) throws JSONException {
		// Every element is added without a null check, and the boolean parameter does not affect
		// the result.
		List<EvalProgress> evalProgressList = new ArrayList<EvalProgress>();
		for (int i = 0; i < array.length(); i++) {
			EvalProgress evalProgress = pareseEvalProgress(array.getJSONObject(i), subjectName, subjectId);
			evalProgressList.add(evalProgress);
		}
		return evalProgressList;

	}
	
	/**
	 * Builds one progress entry of one of two kinds, chosen by whether the object has a "contents"
	 * key.
	 */
	public static EvalProgress pareseEvalProgress(JSONObject obj,String subjectName, Long subjectId){
		
		EvalProgress evalProgress = null;
		if(obj!=null){
			
			// With "contents" the entry is kind 2 and keeps the text and the server's createAt.
			if(obj.has("contents")){
				
				long studentId = JsonUtil.getLong(obj, "studentId");
				String studentName = JsonUtil.getString(obj, "studentName");
				String studentHeadUrl = JsonUtil.getString(obj, "headUrl");
				String content = JsonUtil.getString(obj, "contents");
				String relation = JsonUtil.getString(obj, "relation");
				Date createAt = JsonUtil.getDate(obj, "createAt");
				
				// Kind 2 joins name and relation with no separator, so "A" and "B" give "AB".
				studentName = studentName+relation;

				evalProgress = new EvalProgress(null, subjectId, subjectName, studentId, studentName, studentHeadUrl, content, createAt);
				evalProgress.setKind(2);
			}else{
				
				long studentId = JsonUtil.getLong(obj, "studentId");
				String studentHeadUrl = JsonUtil.getString(obj, "headUrl");
				String studentName = JsonUtil.getString(obj, "studentName");
				String relation = JsonUtil.getString(obj, "relation");
				JsonUtil.getDate(obj, "createAt");
				
				// Kind 1 joins them with a space, so the same input gives "A B".
				studentName = studentName +" "+relation;
	
				// Kind 1 has no content and is dated with the current time; the createAt value
				// read above is discarded.
				evalProgress = new EvalProgress(null, subjectId, subjectName, studentId, studentName, studentHeadUrl, null, new Date());
				evalProgress.setKind(1);
			}
		}
		return evalProgress;
	}
	
	
	/**
	 * 解析学校
	 * @param array
	 * @param type 学校本身为三级，加一个type
	 * @return
	 * @throws JSONException
	 */
	public static List<School> pareseSchools(JSONArray array,int type) throws JSONException {
		// Requires a non-null array; the caller's type value is copied into every school.
		List<School> schools = new ArrayList<School>();
		for (int i = 0; i < array.length(); i++) {
			School school = pareseSchool(array.getJSONObject(i),type);
			schools.add(school);
		}
		return schools;

	}
	
	/**
	 * Reads the school id, name and location fields, and puts the caller's type first in the
	 * constructor.
	 */
	public static School pareseSchool(JSONObject obj,int type) {

		School school = null;
		if (obj != null) {

			long id = JsonUtil.getLong(obj, "id");
			String schoolname = JsonUtil.getString(obj, "name");
			String province = JsonUtil.getString(obj, "province");
			String city = JsonUtil.getString(obj, "city");
			String area = JsonUtil.getString(obj, "area");

			school = new School(type,id, schoolname, province, city, area);
		}

		return school;
	}
	
	public static List<SchoolClass2> parseSchoolClass2s(JSONArray array,int type) throws JSONException {

		// Requires a non-null array; each element gets the caller's type.
		List<SchoolClass2> schoolClass2s = new ArrayList<SchoolClass2>();
		for (int i = 0; i < array.length(); i++) {
			SchoolClass2 schoolClass2 = parseSchoolClass2(array.getJSONObject(i),type);
			schoolClass2s.add(schoolClass2);
		}
		return schoolClass2s;
	}
	
	/**
	 * Reads id, name, grade name and open status; the type comes from the caller.
	 */
	public static SchoolClass2 parseSchoolClass2(JSONObject obj,int type){

		SchoolClass2 schoolClass2 = null;
		if (obj != null) {

			long id = JsonUtil.getLong(obj, "id");
			String name = JsonUtil.getString(obj, "name");
			String gradeName = JsonUtil.getString(obj, "gradeName");
			int openStatus = JsonUtil.getInt(obj, "openStatus");

			schoolClass2 = new SchoolClass2(type,id, name, gradeName, openStatus);
		}

		return schoolClass2;
	}
	
	public static List<SchoolClass3> parseSchoolClass3s(JSONArray array,int type) throws JSONException {

		// Requires a non-null array; each element gets the caller's type.
		List<SchoolClass3> schoolClass3s = new ArrayList<SchoolClass3>();
		for (int i = 0; i < array.length(); i++) {
			SchoolClass3 schoolClass3 = parseSchoolClass3(array.getJSONObject(i),type);
			schoolClass3s.add(schoolClass3);
		}
		return schoolClass3s;

	}
	
	/**
	 * Like parseSchoolClass2 but also reads the grade id.
	 */
	public static SchoolClass3 parseSchoolClass3(JSONObject obj,int type){

		SchoolClass3 schoolClass3 = null;
		if (obj != null) {

			long id = JsonUtil.getLong(obj, "id");
			String name = JsonUtil.getString(obj, "name");
			String gradeName = JsonUtil.getString(obj, "gradeName");
			long gradeId = JsonUtil.getLong(obj, "gradeId");
			int openStatus = JsonUtil.getInt(obj, "openStatus");
			schoolClass3 = new SchoolClass3(type,id, name, gradeName, gradeId, openStatus);
		}

		return schoolClass3;
	}
	
	public static List<HeadImage> parseHeadImages(JSONArray array) throws JSONException {

		// Requires a non-null array; every element is added without a null check.
		List<HeadImage> headImages = new ArrayList<HeadImage>();
		for (int i = 0; i < array.length(); i++) {
			HeadImage headImage = parseHeadImage(array.getJSONObject(i));
			headImages.add(headImage);
		}
		return headImages;
	}
	
	/**
	 * Keeps only the name, relation and head URL.
	 */
	public static HeadImage parseHeadImage(JSONObject obj) {

		HeadImage headImage = null;
		if (obj != null) {

			String name = JsonUtil.getString(obj, "name");
			String relation = JsonUtil.getString(obj, "relation");
			String headUrl = JsonUtil.getString(obj, "headUrl");
			headImage = new HeadImage(name, relation, headUrl);
		}

		return headImage;
	}
	
	public static List<RefreshHistory> parseRefreshHistory(Context context,JSONArray array,long accountId) throws JSONException {
		// One key map is shared by all elements, so an owner that appears more than once only
		// produces histories and message-count updates the first time.
		List<RefreshHistory> list=new ArrayList<RefreshHistory>();
		if (array != null && array.length() > 0) {
			Map<String, String> map=new HashMap<String, String>();
			for(int i=0;i<array.length();i++){
				List<RefreshHistory> rhList=parseRefreshHistory(context,array.getJSONObject(i),accountId,map);
				if(!rhList.isEmpty()){
					list.addAll(rhList);
				}
			}
		}
		return list;
	}
	
	/**
	 * Raises the new-message dialog flag when the stored count differs from the new one, then
	 * stores the new count. Stored 2 and new 5 sets the flag and saves 5; equal counts just save.
	 */
	private static void saveMessageCount(Context context,long roleId,int roleType,int messageCount){
		final int num=GrowBookUtils.getNewMessageCount(context, roleId, roleType);
		if(num!=messageCount)
			GrowBookUtils.setNewMessageDialog(context, roleId, roleType, true);
		GrowBookUtils.setNewMessageCount(context, roleId, roleType, messageCount);
	}
	
	/**
	 * Updates flower counts in the database for owner types 3 and 1, refreshes menus, and returns
	 * refresh-history rows for an owner not yet in the map.
	 */
	public static List<RefreshHistory> parseRefreshHistory(Context context,JSONObject obj, long accountId,Map<String, String> map)throws JSONException{
		List<RefreshHistory> list=new ArrayList<RefreshHistory>();
		Log.i("JsonParase","==parseRefreshHistory==");
		if(obj!=null){
			long ownerId=JsonUtil.getLong(obj, "targetId");
			int ownerType=JsonUtil.getInt(obj, "targetType");
			// For owner type 3 the owner is looked up as a child and only the flower count is
			// replaced and saved.
			if(ownerType==3){
				int flowerCount=JsonUtil.getInt(obj, "flowerNum");
				Child child=ChildDBService.getInstance().findByChildId(ownerId);
				if(child!=null){
					child.setFlowers(flowerCount);
					ChildDBService.getInstance().saveOrUpdate(child);
				}
				
			}else if(ownerType==1){
				// For owner type 1 the server's total is compared with the stored relation to work
				// out how many flowers were added.
				int flowerCount=JsonUtil.getInt(obj, "flowerNum");
				// The account's relations are loaded before any update, so the loop below saves
				// the same flower total on every relation of the account.
				List<TeacherClassRelation> teacherListOld = TeacherClassRelationDBService.getInstance().findTeacherListByAccountId(accountId);
				TeacherClassRelation teacherClassRelation=TeacherClassRelationDBService.getInstance().findByTeacherId(ownerId);
				if(teacherClassRelation!=null){
					// The pending added count kept in preferences under "flowerTeacherAdd_" plus
					// the owner id.
					int addFlowerCountOld = GrowBookUtils.getFlowerAddFlag(context, "flowerTeacherAdd_" + ownerId);
					int haveFlowerCount = teacherClassRelation.getFlowers();
					int addFlowerCountNew = flowerCount - haveFlowerCount;
					Log.i("JsonParase", "addFlowerCountOld" + addFlowerCountOld + " flowerCount=="+flowerCount +" haveFlowerCount" + haveFlowerCount +" addFlowerCountNew=="+addFlowerCountNew);
					// Example: a stored pending count of 3, 10 flowers in the database and a
					// server total of 14 give a difference of 4; since 14 >= 3 and 4 >= 0, the
					// pending count becomes 7.
					if(flowerCount>=addFlowerCountOld && addFlowerCountNew>=0) {
						addFlowerCountNew += addFlowerCountOld;
					} else {
						// If the total fell below the stored count or the difference is negative,
						// the whole server total is used instead; a total of 8 against 10 stored
						// gives 8.
						addFlowerCountNew = flowerCount;
						addFlowerCountOld = addFlowerCountNew;
					}
					teacherClassRelation.refresh();
					int jLength=teacherListOld.size();
					for(int j=0;j<jLength;j++){
						teacherListOld.get(j).setFlowers(flowerCount);
						TeacherClassRelationDBService.getInstance().saveOrUpdate(teacherListOld.get(j));
					}
					Log.i("JsonParase", "Dbhave=="+ TeacherClassRelationDBService.getInstance().findByTeacherId(ownerId).getFlowers());
					// The pending count is saved and broadcast only when it is positive, with the
					// added count, the total and the owner id as extras.
					if (addFlowerCountNew > 0) {
						// flowerAdd==增加的花数目，flowerCount==当前花的总数目
						GrowBookUtils.saveFlowerAddFlag(context, "flowerTeacherAdd_" + ownerId, addFlowerCountNew);
						Intent intent = new Intent("com.quatetix.grow.android.activity.classspace.classIndex");
						intent.putExtra("flowerAdd", addFlowerCountNew);
						intent.putExtra("flowerCount", flowerCount);
						intent.putExtra("targetId", ownerId);
						context.sendBroadcast(intent);
					}
				}
			}
			List<RefreshHistory> rhList=null;
			// Defaults in case a key is absent; the class id stays -1 for every row built here.
			int messageCount=-1;
			long schoolClassId=-1;
			final long lastFindTime = JsonUtil.getLong(obj, "lastFindTime");
			final long lastClassTime = JsonUtil.getLong(obj, "lastClassTime");
			final long lastMyGrowTime = JsonUtil.getLong(obj, "lastMyGrowTime");
			messageCount = JsonUtil.getInt(obj, "messageCount");
			String lastRecordHeadUrl=JsonUtil.getString(obj, "headUrl");
			// getJSONArray throws if "menus" is missing, so every element must carry a menu array.
			parseFindIndexList(obj.getJSONArray("menus"), context, ownerId, ownerType);
			String key=ownerId+"_"+ownerType;
			// The key uses the same "ownerId_ownerType" form as parseAccountFindMenus; a key
			// already seen skips the rest and returns an empty list.
			if(!map.containsKey(key)){
				map.put(key, key);
				saveMessageCount(context, ownerId, ownerType, messageCount);
				// Existing rows only have their status and head URL changed in memory here; they
				// are returned to the caller rather than saved.
				rhList=RefreshHistoryDBService.getInstance().findByOwnerIdAndOwnerType(ownerId, ownerType);
				if(!rhList.isEmpty()){
					for(RefreshHistory refreshhistory : rhList){
						int status=0;
						// Refresh type 0 compares against the class time, 1 the find time, 2 the
						// message count, 3 the growth time; any other type gets status 0.
						switch (refreshhistory.getRefreshType()) {
						case 0:
							status=getRefreshHistoryStatus(lastClassTime, refreshhistory.getLastRefreshTime());
							break;
						case 1:
							status=getRefreshHistoryStatus(lastFindTime, refreshhistory.getLastRefreshTime());
							break;
						case 2:
							status=getMyMessageRefreshHistoryStatus(messageCount);
							break;
						case 3:
							status=getRefreshHistoryStatus(lastMyGrowTime, refreshhistory.getLastRefreshTime());
							break;
						default:
							break;
						}
						refreshhistory.setStatus(status);
						refreshhistory.setLastRecordHeadUrl(lastRecordHeadUrl);
					}
					list=rhList;
				}else{
					// With no stored rows, three new rows are built for types 0, 1 and 2; only the
					// message row carries the message count in its third argument.
					RefreshHistory rh=new RefreshHistory(null, null, 0, ownerId, ownerType, 0, schoolClassId, getRefreshHistoryStatus(lastClassTime,null), lastRecordHeadUrl);
					RefreshHistory rh1=new RefreshHistory(null, null, 0, ownerId, ownerType, 1, schoolClassId, getRefreshHistoryStatus(lastFindTime,null), lastRecordHeadUrl);
					RefreshHistory rh2=new RefreshHistory(null, null, messageCount, ownerId, ownerType, 2, schoolClassId, getMyMessageRefreshHistoryStatus(messageCount), lastRecordHeadUrl);
					list.add(rh);
					list.add(rh1);
					list.add(rh2);
					// The growth-time row of type 3 is added only for owner type 3.
					if(ownerType==3){
						RefreshHistory rh3=new RefreshHistory(null, null, 0, ownerId, ownerType, 3, schoolClassId, getRefreshHistoryStatus(lastMyGrowTime,null), lastRecordHeadUrl);
						list.add(rh3);
					}
				}
			}
		}
		return list;
	}
	
	/**
	 * Returns 1 when the server time is positive and either there has been no refresh or the
	 * server time is strictly later. Times 2000 against a refresh at 1500 give 1; equal times give
	 * 0.
	 */
	private static int getRefreshHistoryStatus(long lastIndexTime,Date lastRefreshAt){
		if(lastIndexTime>0 && (lastRefreshAt==null || (new Date(lastIndexTime).after(lastRefreshAt)))){
			return 1;
		}
		return 0;
	}
	
	/**
	 * Any positive message count gives status 1; zero or negative gives 0.
	 */
	private static int getMyMessageRefreshHistoryStatus(int messageCount) {
		return (messageCount > 0) ? 1 : 0;
	}
	
	/**
	 * Passes the same owner to every message and skips null results.
	 */
	public static List<Message> parseMessages(JSONArray array, long ownerId, int ownerType) throws JSONException {
		List<Message> list = new ArrayList<Message>();
		if (array != null && array.length() > 0) {
			Message mes = null;
			for (int i = 0; i < array.length(); i++) {
				mes = parseMessage(array.getJSONObject(i), ownerId, ownerType);
				if (mes != null) {
					list.add(mes);
				}
			}
		}
		return list;
	}
	
	/**
	 * Builds a message whose detail fields come from the JSON string in "contents", parsed again
	 * as its own object; which keys are read depends on the message type.
	 */
	public static Message parseMessage(JSONObject obj, long ownerId, int ownerType) throws JSONException {
		Message msg = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			int messageType = JsonUtil.getInt(obj, "types");
			Date createAt = JsonUtil.getDate(obj, "createAt");
			JsonUtil.getDate(obj, "showAt");

			// Defaults kept for any field the chosen type does not fill.
			long objectId = -1;
			int sourceType = -1;
			long senderId = -1;
			int senderType = -1;
			String senderName = "";
			String senderHeadUrl = "";
			String senderRelation = "";
			String objectImageUrl = "";
			int objectImageRotate = 0;
			long sourceId = -1;
			int dataType = -1;
			long dataTime = -1;

			String commentContent = "";
			String senderPhone = "";
			long senderChildId = -1;
			long targetChildId = -1;
			String title = "";
			int growDataType = 1;

			String info = JsonUtil.getString(obj, "contents");
			// new JSONObject throws if "contents" is not valid JSON, which ends the whole message
			// list parse.
			final JSONObject contentObj = new JSONObject(info);

			switch (messageType) {// [1跳转页面、2评论、3赞或花、4家长关联信息、5外教老师通知]
			case 1:
				commentContent = JsonUtil.getString(contentObj, "description");
				senderHeadUrl = JsonUtil.getString(contentObj, "pageUrl");
				break;
			case 2:
			case 3:
				// The object id comes from the first key present, in the order activity, notice,
				// album, blog, cook book.
				if (contentObj.has("activityId")) {
					objectId = JsonUtil.getLong(contentObj, "activityId");
				} else if (contentObj.has("noticeId")) {
					objectId = JsonUtil.getLong(contentObj, "noticeId");
				} else if (contentObj.has("albumId")) {
					objectId = JsonUtil.getLong(contentObj, "albumId");
				} else if (contentObj.has("blogId")) {
					objectId = JsonUtil.getLong(contentObj, "blogId");
				} else if (contentObj.has("cookBookId")) {
					objectId = JsonUtil.getLong(contentObj, "cookBookId");
				}
				
				sourceType = JsonUtil.getInt(contentObj, "sourceType");

				senderId = JsonUtil.getLong(contentObj, "operatorId");
				senderType = JsonUtil.getInt(contentObj, "operatorType");
				senderName = JsonUtil.getString(contentObj, "operatorName");
				senderHeadUrl = JsonUtil.getString(contentObj, "operatorHeadUrl");
				senderRelation = JsonUtil.getString(contentObj, "operatorRelation");
				objectImageUrl = JsonUtil.getString(contentObj, "photoUrl");
				objectImageRotate = JsonUtil.getInt(contentObj, "photoRotate");
				sourceId = JsonUtil.getLong(contentObj, "sourceId");
				dataType = JsonUtil.getInt(contentObj, "resourceType");
				dataTime = JsonUtil.getLong(contentObj, "times");

				commentContent = JsonUtil.getString(contentObj, "commentContent");
				// The title prefers "name" and falls back to "content"; if both are absent or null
				// it stays "".
				if(!contentObj.isNull("name")){
					title = JsonUtil.getString(contentObj, "name");
				}else if(!contentObj.isNull("content")){
					title = JsonUtil.getString(contentObj, "content");
				}
				// A "spaceIndex" replaces the object id; its growth data is saved straight to the
				// database, and its type becomes the message's growth type.
				if(contentObj.has("spaceIndex")){
					final JSONObject siObj = contentObj.getJSONObject("spaceIndex");
					objectId = JsonUtil.getLong(siObj, "objectId");
					final long childId = JsonUtil.getLong(siObj, "senderId");
					int gdObjectType = JsonUtil.getInt(siObj, "objectType");
					// These reads are discarded; only the object id, sender id, object type and
					// growth fields are used.
					JsonUtil.getDouble(siObj, "bmi");
					JsonUtil.getInt(siObj, "commentCount");
					JsonUtil.getInt(siObj, "likeCount");
					JsonUtil.getBoolean(siObj, "iLike");
					
					final GrowData gd = parseGrowData(siObj, objectId, childId, gdObjectType);
					if (gd != null) {
						growDataType = gd.getType();
						
						GrowDataDBService.getInstance().saveOrUpdate(gd);
					}
				}

				break;
			// Type 4 reads its sender fields under other key names, such as "sender" and
			// "operationName".
			case 4:
				senderId = JsonUtil.getLong(contentObj, "sender");
				senderType = JsonUtil.getInt(contentObj, "senderType");
				senderName=JsonUtil.getString(contentObj, "operationName");
				senderHeadUrl=JsonUtil.getString(contentObj, "senderHeadUrl");
				senderRelation = JsonUtil.getString(contentObj, "relation");
				senderPhone = JsonUtil.getString(contentObj, "senderPhone");
				senderChildId = JsonUtil.getLong(contentObj, "senderChildId");
				targetChildId = JsonUtil.getLong(contentObj, "targetChildId");
				commentContent = JsonUtil.getString(contentObj, "contents");
				break;
			case 5:
				// The source type is read from "ObjectType" with a capital O, as spelled here.
				sourceType = JsonUtil.getInt(contentObj, "ObjectType");
				senderId = JsonUtil.getLong(contentObj, "senderId");
				senderType = JsonUtil.getInt(contentObj, "senderType");
				senderName=JsonUtil.getString(contentObj, "senderName");
				senderHeadUrl=JsonUtil.getString(contentObj, "senderHeadUrl");
				senderRelation = JsonUtil.getString(contentObj, "senderRelation");
				senderPhone = JsonUtil.getString(contentObj, "senderPhone");
				commentContent = JsonUtil.getString(contentObj, "contents");
				title = JsonUtil.getString(contentObj, "title");
				break;
			// Type 15 reads the same two keys as type 1.
			case 15:
				commentContent = JsonUtil.getString(contentObj, "description");
				senderHeadUrl = JsonUtil.getString(contentObj, "pageUrl");
				break;
			default:
				break;
			}
			// The raw "contents" string is stored too, so the unparsed JSON stays available
			// alongside the extracted fields.
			msg = new Message(id, ownerId, ownerType, senderId, senderType, senderName, senderRelation, senderHeadUrl, objectId, sourceType, objectImageUrl, objectImageRotate, messageType, commentContent, 0, createAt, senderPhone, senderChildId, targetChildId, info, title, growDataType,sourceId,dataType,dataTime);
		}
		return msg;
	}

	/**
	 * Ties every entry to the given student and skips null results.
	 */
	public static List<UnEval> parseUnEvals(JSONArray array, long studentId) throws JSONException {
		List<UnEval> list = new ArrayList<UnEval>();
		if (array != null && array.length() > 0) {
			UnEval ue = null;
			for (int i = 0; i < array.length(); i++) {
				ue = parseUnEval(array.getJSONObject(i), studentId);
				if (ue != null) {
					list.add(ue);
				}
			}
		}
		return list;

	}

	/**
	 * The result id comes from "id" and the teacher name from "subjectTeacherName".
	 */
	private static UnEval parseUnEval(JSONObject obj, long studentId) {
		UnEval unEval = null;
		if (obj != null) {
			long evalResultId = JsonUtil.getLong(obj, "id");
			long subjectId = JsonUtil.getLong(obj, "subjectId");
			String content = JsonUtil.getString(obj, "contents");
			String teacherName = JsonUtil.getString(obj, "subjectTeacherName");
			Date createAt = JsonUtil.getDate(obj, "createAt");
			unEval = new UnEval(evalResultId, studentId, subjectId, teacherName, content, createAt);
		}
		return unEval;
	}

	/**
	 * Passes the school id to every record; null or empty input gives an empty list.
	 */
	public static List<ClassIndexRecord> parseSchoolIndexs(JSONArray array, long ownerId, int ownerType, long schoolId) throws JSONException {

		List<ClassIndexRecord> list = new ArrayList<ClassIndexRecord>();
		if (array != null && array.length() > 0) {
			ClassIndexRecord cir = null;
			for (int i = 0; i < array.length(); i++) {
				cir = parseSchoolIndex(array.getJSONObject(i), ownerId, ownerType, schoolId);
				if (cir != null) {
					list.add(cir);
				}
			}
		}
		return list;

	}

	/**
	 * Builds a school-level index record with the school id in the class id slot and null for the
	 * five subject and evaluation fields.
	 */
	private static ClassIndexRecord parseSchoolIndex(JSONObject obj, long ownerId, int ownerType, long schoolId) throws JSONException {
		ClassIndexRecord cir = null;
		if (obj != null) {
			long indexId = JsonUtil.getLong(obj, "id");
			long objectId = JsonUtil.getLong(obj, "objectId");
			int objectType = JsonUtil.getInt(obj, "objectType");
			long senderId = JsonUtil.getLong(obj, "senderId");
			String senderName = JsonUtil.getString(obj, "senderName");
			String senderHeadUrl = JsonUtil.getString(obj, "senderHeadUrl");
			String relation = JsonUtil.getString(obj, "relation");
			String startAtStr = JsonUtil.getString(obj, "startAt");
			Date startAt=DateUtil.convertSecondsToDate(startAtStr);
			
			String name = JsonUtil.getString(obj, "name");
			String content = JsonUtil.getString(obj, "content");
			// For object types 11 to 14 the content is replaced by the "reportTime" value.
			if(objectType==11 ||objectType==12 || objectType==13 ||objectType==14){// 这些类型以上报时间作为内容
				content=JsonUtil.getString(obj, "reportTime");
			}
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");

			int picNum = JsonUtil.getInt(obj, "picNum");
			final int readNum = JsonUtil.getInt(obj, "readNum");
			final int noticeRangetType = JsonUtil.getInt(obj, "noticeRangeType");
			Date createAt = JsonUtil.getDate(obj, "createAt");
			
			cir = new ClassIndexRecord(null, ownerId, ownerType, objectId, objectType, name, content, commentCount, likeCount, iLike, startAt, createAt, indexId, senderId, senderName, senderHeadUrl, relation, schoolId,
					null, null, null, null, null, picNum, readNum, noticeRangetType);
			
			final int unSyncCount = cir.getRecordUnSynResourceCount();
			cir.setPicNum(picNum + unSyncCount);// 未同步的数量要加上
			if (obj.has("resources")) {
				// Only notice resources for type 4 and cook book resources for type 6 are
				// attached; other types get no resource list.
				switch (cir.getObjectType()) {
				case 4:
					cir.setResourceList(parseNoticeResources(obj.getJSONArray("resources"), cir.getObjectId()));
					break;
				case 6:
					cir.setResourceList(parseCookBookResources(obj.getJSONArray("resources"), cir.getObjectId()));
					break;
				}
			}
			if (obj.has("comments")) {
				cir.setCommentList(parseComments(obj.getJSONArray("comments"), objectId, objectType));
			}
			if (obj.has("likes")) {
				cir.setLikeList(parseLikes(obj.getJSONArray("likes"), objectId, GrowBookUtils.convertIndexTypeToSourceType(objectType)));
			}
		}
		return cir;
	}
	
	/**
	 * 博客资源
	 * 
	 * @param array
	 * @param blogId
	 * @return
	 * @throws JSONException
	 */
	public static List<BlogResource> parseBlogResources(JSONArray array, long blogId) throws JSONException {
		// Null or empty input gives an empty list; every resource is tied to the blog id.
		List<BlogResource> list = new ArrayList<BlogResource>();
		if (array != null && array.length() > 0) {
			BlogResource br = null;
			for (int i = 0; i < array.length(); i++) {
				br = parseBlogResource(array.getJSONObject(i), blogId);
				if (br != null) {
					list.add(br);
				}
			}
		}
		return list;
	}

	/**
	 * Same mapping as the notice and cook book resources, with 0 in the eleventh constructor slot.
	 */
	public static BlogResource parseBlogResource(JSONObject obj, long blogId) {
		BlogResource br = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			int idx = JsonUtil.getInt(obj, "idx");
			String content = JsonUtil.getString(obj, "content");
			long resourceId = JsonUtil.getLong(obj, "resourceId");
			int resourceType = JsonUtil.getInt(obj, "resourceType");
			String resourceUrl = JsonUtil.getString(obj, "resourceUrl");
			int height = JsonUtil.getInt(obj, "height");
			int width = JsonUtil.getInt(obj, "width");
			int rotate = JsonUtil.getInt(obj, "rotate");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			int commentCount = JsonUtil.getInt(obj, "commentCount");

			final String dataUrl = JsonUtil.getString(obj, "showUrl");
			final long dataTime = JsonUtil.getLong(obj, "times");

			br = new BlogResource(id, blogId, idx, resourceId, resourceUrl, resourceType, rotate, width, height, content, 0, likeCount, commentCount, iLike, dataUrl, dataTime);
		}
		return br;
	}
	/**
	 * Builds a blog and attaches its resources, comments and likes, using record type 5.
	 */
	public static Blog parseBlog(JSONObject obj) throws JSONException {
		Blog blog = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			long teacherId = JsonUtil.getLong(obj, "teacherId");
			String name = JsonUtil.getString(obj, "name");
			String content = JsonUtil.getString(obj, "content");
			long blogTypeId = JsonUtil.getLong(obj, "blogTypeId");
			String blogTypeName = JsonUtil.getString(obj, "blogTypeName");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			Date startAt = JsonUtil.getDate(obj, "startAt");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			int auditStatus = JsonUtil.getInt(obj, "status");
			long schoolClassId = JsonUtil.getLong(obj, "schoolClassId");
			String senderName = JsonUtil.getString(obj, "senderName");
			String senderHeadUrl = JsonUtil.getString(obj, "senderHeadUrl");
			String senderRelation = JsonUtil.getString(obj, "relation");
			final int readNum = JsonUtil.getInt(obj, "readNum");
			blog = new Blog(id, blogTypeId, blogTypeName, schoolClassId, teacherId, auditStatus, name, content, likeCount, commentCount, iLike, startAt, senderName, senderHeadUrl, senderRelation, readNum);

			List<BlogResource> resourceList = new ArrayList<BlogResource>();
			blog.setBlogResourceList(resourceList);
			JSONArray array = JsonUtil.getArray(obj, "resources");
			resourceList.addAll(parseBlogResources(array, blog.getId().longValue()));

			if (obj.has("comments")) {
				JSONArray objCommentList = obj.getJSONArray("comments");
				// As in parseActiviti, the counts follow the parsed sizes only when the arrays
				// have entries.
				if (objCommentList != null && objCommentList.length() > 0) {
					List<Comment> httpComments = parseComments(objCommentList, blog.getId(), 5);
					blog.setCommentList(httpComments);
					blog.setCommentCount(httpComments.size());
				}
			}
			if (obj.has("likes")) {
				JSONArray objLikesList = obj.getJSONArray("likes");
				if (objLikesList != null && objLikesList.length() > 0) {
					List<Like> httpLikes = parseLikes(objLikesList, blog.getId(), GrowBookUtils.convertIndexTypeToSourceType(5));
					blog.setLikeList(httpLikes);
					blog.setLikeCount(httpLikes.size());
				}
			}
		}
		return blog;
	}
	
	/**
	 * The same handler is passed to every blog activity.
	 */
	public static List<BlogActiviti> parseBlogActivities(JSONArray array, Handler handler) throws JSONException {
		List<BlogActiviti> atList = new ArrayList<BlogActiviti>();
		if (array != null && array.length() > 0) {
			BlogActiviti at = null;
			for (int i = 0; i < array.length(); i++) {
				at = parseBlogActiviti(array.getJSONObject(i), handler);
				if (at != null)
					atList.add(at);
			}
		}
		return atList;
	}
	/**
	 * Keeps "startAt" and "createAt" as raw strings and gives the activity its handler before its
	 * image resources are parsed.
	 */
	public static BlogActiviti parseBlogActiviti(JSONObject obj,  Handler handler) throws JSONException {
		BlogActiviti activity = null;
		if (obj != null) {
			long id = JsonUtil.getLong(obj, "id");
			long teacherId = JsonUtil.getLong(obj, "teacherId");
			String name = JsonUtil.getString(obj, "name");
			String content = JsonUtil.getString(obj, "content");
			long activityTypeId = JsonUtil.getLong(obj, "activityTypeId");
			String activityTypeName = JsonUtil.getString(obj, "activityTypeName");
			long subjectId = JsonUtil.getLong(obj, "subjectId");
			String subjectName = JsonUtil.getString(obj, "subjectName");
			boolean iLike = JsonUtil.getBoolean(obj, "iLike");
			String startAt = JsonUtil.getString(obj, "startAt");
			String createAt = JsonUtil.getString(obj, "createAt");
			int commentCount = JsonUtil.getInt(obj, "commentCount");
			int likeCount = JsonUtil.getInt(obj, "likeCount");
			int auditStatus = JsonUtil.getInt(obj, "status");
			long schoolClassId = JsonUtil.getLong(obj, "schoolClassId");
			activity = new BlogActiviti(id, name, content, activityTypeId, activityTypeName, subjectId, subjectName, schoolClassId, teacherId, commentCount, likeCount, iLike, startAt, createAt, auditStatus);
			List<ImageItem> resourceList = new ArrayList<ImageItem>();
			// The list is set on the activity first and then filled, so the activity holds the
			// same list object.
			activity.setActivityResourceImageItemList(resourceList);
			activity.setmHandler(handler);
			JSONArray array = JsonUtil.getArray(obj, "resources");
			resourceList.addAll(parseBlogActivityResources(array, activity.getId().longValue(), activity));
			
		}
		return activity;
	}
	/**
	 * 启动页面信息
	 * @param array
	 * @return
	 * @throws JSONException
	 */
	public static List<CoverEntity> parseCoverEntitys(JSONArray array) throws JSONException {
		// Null or empty input gives an empty list; null results are skipped.
		List<CoverEntity> atList = new ArrayList<CoverEntity>();
		if (array != null && array.length() > 0) {
			CoverEntity at = null;
			for (int i = 0; i < array.length(); i++) {
				at = parseCoverEntity(array.getJSONObject(i));
				if (at != null)
					atList.add(at);
			}
		}
		return atList;
	}
	
	/**
	 * Reads only the id, picture URL and status into a new CoverEntity.
	 */
	public static CoverEntity parseCoverEntity(JSONObject obj) throws JSONException {
		CoverEntity coverEntity=null;
		if(obj!=null){
			coverEntity = new CoverEntity();
			long id = JsonUtil.getLong(obj, "id");
			String picUrl = JsonUtil.getString(obj, "picUrl");
			int status = JsonUtil.getInt(obj, "status");
			coverEntity.setId(id);
			coverEntity.setCoverUrl(picUrl);
			coverEntity.setStatus(status);
		}
		return coverEntity;
	}
	
	/**
	 * Each parsed image item gets the activity added through addObserver before it joins the list.
	 */
	private static List<ImageItem> parseBlogActivityResources(JSONArray array, long blogacId,BlogActiviti activity) throws JSONException {
		List<ImageItem> list = new ArrayList<ImageItem>();
		if (array != null && array.length() > 0) {
			ImageItem br = null;
			for (int i = 0; i < array.length(); i++) {
				br = parseBlogActivityResource(array.getJSONObject(i), blogacId);
				if (br != null) {
					br.addObserver(activity);
					list.add(br);
				}
			}
		}
		return list;
	}
	
	/**
	 * The item is created before the null check, so a null object yields an empty ImageItem rather
	 * than null.
	 */
	private static ImageItem parseBlogActivityResource(JSONObject obj, long blogacId) {
		ImageItem br = new ImageItem();
		if (obj != null) {
			// These reads are discarded; none of them reaches the item.
			JsonUtil.getLong(obj, "id");
			final int types = JsonUtil.getInt(obj, "types");
			JsonUtil.getString(obj, "sha1");
			final String comment = JsonUtil.getString(obj, "content");
			final String resourceId = JsonUtil.getString(obj, "resourceId");
			final String resourceUrl = JsonUtil.getString(obj, "resourceUrl");
			final int height = JsonUtil.getInt(obj, "height");
			final int width = JsonUtil.getInt(obj, "width");
			final int rotate = JsonUtil.getInt(obj, "rotate");

			JsonUtil.getDate(obj, "createAt");
			JsonUtil.getDate(obj, "updateAt");

			JsonUtil.getLongObject(obj, "ownerId");
			JsonUtil.getInt(obj, "ownerType");

			final long dataTime = JsonUtil.getLong(obj, "times");
			final String dataUrl = JsonUtil.getString(obj, "showUrl");
			
			br.setDisplayName("");
			br.setThumbnailPath("");
			// The image id is set to the blog activity id as a string, so all items from one
			// activity share it.
			br.setImageId(blogacId+"");
			br.setResourceId(resourceId+"");
			br.setContent(comment);
			br.setRotate(rotate);
			br.setSelectType(0);
			br.setImagePath(resourceUrl);
			// The category is fixed at 2, and the select type at 0, for every item.
			br.setCategory(2);
			br.setWidth(width);
			br.setHeight(height);
			br.setDataType(types);
			br.setDataTime(dataTime);
			br.setDataUrl(dataUrl);
		}
		return br;
	}

	/**
	 * 成长中的体重或身高
	 * @param array
	 * @param childId
	 * @param type
	 * @param valueStr
	 * @return
	 * @throws JSONException
	 */
	public static List<GrowData> parseGrowDataArray(JSONArray array, long childId, int type, String valueStr) throws JSONException {
		// Builds a series of growth values for one child; null or empty input gives an empty list.
		List<GrowData> list = new ArrayList<GrowData>();
		if (array != null && array.length() > 0) {
			GrowData growData = null;
			for (int i = 0; i < array.length(); i++) {
				growData = parseGrowData(array.getJSONObject(i), childId, type, valueStr);
				if (growData != null) {
					list.add(growData);
				}
			}
		}
		return list;

	}

	/**
	 * 成长中的体重或身高或BMI
	 * @param obj
	 * @param childId
	 * @param type
	 * @param valueStr
	 * {'weight','height','bmi'}
	 * @return
	 */
	private static GrowData parseGrowData(JSONObject obj, long childId, int type, String valueStr) {
		// The value is read from the key named by valueStr, and the last, last-three and BMI
		// values are set to 0.0.
		GrowData growData = null;
		if (obj != null) {
			// The record id from "id" becomes the object id, and the date comes from "date".
			long objectId = JsonUtil.getLong(obj, "id");// 记录的id
			int objectType = JsonUtil.getInt(obj, "type");
			double value = JsonUtil.getDouble(obj, valueStr);
			Date createAt = JsonUtil.getDate(obj, "date");
			String age = JsonUtil.getString(obj, "age");
			growData = new GrowData(null, objectId, childId, type, objectType, value, 0.0, 0.0, 0.0, age, createAt);
		}
		return growData;
	}

	/***
	 * 宝贝页-精挑相册
	 * @param obj
	 * @param pics
	 * @param stus
	 * @throws JSONException
	 */
	public static void parseFavorite(JSONObject obj,List<FavoritePicObject.FavoritePic> pics,List<FavoritePicObject.FavoriteStu> stus) throws JSONException {
		// Appends to the lists the caller passes in without clearing them, so parsing twice into
		// the same lists duplicates entries.
		if (obj != null) {
			// Pictures are read from the key "resource", singular.
			JSONArray picArray = JsonUtil.getArray(obj, "resource");
			if (picArray != null && picArray.length() > 0) {
				for(int i=0;i<picArray.length();++i){
					FavoritePicObject.FavoritePic pic = parseFavoritePic(picArray.getJSONObject(i));
					if(pic!=null)
						pics.add(pic);
				}
			}
			JSONArray stuArray = JsonUtil.getArray(obj, "students");
			if (stuArray != null && stuArray.length() > 0) {
				for(int i=0;i<stuArray.length();++i){
					FavoritePicObject.FavoriteStu stu = parseFavoriteStu(stuArray.getJSONObject(i));
					if(stu!=null)
						stus.add(stu);
				}
			}
		}
	}
	
	/**
	 * Each picture keeps the ids of the students tagged in it, read from its own "students" array.
	 */
	private static FavoritePicObject.FavoritePic parseFavoritePic(JSONObject obj) {
		FavoritePicObject.FavoritePic pic = null;
		if(obj!=null){
			long id = JsonUtil.getLong(obj, "id");
			long idx = JsonUtil.getLong(obj, "idx");
			long resourceId = JsonUtil.getLong(obj, "resourceId");
			String url = JsonUtil.getString(obj, "resourceUrl");
			int dataType = JsonUtil.getInt(obj, "types");
			List<Long> stuIds = new ArrayList<Long>();
			JSONArray pic_stus = JsonUtil.getArray(obj, "students");
			if(pic_stus!=null && pic_stus.length()>0){
				for(int i=0;i<pic_stus.length();++i){
					// A bad student entry is logged and skipped, so one malformed entry does not
					// lose the whole picture.
					try {
						JSONObject stu = pic_stus.getJSONObject(i);
						if(stu!=null)
							stuIds.add(JsonUtil.getLongObject(stu, "id"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}
			pic = new FavoritePicObject.FavoritePic(id, idx, resourceId, url, stuIds,dataType);
		}
		return pic;
	}
	
	/**
	 * Returns null when "childId" is missing, so such students are dropped by parseFavorite.
	 */
	private static FavoritePicObject.FavoriteStu parseFavoriteStu(JSONObject obj) {
		FavoritePicObject.FavoriteStu stu = null;
		if(obj!=null){
			Long id = JsonUtil.getLongObject(obj, "id");
			Long childId = JsonUtil.getLongObject(obj, "childId");
			String name = JsonUtil.getString(obj, "name");
			if(childId!=null)
				stu = new FavoritePicObject.FavoriteStu(id, childId, name, false);
		}
		return stu;
	}
	
	/**
	 * Null or empty input gives an empty list; null results are skipped.
	 */
	public static List<MyForumNotice> parseForumNoticeArray(JSONArray array) throws JSONException {
		List<MyForumNotice> list = new ArrayList<MyForumNotice>();
		if (array != null && array.length() > 0) {
			MyForumNotice fn = null;
			for (int i = 0; i < array.length(); i++) {
				fn = parseForumNotice(array.getJSONObject(i));
				if (fn != null) {
					list.add(fn);
				}
			}
		}
		return list;
	}
	
	/**
	 * targetId, targetType and idx stay -1 when their keys are missing; the two URLs are read
	 * without a presence check.
	 */
	private static MyForumNotice parseForumNotice(JSONObject obj) {
		MyForumNotice fn = null;
		if (obj != null) {
			long targetId = -1;
			int targetType = -1;
			int index = -1;
			String picUrl = JsonUtil.getString(obj, "picUrl");
			String linkUrl = JsonUtil.getString(obj, "linkUrl");
			if(obj.has("targetId"))
				targetId = JsonUtil.getLong(obj, "targetId");
			if(obj.has("targetType"))
				targetType = JsonUtil.getInt(obj, "targetType");
			if(obj.has("idx"))
				index = JsonUtil.getInt(obj, "idx");
			fn = new MyForumNotice(picUrl, linkUrl, targetId, targetType, index);
		}
		return fn;
	}
}
