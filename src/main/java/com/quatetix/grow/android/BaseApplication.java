/*
 * Holds app-wide state for the running process: the signed-in identity and the ids and classes
 * derived from it, a per-account greenDAO database, shared image loading options, device info
 * strings and the WeChat API handle. onCreate runs once at start. It checks the stored
 * preferences, configures the global image loader, prepares two icon drawables, registers with
 * WeChat and sets the OkHttp timeouts. Other code reaches this state through the static
 * getInstance, so the static database getters only work after onCreate has set instance.
 * getDaoMaster names its database after accountId, so a database opened under one account stays in
 * use until clearAppDao drops it.
 */
package com.quatetix.grow.android;

import android.annotation.SuppressLint;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import com.quatetix.grow.android.db.DaoMaster;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Identity;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.SchoolClass;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.util.Constant;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.SecureImageDownloader;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.HashCodeFileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.zhy.http.okhttp.OkHttpUtils;

import java.io.File;
import java.util.concurrent.TimeUnit;

public class BaseApplication extends Application {

    /**
     * Set by the first onCreate and null before that, so getInstance and the static DAO getters
     * must not run earlier.
     */
    private static BaseApplication instance;
    private Identity currentIdentity;
    /**
     * Starts at the int default 0; setCurrentIdentity sets -999 for no identity, 1 for a teacher,
     * 2 for a principal and 3 for a child.
     */
    private int identityType;
    private ImageLoader mImageLoader;
    private DisplayImageOptions coverImageOptions;
    private DisplayImageOptions headImageOptions;
    private DisplayImageOptions viewPageImageOptions;
    private DisplayImageOptions mainPageGridViewImageOptions;
    private DisplayImageOptions favoriteImageOptions;
    private SchoolClass schoolClass;
    private SchoolClass indexSchoolClass;
    private Drawable videoDrawable;
    private Drawable audioDrawable;
    /**
     * -1 means no child identity is active; it is set only from a Child identity.
     */
    private long childId = -1;
    private long accountId = -1;
    /**
     * A child chosen for viewing, used only while above zero; otherwise getViewChildId falls back
     * to childId.
     */
    private long viewChildId = -1;
    private String adUrl;
    private IWXAPI mWeixinAPI;
    String os;
    String osVersion;
    String model;
    String appVersion;
    String deviceId;
    public Context contextWeiXin = null;

    public static boolean startedApp = false;


    @Override
    public void onCreate() {
        super.onCreate();
        DebugUtils.d("App", "-----------onCreate-----------");
        // Keeps the first instance, so a later onCreate in the same process does not replace it.
        if (instance == null) {
            instance = this;
        }
        // Reads the stored account id only to test that preferences can be read, and discards the
        // value. If the read throws, both preference files are wiped so later reads start from
        // defaults instead of failing again.
        try {
            PreferencesUtils.getLongPreference(this,
                    "sharePreference", "accountId", -1L);
        } catch (Exception e) {
            PreferencesUtils.clearPreference(this,
                    "sharePreference");
            PreferencesUtils.clearPreference(this,
                    "growPreference");
        }
        // The global image loader must be initialised before any screen asks ImageLoader to
        // display an image.
        initImageLoaderConfig();
        initData();
        regToWx();
        // 60 * 1000 ms gives a 60 second connect timeout and read timeout for every request
        // through the shared OkHttpUtils client.
        OkHttpUtils.getInstance().setConnectTimeout(60 * 1000, TimeUnit.MILLISECONDS);
        OkHttpUtils.getInstance().setReadTimeout(60*1000, TimeUnit.MILLISECONDS);
    }

    public static BaseApplication getInstance() {
        return instance;
    }

    private void regToWx() {
        // 将该app注册到微信
        mWeixinAPI = getmWeixinAPI();
    }

    private void initData() {
        Resources resources = getResources();
        videoDrawable = resources.getDrawable(R.drawable.video_icon);
        // A drawable from getDrawable starts with empty bounds, so it draws at zero size wherever
        // its bounds are used directly. Both icons take the same width and height from the video
        // icon dimensions.
        videoDrawable.setBounds(0, 0, resources
                .getDimensionPixelSize(R.dimen.video_icon_weight), resources
                .getDimensionPixelSize(R.dimen.video_icon_height));
        audioDrawable = resources.getDrawable(R.drawable.audio_icon);
        audioDrawable.setBounds(0, 0, resources
                .getDimensionPixelSize(R.dimen.video_icon_weight), resources
                .getDimensionPixelSize(R.dimen.video_icon_height));
    }

    @SuppressLint("NewApi")
    private void setDebugConfig() {
    }

    public Drawable getAudioDrawable() {
        return audioDrawable;
    }


    public Drawable getVideoDrawable() {
        return videoDrawable;
    }

    /**
     * Passing null resets every derived field. A teacher keeps the current class fields. A child
     * also keeps them and records its own id as childId. A principal clears the classes. Any other
     * Identity subtype only replaces currentIdentity. viewChildId is reset in every case, so a
     * child picked for viewing never outlives an identity change.
     */
    public void setCurrentIdentity(Identity identity) {
        this.currentIdentity = identity;
        if (identity == null) {
            this.identityType = -999;
            this.accountId = -1;
            this.schoolClass = null;
            this.indexSchoolClass = null;
            this.childId = -1;
            this.adUrl = null;
        } else if (identity instanceof TeacherClassRelation) {
            this.identityType = 1;
            this.accountId = identity.getAccountId();
            this.childId = -1;
        } else if (identity instanceof Child) {
            this.identityType = 3;
            this.accountId = identity.getAccountId();
            this.childId = identity.getId();
        } else if (identity instanceof Principal) {
            this.identityType = 2;
            this.accountId = identity.getAccountId();
            this.childId = -1;
            this.schoolClass = null;
            this.indexSchoolClass = null;
        }
        this.viewChildId = -1;
    }

    public Identity getCurrentIdentity() {
        return currentIdentity;
    }

    /**
     * Returns the teacher id for teacher and principal identities and the parent id for a child
     * identity. It returns -1 when there is no identity or the identity is another type.
     */
    public Long getIdentityId() {
        if (currentIdentity instanceof TeacherClassRelation) {
            return ((TeacherClassRelation) currentIdentity).getTeacherId();
        } else if (currentIdentity instanceof Child) {
            return ((Child) currentIdentity).getParentId();
        } else if (currentIdentity instanceof Principal) {
            return ((Principal) currentIdentity).getTeacherId();
        }
        return Long.valueOf(-1);
    }

    public long getChildId() {
        return this.childId;
    }

    public SchoolClass getSchoolClass() {
        return this.schoolClass;
    }

    public void setSchoolClass(SchoolClass schoolClass) {
        this.schoolClass = schoolClass;
    }

    public SchoolClass getIndexSchoolClass() {
        return this.indexSchoolClass;
    }

    public void setIndexSchoolClass(SchoolClass indexSchoolClass) {
        this.indexSchoolClass = indexSchoolClass;
    }

    public int getIdentityType() {
        return this.identityType;
    }

    public long getAccountId() {
        return accountId;
    }

    public void setAccountId(long accountId) {
        this.accountId = accountId;
    }

    /**
     * Example: with childId 42, a viewChildId of -1 or 0 returns 42, while a viewChildId of 7
     * returns 7.
     */
    public long getViewChildId() {
        return viewChildId > 0 ? viewChildId : childId;
    }

    public void setViewChildId(long viewChildId) {
        this.viewChildId = viewChildId;
    }


    /**
     * Drops the cached session, asks GrowBookUtils to clear its database service and nulls both
     * static references. The next getDaoSession then opens a database named after the accountId
     * current at that time.
     */
    public void clearAppDao() {
        if (daoSession != null) {
            daoSession.clear();
        }
        GrowBookUtils.clearDBService();
        daoSession = null;
        daoMaster = null;
    }

    private static DaoMaster daoMaster;

    public static DaoMaster getDaoMaster() {
        if (daoMaster == null) {
            // The database file name depends on accountId at first use. For example, account 15
            // opens "grow_15" and no account gives "grow_-1". Later account changes have no effect
            // until clearAppDao.
            DaoMaster.OpenHelper helper = new DaoMaster.DevOpenHelper(instance, "grow_" + instance.accountId, null);
            daoMaster = new DaoMaster(helper.getWritableDatabase());
        }
        return daoMaster;
    }

    private static DaoSession daoSession;

    public static DaoSession getDaoSession() {
        if (daoSession == null) {
            if (daoMaster == null) {
                daoMaster = getDaoMaster();
            }
            // One session is shared by all callers, so its cached entities are shared until
            // clearAppDao clears them.
            daoSession = daoMaster.newSession();
        }
        return daoSession;
    }

    public ImageLoader getImageLoader() {
        if (mImageLoader == null) {
            mImageLoader = ImageLoader.getInstance();
        }
        return mImageLoader;
    }

    private void initImageLoaderConfig() {
        // RGB_565 stores 2 bytes per pixel instead of the 4 used by ARGB_8888.
        // IN_SAMPLE_POWER_OF_2 decodes at a power-of-two fraction of full size, which keeps memory
        // low. Screens that pass no options get these defaults.
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .cacheInMemory(true).cacheOnDisk(true).considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2).build();

        File cacheDir = StorageUtils.getOwnCacheDirectory(
                getApplicationContext(), Constant.IMAGE_CACHE_PATH);
        // Loader threads run at priority NORM_PRIORITY - 2, which is 3. Only one size per image
        // URI is kept in memory, and disk file names come from the URI hash code. The disk cache
        // has no size limit. LIFO loads the most recently requested image first. Downloads go
        // through SecureImageDownloader.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
                this)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheFileNameGenerator(new HashCodeFileNameGenerator())
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .defaultDisplayImageOptions(defaultOptions)
                .imageDownloader(new SecureImageDownloader(this)).build();
        ImageLoader.getInstance().init(config);
    }

    /**
     * Each options getter builds its object on the first call and returns the same instance
     * afterwards. These head options show head_default for empty URIs and failed loads, but show
     * no placeholder while loading.
     */
    public DisplayImageOptions getHeadImageOptions() {
        if (headImageOptions == null) {
            headImageOptions = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.drawable.head_default)
                    .showImageOnFail(R.drawable.head_default).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565).build();

        }
        return headImageOptions;
    }

    public DisplayImageOptions getViewPageImageOptions() {
        if (viewPageImageOptions == null) {
            viewPageImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.top_alpha_black)
                    .showImageForEmptyUri(R.color.top_alpha_black)
                    .showImageOnFail(R.color.top_alpha_black).cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .build();
        }
        return viewPageImageOptions;
    }

    public DisplayImageOptions getCoverImageOptions() {
        if (coverImageOptions == null) {
            coverImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.cover_color)
                    .showImageForEmptyUri(R.drawable.list_item_none_pic)
                    .showImageOnFail(R.drawable.list_item_none_pic)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .build();
        }
        return coverImageOptions;
    }

    public DisplayImageOptions getMainPageGridViewImageOptions() {
        if (mainPageGridViewImageOptions == null) {
            mainPageGridViewImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.default_image_bg)
                    .showImageForEmptyUri(R.color.default_image_bg)
                    .showImageOnFail(R.color.default_image_bg)
                    .cacheInMemory(true)
                    .cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .build();
        }
        return mainPageGridViewImageOptions;
    }


    /**
     * Unlike the other options, favourites are cached neither in memory nor on disk. EXACTLY
     * scales the decoded image down to the exact target size.
     */
    public DisplayImageOptions getFavoriteImageOptions() {
        if (favoriteImageOptions == null) {
            favoriteImageOptions = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.color.default_image_bg)
                    .showImageForEmptyUri(R.color.default_image_bg)
                    .showImageOnFail(R.color.default_image_bg)
                    .cacheInMemory(false)
                    .cacheOnDisk(false).bitmapConfig(Bitmap.Config.RGB_565)
                    .considerExifParams(true)
                    .imageScaleType(ImageScaleType.EXACTLY)
                    .build();
        }
        return favoriteImageOptions;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }


    public String getOs() {
        return os;
    }

    public void setOs(String os) {
        this.os = os;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getDeviceId_2() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public IWXAPI getmWeixinAPI() {
        // Created and registered with WeChat once, on the first call, which regToWx makes during
        // onCreate. The false argument turns off the SDK's signature check.
        if (mWeixinAPI == null) {
            mWeixinAPI = WXAPIFactory.createWXAPI(getApplicationContext(),
                    "YOUR_WECHAT_APP_ID", false);
            mWeixinAPI.registerApp("YOUR_WECHAT_APP_ID");
        }
        return mWeixinAPI;
    }

}
