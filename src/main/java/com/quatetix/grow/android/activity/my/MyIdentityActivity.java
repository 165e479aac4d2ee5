/*
 * Shows the signed-in account's identities (principal roles, a teacher class relation and
 * children) as one list and lets the user switch the active one. Loading runs through the event
 * bus. A local load reads the database off the main thread and posts a refresh event, and the
 * main-thread handler rebuilds the field lists from it. When the network and stored credentials
 * are present, a login request first rewrites the database and then triggers the same local load.
 * Tapping a row switches identity through GrowBookUtils, broadcasts a reset and finishes shortly
 * after with a home result; the manage button hands the grouped lists to the management screen.
 */
package com.quatetix.grow.android.activity.my;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.LoginActivity;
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
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonParseUtil;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.ToastUtil;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.android.tpush.XGPushConfig;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Only the main-thread refresh handler writes the field lists; the background handlers build their
 * own lists and pass them along in events.
 */
public class MyIdentityActivity extends BaseActivity
{
    private static final String LOG_TAG = "MyIdentityActivity";
    /**
     * Request code for the management screen; onActivityResult reacts only to results that carry
     * it.
     */
    private static final int UPDATEID = 123;

    private BaseApplication app;
    private long accountId;// 当前登陆的accountId
    private Identity currentIdentity;// 当前身份
    private ImageLoader mImageLoader;
    private DisplayImageOptions options;
    /**
     * Principal identities from the last refresh, also passed to the management screen.
     */
    private List<Principal> pList = new ArrayList<Principal>();
    /**
     * Holds at most one teacher relation, because the refresh keeps only the first one read.
     */
    private List<TeacherClassRelation> tcrList = new ArrayList<TeacherClassRelation>();
    /**
     * Children loaded with the relate flag; each may carry its first school class for display.
     */
    private List<Child> sList = new ArrayList<Child>();
    /**
     * Children loaded as unrelated; they are shown right after sList with no separator between the
     * two.
     */
    private List<Child> childList = new ArrayList<Child>();
    /**
     * Flattened adapter data: the groups in order, with null entries as separators that the
     * adapter draws with the split layout.
     */
    private ArrayList<Identity> list = new ArrayList<Identity>();
    private MyAdapter adapter;
    private String deviceId;// 设备id
    private String os;// 操作系统
    private String osVersion;// 操作系统版本
    private String model;// 设备型号
    private String appVersion;// APP版本号
    /**
     * Holds the result of the last GrowBookUtils.changeIdentity call; backToHome shows the success
     * toast only when it is true.
     */
    private boolean isChanged = false;// 记录当前用户身份是否切换过
    /**
     * Never reassigned here, so the management screen always receives true.
     */
    private boolean notfirstAdd = true;
    /**
     * Set on return from management when the current identity was deleted; the next main-thread
     * refresh consumes and clears it.
     */
    private boolean switchToFirstPending = false;// 重新加载后切换到第一个身份

    private View headView;
    private TextView headTitle;
    private Button headBtnLeft, headBtnRight;
    private ListView listView;// 列表

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_identity);
        initView();
        setUpListener();
        initData();
    }

    private void initView()
    {
        // The header is added before setAdapter runs in initData, which ListView requires on older
        // Android versions. It shifts every adapter position by one.
        headView = LayoutInflater.from(getBaseContext()).inflate(R.layout.head_view, null);
        headTitle = (TextView)findViewById(R.id.head_title);
        headBtnLeft = (Button)findViewById(R.id.head_btn_left);
        headBtnRight = (Button)findViewById(R.id.head_btn_right);
        listView = (ListView)findViewById(R.id.list_view);
        listView.addHeaderView(headView);

        headTitle.setText("我的身份");
        headBtnRight.setText("管理");
    }

    private void setUpListener()
    {
        headBtnLeft.setOnClickListener(this);
        headBtnRight.setOnClickListener(this);
        // Row positions include the header at 0, so the list index is position minus one.
        // Separator rows hold null and are ignored.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                // 位置0为列表头
                if (position != 0)
                {
                    Identity identity = list.get(position - 1);
                    if (identity != null)
                    {
                        identity.refresh();
                        // The switch comes first because backToHome reads the isChanged value that
                        // changeIdentity sets.
                        changeIdentity(identity);
                        backToHome();
                    }
                }
            }
        });
    }

    private void initData()
    {
        // initView must run first, because the adapter is attached to listView here.
        app = (BaseApplication)getApplication();
        accountId = app.getAccountId();
        currentIdentity = app.getCurrentIdentity();
        mImageLoader = app.getImageLoader();
        options = app.getHeadImageOptions();

        adapter = new MyAdapter();
        listView.setAdapter(adapter);
        // Device fields must be filled before requestData, since the login handler reads them when
        // it builds its parameters.
        initDeviceInfo();
        requestData();// 请求数据
    }

    private void initDeviceInfo()
    {
        // The push token is prefixed to form the device id; os carries the full build fingerprint,
        // not a short name.
        deviceId = "android_" + XGPushConfig.getToken(this);
        os = android.os.Build.FINGERPRINT;
        osVersion = android.os.Build.VERSION.RELEASE;
        model = android.os.Build.MODEL;
        try
        {
            // If the package lookup fails, appVersion stays null and the login request still
            // includes it.
            PackageInfo packInfo = getPackageManager().getPackageInfo(getPackageName(), PackageManager.GET_META_DATA);
            appVersion = packInfo.versionName;
        } catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }

    private void requestData()
    {
        // Credentials saved at login. If either is missing, the remote refresh is skipped but the
        // local one still runs.
        String passport = PreferencesUtils.getStringPreference(this, "sharePreference",
                "cellphone", null);
        String sessionId = PreferencesUtils.getStringPreference(this, "sharePreference",
                "sessionId", null);

        // Local data is requested first so cached identities appear even offline; a remote request
        // later triggers another local load.
        loadLocalData();// 加载本地数据
        if (NetworkUtil.isNetworkAvailable(this) && StringUtil.hasLength(passport) && StringUtil.hasLength(sessionId))
        {
            eventBus.post(new RequestDataEvent(passport, sessionId));
        }
    }

    /**
     * 默认加载本地身份信息
     */
    private void loadLocalData()
    {
        // The database read happens in the LoadLoaclIdentityEvent handler, not on the calling
        // thread.
        eventBus.post(new LoadLoaclIdentityEvent());
    }

    private void changeIdentity(Identity identity)
    {
        // The field is updated before notifyDataSetChanged so the redrawn rows move the selection
        // mark.
        currentIdentity = identity;
        adapter.notifyDataSetChanged();
        isChanged = GrowBookUtils.changeIdentity(app, identity);
    }

    private void backToHome()
    {
        if (isChanged)
        {
            ToastUtil.ImageToast(this, R.drawable.add_success_right, "切换成功", Toast.LENGTH_SHORT);
        }
        // The broadcast asks the receiving main screen to reset its tag icon. The handler then
        // sets the result and finishes 300 ms later.
        Intent intent = new Intent();
        intent.setAction("com.quatetix.grow.android.activity.mainFragmentReceiver.findRed");
        intent.putExtra("resetTagIcon", "resetTagIcon");
        sendBroadcast(intent);
        handler.sendEmptyMessageDelayed(1, 300);
    }

    /**
     * Overrides dispatchMessage, so every message, whatever its what value, sets a RESULT_OK
     * result with the home extra and finishes. backToHome is its only sender.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void dispatchMessage(Message msg)
        {
            Intent intent = new Intent();
            intent.putExtra("home", "home");
            setResult(RESULT_OK, intent);
            finish();
        }
    };

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Plain back: RESULT_OK with no data, unlike the home result from a row tap.
            case R.id.head_btn_left:
                setResult(RESULT_OK);
                finish();
                break;
            case R.id.head_btn_right:
                // Without network the tap does nothing.
                if (NetworkUtil.isNetworkAvailable(this))
                {
                    Intent intentManageChild = new Intent(this, ManageMyIdentity.class);
                    intentManageChild.putExtra("notfirstAdd", notfirstAdd);
                    // The casts rely on the fields being ArrayList instances, which are
                    // Serializable. The lists go out as they stood after the last refresh.
                    intentManageChild.putExtra("tcrList", (Serializable)tcrList);
                    intentManageChild.putExtra("sList", (Serializable)sList);
                    intentManageChild.putExtra("childList", (Serializable)childList);
                    intentManageChild.putExtra("pList", (Serializable)pList);
                    startActivityForResult(intentManageChild, UPDATEID);
                }
                break;
        }
    }

    /**
     * Runs off the main thread by the onEventAsync convention, so the blocking POST here does not
     * stall the UI.
     */
    public void onEventAsync(RequestDataEvent event)
    {
        String url = GrowBookUtils.getBaseUrl(this) + "login";
        List<NameValuePair> params = new ArrayList<NameValuePair>();
        params.add(new BasicNameValuePair("passport", event.passport));
        params.add(new BasicNameValuePair("sessionId", event.sessionId));
        params.add(new BasicNameValuePair("deviceId", deviceId));
        params.add(new BasicNameValuePair("os", os));
        params.add(new BasicNameValuePair("osVersion", osVersion));
        params.add(new BasicNameValuePair("model", model));
        params.add(new BasicNameValuePair("appVersion", appVersion));

        // Whatever praseLoginData returns, the local reload below is posted, so the list reflects
        // the database after the attempt.
        String response = BaseRequest.postRequest(url, params);
        praseLoginData(response, event.passport);
        eventBus.post(new LoadLoaclIdentityEvent());
    }

    /**
     * Reads every identity group for the accountId field in the background and hands them to the
     * main thread in a RefreshMainViewEvent, without touching the field lists.
     */
    public void onEventAsync(LoadLoaclIdentityEvent event)
    {
        List<Principal> pList = PrincipalDBService.getInstance().findByAccountId(accountId);
        List<TeacherClassRelation> tList = TeacherClassRelationDBService.getInstance()
                .findByAccountIdOrderBySchoolClass(accountId);
        // Children loaded with flag 1 form the related group; only those with relateStatus 1 get a
        // school class attached.
        List<Child> cList = ChildDBService.getInstance().findAllByAccountIdAndRelateStudentOrderByName(accountId, 1);
        if (!cList.isEmpty())
        {
            for (Child child : cList)
            {
                if (child.getRelateStatus() == 1)
                {
                    List<SchoolClass> scList = SchoolClassDBService.getInstance().findByChildIdOrderBySchoolClass(
                            child.getId());
                    if (!scList.isEmpty())
                    {
                        // Only the first class of the ordered list is attached, so a child in
                        // several classes shows one.
                        child.setSchoolClass(scList.get(0)); // 只取第一个
                    }
                }
            }
        }
        List<Child> cList2 = ChildDBService.getInstance().findAllUnrelateByAccountIdAndOrderByName(accountId, 1);
        // This local shadows the field. The chosen value travels in the event, and the field
        // itself is not changed here.
        Identity currentIdentity = null;

        // 查找最近一次登陆的数据
        LoginIdentity li = LoginIdentityDBService.getInstance().findByAccountId(accountId);
        if (li != null)
        {
            switch (li.getLastLoginType())
            {
                case 1:
                    List<TeacherClassRelation> tcrList = TeacherClassRelationDBService.getInstance()
                            .findByTeacherIdOrderBySchoolClass(li.getLastLoginId());
                    if (!tcrList.isEmpty())
                    {
                        currentIdentity = tcrList.get(0);// 当前为老师身份
                    }
                    break;
                case 2:
                    Principal principal = PrincipalDBService.getInstance().findByTeacherId(li.getLastLoginId());
                    if (principal != null)
                    {
                        currentIdentity = (Identity)principal;
                    }
                    break;
                case 3:
                    Child child = ChildDBService.getInstance().findById(li.getLastLoginId());
                    if (child != null)
                    {
                        currentIdentity = (Identity)child;
                    }
                    break;
            }
        }

        // The lists read here travel in the event; the main-thread handler copies them into the
        // field lists.
        eventBus.post(new RefreshMainViewEvent(this, currentIdentity, pList, tList, cList, cList2));
    }

    /**
     * Events reach every subscriber, so only events created by this instance are applied.
     */
    public void onEventMainThread(RefreshMainViewEvent event)
    {
        if (event.activity.equals(this))
        {
            if (event.identity == null)
            {
                // A null identity means no last-login identity could be resolved, so this screen
                // is replaced by the login screen.
                Intent intent = new Intent(this, LoginActivity.class);
                startActivity(intent);
                finish();
            } else
            {
                // Every list is cleared before it is refilled, so repeated refreshes do not
                // duplicate entries.
                pList.clear();
                tcrList.clear();
                sList.clear();
                childList.clear();
                list.clear();
                if (!event.pList.isEmpty())
                {
                    pList.addAll(event.pList);
                }
                if (!event.tcrList.isEmpty())
                {
                    // Only the first teacher relation is kept, so the teacher group has at most
                    // one row.
                    tcrList.add(event.tcrList.get(0));
                }
                if (!event.cList.isEmpty())
                {
                    sList.addAll(event.cList);
                }
                if (!event.cList2.isEmpty())
                {
                    childList.addAll(event.cList2);
                }

                // null 作为分组之间的分隔栏
                if (!pList.isEmpty())
                {
                    list.addAll(pList);
                }
                // A separator follows a group only when some later group is non-empty, so the list
                // never starts or ends with null. Example: two principals, no teacher, one related
                // and one unrelated child give [P, P, null, C, C].
                if (!pList.isEmpty() && (!tcrList.isEmpty() || !sList.isEmpty() || !childList.isEmpty()) )
                {
                    list.add(null);
                }
                if (!tcrList.isEmpty())
                {
                    list.addAll(tcrList);
                }
                if (!tcrList.isEmpty() && (!sList.isEmpty() || !childList.isEmpty()) )
                {
                    list.add(null);
                }
                // Related and unrelated children form a single group with no separator between
                // them.
                if (!sList.isEmpty())
                {
                    list.addAll(sList);
                }
                if (!childList.isEmpty())
                {
                    list.addAll(childList);
                }
                adapter.notifyDataSetChanged();
                // changeIdentity runs after notifyDataSetChanged. The flag is cleared even when
                // the list is empty, so a later refresh does not switch.
                if (switchToFirstPending && !list.isEmpty())
                {
                    changeIdentity(list.get(0));
                }
                switchToFirstPending = false;
            }
        }
    }
    
    /**
     * 解析登陆接口返回的数据并保存
     * 
     * @param str
     * @param passport
     * @return
     */
    protected int praseLoginData(String str, String passport)
    {
        // Result codes: -1 for an empty response, a JSON error or a non-positive account id;
        // Integer.MIN_VALUE when the server result is not 0; 0 when at least one identity was
        // parsed and saved; otherwise 4 if groups is non-empty, else -999.
        Log.i(LOG_TAG, "praseLoginData str ==" + str);
        int result = -1;
        boolean hasLength = StringUtil.hasLength(str);
        try
        {
            if (hasLength)
            {
                JSONObject obj = new JSONObject(str);
                if (obj.getInt("result") == 0)
                {
                    // Runs only on a successful result, before any parsing that might still throw.
                    PreferencesUtils.setBooleanPreference(this, "growPreference", "to_guide_page", false);
                    // 解析数据
                    JSONObject dataObj = obj.getJSONObject("data");
                    String unionId = JsonUtil.getString(dataObj, "unionId");
                    // This local shadows the field. The accountId field, used by the background
                    // reload and by saveData, keeps its earlier value.
                    JSONObject accountObj = dataObj.getJSONObject("account");
                    long accountId = JsonUtil.getLong(accountObj, "id");
                    String sessionId = JsonUtil.getString(accountObj, "sessionId");

                    // 先清空缓存的公告图片数据
                    GrowBookUtils.clearForumNotice(getApplicationContext(), "forumNoticeDefault");
                    // 保存或更新 公告图片数据
                    GrowBookUtils.saveForumNotice(getApplicationContext(), "forumNoticeDefault",
                            dataObj.getJSONArray("carouselFigures"));

                    if (accountId > 0)
                    {
                        app.setAccountId(accountId);// 设置当前登陆用户id
                        GrowBookUtils.setAccountInfo(getApplicationContext(), accountId, passport, sessionId, unionId);

                        // Old records are read before saveData deletes the tables, so their flower
                        // counts can carry over to the new records.
                        List<Principal> principalListOld = PrincipalDBService.getInstance().findByAccountId(accountId);// 之前用户名下的特殊老师信息
                        List<TeacherClassRelation> teacherListOld = TeacherClassRelationDBService.getInstance()
                                .findTeacherListByAccountId(accountId);
                        List<Child> childListOld = ChildDBService.getInstance().findAllByAccountId(accountId);
                        // 查看我的身份
                        if (dataObj.has("groups"))
                        {
                            JSONArray groupArray = dataObj.getJSONArray("groups");
                            // Example: two groups and no identities return 4; two groups plus any
                            // identity return 0, because the save below overwrites the value.
                            if (groupArray.length() > 0)
                            {
                                result = 4;// 有社区群组
                            }
                        }

                        List<Principal> principalList;
                        // specialTeachers is optional. teachers, children and
                        // carouselFigureIdentities must be present, or getJSONArray throws.
                        if (dataObj.has("specialTeachers"))
                        {
                            principalList = JsonParseUtil.parsePrincipals(dataObj.getJSONArray("specialTeachers"), unionId);
                        } else
                        {
                            principalList = new ArrayList<Principal>();
                        }
                        List<TeacherClassRelation> teacherList = JsonParseUtil.parseTeachers(
                                dataObj.getJSONArray("teachers"), unionId);
                        List<Child> childList = JsonParseUtil.parseChildren(dataObj.getJSONArray("children"), accountId, unionId);

                        // 保存或更新 公告对应的身份
                        GrowBookUtils.saveForumNoticeIdentities(getApplicationContext(), dataObj.getJSONArray("carouselFigureIdentities"),
                                principalList, teacherList, childList);

                        // With no identities the database is left untouched, so the local reload
                        // then shows the earlier records.
                        if (teacherList.isEmpty() && childList.isEmpty() && principalList.isEmpty())
                        {
                            if (result == -1)
                            {
                                result = -999;
                            }
                        } else
                        {
                            // 更新本地数据库
                            saveData(principalList, teacherList, childList, principalListOld, teacherListOld, childListOld);
                            result = 0;
                        }
                    }
                } else
                {
                    result = Integer.MIN_VALUE;
                }
            }
        } catch (JSONException e)
        {
            e.printStackTrace();
            result = -1;
        }
        return result;
    }

    /**
     * 保存数据到数据库
     */
    private void saveData(List<Principal> pList, List<TeacherClassRelation> tList, List<Child> cList, List<Principal> principalListOld,
            List<TeacherClassRelation> tListOld, List<Child> cListOld)
    {
        /* 最终数据源 **/
        Map<Long, SchoolClass> scMap = new LinkedHashMap<Long, SchoolClass>();
        // Maps keyed by id drop duplicates and keep first-insertion order; a later put for the
        // same id replaces the value in place.
        Map<Long, Student> studentMap = new LinkedHashMap<Long, Student>();
        Map<Long, Child> childMap = new LinkedHashMap<Long, Child>();

        // 处理teacherlist中的相同班级赠花问题
        int count = 0;
        // The count is copied only when the old and new teacher lists have the same size. The
        // inner loop indexes tListOld with a bound of tList.size(), which the size check keeps in
        // range, and the last matching pair with nonzero flowers wins. Example: old [A:3, B:5] and
        // new [A, B] give count 3 at i=0, then 5 at i=1, so both new relations get 5. Different
        // sizes leave every new relation at 0.
        if ((tList != null && tListOld != null) && tList.size() == tListOld.size())
        {
            for (int i = 0; i < tList.size(); i++)
            {
                for (int j = 0; j < tList.size(); j++)
                {
                    if (tListOld.get(j).getTeacherId() == tList.get(i).getTeacherId())
                    {
                        if (tListOld.get(j).getFlowers() != 0)
                        {
                            count = tListOld.get(j).getFlowers();
                        }
                    }
                }
            }
        }
        // Every new relation gets the same count, and the classes of all relations are collected
        // for saving.
        for (TeacherClassRelation teacher : tList)
        {
            SchoolClass sc = teacher.getSchoolClass();
            teacher.setFlowers(count);
            if (sc != null)
            {
                scMap.put(sc.getId(), sc);
            }
        }

        // 处理家长赠花问题
        for (Child child : cList)
        {
            // Flowers come from the last old child with the same parent id; with no match the
            // parsed value stays.
            if (cListOld != null)
            {
                for (Child childOld : cListOld)
                {
                    if (childOld.getParentId() == child.getParentId())
                    {
                        child.setFlowers(childOld.getFlowers());
                    }
                }
            }
            // Students are merged by id across children, and their classes join those from the
            // teacher relations.
            childMap.put(child.getId(), child);
            List<Student> stuList = child.getStudentList();
            if (stuList != null && !stuList.isEmpty())
            {
                for (Student student : stuList)
                {
                    studentMap.put(student.getId(), student);
                    SchoolClass sc = student.getSchoolClass();
                    if (sc != null)
                    {
                        scMap.put(sc.getId(), sc);
                    }
                }
            }
        }

        // 清空本地数据库缓存
        PrincipalDBService.getInstance().deleteAll();
        // Principals, relations, children and classes are wiped entirely, while students are
        // deleted only for the accountId field. All deletes finish before any save.
        TeacherClassRelationDBService.getInstance().deleteAll();
        StudentDBService.getInstance().deleteAllByAccountId(accountId);
        ChildDBService.getInstance().deleteAll();
        SchoolClassDBService.getInstance().deleteAll();

        // Principals are saved only when present; the other save calls may receive empty
        // collections.
        if (!pList.isEmpty())
        {
            PrincipalDBService.getInstance().savePrincipals(pList);
        }
        // 保存班级数据
        SchoolClassDBService.getInstance().saveSchoolClasses(scMap.values());
        // 保存老师在班级上的关联信息
        TeacherClassRelationDBService.getInstance().saveTeachers(tList);
        // 保存小孩数据
        ChildDBService.getInstance().saveChildren(childMap.values());
        // 保存在班级上的学生数据
        StudentDBService.getInstance().saveStudents(studentMap.values());
    }

    @Override
    public void onBackPressed()
    {
        // The result must be set before super.onBackPressed, which finishes the activity.
        setResult(RESULT_OK);
        super.onBackPressed();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // 从身份管理页返回
        if (resultCode == RESULT_OK && requestCode == UPDATEID)
        {
            // The management screen must return an intent along with RESULT_OK, since data is read
            // here directly. When close is set, that intent is forwarded unchanged and this screen
            // finishes too.
            if (data.getBooleanExtra("close", false) == true)
            {
                Log.i("TAG", "关闭我的身份");
                setResult(RESULT_OK, data);
                finish();
            } else
            {
                Log.i("TAG", "返回我的身份");
                // The reload is posted before switchToFirstPending is set. Both happen in this
                // main-thread call, so the flag is in place before the refresh handler can run on
                // the main thread.
                loadLocalData();// 加载本地数据
                // 若当前身份已删除，则切换到默认列表的第一个身份
                boolean isCurrentIdDeleted = data.getBooleanExtra("isCurrentIdentityDeleted", true);
                if (isCurrentIdDeleted == true)
                {
                    // Index 0 is never a separator, because a null is added only after a non-empty
                    // group. The switch happens once the reload posted just above has rebuilt the
                    // list.
                    switchToFirstPending = true;
                }
            }
        }
    }

    /**
     * Two row types: identities use the main layout and null separators the split layout, so a
     * recycled view always matches its type.
     */
    private class MyAdapter extends BaseAdapter
    {
        private final int MAIN_LAYOUT = 0;
        private final int SPLIT_LAYOUT = 1;
        private final int LAYOUT_COUNT = 2;
        LayoutInflater inflater;

        public MyAdapter()
        {
            inflater = getLayoutInflater();
        }

        @Override
        public int getCount()
        {
            return list.size();
        }

        @Override
        public Identity getItem(int position)
        {
            return  list.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            // Positions serve as ids, so they are not stable across refreshes.
            return position;
        }

        @Override
        public int getViewTypeCount()
        {
            return LAYOUT_COUNT;
        }

        @Override
        public int getItemViewType(int position)
        {
            Identity identity = getItem(position);
            if (identity == null)
            {
                return SPLIT_LAYOUT;
            }
            return MAIN_LAYOUT;
        }

        /**
         * The holder for the row type is created or read from the tag; only main rows are filled
         * afterwards.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            ViewHolder holder = null;
            ViewHolder1 holder1 = null;
            Identity identity = getItem(position);
            int type = getItemViewType(position);
            if (convertView == null)
            {
                switch (type)
                {
                    case MAIN_LAYOUT:
                        // Inflating with a null parent means the root layout parameters from the
                        // item XML are not applied.
                        convertView = inflater.inflate(R.layout.activity_my_identity_list_item, null);
                        holder = new ViewHolder();
                        holder.headImage = (ImageView)convertView.findViewById(R.id.head_image);
                        holder.name = (TextView)convertView.findViewById(R.id.name_textview);
                        holder.schoolClassName = (TextView)convertView.findViewById(R.id.class_textview);
                        holder.schoolName = (TextView)convertView.findViewById(R.id.school_textview);
                        holder.selectImage = (ImageView)convertView.findViewById(R.id.select_image);
                        convertView.setTag(holder);
                        break;
                    case SPLIT_LAYOUT:
                        convertView = inflater.inflate(R.layout.activity_my_identity_list_item_null, null);
                        holder1 = new ViewHolder1();
                        convertView.setTag(holder1);
                        break;
                }
            } else
            {
                switch (type)
                {
                    case MAIN_LAYOUT:
                        holder = (ViewHolder)convertView.getTag();
                        break;
                    case SPLIT_LAYOUT:
                        holder1 = (ViewHolder1)convertView.getTag();
                        break;
                }
            }

            if (type == MAIN_LAYOUT)
            {
                // Each branch below sets visibility, text and color, because a recycled row may
                // come from another identity type or selection state.
                mImageLoader.displayImage(GrowBookUtils.getHeadUrl(MyIdentityActivity.this, identity.getHeadUrl()), holder.headImage,
                        options);

                if (identity instanceof TeacherClassRelation)
                {
                    holder.name.setText(identity.getName() + getString(R.string.teacher_str));
                    holder.schoolClassName.setVisibility(View.GONE);
                    holder.schoolName.setVisibility(View.GONE);
                    // A match needs both equal ids and the same type as currentIdentity, so a
                    // teacher and a child with equal ids are not both marked. currentIdentity must
                    // be non-null whenever rows are drawn.
                    if (identity.getId().equals(currentIdentity.getId()) && currentIdentity instanceof TeacherClassRelation)
                    {
                        holder.selectImage.setVisibility(View.VISIBLE);
                        holder.name.setTextColor(Color.rgb(49, 177, 237));
                    } else
                    {
                        holder.selectImage.setVisibility(View.GONE);
                        holder.name.setTextColor(Color.rgb(15, 15, 15));
                    }
                } else if (identity instanceof Child)
                {
                    Child child = (Child)identity;
                    // The name is followed by the relation text. Class and school texts are
                    // cleared when no class was attached, so recycled text does not linger.
                    holder.name.setText(child.getName() + child.getRelation());
                    SchoolClass sc = child.getSchoolClass();
                    if (sc != null)
                    {
                        holder.schoolClassName.setText(sc.getGradeName() + sc.getClassName());
                        holder.schoolName.setText(sc.getSchoolName());

                    } else
                    {
                        holder.schoolClassName.setText("");
                        holder.schoolName.setText("");
                    }
                    holder.schoolClassName.setVisibility(View.VISIBLE);
                    holder.schoolName.setVisibility(View.VISIBLE);
                    if (identity.getId().equals(currentIdentity.getId()) && currentIdentity instanceof Child)
                    {
                        holder.selectImage.setVisibility(View.VISIBLE);
                        holder.name.setTextColor(Color.rgb(49, 177, 237));
                    } else
                    {
                        holder.selectImage.setVisibility(View.GONE);
                        holder.name.setTextColor(Color.rgb(15, 15, 15));
                    }
                } else if (identity instanceof Principal)
                {
                    // The role suffix comes from GrowBookUtils, based on the principal's role
                    // name.
                    holder.name.setText(identity.getName() + GrowBookUtils.getPrincipalRoleName(MyIdentityActivity.this, ((Principal)identity).getRoleName()));
                    holder.schoolClassName.setVisibility(View.GONE);
                    holder.schoolName.setVisibility(View.GONE);
                    if (identity.getId().equals(currentIdentity.getId()) && currentIdentity instanceof Principal)
                    {
                        holder.selectImage.setVisibility(View.VISIBLE);
                        holder.name.setTextColor(Color.rgb(49, 177, 237));
                    } else
                    {
                        holder.selectImage.setVisibility(View.GONE);
                        holder.name.setTextColor(Color.rgb(15, 15, 15));
                    }
                }
            }

            return convertView;
        }
    }

    /**
     * Empty holder for separator rows, so that their tag is set like any other row's.
     */
    private class ViewHolder1
    {
        // 分隔栏
    }

    /**
     * Cached views of a main row, filled on first inflation and reused through the tag.
     */
    private class ViewHolder
    {
        // 头像
        ImageView headImage;
        TextView name;// 姓名
        TextView schoolClassName;// 年级班级
        TextView schoolName;// 学校名称
        ImageView selectImage;// 选中标记
    }

    /**
     * Carries the stored credentials to the background login handler; the device fields come from
     * the activity.
     */
    private class RequestDataEvent
    {
        public String passport;
        public String sessionId;

        public RequestDataEvent(String passport, String sessionId)
        {
            this.passport = passport;
            this.sessionId = sessionId;
        }
    }

    /**
     * Marker event; each post triggers one full database read.
     */
    private class LoadLoaclIdentityEvent
    {
        // 本地加载事件
    }

    /**
     * Snapshot of one database read: principals, teacher relations, related children in cList and
     * unrelated children in cList2, plus the resolved identity.
     */
    private class RefreshMainViewEvent
    {
        public Activity activity;
        public Identity identity;
        List<Principal> pList;
        List<TeacherClassRelation> tcrList;
        List<Child> cList;
        List<Child> cList2;

        public RefreshMainViewEvent(Activity activity, Identity identity, List<Principal> pList, List<TeacherClassRelation> tcrList,
                List<Child> cList, List<Child> cList2)
        {
            this.activity = activity;
            this.identity = identity;
            this.pList = pList;
            this.tcrList = tcrList;
            this.cList = cList;
            this.cList2 = cList2;
        }
    }
}
