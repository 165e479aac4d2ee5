/*
 * Static helpers shared across the app. They build image, media and web addresses from server base
 * addresses stored in the "growPreference" preference file, map between the numeric index, notice,
 * source and data type codes, and read and write per-identity flags and counters. The URL builders
 * depend on setUrlPreference having stored the base addresses; before that they read an empty
 * default, so only the relative part comes back. Some helpers change global state: changeIdentity
 * updates BaseApplication and replaces the stored login identity, clearDBService resets the DB
 * service singletons, and the forum notice helpers keep carousel lists as JSON strings keyed by
 * identity type and id.
 */
package com.quatetix.grow.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.Album;
import com.quatetix.grow.android.db.entity.Blog;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.CookBook;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.LoginIdentity;
import com.quatetix.grow.android.db.entity.Notice;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.ActivityDBService;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.ClassIndexRecordDBService;
import com.quatetix.grow.android.dbservice.CommentDBService;
import com.quatetix.grow.android.dbservice.CookBookDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.EvalItemDBService;
import com.quatetix.grow.android.dbservice.EvalProgressDBService;
import com.quatetix.grow.android.dbservice.EvalResultItemDBService;
import com.quatetix.grow.android.dbservice.FindIndexRecordDBService;
import com.quatetix.grow.android.dbservice.GrowDataDBService;
import com.quatetix.grow.android.dbservice.LikeDBService;
import com.quatetix.grow.android.dbservice.LoginIdentityDBService;
import com.quatetix.grow.android.dbservice.MessageDBService;
import com.quatetix.grow.android.dbservice.MyIndexRecordDBService;
import com.quatetix.grow.android.dbservice.NoticeDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.dbservice.PicChooseDBService;
import com.quatetix.grow.android.dbservice.PrincipalDBService;
import com.quatetix.grow.android.dbservice.ReadDBService;
import com.quatetix.grow.android.dbservice.RefreshHistoryDBService;
import com.quatetix.grow.android.dbservice.SchoolClassDBService;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.dbservice.SubjectDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.dbservice.TeacherClassRelationDBService;
import com.quatetix.grow.android.dbservice.UnEvalDBService;
import com.quatetix.grow.android.myentity.MyFindIndex;
import com.quatetix.grow.android.myentity.MyForumNotice;
import com.quatetix.grow.android.service.PhotoSynchronizeService;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GrowBookUtils {
	private static final String TAG = GrowBookUtils.class.getSimpleName();

	public static String getCoverImageUrl(Context context, String coverUrl, String size, int rotate) {
		String filePath = "drawable://2130837752";
		if (!StringUtil.hasLength(coverUrl)) {
			return filePath;
		}
		if (coverUrl.startsWith("/")) {
			return getHeadImageUrl(context) + coverUrl;
		} else {
			return "file://" + coverUrl;
		}
	}

	public static String getHeadUrl(Context context, String headUrl) {
		String filePath = "drawable://2130837752";
		if (!StringUtil.hasLength(headUrl)) {
			return filePath;
		}
		if (headUrl.startsWith("/uploads/head_images")) {
			return getHeadImageUrl(context) + headUrl;
		} else {
			return "file://" + headUrl;
		}
	}

	/**
	 * This uses the opposite convention to getCoverImageUrl: a leading "/" means a local file, and
	 * anything else is a server key appended to the imageUrl base. With coverUrl "abc", size "s"
	 * and rotate 90 the result is "<imageUrl>/abc-s.90.jpg". With an empty size no suffix is
	 * added. coverUrl must not be null, because startsWith is called on it before any check.
	 */
	public static String getImageUrl(Context context, String coverUrl, String size, int rotate) {
		if (coverUrl.startsWith("/")) {
			return "file://" + coverUrl;
		} else {
			StringBuilder builder = new StringBuilder();
			builder.append(getImageUrl(context));
			builder.append(coverUrl);
			if (!TextUtils.isEmpty(size)) {
				builder.append("-").append(size);
				builder.append(".").append(rotate);
				builder.append(".jpg");
			}
			return builder.toString();
		}
	}

	public static String getLocalUrl(String uri) {
		if (StringUtil.hasLength(uri)) {
			return "file://" + uri;
		} else {
			return uri;
		}
	}
	
	public static String getLocalDrawableUrl(int drawableRid) {
		
			return "drawable://" + drawableRid;
	}

	/**
	 * Returns null for empty input and for a local absolute path whose file does not exist. A
	 * value without a leading "/" is parsed as a URI and is not checked.
	 */
	public static Uri getMediaUri(String mediaUrl) {
		Uri uri = null;
		if (!TextUtils.isEmpty(mediaUrl)) {
			if (mediaUrl.startsWith("/")) {
				File file = new File(mediaUrl);
				if (file.exists()) {
					uri = Uri.fromFile(file);
					DebugUtils.d
							(TAG, "-------" + uri.toString());
				}
			} else {
				uri = Uri.parse(mediaUrl);
				DebugUtils.d
						(TAG, "-------" + uri.toString());
			}
		}
		return uri;
	}

	/**
	 * This server base address is the root for the head image, base, ad, token, garden and cover
	 * URLs. It is "" until setUrlPreference stores it.
	 */
	public static String getHeadImageUrl(Context context) {
		return PreferencesUtils.getStringPreference(context, "growPreference",
				"headImageUrl", "");
	}

	/**
	 * Other builders append relative endpoints to this, so it ends in a slash.
	 */
	public static String getBaseUrl(Context context) {
		return getHeadImageUrl(context) + "/mobile/";
	}

	/**
	 * The trailing "/" is added even when the preference is missing, so the result is then just
	 * "/".
	 */
	public static String getImageUrl(Context context) {
		return PreferencesUtils.getStringPreference(context, "growPreference",
				"imageUrl", "") + "/";
	}

	public static String getWxUrl(Context context) {
		return PreferencesUtils.getStringPreference(context, "growPreference",
				"wxUrl", "");
	}

	/**
	 * The index type is first converted to a source type, so indexType 5 is sent as sourceType=10
	 * in the query.
	 */
	public static String getWxShareAlbumUrl(Context context,long sourceId,int sourceType){
		sourceType=convertIndexTypeToSourceType(sourceType);
		return getBaseUrl(context)+"wx/share/allResource?sourceId="+sourceId+"&&sourceType="+sourceType;

	}
	public static String getWxShareAudioVideoShareUrl(Context context){
		return getBaseUrl(context)+"wx/share/audioVideoShare?";
	}

	public static String getWxShareSuccessUrl(Context context){
		return "http://weixin.share.example/subscribe/";
	}

	public static String getAdUrl(Context context) {
		return getHeadImageUrl(context) + "/uploads/ad/index.html";
	}

	/**
	 * Data types 1, 4 and 2 select the image, video and audio token endpoints. Any other type
	 * returns the bare base address with no endpoint.
	 */
	public static String getTokenUrl(Context context, int dataType) {
		String tokenUrl = getHeadImageUrl(context);
		if (isImgData(dataType)) {
			tokenUrl += "/web/token/image";
		} else if (isVideoData(dataType)) {
			tokenUrl += "/web/token/video";
		} else if (isAudioData(dataType)) {
			tokenUrl += "/web/token/audio";
		}
		return tokenUrl;
	}

	/**
	 * Drops the first and last characters, then removes every space, so "[a b]" becomes "ab". A
	 * two-character name gives "". Null and shorter names are returned as they are.
	 */
	public static String trimTargetName(String targetName) {
		if (StringUtil.hasLength(targetName) && targetName.length() >= 2) {
			return targetName.substring(1, targetName.length() - 1).replace(
					" ", "");
		} else {
			return targetName;
		}
	}

	/**
	 * Start and stop both target PhotoSynchronizeService by class, so stopSyncService stops the
	 * same service that this call starts.
	 */
	public static void startSyncService(Context context) {
		Intent service = new Intent(context, PhotoSynchronizeService.class);
		context.startService(service);
	}

	public static void stopSyncService(Context context) {
		Intent service = new Intent(context, PhotoSynchronizeService.class);
		context.stopService(service);
	}

	public static void enterBottomAnim(Activity activity) {
		activity.overridePendingTransition(R.anim.in_bottom_enter,
				R.anim.in_bottom_exit);
	}

	public static void exitBottomAnim(Activity activity) {
		// Passing 0 as the enter animation means the incoming screen gets no animation; only the
		// closing one slides out.
		activity.overridePendingTransition(0, R.anim.out_bottom_exit);
	}

	public static void enterAnim(Activity activity) {
		activity.overridePendingTransition(R.anim.in_right_enter,
				R.anim.in_left_exit);
	}
	/**
	 * The context must actually be an Activity, otherwise the cast throws ClassCastException.
	 */
	public static void enterAnim(Context context) {
		((Activity)context).overridePendingTransition(R.anim.in_right_enter,
				R.anim.in_left_exit);
	}

	public static void exitAnim(Activity activity) {
		activity.overridePendingTransition(R.anim.out_left_enter,
				R.anim.out_right_exit);
	}
	
	/**
	 * Posts parms to url and returns true only when the response is JSON whose integer "result" is
	 * 0. An empty response, any other result, a missing key or malformed JSON all give false,
	 * because getInt throws JSONException, which is logged here.
	 */
	public static boolean zan(String url, List<NameValuePair> parms) {
		String response = BaseRequest.postRequest(url, parms);
		if (StringUtil.hasLength(response)) {
			try {
				JSONObject object = new JSONObject(response);
				int res = object.getInt("result");
				if (res == 0) {
					return true;
				}
			} catch (JSONException e) {
				Log.e(TAG,"",e);
			}
		}
		return false;
	}

	public static Animation getLikeAnimation(Context context) {
		return AnimationUtils.loadAnimation(context, R.anim.heart);
	}

	/**
	 * Asks the input method service to hide the keyboard for the window that view belongs to.
	 */
	public static void hideSoftInput(Context context, View view) {
		InputMethodManager imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/**
	 * Maps record index types to source codes. Index types 3 and 4 share source 3, 5 maps to 10
	 * and 6 to 12. Any unlisted value falls back to 2, the same result as index 2.
	 */
	public static int convertIndexTypeToSourceType(int indexType) {
		int type = 2;
		switch (indexType) {
			case 1:
				type = 1;
				break;
			case 2:
				type = 2;
				break;
			case 3:
			case 4:
				type = 3;
				break;
			case 5:
				type = 10;
				break;
			case 6:
				type = 12;
				break;
			case 7:
				type = 7;
				break;
			case 8:
				type = 8;
				break;
			default:
				break;
		}
		return type;
	}

	/**
	 * Only notice type 4 maps to index type 4; every other value, including 2, gives 3.
	 */
	public static int convertNoticeTypeToIndexType(int noticeType) {
		int type = 3;
		switch (noticeType) {
			case 2:
				type = 3;
				break;
			case 4:
				type = 4;
				break;
			default:
				break;
		}
		return type;
	}

	/**
	 * Every notice type yields source type 3, whether it is one of the listed cases or falls to
	 * the default.
	 */
	public static int convertNoticeTypeToSourceType(int noticeType) {
		int type = 3;
		switch (noticeType) {
			case 2:
			case 4:
				type = 3;
				break;
			default:
				break;
		}
		return type;
	}

	/**
	 * Resource counterpart of convertIndexTypeToSourceType: 1→4, 2→5, 3 and 4→6, 5→11, 6→13.
	 * Unlisted types, including 7 and 8, give -1 instead of a fallback code.
	 */
	public static int convertResourceIndexTypeToSourceType(int indexType) {
		int type = -1;
		switch (indexType) {
			case 1:
				type = 4;
				break;
			case 2:
				type = 5;
				break;
			case 3:
			case 4:
				type = 6;
				break;
			case 5:
				type = 11;
				break;
			case 6:
				type = 13;
				break;
			default:
				break;
		}
		return type;
	}

	/**
	 * The key includes both target id and type, so each identity keeps its own counter, for
	 * example "new_message_count_42_3".
	 */
	public static void setNewMessageCount(Context context, long targetId,
			int targetType, int count) {
		PreferencesUtils.setIntPreference(context, "growPreference",
				"new_message_count_" + targetId + "_" + targetType, count);
	}

	public static int getNewMessageCount(Context context, long targetId,
			int targetType) {
		return PreferencesUtils.getIntPreference(context, "growPreference",
				"new_message_count_" + targetId + "_" + targetType, 0);
	}

	public static void setNewMessageDialog(Context context, long targetId,
			int targetType, boolean flag) {
		PreferencesUtils.setBooleanPreference(context, "growPreference",
				"new_message_dialog_" + targetId + "_" + targetType, flag);
	}

	/**
	 * Defaults to true when nothing has been stored for this identity.
	 */
	public static boolean getNewMessageDialog(Context context, long targetId,
			int targetType) {
		return PreferencesUtils.getBooleanPreference(context, "growPreference",
				"new_message_dialog_" + targetId + "_" + targetType, true);
	}

	/**
	 * These values go to the separate "sharePreference" file; getUrlWithInfo later reads cellphone
	 * and sessionId back from it.
	 */
	public static void setAccountInfo(Context context, long accountId,
			String cellphone, String sessionId,String unionId) {
		PreferencesUtils.setLongPreference(context, "sharePreference",
				"accountId", accountId);
		PreferencesUtils.setStringPreference(context, "sharePreference",
				"cellphone", cellphone);
		PreferencesUtils.setStringPreference(context, "sharePreference",
				"sessionId", sessionId);
		PreferencesUtils.setStringPreference(context, "sharePreference",
				"unionId", unionId);
	}

	/**
	 * Stores the server addresses that getHeadImageUrl, getImageUrl and getWxUrl read, plus
	 * service_phone, which getGPPreference can return.
	 */
	public static void setUrlPreference(Context context, String headImageUrl,
			String imageUrl, String wxUrl,String service_phone) {
		PreferencesUtils.setStringPreference(context, "growPreference",
				"headImageUrl", headImageUrl);
		PreferencesUtils.setStringPreference(context, "growPreference",
				"imageUrl", imageUrl);
		PreferencesUtils.setStringPreference(context, "growPreference",
				"wxUrl", wxUrl);
		PreferencesUtils.setStringPreference(context,"growPreference",
				"service_phone",service_phone);
	}

	public static String getGPPreference(Context context, String key) {
		return PreferencesUtils.getStringPreference(context, "growPreference",
				key, "");
	}

	/**
	 * Calls clearInstance on each DB service class this file imports, 32 in total. A new DB
	 * service has to be added here as well, or it keeps its old instance.
	 */
	public static void clearDBService() {
		ActivityDBService.clearInstance();
		ActivityResourceDBService.clearInstance();
		AlbumDBService.clearInstance();
		AlbumResourceDBService.clearInstance();
		BlogDBService.clearInstance();
		BlogResourceDBService.clearInstance();
		ChildDBService.clearInstance();
		ClassIndexRecordDBService.clearInstance();
		CommentDBService.clearInstance();
		CookBookDBService.clearInstance();
		CookBookResourceDBService.clearInstance();
		EvalItemDBService.clearInstance();
		EvalProgressDBService.clearInstance();
		EvalResultItemDBService.clearInstance();
		FindIndexRecordDBService.clearInstance();
		GrowDataDBService.clearInstance();
		LikeDBService.clearInstance();
		LoginIdentityDBService.clearInstance();
		MessageDBService.clearInstance();
		MyIndexRecordDBService.clearInstance();
		NoticeDBService.clearInstance();
		NoticeResourceDBService.clearInstance();
		PicChooseDBService.clearInstance();
		PrincipalDBService.clearInstance();
		ReadDBService.clearInstance();
		RefreshHistoryDBService.clearInstance();
		SchoolClassDBService.clearInstance();
		StudentDBService.clearInstance();
		SubjectDBService.clearInstance();
		SynchronizeActionDBService.clearInstance();
		TeacherClassRelationDBService.clearInstance();
		UnEvalDBService.clearInstance();
	}

	/**
	 * Sets the shared Flag fields so that hasShow is true and showed is false, for other code that
	 * reads Flag.
	 */
	public static void cancelUpdate() {
		Flag.hasShow = true;
		Flag.showed = false;
	}

	/**
	 * 切换当前身份,并保存为登录身份
	 * 
	 * @param global
	 * @param identity
	 */
	public static boolean changeIdentity(BaseApplication global,
			Identity identity) {
		global.setCurrentIdentity(identity);
		// All stored login identities are removed before the single new one is saved below, so at
		// most one row from this call remains.
		LoginIdentityDBService.getInstance().deleteAll();
		// These markers stay as they are when identity is none of the three handled classes, and
		// they are then saved as is. identity must not be null, since getAccountId is called on it
		// below.
		long identityId = -1;
		int identityType = -999;
		if (identity instanceof TeacherClassRelation) {
			TeacherClassRelation clr = (TeacherClassRelation) identity;
			identityId = clr.getTeacherId();
			identityType = 1;
			global.setSchoolClass(clr.getSchoolClass());
			global.setIndexSchoolClass(clr.getSchoolClass());
		} else if (identity instanceof Child) {
			Child child = (Child) identity;
			identityId = child.getId();
			identityType = 3;
			global.setSchoolClass(child.getSchoolClass());
			global.setIndexSchoolClass(child.getSchoolClass());
		} else if (identity instanceof Principal) {
			Principal principal = (Principal) identity;
			identityId = principal.getTeacherId();
			identityType = 2;
			// A principal is not bound to one class, so both the current and the index class are
			// cleared.
			global.setSchoolClass(null);
			global.setIndexSchoolClass(null);
		}
		LoginIdentityDBService.getInstance().save(
				new LoginIdentity(null, identity.getAccountId(), identityId,
						identityType));
		return true;
	}

	/**
	 * A principal's index id is its school id. Other identities use the class id, and -1 comes
	 * back when there is no class.
	 */
	public static long getIndexSchoolClassId(Identity identity,
			SchoolClass gradeClass) {
		long indexSchoolId = -1;
		if (identity != null && identity instanceof Principal) {
			indexSchoolId = ((Principal) identity).getSchoolId();
		} else if (gradeClass != null) {
			indexSchoolId = gradeClass.getId();
		}
		return indexSchoolId;
	}

	/**
	 * Relaunches the app's launcher activity with FLAG_ACTIVITY_CLEAR_TOP, which clears activities
	 * above an existing instance of it.
	 */
	public static void restartApp(Context context) {
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		context.startActivity(intent);
	}

	/**
	 * Layout is cacheDir/CAMERA_PATH + accountId/THUMB_PATH, so every account has its own
	 * thumbnail folder.
	 */
	public static String getThumbImagePath(Context context, long accountId) {
		return StorageUtil.getCacheDirectory(context) + File.separator
				+ Constant.CAMERA_PATH + accountId + File.separator
				+ Constant.THUMB_PATH;
	}

	/**
	 * Uses the same per-account layout as getThumbImagePath with a caller-chosen subfolder, and
	 * calls Utils.createFileNomedia on that folder each time before returning the path.
	 */
	public static String getMediaFloderPath(Context context, long accountId,
			String path) {
		StringBuilder result = new StringBuilder();
		result.append(StorageUtil.getCacheDirectory(context));
		result.append(File.separator).append(Constant.CAMERA_PATH);
		result.append(accountId).append(File.separator).append(path);
		Utils.createFileNomedia(result.toString());
		return result.toString();
	}

	/**
	 * The file name is the MD5 of the source path, so the same source always maps to the same
	 * cached file name in that folder.
	 */
	public static String getMediaFilePath(Context context, long accountId,
			String path, String filePath) {
		return getMediaFloderPath(context, accountId, path)
				+ MD5.getMD5(filePath);
	}

	/**
	 * Only the parent directories are created; the returned File itself is not created.
	 */
	public static File createSaveMediaFile(Context context, String path) {
		String filePath = StorageUtil.getCacheDirectory(context)
				+ File.separator + Constant.SAVE_MEDIA_PATH + path;
		File file = new File(filePath);
		if (!file.getParentFile().exists()) {
			file.getParentFile().mkdirs();
		}
		return file;
	}

	/**
	 * Creates the root folder if needed and returns its absolute path.
	 */
	public static String getStorageRootPath(Context context) {
		String rootPath = StorageUtil.getCacheDirectory(context)
				+ File.separator + Constant.STORAGE_BASE_PATH;
		File file = new File(rootPath);
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath();
	}

	/**
	 * 验证减去待上传列表中内容的大小后,剩余空间是否仍超过20M
	 * 
	 * @param selectPicList
	 * @return
	 */
	public static boolean validateFreeSpace(List<ImageItem> selectPicList) {
		// Selected files that no longer exist count as 0 bytes. The limit is 20 * 1024 * 1024 =
		// 20,971,520 bytes and must be strictly exceeded. For example, 30 MB free with 12 MB
		// selected leaves 18 MB, so the result is false.
		long selectPicTotalSize = 0;
		for (ImageItem imageItem : selectPicList) {
			File file = new File(imageItem.getImagePath());
			if (file.exists()) {
				selectPicTotalSize += file.length();
			}
		}

		return StorageUtil.getAvailableExternalMemorySize()
				- selectPicTotalSize > 20 * 1024 * 1024;
	}

	/**
	 * indexType picks the table: 1 album, 2 activity, 3 and 4 notice, 5 blog, 6 cookbook. The
	 * stored count is overwritten, not incremented. Any other type, or a sourceId with no row,
	 * changes nothing.
	 */
	public static void updateRecordLikeCount(int indexType, long sourceId,
			int count, boolean iLike) {
		switch (indexType) {
			case 1:
				Album album = AlbumDBService.getInstance().findById(sourceId);
				if (album != null) {
					album.setLikeCount(count);
					album.setILike(iLike);
					album.update();
				}
				break;
			case 2:
				Activiti activiti = ActivityDBService.getInstance().findById(
						sourceId);
				if (activiti != null) {
					activiti.setLikeCount(count);
					activiti.setILike(iLike);
					activiti.update();
				}
				break;
			case 3:
			case 4:
				Notice notice = NoticeDBService.getInstance().findById(sourceId);
				if (notice != null) {
					notice.setLikeCount(count);
					notice.setILike(iLike);
					notice.update();
				}
				break;
			case 5:
				Blog blog = BlogDBService.getInstance().findById(sourceId);
				if (blog != null) {
					blog.setLikeCount(count);
					blog.setILike(iLike);
					blog.update();
				}
				break;
			case 6:
				CookBook cookBook = CookBookDBService.getInstance().findById(
						sourceId);
				if (cookBook != null) {
					cookBook.setLikeCount(count);
					cookBook.setILike(iLike);
					cookBook.update();
				}
				break;
		}
	}

	/**
	 * Target types 1 and 2 map to index 3, and 3 and 4 map to index 4. Any other value also gives
	 * 3.
	 */
	public static int convertNoticeTargetTypeToIndexType(int targetType) {
		int indexType = 3;
		switch (targetType) {
			case 1:
			case 2:
				indexType = 3;
				break;
			case 3:
			case 4:
				indexType = 4;
				break;
		}
		return indexType;
	}

	public static String getPrincipalRoleName(Context context, String roleName) {
		return TextUtils.isEmpty(roleName) ? context
				.getString(R.string.teacher_str) : roleName;
	}

	/**
	 * The initial literal is used only for a Child whose relation is empty. A Principal gets its
	 * role name or the teacher string. Any other identity, including null (where instanceof is
	 * false), gets the teacher string.
	 */
	public static String getIdentityRelation(Context context,
												Identity identity) {
		String relation = "妈妈";
		if (identity instanceof Child) {
			if (StringUtil.hasLength(((Child) identity).getRelation())) {
				relation = ((Child) identity).getRelation();
			}
		} else if (identity instanceof Principal) {
			relation = getPrincipalRoleName(context, ((Principal) identity)
					.getRoleName());
		} else {
			relation = context.getString(R.string.teacher_str);
		}
		return relation;
	}

	/**
	 * Rules per index type. For 2, 3 and 5, role 1 always qualifies, and role 2 only with
	 * isMasterCreator, because && binds before ||. For 4, role 2 needs isMasterNotice; for 6, role
	 * 2 needs isCookbookCreator. For 1, 7 and 8, role 3 needs targetId == targetSId. Other types
	 * give false. Example: role 2, index 3, isMasterCreator false gives false.
	 */
	public static boolean isShowShareBtn(int roleType, long targetId, long targetSId, int indexType, boolean isMasterCreator,
										 boolean isCookbookCreator, boolean isMasterNotice) {
		boolean returnFlag = false;
		switch (indexType) {
			case 2:
			case 3:
			case 5:
				if (roleType == 1 ||
						roleType == 2 && isMasterCreator) {
					returnFlag = true;
				} else {
					returnFlag = false;
				}
				break;
			case 4:
				if (roleType == 2 && isMasterNotice) {
					returnFlag = true;
				} else {
					returnFlag = false;
				}
				break;
			case 6:
				if (roleType == 2 && isCookbookCreator) {
					returnFlag = true;
				} else {
					returnFlag = false;
				}
				break;
			case 1:
			case 7:
			case 8:
				if (roleType == 3 && targetId == targetSId) {
					returnFlag = true;
				} else {
					returnFlag = false;
				}
				break;
			default:
				break;
		}
		return returnFlag;
	}

	/**
	 * Broadcasts this action with the "updateRefreshAt" marker extra, the class id and the index
	 * type, for whatever receiver is registered for the action.
	 */
	public static void updateRefreshHistoryRefreshAt(Context context, long indexSchoolClassId, int indexType) {
		Intent intent = new Intent("com.quatetix.grow.android.activity.mainFragmentReceiver.findRed");
		intent.putExtra("updateRefreshAt", "updateRefreshAt");
		intent.putExtra("refreshAt", indexSchoolClassId);
		intent.putExtra("refreshType", indexType);
		context.sendBroadcast(intent);
	}

	/**
	 * Data type codes used here: 1 image, 2 audio, 4 video; "media" means audio or video.
	 */
	public static boolean isMediaData(int dataType) {
		return isVideoData(dataType) || isAudioData(dataType);
	}

	public static boolean isVideoData(int dataType) {
		return dataType == 4;
	}

	public static boolean isAudioData(int dataType) {
		return dataType == 2;
	}

	public static boolean isImgData(int dataType) {
		return dataType == 1;
	}

	/**
	 * Audio shows the tvLeft icon and a local audio background image instead of a thumbnail. Video
	 * shows the tvright icon and an "s" thumbnail. Both display the formatted duration. Images
	 * hide the duration view.
	 */
	public static String getGridItemImageUrlAndSetMediaTime(Context context, RecordResource resource, TextView tvTime,
															Drawable tvLeft, Drawable tvright) {
		String imageUrl = "";
		if (isMediaData(resource.getDataType())) {
			if (isAudioData(resource.getDataType())) {
				tvTime.setCompoundDrawables(tvLeft, null, null, null);
				imageUrl = getLocalDrawableUrl(R.drawable.audio_bg);
			} else {
				tvTime.setCompoundDrawables(tvright, null, null, null);
				imageUrl = getImageUrl(context, resource.getResourceUrl(), "s", resource.getRotate());
			}
			tvTime.setText(Utils.formatDataDuration(resource.getDataTime()));
			tvTime.setVisibility(View.VISIBLE);
		} else {
			imageUrl = getImageUrl(context, resource.getResourceUrl(), "s", resource.getRotate());
			tvTime.setVisibility(View.GONE);
		}
		return imageUrl;
	}

	public static String getGridItemImageUrlAndSetMediaTime(Context context, ImageItem imageItem, TextView tvTime, Drawable tvLeft, Drawable tvright) {
		String imagePath = imageItem.getImagePath();
		String imageUrl = getImageUrl(context, imagePath, "s", imageItem.getRotate());
		if (GrowBookUtils.isMediaData(imageItem.getDataType())) {
			if (GrowBookUtils.isAudioData(imageItem.getDataType())) {
				tvTime.setCompoundDrawables(tvLeft, null, null, null);
				imageUrl = getLocalDrawableUrl(R.drawable.audio_bg);

			} else {
				tvTime.setCompoundDrawables(tvright, null, null, null);
			}
			tvTime.setText(Utils.formatDataDuration(imageItem.getDataTime()));
			tvTime.setVisibility(View.VISIBLE);
		} else {
			tvTime.setVisibility(View.GONE);
		}
		return imageUrl;
	}

	/**
	 * A null Integer becomes 0 instead of throwing during unboxing.
	 */
	public static int getIntValue(Integer i) {
		return i == null ? 0 : i;
	}

	public static long getLongValue(Long i) {
		return i == null ? 0 : i;
	}
	
	/**
	 * A new API object is created only when none is passed in. The login request is sent only when
	 * the client app is installed and supports the API; otherwise nothing happens.
	 */
	public static void  bindWithWx(Context context,IWXAPI mWeixinAPI) {
		if (mWeixinAPI == null) {
			mWeixinAPI =WXAPIFactory.createWXAPI(context, "YOUR_WX_APP_ID" , false);
		}
		
        // 判断用户是否已安装微信客户端
            if (mWeixinAPI .isWXAppInstalled() &&  mWeixinAPI.isWXAppSupportAPI()) { 
                final SendAuth.Req req = new  SendAuth.Req();
                req.scope = "snsapi_userinfo" ;
                req.state = "wechat_sdk_demo_test" ;
                 mWeixinAPI .sendReq(req);
            }
	}
	/**
	 * Appends the current identity id and type from BaseApplication, plus the stored cellphone and
	 * sessionId, starting with "?" or continuing an existing query. Missing preferences are
	 * concatenated as the text "null". An empty url is returned unchanged.
	 */
	public static String getUrlWithInfo(String url, Context context) {
		if (StringUtil.hasLength(url)) {
			BaseApplication app = BaseApplication.getInstance();
			String cellphone = PreferencesUtils.getStringPreference(context,
					"sharePreference", "cellphone", null);
			String sessionId = PreferencesUtils.getStringPreference(context,
					"sharePreference", "sessionId", null);
			if (url.contains("?")) {
				url += "&&targetId=" + app.getIdentityId() + "&&targetType="
						+ app.getIdentityType() + "&&passport=" + cellphone
						+ "&&token=" + sessionId;
			} else {
				url += "?targetId=" + app.getIdentityId() + "&&targetType="
						+ app.getIdentityType() + "&&passport=" + cellphone
						+ "&&token=" + sessionId;
			}
		}
		return url;
	}
	
	/**
	 * Placeholder notice with a drawable image and -1 ids, for use when there is no real carousel
	 * data.
	 */
	public static MyForumNotice getDefaultForumNotice(){		
		return	new MyForumNotice(
			"drawable://2130837810", null, -1L, -1, -1);
	}

	/**
	 * Reads the identity's carousel list, stored under forumNoticeIdentity_<type>_<id> by
	 * saveForumNoticeIdentities, and the default list. When the identity list is empty, the
	 * defaults are returned alone. Otherwise both are merged and sorted by MyForumNotice's natural
	 * order. A JSON error falls back to whatever defaults were parsed. If both strings are
	 * missing, the result is Collections.emptyList(), which rejects additions.
	 */
	public static List<MyForumNotice> getForumNoticeList(Context context){

		BaseApplication app = BaseApplication.getInstance();
		final long roleId = app.getIdentityId();
		final int roleType = app.getIdentityType();
		List<MyForumNotice> fnList=Collections.emptyList();
		List<MyForumNotice> fnListDefault=Collections.emptyList();
		List<MyForumNotice> fnListAll=new ArrayList<MyForumNotice>();

		String forumNoticeIdentityStr= PreferencesUtils.getStringPreference(context, "growPreference",
				"forumNoticeIdentity_"+roleType+"_"+roleId, null);
		Log.i("forumNoticeIdentityStr", "roleType==" + roleType + " forumNoticeIdentityStr==" + forumNoticeIdentityStr);
		try {
			if (!TextUtils.isEmpty(forumNoticeIdentityStr)) {
				JSONArray array = new JSONArray(forumNoticeIdentityStr);
				fnList = JsonParseUtil.parseForumNoticeArray(array);
			}
			String forumNoticeDefaultStr = PreferencesUtils.getStringPreference(context, "growPreference",
					"forumNoticeDefault", null);

			Log.i("forumNoticeIdentityStr", "forumNoticeDefaultStr==" + forumNoticeDefaultStr);
			if (!TextUtils.isEmpty(forumNoticeDefaultStr)) {
				JSONArray array = new JSONArray(forumNoticeDefaultStr);
				fnListDefault = JsonParseUtil.parseForumNoticeArray(array);

			}
			if (fnList.isEmpty()) {
				fnListAll = fnListDefault;
			} else {
				fnListAll.addAll(fnList);
				fnListAll.addAll(fnListDefault);
				Collections.sort(fnListAll);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			fnListAll = fnListDefault;
		}
		return fnListAll;

	}

	/**
	 * Counts above 99 are capped for display, so 100 shows "99+" and 99 shows "99".
	 */
	public static String getCommentBtnTextNum(int commentCount){
		return commentCount>99? "99+":String.valueOf(commentCount);
	}
	/**
	 * A null or empty array leaves the previous value in place. This is why
	 * saveForumNoticeIdentities clears the keys before saving.
	 */
	public static void saveForumNotice(Context context, String key,JSONArray array) {
		if (array != null && array.length() > 0) {
			PreferencesUtils.setStringPreference(context,"growPreference",
					key, array.toString());
		}
	}
	/**
	 * Stores "" rather than removing the key; getForumNoticeList treats an empty string as absent.
	 */
	public static void clearForumNotice(Context context, String key) {
			PreferencesUtils.setStringPreference(context,"growPreference",
					key, "");
	}

	/**
	 * Both flower writers are static synchronized methods, so they lock the class and run one at a
	 * time with each other.
	 */
	public static synchronized void saveFlowerFlag(Context context, String key, boolean flag) {
		PreferencesUtils.setBooleanPreference(context, "growPreference", key, flag);
	}

	public static synchronized void saveFlowerAddFlag(Context context, String key, int add) {
		PreferencesUtils.setIntPreference(context, "growPreference", key, add);
	}

	public static int getFlowerAddFlag(Context context, String key){
		return PreferencesUtils.getIntPreference(context, "growPreference", key, 0);
	}

	public static void saveMonthFlag(Context context, String key, int add) {
		PreferencesUtils.setIntPreference(context, "growPreference", key, add);
	}

	/**
	 * Returns 0 when no value has been stored under key.
	 */
	public static int getMonthFlag(Context context, String key){
		return PreferencesUtils.getIntPreference(context, "growPreference", key, 0);
	}
/*
* 先清除各身份本地保存的轮播图数据，然后再保存网络返回的数据
*
* */
	public static void  saveForumNoticeIdentities(Context context,JSONArray array,List<Principal> principalList,List<TeacherClassRelation> teacherList,List<Child> childList) throws JSONException {
	// The keys must match the ones getForumNoticeList builds from identity type and id. Principals
	// use type 2 with teacherId, teachers type 1 with teacherId, and children type 3 with
	// parentId.
	if (principalList!=null && principalList.size()>0){
		for (int i = 0; i<principalList.size(); i++){
			long targetId = principalList.get(i).getTeacherId();
			int targetType = 2;
			clearForumNotice(context, "forumNoticeIdentity_"+targetType+"_"+targetId);
		}
	}
	if (teacherList!=null && teacherList.size()>0) {
		for (int i = 0; i < teacherList.size(); i++) {
			long targetId = teacherList.get(i).getTeacherId();
			int targetType = 1;
			clearForumNotice(context, "forumNoticeIdentity_"+targetType+"_"+targetId);
		}
	}
	if (childList!=null && childList.size()>0) {
		for (int i = 0; i < childList.size(); i++) {
			long targetId = childList.get(i).getParentId();
			int targetType = 3;
			clearForumNotice(context, "forumNoticeIdentity_"+targetType+"_"+targetId);
		}
	}
	// Each server entry's targetType and targetId form the key. A missing carouselFigures array
	// throws JSONException to the caller, after the clearing above has already happened.
	if (array!=null&&array.length()>0){
		for (int i =0; i<array.length();i++){
			JSONObject obj = array.getJSONObject(i);
			if (obj!=null){
				long targetId = JsonUtil.getLong(obj, "targetId");
				int targetType = JsonUtil.getInt(obj, "targetType");
				saveForumNotice(context,
						"forumNoticeIdentity_"+targetType+"_"+targetId,
					obj.getJSONArray("carouselFigures"));
			}

		}
	}
	}


	/**
	 * The flag is true if any entry has the new flag; an empty list stores false. It is written to
	 * the "ap_" preference file, not to growPreference.
	 */
	public static void setNewFlagFindIndexPreference(Context context, long roleId, int roleType, List<MyFindIndex> list) {
		boolean flag = false;
		for (MyFindIndex findIndex:list) {
			flag = findIndex.isHasNewFlag();
			if (flag) {
				break;
			}
		}
		PreferencesUtils.setBooleanPreference(context, "ap_",
				"newFlagFindIndexMenu_" +roleId+"_"+roleType, flag);
	}


	/**
	 * Adds token, passport, targetId and targetType, starting with "?" or appending with "&" when
	 * a query already exists. A null or empty resourceUrl is returned unchanged.
	 */
	public static String getWebUrlWithParams(String resourceUrl, String sessionId, String passport, long targetId, int targetType) {
		if (!TextUtils.isEmpty(resourceUrl)) {
			if (resourceUrl.contains("?")) {
				resourceUrl = resourceUrl + "&token=" + sessionId + "&passport=" + passport + "&targetId=" + targetId + "&targetType=" + targetType;

			} else {
				resourceUrl = resourceUrl + "?token=" + sessionId + "&passport=" + passport + "&targetId=" + targetId + "&targetType=" + targetType;

			}
		}
		return resourceUrl;
	}

	/**
	 * Only Child identities are checked, and the result comes from StudentDBService.findByChildId.
	 * Any other identity gives false.
	 */
	public static boolean IsRelativeStudent(Context context, Identity identity, long childId) {
		if (identity instanceof Child) {
			return StudentDBService.getInstance().findByChildId(childId);
		}
		return false;
	}
	/**
	 * True only for a Child related to childId, and only for index types 2, 3 and 5.
	 */
	public static boolean isListShowFlower(Context context, Identity identity, int indexType, long childId) {
		if (identity instanceof Child && IsRelativeStudent(context, identity, childId)
				&& (indexType == 2 || indexType == 3
				|| indexType == 5)) {
			return true;
		} else {
			return false;
		}

	}

	/**
	 * Both garden pages are relative to the mobile base address from getBaseUrl.
	 */
	public static String getFlowerUrl(Context context)  {
		String baseUrl = GrowBookUtils.getBaseUrl(context);
		return baseUrl + "Garden/index.html";
	}
	public static String getMyFlowerUrl(Context context)  {
		String baseUrl = GrowBookUtils.getBaseUrl(context);
		return baseUrl+"garden/myFlower";

	}
}
