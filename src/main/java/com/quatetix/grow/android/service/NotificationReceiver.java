/*
 * Handles push notification broadcasts. It reads the JSON extra, checks that the notification
 * targets the signed-in account, and opens the matching screen, switching to another identity of
 * the same account first when the current one may not see it. onReceive chooses a role from the
 * notification type, the current identity type and the permission bits. The setPrincipalIdentity,
 * setTeacherIdentity and setChildIdentity helpers each try one role, but only while no earlier
 * role has matched. changeIdentity records any switch in hasChangeIdentity, which showViewPage
 * reads to choose between starting one activity and rebuilding the task stack. A notification for
 * a different account logs the user out.
 */
package com.quatetix.grow.android.service;

import android.annotation.TargetApi;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.LoginActivity;
import com.quatetix.grow.android.activity.act.ActInfoDetailActivity;
import com.quatetix.grow.android.activity.act.ReportWebViewActivity;
import com.quatetix.grow.android.activity.act.WebViewWithTitleBarActivity;
import com.quatetix.grow.android.activity.eval.CheckEvaluationActivity;
import com.quatetix.grow.android.activity.fragment.MainFragmentActivity;
import com.quatetix.grow.android.activity.my.MyMessageActivity;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.dbservice.ChildDBService;
import com.quatetix.grow.android.dbservice.PrincipalDBService;
import com.quatetix.grow.android.dbservice.SchoolClassDBService;
import com.quatetix.grow.android.dbservice.TeacherClassRelationDBService;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.tencent.android.tpush.XGPushManager;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * <p>Description: 通知广播接受器</p>
 */
public class NotificationReceiver extends BroadcastReceiver {

    private static final String TAG = NotificationReceiver.class.getSimpleName();
    /**
     * Reassigned from the application singleton on every broadcast. AsyncLogout reads it when the
     * task is created and again in the background.
     */
    private BaseApplication app;
    /**
     * Per-broadcast state: cleared at the start of onReceive, set by changeIdentity, and read by
     * showViewPage to choose the launch mode.
     */
    private boolean hasChangeIdentity = false;
    
    public static final String NOTIFICATION_RECEIVER = 
            "com.quatetix.grow.android.service.notificationReceiver";

    @Override
    public void onReceive(Context context, Intent intent) {
        app = BaseApplication.getInstance();
        hasChangeIdentity = false;
        
        // These are the account and identity from before any switch. Every later role comparison
        // uses these values, not the identity a switch produces.
        long accountId = app.getAccountId();
        long roleId = app.getIdentityId();
        int roleType = app.getIdentityType();
        
        DebugUtils.d(TAG, "----accountId=" + accountId + "-----roleId=" + roleId + "----roleType=" + roleType);
        
        // 应用是否在运行的标识
        boolean isAppRunning = false;
        
        // 判断应用是否正在运行    
        ActivityManager am = (ActivityManager) context  
                .getSystemService(Context.ACTIVITY_SERVICE);  
  
        // Checks up to 100 tasks. The app counts as running when any task's top or base activity
        // belongs to this package; the loop stops at the first match.
        List<ActivityManager.RunningTaskInfo> list = am.getRunningTasks(100);  
        String MY_PKG_NAME = context.getPackageName();  
        for (ActivityManager.RunningTaskInfo info : list) {
            if (info.topActivity.getPackageName().equals(MY_PKG_NAME) ||  
                    info.baseActivity.getPackageName().equals(MY_PKG_NAME)) {
                
                isAppRunning = true;  
                
                info.baseActivity.getClassName();
                
                DebugUtils.d(TAG, info.topActivity.getPackageName() +
                        " -----info.baseActivity.getPackageName()=" + info.baseActivity.getClassName());
                
                break;
            }  
        }

        // 获取自定义内容
        String customContent = intent.getStringExtra("customContent");
        System.out.println("customContent==" + customContent);

        // A missing or empty extra skips all handling, so no page opens and no logout happens.
        boolean hasLength = StringUtil.hasLength(customContent);
        
        try {
            if (hasLength) {
                // Malformed JSON throws JSONException, which is caught at the end, so nothing is
                // opened.
                JSONObject obj = new JSONObject(customContent);
                
                // The helpers show how the permission bits map to roles: bit 1 is checked with a
                // child lookup, bit 2 with a teacher-class relation and bit 4 with a principal
                // record. The roleType checks below pair type 3 with bit 1, type 1 with bit 2 and
                // type 2 with bit 4.
                int permission = JsonUtil.getInt(obj, "permission");
                int notiType = JsonUtil.getInt(obj, "type");
                long notiObjectId = JsonUtil.getLong(obj, "objectId");
                long notiSchoolClassId = JsonUtil.getLong(obj, "schoolClassId");
                long notiAccountId = JsonUtil.getLong(obj, "accountId");
                long notiStudentId = JsonUtil.getLong(obj, "studentId");
                long notiSubjectId = JsonUtil.getLong(obj, "subjectId");
                long notiSchoolId = JsonUtil.getLong(obj, "schoolId");
                //通用类型：noticeType=4(成长记录消息)
                int noticeType = JsonUtil.getInt(obj, "noticeType", -1);
                //通用类型：带有url的消息通知
                String url = JsonUtil.getString(obj, "url");
                
                // 判断是否显示内容视图
                boolean flag = false;
                
                // Any mismatch between the pushed account and the signed-in one leads to logout,
                // whatever the type.
                if (accountId == notiAccountId) {
                    switch (notiType) {
                        // Evaluation requires bit 1 and a resolvable child. When that child is
                        // already the current identity (roleType 3 with the same id), no switch is
                        // made. The break leaves only the switch statement, so the flag check
                        // below still opens the page.
                        case 2:
                        	//老师评价
                            if ((permission & 1) == 1) {
                                Child child = findChild(notiAccountId, notiStudentId, notiSchoolClassId);
                                if (child != null) {
                                    flag = true;
                                    if (roleType == 3 &&
                                            child.getId() == roleId) {
                                        break;
                                    } else {
                                        changeIdentity(context, child);
                                    }
                                }
                            }
                            break;
                        // The current role is kept when its own permission bit is set. Otherwise
                        // the other roles are tried in a fixed order, and the first one found
                        // wins. For example, with roleType 2 and permission 3, bit 4 is clear, so
                        // the teacher relation for the class is looked up; if none exists, the
                        // child lookup runs. Any roleType other than 1, 2 or 3 leaves flag false,
                        // so nothing opens.
                        case 1:
                        case 5:
                        case 4:
                        case 7: //群通知
                            //先查以前的身份指定的权限,没有再查找所有的身份
                            if (roleType == 1) {
                                if ((permission & 2) == 2) {
                                    flag = true;
                                } else {
                                    flag = setPrincipalIdentity(context, flag, permission,
                                            notiAccountId, notiSchoolId);
                                    flag = setChildIdentity(context, flag, permission,
                                            notiAccountId, notiStudentId, notiSchoolClassId);
                                }
                            } else if (roleType == 2) {
                                if ((permission & 4) == 4) {
                                    flag = true;
                                } else {
                                    flag = setTeacherIdentity(context, flag, permission,
                                            notiAccountId, notiSchoolClassId);
                                    flag = setChildIdentity(context, flag, permission,
                                            notiAccountId, notiStudentId, notiSchoolClassId);
                                }
                            } else if (roleType == 3) {
                                // For a current child identity, flag is set only when the resolved
                                // child is the current one. Without a student id, the current
                                // identity id is used to find the child in the class.
                                if ((permission & 1) == 1) {
                                    Child child = null;
                                    if (notiStudentId > 0) {
                                        child = findChild(notiAccountId, notiStudentId, notiSchoolClassId);
                                    } else {
                                        child = ChildDBService.getInstance()
                                                .findByAccountIdAndChildIdAndSchoolClassId(
                                                        notiAccountId, roleId, notiSchoolClassId);
                                    }
                                    if (child != null && child.getId() == roleId) {
                                        flag = true;
                                    }
                                }
                                
                                // These run whatever the outcome above, but each returns at once
                                // when flag is already true. So principal, teacher and child are
                                // tried in that order only when the current child did not match.
                                flag = setPrincipalIdentity(context, flag, permission,
                                        notiAccountId, notiSchoolId);
                                flag = setTeacherIdentity(context, flag, permission,
                                        notiAccountId, notiSchoolClassId);
                                flag = setChildIdentity(context, flag, permission,
                                        notiAccountId, notiStudentId, notiSchoolClassId);
                            }
                            
                            break;
                        case 3: //园校公告
                        case 6: //班级公告
                            //先查以前的身份指定的权限,没有再查找所有的身份
                            if (roleType == 1) {
                                if ((permission & 2) == 2) {
                                    flag = true;
                                } else {
                                    flag = setPrincipalIdentity(context, flag, permission,
                                            notiAccountId, notiSchoolId);
                                    flag = setChildIdentity(context, flag, permission,
                                            notiAccountId, notiStudentId, notiSchoolClassId);
                                }
                            } else if (roleType == 2) {
                                if ((permission & 4) == 4) {
                                    flag = true;
                                } else {
                                    flag = setTeacherIdentity(context, flag, permission,
                                            notiAccountId, notiSchoolClassId);
                                    flag = setChildIdentity(context, flag, permission,
                                            notiAccountId, notiStudentId, notiSchoolClassId);
                                }
                            } else if (roleType == 3) {
                                // Announcements look up the child by the current identity id and
                                // class only, ignoring the student id. Any record found counts as
                                // a match.
                                if ((permission & 1) == 1) {
                                    Child child = ChildDBService.getInstance()
                                        .findByAccountIdAndChildIdAndSchoolClassId(
                                                notiAccountId, roleId, notiSchoolClassId);
                                    if (child != null) {
                                        flag = true;
                                    }
                                }
                                
                                flag = setPrincipalIdentity(context, flag, permission,
                                        notiAccountId, notiSchoolId);
                                flag = setTeacherIdentity(context, flag, permission,
                                        notiAccountId, notiSchoolClassId);
                                flag = setChildIdentity(context, flag, permission,
                                        notiAccountId, notiStudentId, notiSchoolClassId);
                            }
                            break;
                        // For report reminders, a child identity with bit 1 matches without any
                        // lookup. When bit 1 is clear, only the principal and teacher roles are
                        // tried, never the child role.
                        case 11: //园校每日考勤报表提醒
                        case 12: //园校每月考勤报表提醒
                        case 13:
                        case 14:
                            //先查以前的身份指定的权限,没有再查找所有的身份
                            if (roleType == 1) {
                                if ((permission & 2) == 2) {
                                    flag = true;
                                } else {
                                    flag = setPrincipalIdentity(context, flag, permission,
                                            notiAccountId, notiSchoolId);
                                    flag = setChildIdentity(context, flag, permission,
                                            notiAccountId, notiStudentId, notiSchoolClassId);
                                }
                            } else if (roleType == 2) {
                                if ((permission & 4) == 4) {
                                    flag = true;
                                } else {
                                    flag = setTeacherIdentity(context, flag, permission,
                                            notiAccountId, notiSchoolClassId);
                                    flag = setChildIdentity(context, flag, permission,
                                            notiAccountId, notiStudentId, notiSchoolClassId);
                                }
                            } else if (roleType == 3) {
                                if ((permission & 1) == 1) {
                                    flag = true;
                                } else {
                                    flag = setPrincipalIdentity(context, flag, permission,
                                            notiAccountId, notiSchoolId);
                                    flag = setTeacherIdentity(context, flag, permission,
                                            notiAccountId, notiSchoolClassId);
                                }
                            }
                            break;
                        // Opens the URL page directly, with no permission or identity check. flag
                        // stays false, so the page is not opened a second time below.
                        case 15: //通用类型：带有url的消息通知
                            showViewPage(context, notiType, notiObjectId, notiStudentId, notiSubjectId,
                                    isAppRunning, url, notiSchoolId, noticeType);
                            break;
                        default :
                            break;
                    }
                    // Runs after any identity switch, so hasChangeIdentity already reflects it
                    // when showViewPage reads it.
                    if (flag) {
                        showViewPage(context, notiType, notiObjectId, notiStudentId, notiSubjectId,
                                isAppRunning, url, notiSchoolId, noticeType);
                    }
                } else {// 当前的账号id不一致就退出登陆
                    logout(context);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    /**
     * Looks up by student id when it is positive, otherwise by class id. The school class is
     * attached only when both records are found. The result may be null.
     */
    private Child findChild(long accountId, long studentId, long schoolClassId) {
        Child child = null;
        SchoolClass sc = null;
        if (studentId > 0) {
            child = ChildDBService.getInstance().findByAccountIdAndStudentId(accountId, studentId);
            sc = SchoolClassDBService.getInstance().findByStudentId(studentId);
        } else {
            child = ChildDBService.getInstance().findByAccountIdAndSchoolClassId(accountId, schoolClassId);
            sc = SchoolClassDBService.getInstance().findById(schoolClassId);
        }

        if (sc != null && child != null) {
            child.setSchoolClass(sc);
        }

        return child;
    }

    /**
     * Returns flag unchanged when it is already true or bit 4 is clear. Otherwise it looks up the
     * principal record for the account and school and switches to it. Because callers chain the
     * returned flag, at most one helper in a chain switches identity.
     */
    private boolean setPrincipalIdentity(Context context, boolean flag, int permission,
            long notiAccountId, long notiSchoolId) {
        if (!flag && (permission & 4) == 4) {
            Principal principal = PrincipalDBService.getInstance()
                    .findByAccountIdAndSchoolId(notiAccountId, notiSchoolId);
            if (principal != null) {
                flag = true;
                changeIdentity(context, principal);
            }
        }
        
        return flag;
    }
    
    /**
     * Same pattern as setPrincipalIdentity, using bit 2 and the account's teacher relation for the
     * class.
     */
    private boolean setTeacherIdentity(Context context, boolean flag, int permission, 
            long notiAccountId, long notiSchoolClassId) {
        if (!flag && (permission & 2) == 2) {
            TeacherClassRelation tcr = TeacherClassRelationDBService.getInstance()
                    .findByAccountIdAndSchoolClassId(notiAccountId, notiSchoolClassId);
            if (tcr != null) {
                flag = true;
                changeIdentity(context, tcr);
            }
        }
        
        return flag;
    }
    
    /**
     * Same pattern, using bit 1 and findChild, so the student id takes priority over the class id.
     */
    private boolean setChildIdentity(Context context, boolean flag, int permission, 
            long notiAccountId, long notiStudentId, long notiSchoolClassId) {
        if (!flag && (permission & 1) == 1) {
            Child child = findChild(notiAccountId, notiStudentId, notiSchoolClassId);
            if (child != null) {
                flag = true;
                changeIdentity(context, child);
            }
        }
        
        return flag;
    }
    
    /**
     * Maps a push type to the objectType code the detail screen expects. Types not listed pass
     * through unchanged. For example, type 6 gives 5, type 7 gives 6, and type 4 gives 4 when
     * noticeType is 4, otherwise 3. Only types 3, 4, 6 and 7 reach it.
     */
    private int parseNotificationTypeToIndexType(int notiType, int noticeType) {
        int result = notiType;
        switch (notiType) {
            case 2:
                result = 10;
                break;
            case 3:
                result = 2;
                break;
            case 4:
                //成长记录消息
                if (noticeType == 4) {
                    result = 4;
                } else {
                    result = 3;
                }
                break;
            case 6:
                result = 5;
                break;
            case 7:
                result = 6;
                break;
        }
        return result;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void showViewPage(
            Context context, int notiType, long id,long notiStudentId, long notiSubjectId,
            boolean isAppRunning, String url, long notiSchoolId, int noticeType) {
        // 应用在运行且未切换身份时只打开目标页面，否则重建主页面任务栈
        if (!hasChangeIdentity && isAppRunning) {
            Intent intent = getBroadcastIntent(context, notiType, id, notiStudentId, notiSubjectId, url,
                    notiSchoolId, noticeType);
            // getBroadcastIntent returns null for types it does not map; in that case nothing is
            // started here.
            if (intent != null) {
                // This flag is required because the context here is a receiver context, not an
                // activity.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        } else {
            context.startActivities(makeIntentStack(
                    context, notiType, id, notiStudentId, notiSubjectId, url, notiSchoolId, noticeType));
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private Intent[] makeIntentStack(Context context, int notiType, long id, long notiStudentId,
            long notiSubjectId, String url, long notiSchoolId, int noticeType){
        // The first intent clears any existing task and makes the main screen the root. The second
        // opens the target on top, so going back lands on the main screen.
        Intent[] intents = new Intent[2]; 
        intents[0] = Intent.makeRestartActivityTask(
                new ComponentName(context, MainFragmentActivity.class));
        intents[1] = getBroadcastIntent(context, notiType, id, notiStudentId, notiSubjectId, url,
                notiSchoolId, noticeType);
      
        return intents;
    }
    
    /**
     * Builds the target-screen intent for each type and returns null for any other type. Types 3,
     * 4, 6 and 7 share the detail screen and differ only in the objectType extra.
     */
    private Intent getBroadcastIntent(
            Context context, int notiType, long id, long notiStudentId, 
            long notiSubjectId, String url, long notiSchoolId, int noticeType) {
        Intent intent = null;
        switch (notiType) {
            case 1:
            case 5:
                intent = new Intent(context, MyMessageActivity.class);
                break;
            case 4:
            case 3: //园校公告
            case 6: //班级公告
            case 7: //群通知
                intent = new Intent(context, ActInfoDetailActivity.class);
                intent.putExtra("from", 2);
                intent.putExtra("objectId", id);
                intent.putExtra("objectType", parseNotificationTypeToIndexType(notiType, noticeType));
                break;
            case 2: //老师评价
                intent = new Intent(context, CheckEvaluationActivity.class);
                intent.putExtra("studentId", notiStudentId);
                intent.putExtra("subjectId", notiSubjectId);
                intent.putExtra("evalutorType", 1);
                break;
            case 11: //园校每日考勤报表提醒
                // Report types 11 to 14 differ only in the path and all use the same title
                // resource. For example, type 11 with school 8 gives the path
                // "report/classAttendanceDayReports?schoolId=8".
                intent = getReportWebViewIntent(context,
                        "report/classAttendanceDayReports?schoolId=" + notiSchoolId,
                                context.getString(R.string.daily_report_attendance_title));
                break;
            case 12: //园校每月考勤报表提醒
                intent = getReportWebViewIntent(context,
                        "report/classAttendanceMonthReports?schoolId=" + notiSchoolId,
                                context.getString(R.string.daily_report_attendance_title));
                break;
            case 13:
                intent = getReportWebViewIntent(context,
                        "report/schoolUseDayReports?schoolId=" + notiSchoolId,
                                context.getString(R.string.daily_report_attendance_title));
                break;
            case 14:
                intent = getReportWebViewIntent(context,
                        "report/schoolUseMonthReports?schoolId=" + notiSchoolId,
                                context.getString(R.string.daily_report_attendance_title));
                break;
            case 15: //通用类型：带有url的消息通知
                intent = new Intent(context, WebViewWithTitleBarActivity.class);
                intent.putExtra("url", url);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                break;
        }
        
        return intent;
    }
    
    /**
     * The path is appended to the base URL, followed by "&fromType=2". The path must therefore
     * already contain a query string, because the suffix starts with "&".
     */
    private Intent getReportWebViewIntent(Context context, String url, String headTitle) {
        Intent intent = new Intent(context, ReportWebViewActivity.class);
        intent.putExtra("url",
                GrowBookUtils.getBaseUrl(context) + url + "&fromType=2");
        intent.putExtra("headTitle", headTitle);
        return intent;
    }
    
    private void changeIdentity(Context context, Identity identity) {
        // Whatever GrowBookUtils.changeIdentity returns overwrites hasChangeIdentity, and
        // showViewPage later reads that value.
        hasChangeIdentity = GrowBookUtils.changeIdentity(app, identity);
    }
    
    /**
     * Starts the network logout first, so the task reads the account id before local state is
     * cleared. It then drops the identity, database services and preferences, registers for push
     * again, and opens the login screen as a new task.
     */
    private void logout(Context context) {
        // 异步登出
        asyncLogout(context);
        // 退出需要做的操作
        app.setCurrentIdentity(null);
        GrowBookUtils.clearDBService();
        PreferencesUtils.clearPreference(context, "sharePreference");
        XGPushManager.unregisterPush(context.getApplicationContext());
        XGPushManager.registerPush(context.getApplicationContext(), "*");
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        Flag.denglu = false;
    }
    
    /**
     * <p>Description: 异步登出(只管调接口，不管返回)</p>
     */
    private void asyncLogout(Context context) {
        if (NetworkUtil.isNetworkAvailableNoTip(context)) {
            // Without a network connection, the server is never told about the logout, but local
            // cleanup still runs.
            new AsyncLogout().execute();
        }
    }
    
    private class AsyncLogout extends AsyncTask<Void, Void, Void> {
        /**
         * Read when the task is constructed, which logout does before clearing identity and
         * preferences.
         */
        private final long accountId = app.getAccountId();

        @Override
        protected Void doInBackground(Void... params) {
            String url = GrowBookUtils.getBaseUrl(app.getApplicationContext()) 
                    + "logout";
            List<NameValuePair> values = new ArrayList<NameValuePair>();
            values.add(new BasicNameValuePair("accountId", accountId + ""));

            // The response is ignored, and failures are not reported.
            BaseRequest.postRequest(url, values);
            
            return null;
        }
        
    }
}
