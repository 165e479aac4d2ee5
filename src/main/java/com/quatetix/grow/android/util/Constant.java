/*
 * Holds the app's shared constants: numeric codes, storage paths, preference keys, broadcast
 * actions and display strings. The class is abstract and has no methods, so it is only read
 * through its static members. Each nested interface acts as a namespace, so a code is read as, for
 * example, Constant.ROLE_TYPE.PARENT. Fields declared inside the interfaces are implicitly public
 * static final even where those modifiers are left off. Many groups reuse the same small integers,
 * so a code only has meaning together with its interface.
 */
package com.quatetix.grow.android.util;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 系统用到的常量
 */
public abstract class Constant {

	public static final int DEFAULT_IMAGE_SIZE = 800;

	/**
	 * Names of the three stored image sizes; the directory segments ORIGINAL_PATH, THUMB_PATH and
	 * SMALL_PATH below use the same words followed by a separator.
	 */
	public static final String ORIGINAL = "original";
	public static final String THUMB = "thumb";
	public static final String SMALL = "small";

	public static final String WEB_SMALL = "s";
	public static final String WEB_THUMB = "m";

	public static final String TEMP_IMAGE_NAME = "temp.jpg";
	public static final String CROP_IMAGE_NAME = "crop.jpg";
	
	public static final int DEFAULT_ROTATE = 0;

	public static final int PAGE_SIZE = 20;

	public static final int MAX_LENGTH_CELLPHONE = 11;
	public static final int MAX_LENGTH_CODE = 6;

	public static final int SYSTEM_TYPE_ANDROID = 2;

	/**
	 * This is a relative path ending in the platform separator, so the constants below concatenate
	 * onto it directly; on a system using '/', SAVE_MEDIA_PATH becomes zuji/download/.
	 */
	public static final String STORAGE_BASE_PATH = "zuji" + File.separator;
	public static final String SAVE_MEDIA_PATH = STORAGE_BASE_PATH + "download" + File.separator;

	/**
	 * These segments carry no base directory and each ends with a separator, so they only form a
	 * full path when appended after another directory and followed by a file name.
	 */
	public static final String VIDEO_PATH = "video" + File.separator;
	public static final String AUDIO_PATH = "audio" + File.separator;
	public static final String SMALL_PATH = "small" + File.separator;
	public static final String THUMB_PATH = "thumb" + File.separator;
	public static final String ORIGINAL_PATH = "original" + File.separator;
	public static final String CAMERA_PATH = STORAGE_BASE_PATH + "Camera" + File.separator;
	public static final String TEMP_PATH = STORAGE_BASE_PATH + "temp" + File.separator;
	public static final String IMAGE_CACHE_PATH = STORAGE_BASE_PATH + "imageCache" + File.separator;
	public static final String DBNAME = "grow_";
	public static final float DEFALUT_EVAL_RESULT = 3;

	public static final int VERIFY_CHANGE_CELLPHONE = 1;// 修改绑定的手机号
	public static final int VERIFY_FORGET_PASSWORD = 2;// 忘记密码

	public static final int VERIFY_SIGN_UP = 3;
	/**
	 * Broadcast action strings; sender and receiver must use exactly the same string for an intent
	 * to match.
	 */
	public static final String SYNCHRONISE_ACTION_BROADCAST = "com.quatetix.grow.android.activity.broadcast.thumb";
	public static final String MYINDEX_ACTION_BROADCAST = "com.quatetix.grow.android.activity.my.findIndexFragment.findRed";
	public static final String DEFALUT_SCHOOL_CLASS_YEAR = "9999";
	public static final String DEVICE_TYPE = "android_";
	/**
	 * Unlike the paths above, this one starts with a slash and uses literal slashes instead of
	 * File.separator, so it is not built on STORAGE_BASE_PATH.
	 */
	public static final String SYNCHRONISE_ACTION_FILE_RECORD_PATH = "/zuji/fileRecorder";// 同步操作记录文本
	public static final int SYNCHRONISE_ACTION_MAX_PRIOR = 30;// 对待同步数据总数限制

	/**
	 * 0 is the synced state, so an int field left at Java's default of 0 reads as synced.
	 */
	public interface SYNC_STATUS {

		public static final int SYNC = 0;
		public static final int UNSYNC = 1;
	}

	public interface ROLE_TYPE {
		/**
		 * -999 marks the absence of a role and stays clear of the positive role codes 1 to 4.
		 */
		public static final int NONE = -999;
		public static final int TEACHER = 1;
		public static final int MASTER = 2;
		public static final int PARENT = 3;
		public static final int GROUP = 4;

	}

	
	/*关系状态**/
	public interface CHILD_RELATE_STATUS {
		public static final int UNRELATE = 0;//未关联
		public static final int RELATED = 1;//已关联
		public static final int APPLYED = 2;//已申请
		public static final int NOT_STUDENT = 3;//非学生
	}

	
	/**
	 * These are sentinels for failed int and long values; they share -1 with HTTP.FAIL, so the two
	 * can only be told apart by context.
	 */
	public static final int ERROR_INT = -1;

	public static final long ERROR_LONG = -1;

	/**
	 * A file with this name in a directory tells the Android media scanner to skip the media in
	 * that directory.
	 */
	public static final String NOMEDIA = ".nomedia";
	/**
	 * Relative paths with no host, one for each of the boy and girl GENDER_TYPE codes.
	 */
	public interface DEFAULT_HEAD_URL {
		String BOY = "/uploads/head_images/1987/0101/01/0000000000001/thumb.jpg";
		String GIRL = "/uploads/head_images/1987/0101/01/0000000000002/thumb.jpg";
	}
	/**
	 * These are date-format patterns: M gives an unpadded month and MM a two-digit one, so month
	 * 3, day 5 prints as 3月5日 under DAY_AND_MONTH_CN_SHORT and as 03月05日 under DAY_AND_MONTH_CN.
	 * In DAY_AND_MONTH_AND_TIME the letter a inserts the AM/PM marker before the 24-hour HH.
	 */
	public interface DATE_FORMATE_TYPE {
		// 默认日期格式
		String DAY_AND_MONTH_CN_SHORT = "M月d日";
		String DAY_AND_MONTH_AND_TIME = "MM月dd日 aHH:mm";
		String DAY_AND_MONTH_AND_TIME_TWO = "MM月dd日  HH:mm";
		String DAY_AND_MONTH_CN = "MM月dd日";
		String DAY_AND_MONTH_AND_YEAR_CN = "yyyy年MM月dd日";
		String TIME_DEFAULT = "HH:mm:ss";
		String MONTH_CN = "M月";
		String DAY = "d";
	}
	/**
	 * Each extension includes the leading dot, so it appends straight onto a base file name.
	 */
	public interface MEDIA_TYPE {
		String JPG = ".jpg";
		String MP3 = ".mp3";
		String MP4 = ".mp4";
	}
	/**
	 * The codes 0, 1 and 2 line up with the indexes of ARRAY_GENDER and with the values in the two
	 * gender maps below.
	 */
	public interface GENDER_TYPE {
		public static final int BOY = 0;
		public static final int GIRL = 1;
		public static final int OTHER = 2;
	}
	// 默认家族关系
	public static final String DEFAULT_CHILD_RELATION = "妈妈";

	// 默认出生日期
	public static final String DEFAULT_DATE = "2011年01月01日";

	// 家族关系数组
	public static final String[] ARRAY_CHILD_RELATION = {"爸爸", "妈妈", "其他" };

	// 性别数组
	public static final String[] ARRAY_GENDER = { "高富帅", "白富美", "未知" };

	/**
	 * This is the label-to-code lookup. A LinkedHashMap keeps insertion order, so iterating yields
	 * the labels in the same order as ARRAY_GENDER. These labels, the array and GENDER_TO_NAME_MAP
	 * must be edited together, or lookups between them stop matching.
	 */
	public static final Map<String, Integer> NAME_TO_GENDER_MAP = new LinkedHashMap<String, Integer>();
	static {
		NAME_TO_GENDER_MAP.put("高富帅", 0);
		NAME_TO_GENDER_MAP.put("白富美", 1);
		NAME_TO_GENDER_MAP.put("未知", 2);
	}

	/**
	 * This is the reverse lookup. A HashMap gives no iteration order, so use ARRAY_GENDER or the
	 * map above where order matters; get returns null for a code outside 0 to 2.
	 */
	public static final Map<Integer, String> GENDER_TO_NAME_MAP = new HashMap<Integer, String>();
	static {
		GENDER_TO_NAME_MAP.put(0, "高富帅");
		GENDER_TO_NAME_MAP.put(1, "白富美");
		GENDER_TO_NAME_MAP.put(2, "未知");

	}
	/**
	 * The value 9 is not used here, and codes 11 to 14 repeat the same names and numbers found in
	 * NOTIFICATION_TYPE.
	 */
	public interface INDEX_TYPE {
		public static final int TEACHER_ACTIVITY = 2;// 活动
		public static final int TEACHER_NOTICE = 3;// 通知

		public static final int CHILD_ALBUM = 1;// 相册
		public static final int MASTER_NOTICE = 4;// 园长通知
		public static final int TEACHER_BLOG = 5;// 老师博客
		public static final int SPECIAL_COOK_BOOK = 6;// 专项食谱

		public static final int CHILD_FAMILY_GROW = 7;// 家庭成长
		public static final int CHILD_SCHOOL_GROW = 8;// 在校成长

		public static final int TEACHER_EVALUATE = 10;// 老师评价
		public static final int DAILY_REPORT_ATTENDANCE = 11;// 考勤日报
		public static final int MONTH_REPORT_ATTENDANCE = 12;// 考勤月报
		public static final int DAILY_REPORT_USING = 13;
		public static final int MONTY_REPORT_USING = 14;// 收费报表

	}
	public interface RANGR_TYPE {
		public static final int PRIVATE = 0;// 私密
		public static final int PUBLIC = 1;// 公用
	}
	// 园长通知接收人角色
	public interface PRINCIPAL_NOTICE_RANGE_TYPE {
		public static final int RANGE_PARENT = 1;
		public static final int RANGE_TEACHER = 2;
		public static final int RANGE_ALL = 3;

	}
	public interface NOTICE_TARGET_TYPE {
		public static final int TARGET_TYPE_CLASS = 1;
		public static final int TARGET_TYPE_STUDENT = 2;
		public static final int TARGET_TYPE_SCHOOL = 3;
		public static final int TARGET_TYPE_SCHOOL_CLASS = 4;

	}
	/**
	 * TEACHER_NOTICE is 2 here but 3 in INDEX_TYPE, while MASTER_NOTICE is 4 in both, so the two
	 * groups are not interchangeable.
	 */
	public interface NOTICE_TYPE {
		// 老师发通知
		public static final int TEACHER_NOTICE = 2;
		// 园长发通知
		public static final int MASTER_NOTICE = 4;

	}
	/**
	 * 9 marks a finished upload, the same number that HTTP.DELETED and AUDIT_STATUS.DELETED use
	 * for deletion.
	 */
	public interface SYNCHRONISE_STATUS {
		public static final int THUMB_PIC = 0;// 未同步缩略图
		public static final int ORIGINAL_PIC = 1;// 已同步缩略图
		public static final int UPLOAD_SUCCESS = 9;// 已上传成功
	}
	/**
	 * Several codes come in record and resource pairs, such as ALBUM 1 with ALBUM_RESOURCE 4 and
	 * BLOG 10 with BLOG_RESOURCE 11; attendance codes start at 21.
	 */
	public interface SOURCE_TYPE {

		public static final int ALBUM = 1;
		public static final int ACTIVITY = 2;
		public static final int NOTICE = 3;

		public static final int ALBUM_RESOURCE = 4;
		public static final int ACTIVITY_RESOURCE = 5;

		public static final int NOTICE_RESOURCE = 6;

		public static final int FAMILY_HEIGHT = 7;// 家

		public static final int SCHOOL_HEIGHT = 8;// 校
		public static final int SYSTEM = 9;

		public static final int BLOG = 10;// 博客
		public static final int BLOG_RESOURCE = 11;// 博客资源
		public static final int COOKBOOK = 12;// 食谱
		public static final int COOKBOOK_RESOURCE = 13;// 食谱资源
		// 出勤记录
		public static final int ATTENDANCE = 21;// 考勤
		public static final int ABSENCE = 22;// 缺勤

	}
	public interface RESOURCE_TYPE {

		public static final int TYPE_OTHER = 0;// 其他
		public static final int TYPE_IMG = 1;// 图片
		public static final int TYPE_AUDIO = 2;// 音频
		public static final int TYPE_TEXT = 3;// 文本
		public static final int TYPE_VIDEO = 4;// 视频
	}
	/**
	 * This group mixes action codes with screen-flow and state codes. ONEOFONETOTWO (7) and
	 * ONETOTWO (13) carry the same note but are different values, so a check against one does not
	 * match the other.
	 */
	public interface CREATE_TYPE {

		public static final int CREATE = 1;// 创建
		public static final int EDIT = 2;// 编辑
		public static final int DELETE = 3;// 删除
		public static final int EIDT_EVAL_DETAIL = 4;// 修改评价明细
		public static final int ClOSE_CURRENT_ACTIVITY = 5;// 关闭当前activity
		public static final int TWOTOTHREE = 6;
		public static final int ONEOFONETOTWO = 7;// activity一开启就，跳转到二级页面
		public static final int DETAILTOTWO = 8;// 明细跳转到二级页面
		public static final int FROMTHEMEDETAIL = 9;
		public static final int ISREFER = 10;// 编辑之前修改状态
		public static final int ISNEW = 11;// 创建之后修改状态
		public static final int ISUPDATE = 12;// 回显之后修改状态
		public static final int ONETOTWO = 13;// activity一开启就，跳转到二级页面

	}
	/**
	 * 11 and 12 collide numerically with CREATE_TYPE.ISNEW and ISUPDATE, so a code must be read
	 * against the right interface.
	 */
	public interface TEACHER_PLAN {

		public static final int DELETE = 11;// 删除
		public static final int REFRESH = 12;// 刷新页面

	}
	public interface EVA_TYPE {

		public static final int TYPE_TEACHER = 1;// 老师评老师
		public static final int TYPE_PARENT = 2;// 老师评学生

	}
	public interface MAKE_RELATION {

		public static final int TYPE_PROPOSE = 0;// 校长提议
		public static final int TYPE_APPLY_SCHOOL = 1;// 申请加入学校
		public static final int TYPE_APPLY_SCHOOLCLASS = 2;// 申请加入班级
		public static final int TYPE_APPLY_STUDENT = 3;// 申请关联学生
		public static final int TYPE_APPLY_RELATION = 4;// 申请关联家族成员

	}
	/**
	 * SYSTEM is 15, equal to NOTIFICATION_TYPE.SYSTEM, and skips the values between ATTENDANCE and
	 * itself.
	 */
	public interface MESSAGE_TYPE {

		// 类型 1:心跳 2:喜欢 3:评论 4:合并关系 5:考勤（开关园，圆荞通知）
		public static final int MACHINE = 1;
		public static final int LIKE = 2;
		public static final int COMMENT = 3;
		public static final int MERGE_RELATION = 4;
		public static final int ATTENDANCE = 5;
		public static final int SYSTEM = 15;// 系统消息
	}
	public interface NOTIFICATION_TYPE {

		// 消息类型 1:心跳 2:移动成长总评价 3:活动 4:通知 5:出勤考勤 6:班级博客 7:专项食谱
		// 11:考勤日报（圆长单老师）
		// 12:考勤月报（圆长登入）
		public static final int MACHINE = 1;
		public static final int EVAL = 2;
		public static final int ACTIVITY = 3;
		public static final int NOTICE = 4;
		public static final int ATTENDENCE = 5;
		public static final int BLOG = 6;
		public static final int COOKBOOK = 7;
		public static final int DAILY_REPORT_ATTENDANCE = 11;
		public static final int MONTH_REPORT_ATTENDANCE = 12;
		public static final int DAILY_REPORT_USING = 13;
		public static final int MONTY_REPORT_USING = 14;
		public static final int SYSTEM = 15;// 系统消息

	}

	/**
	 * These are operation codes: UNBLOCK is 3 here but 0 in COMMENT_BOLK_STATUS, which holds the
	 * resulting state, so values from the two groups must not be compared directly.
	 */
	public interface COMMENT_ORPERATE_TYPE {
		int ADD = 0;
		int DELETE = 1;
		int BLOCK = 2;
		int UNBLOCK = 3;
	}

	public interface COMMENT_BOLK_STATUS {
		int UNBLOCK = 0;
		int BLOCK = 1;
	}

	public interface AUDIT_STATUS {
		int UNAUDITED = 0;
		int AUDITED = 1;
		int DELETED = 9;
	}

	/**
	 * 网络交互状态码
	 */
	public interface HTTP {
		/**
		 * RESULT is a key name, not a status; the ints that follow are status codes.
		 */
		public static final String RESULT = "result";
		/**
		 * -100 lies apart from SUCCESS 0, FAIL -1 and DELETED 9, so a network failure cannot be
		 * mistaken for any of them.
		 */
		public static final int NETWORK_ERR = -100;
		public static final int SUCCESS = 0;
		public static final int FAIL = -1;
		public static final int DELETED = 9;
		/**
		 * The value is in milliseconds: 1000 * 60 = 60000, which is one minute.
		 */
		public static final int TIMEOUT = 1000 * 60;
		public static final String API_URL = "http://m.app.example/uploads/";
		public static final String WEIXIN_URL = "http://weixin.app.example/subscribe/";// 微信域名
		public static final String VERSION_DOWNLOAD = "http://m.app.example/uploads/timebox.apk";// 下载地址
		/**
		 * This is built from API_URL as a compile-time constant, so changing API_URL also moves
		 * this address; APK_NAME matches the last segment of VERSION_DOWNLOAD.
		 */
		public static final String VERSION_UPDATE_URL = API_URL + "versions/version3.6";
		public static final String APK_NAME = "timebox.apk";

	}

	/**
	 * "Not uploaded" is 2 rather than 0, so an int left at its default of 0 matches neither state.
	 */
	public interface PIC_UPLOD_STATUS {
		public static final int UPLOD = 1;
		public static final int UNUPLOD = 2;
	}

	public interface WX_BIND_TYPE {
		public static final int BINDED = 1;
		public static final int UNBIND = 0;
	}

	/**
	 * 存储标签，用于存储一些常用信息
	 */
	public interface SP {

		/**
		 * SPNAME is the file name for this group; the other strings are keys stored inside it.
		 */
		public static final String SPNAME = "sharePreference";
		public static final String SESSION_ID = "sessionId";
		public static final String UNION_ID = "unionId";
		public static final String CELLPHONE = "cellphone";
		public static final String ACCOUNTID = "accountId";
		public static final String WELCOME_URL = "welcome_url";// 广告页

	}

	/**
	 * This second store has its own file name, GPNAME. Keys ending in an underscore, such as
	 * NEW_MESSAGE_COUNT, take the form of prefixes that are completed by appending further text.
	 * KEYBORD_HEIGHT and KEYBOARD_HEIGHT are different strings, so a value stored under one is not
	 * read back through the other.
	 */
	public interface GP {

		// keyBoard键盘高度
		public static final String KEYBORD_HEIGHT = "keyBordHeight";
		// 多媒体是否正在上传
		public static final String NEW_UPLOADING_FLAG = "new_uploading_flag_";

		public static final String GPNAME = "growPreference";
		// 消息数量
		public static final String NEW_MESSAGE_COUNT = "new_message_count_";

		public static final String NEW_VERSION = "version";

		public static final String IMAGE_URL = "imageUrl";
		// 更新版本文件号
		public static final String VERSION_CODE = "version_code";
		// 家祖头像
		public static final String HEAD_IMAGE_URL = "headImageUrl";
		// 是否当前为提交分数状态
		public static final String MONTH_TEACHER = "month_";
		// 是否当前为提交
		public static final String ATTEND_TEACHER = "attendTeacher_";
		public static final String UPLOAD_COVER_FLAG = "uploadCoverFlag";
		public static final String SYNCHRONISE_STATE = "synchroniseState";
		// 微信推送里面的字段
		public static final String WX_URL = "wxUrl";
		// 广告页是否显示
		public static final String TO_AD_PAGE = "to_ad_page";
		// 引导页是否第一次进入
		public static final String TO_GUIDE_PAGE = "to_guide_page";
		// 键盘高度
		public static final String KEYBOARD_HEIGHT = "keyboardHeight";
		public static final String SERVICE_PHONE = "service_phone";
		// 微坚控求微信支付情况
		public static final String WEIXIN_PAYS = "weixin_pays";

		public static final String WEIXIN_SUCCESS = "weixin_success";

		public static final String WEIXIN = "weixin";
		public static final String FORUM_NOTICE_IDENTITY = "forumNoticeIdentity_";
		public static final String FORUM_NOTICE_DEFAULT = "forumNoticeDefault";
		public static final String NEW_MESSAGE_DIALOG = "new_message_dialog_";

		// 评论限流
		public static final String FLOWER_TEACHER_ADD = "flowerTeacherAdd_";
		public static final String FLOWER_CHILD = "flowerChild_";
	}

	/**
	 * APNAME itself ends in an underscore, unlike SPNAME and GPNAME.
	 */
	public interface AP {
		public static final String APNAME = "ap_";
		public static final String NEW_FLAG_FIND_INDEX_MENU = "newFlagFindIndexMenu_";
	}

	public interface RES_DETAIL_FROM {
		public static final int DETAIL_FROM_CLASS = 1;// 老师班级界面显示
		public static final int DETAIL_FROM_DETAIL = 2;// 用户详情界面显示

	}

	/**
	 * Codes 3 to 8 pair each index screen with its find screen: school is 3 and 4, class is 5 and
	 * 6, and parent is 7 and 8.
	 */
	public interface ACT_DETAIL_FROM {
		public static final int DETAIL_FROM_MESSAGE = 1;// 从消息界面进入活动详情
		public static final int DETAIL_FROM_PUSH = 2;// 从推送信息进入活动详情
		public static final int DETAIL_FROM_SCHOOL = 3;// 从学校索引界面进入活动详情
		public static final int DETAIL_FROM_SCHOOL_FIND = 4;// 从学校发现界面进入活动详情
		public static final int DETAIL_FROM_CLASS = 5;// 从班级索引界面进入活动详情
		public static final int DETAIL_FROM_CLASS_FIND = 6;// 从班级发现界面进入活动详情
		public static final int DETAIL_FROM_PARENT = 7;// 从家长索引界面进入活动详情
		public static final int DETAIL_FROM_PARENT_FIND = 8;// 从家长发现界面进入活动详情
		public static final int DETAIL_FROM_PARENT_INDEX = 9;// 从家族索引界面进入活动详情

		public static final int DETAIL_FROM_PIC = 10;// 从图片列表界面进入图片详情
		
		public static final int DETAIL_FROM_SUBJCET_ACTIVITY = 11;// 从主题活动列表进入图片详情
		
	}

}
