/*
 * Shared login handling for the app's login screens. On creation it gathers device and app-version
 * details into the application object. Subclasses then pass a server reply to parseLoginData or
 * parseLoginDataWeiXin, and both hand the login data to parseLoginDataInfo. That method stores
 * account info, registers the push alias, reads the old cached principals, teachers and children,
 * empties those tables, parses the new lists and writes them through saveData. selectLoginIdentity
 * reads the tables saveData fills, picks the current identity and records it as the single
 * LoginIdentity row.
 */
package com.quatetix.grow.android.activity;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.LoginIdentity;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.LoginIdentityDBService;
import com.quatetix.grow.android.dbservice.PrincipalDBService;
import com.quatetix.grow.android.dbservice.SchoolClassDBService;
import com.quatetix.grow.android.dbservice.StudentDBService;
import com.quatetix.grow.android.dbservice.TeacherClassRelationDBService;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.SysUtil;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginBaseActivity extends AppActivity{
	protected BaseApplication app;
	/**
	 * Filled by initDeviceInfo and copied into the application object; appVersion stays null if
	 * the package lookup fails.
	 */
	String deviceId,os,osVersion,model,appVersion;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		app = (BaseApplication) getApplication();
		initDeviceInfo();
	}
	
	private void initDeviceInfo() {
        // deviceId is the push token with an android_ prefix, so it holds whatever token the push
        // config returns at this moment.
        deviceId = "android_"+XGPushConfig.getToken(this); //设备ID
        os = Build.FINGERPRINT; //操作系统
        osVersion = Build.VERSION.RELEASE; //操作系统版本
        model = Build.MODEL; //手机设备型号
        try {
			PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
			appVersion = packInfo.versionName; //app版本
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
        app.setDeviceId(deviceId);
        app.setAppVersion(appVersion);
        app.setOs(os);
        app.setOsVersion(osVersion);
        app.setModel(model);
	}
	
	/**
	 * Returns -1 for empty or unparsable text or any missing key, Integer.MIN_VALUE when the
	 * result field is not 0, and otherwise the code from parseLoginDataInfo; the starting -1 is
	 * what that method hands back when the account id is not positive.
	 */
	protected int parseLoginData(String jsonText, String passport) {
		int result = -1;
		if(StringUtil.hasLength(jsonText)){
			try {
				JSONObject obj = new JSONObject(jsonText);
				int res = obj.getInt("result");
				if(res==0){
					// Set before the data is read, so the guide page stays switched off even if
					// parsing later throws.
					PreferencesUtils.setBooleanPreference(this, "growPreference", "to_guide_page", false);
					JSONObject dataObj = obj.getJSONObject("data");
					result = parseLoginDataInfo("", passport, result, dataObj);
				}else {
					result=Integer.MIN_VALUE;
				}
				
			} catch (JSONException e) {
				e.printStackTrace();
				result = -1;
			}
		}
		
		return result;
	}
	
	/**
	 * Unlike parseLoginData, the result field is not checked; the login data comes from
	 * data.loginData, and unionId is the fallback used when that object carries none.
	 */
	protected int parseLoginDataWeiXin(String unionId,String jsonText, String passport) {
		int result = -1;
		if(StringUtil.hasLength(jsonText)){
			try {
				JSONObject obj = new JSONObject(jsonText);
				PreferencesUtils.setBooleanPreference(this, "growPreference", "to_guide_page", false);
				JSONObject dataObjs = obj.getJSONObject("data").getJSONObject("loginData");
				result = parseLoginDataInfo(unionId, passport, result, dataObjs);
			} catch (JSONException e) {
				e.printStackTrace();
				result = -1;
			}
		}
		return result;
	}
	
	/**
	 * Returns the incoming result when the account id is 0 or less, 0 when any principal, teacher
	 * or child was parsed and saved, 4 when groups is non-empty but all three lists are empty, and
	 * -999 when everything is empty (for example -1 with no groups becomes -999). A missing
	 * required array or account object throws JSONException to the caller.
	 */
	protected int parseLoginDataInfo(String unionIdn,String passport,int result, JSONObject loginDataObj)throws JSONException {
		String unionId = unionIdn;
		if (loginDataObj.has("unionId")) {
			unionId = JsonUtil.getString(loginDataObj,"unionId");
		}
		JSONObject accountObj  = loginDataObj.getJSONObject("account");
		long accountId = JsonUtil.getLong(accountObj, "id");
		String sessionId = JsonUtil.getString(accountObj,"sessionId");
		app.setAdUrl(JsonUtil.getString(loginDataObj, "advUrl"));
		//清除园圈公告缓存（上一帐号的缓存影响）
		GrowBookUtils.clearForumNotice(getApplicationContext(), "forumNoticeDefault");
		GrowBookUtils.saveForumNotice(getApplicationContext(), "forumNoticeDefault", loginDataObj.getJSONArray("carouselFigures"));
		if( accountId > 0 ){
			app.setAccountId(accountId);
			//根据accountId注册信鸽
			XGPushManager.registerPush(getApplicationContext(),"alias_"+accountId);
			GrowBookUtils.setAccountInfo(getApplicationContext(), accountId, passport, sessionId,unionId);
			//清空之前登录账号留在内存中的DAO
			app.clearAppDao();
			// Read before the deletes below so saveData can copy their flowers values onto the
			// newly parsed entries.
			List<Principal> principalListOld = PrincipalDBService.getInstance().findByAccountId(accountId);
			List<TeacherClassRelation> teacherListOld = TeacherClassRelationDBService.getInstance().findTeacherListByAccountId(accountId);
			List<Child> childListOld = ChildDBService.getInstance().findAllByAccountId(accountId);
			//先清空本地缓存
			PrincipalDBService.getInstance().deleteAll();
			TeacherClassRelationDBService.getInstance().deleteAll();
			// Students are removed only for this account, while the other four tables are emptied
			// completely.
			StudentDBService.getInstance().deleteAllByAccountId(accountId);
			ChildDBService.getInstance().deleteAll();
			SchoolClassDBService.getInstance().deleteAll();
			//解析送审群组数据
			result=parseGroup(result,loginDataObj);
			//解析园领导数据
			List<Principal> principalList = parsePrincipalList(loginDataObj,unionId);
			//解析老师列表数据
			List<TeacherClassRelation> teacherList = JsonParseUtil.parseTeachers(loginDataObj.getJSONArray("teachers"),unionId);
			//解析亲子数据
			List<Child> childList = JsonParseUtil.parseChildren(
					loginDataObj.getJSONArray("children"), accountId, unionId);
			//缓存园圈轮播公告
			Log.i("loginDataObj", ""+loginDataObj);
			GrowBookUtils.saveForumNoticeIdentities(getApplicationContext(), loginDataObj.getJSONArray("carouselFigureIdentities"), principalList, teacherList, childList);
			//如果园领导、老师、家长都为空
			if ((teacherList.isEmpty()) && (childList.isEmpty())
					&& (principalList.isEmpty())) {
				if (result == -1) {
					result = -999;
				}
			} else {
				//不处于待审核阶段
				saveData(accountId, principalList, teacherList, childList,
						principalListOld, teacherListOld, childListOld);
				result = 0;
			}
		} 
		return result;
	}
	
	/**
	 * A missing specialTeachers key gives an immutable empty list instead of an exception.
	 */
	private List<Principal> parsePrincipalList(JSONObject dataObj,String unionId)throws JSONException {
		final List<Principal> principalList;
		if(dataObj.has("specialTeachers")){
			principalList = JsonParseUtil.parsePrincipals(dataObj.getJSONArray("specialTeachers"),unionId);
		}else{
			principalList = Collections.emptyList();
		}
		return principalList;
	}
	
	/**
	 * Only a present, non-empty groups array changes the code to 4.
	 */
	private int parseGroup(int result,JSONObject dataObj) throws JSONException{
		if(dataObj.has("groups")){
			final JSONArray groupArray = dataObj.getJSONArray("groups");
			if(groupArray.length()>0){
				result = 4;
			}
		}
		return result;
	}
	
	
	/**
	 * School classes and students reachable from teachers and children go into id-keyed maps, so
	 * each id is saved once and a repeated id keeps its first position but the later object.
	 */
	private void saveData(long accountId, List<Principal> pList,List<TeacherClassRelation> tList, List<Child> cList,
			List<Principal> principalListOld, List<TeacherClassRelation> tListOld, List<Child> cListOld) {
		Map<Long, SchoolClass> scMap = new LinkedHashMap<Long, SchoolClass>();
		Map<Long, Student> studentMap = new LinkedHashMap<Long, Student>();
		Map<Long, Child> childMap = new LinkedHashMap<Long, Child>();
		int count = 0;
		
		//给老师列表赋flowers值
		if(tList!=null&&tListOld!=null&&tList.size()==tListOld.size()){
			for(int i = 0;i<tList.size();i++){
				for(int j = 0;j<tList.size();j++){
					if(tListOld.get(j).getTeacherId()==tList.get(i).getTeacherId()){
						if(tListOld.get(j).getFlowers()!=0){
							count=tListOld.get(j).getFlowers();
						}
					}
				}
			}
		} 
			
		for (TeacherClassRelation teacher : tList) {
			teacher.setFlowers(count);
			SchoolClass sc = teacher.getSchoolClass();
			if (sc != null) {
				scMap.put(sc.getId(), sc);
			}
		}
		
		//给亲子列表赋flowers值
		for (Child child : cList) {
			// A child takes the flowers of the last old child with the same parentId; with no
			// match it keeps the value it was parsed with.
			if(cListOld != null){
				for(Child childOld: cListOld){
					if(childOld.getParentId()==child.getParentId()){
						child.setFlowers(childOld.getFlowers());
					}
				}
			}
			childMap.put(child.getId(), child);
			List<Student> stuList = child.getStudentList();
			if (!(stuList == null || stuList.isEmpty())) {
				for (Student student : stuList) {
					studentMap.put(student.getId(), student);
					SchoolClass sc = student.getSchoolClass();
					if (sc != null) {
						scMap.put(sc.getId(), sc);
					}
				}
			}
		}
		if(!pList.isEmpty()){
			PrincipalDBService.getInstance().savePrincipals(pList);
		}
		SchoolClassDBService.getInstance().saveSchoolClasses(scMap.values());
		TeacherClassRelationDBService.getInstance().saveTeachers(tList);
		ChildDBService.getInstance().saveChildren(childMap.values());
		StudentDBService.getInstance().saveStudents(studentMap.values());
	}
	
	/**
	 * Returns 0 once an identity is found and made current, or -1 when none is stored or cached.
	 * The stored type is 1 for a teacher, 2 for a principal and 3 for a child. Teachers set their
	 * own school class, children take the class of their first student in class order, and
	 * principals leave the class unchanged.
	 */
	protected int selectLoginIdentity(long accountId) {
		int result = -1;
		Identity identity = null;
		
		LoginIdentity li = LoginIdentityDBService.getInstance().findByAccountId(accountId);
		if(li != null) {
			identity = li.getIdentity();
		}
		if(identity == null) {
			identity = loginFirstTime(accountId);
		}
		if(identity != null) {
			result = 0;
			
			app.setCurrentIdentity(identity);
			
			if(identity instanceof TeacherClassRelation) {
				int lastLoginType = 1;
				createOrUpdateLoginIdentity(accountId, ((TeacherClassRelation)identity).getTeacherId(), lastLoginType);
				app.setSchoolClass(((TeacherClassRelation)identity).getSchoolClass());
			}else if(identity instanceof Child) {
				int lastLoginType = 3;
				createOrUpdateLoginIdentity(accountId, ((Child)identity).getId(), lastLoginType);
				List<Student> sList = StudentDBService.getInstance().findByChildIdOrderBySchoolClass(identity.getId());
				if(!sList.isEmpty()){
					app.setSchoolClass(sList.get(0).getSchoolClass());
				}
			}else if(identity instanceof Principal) {
				int lastLoginType = 2;
				createOrUpdateLoginIdentity(accountId, ((Principal)identity).getTeacherId(), lastLoginType);
			}
		}

		return result;
	}
	
	/**
	 * Priority is fixed: first principal, else first teacher ordered by school class, else first
	 * child in the repository's ordering; null when all three are empty.
	 */
	private Identity loginFirstTime(long accountId) {
		Identity identity = null;
		
		List<Principal> pList = PrincipalDBService.getInstance().findByAccountId(accountId);
		if(!pList.isEmpty()) {
			identity = pList.get(0);
		}
		if(identity == null) {
			List<TeacherClassRelation> tList = 
					TeacherClassRelationDBService.getInstance().findByAccountIdOrderBySchoolClass(accountId);
			if(!tList.isEmpty()) {
				identity = tList.get(0);
			}
		}
		if(identity == null) {
			List<Child> cList = ChildDBService.getInstance().findAllByAccountIdOrderByRelateStudentAndName(accountId);
			if(!cList.isEmpty()) {
				identity = cList.get(0);
			}
		}
		
		return identity;
	}
	
	private void createOrUpdateLoginIdentity(long accountId, long lastLoginId, int lastLoginType) {
		LoginIdentity li = new LoginIdentity(null, accountId, lastLoginId, lastLoginType);
		// Every stored row is removed first, so the table holds only the latest choice whatever
		// the account.
		LoginIdentityDBService.getInstance().deleteAll();
		LoginIdentityDBService.getInstance().save(li);
	}
	
	
	@Override
	public void onBackPressed(){   
		super.onBackPressed();		
        SysUtil sysUtil = new SysUtil(this);
		sysUtil.exit();	
    }  
	
	class LoginMainEvent{
		public int result;
		public LoginMainEvent(int result){
			this.result = result;
		}
	}
	
	class LoginIdentityAsyncEvent{
		
	}
}
