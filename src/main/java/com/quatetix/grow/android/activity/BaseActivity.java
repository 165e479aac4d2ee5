/*
 * Hooks account checks, start logging and update checks into the activity lifecycle. On resume it
 * restarts the app when the account id is not positive, and after a return from the background it
 * posts a start log on a worker thread. It stays registered with EventBus from onCreate to
 * onDestroy; onCreate posts an event that fetches version data asynchronously and stores server
 * URLs and an update flag. On restart, unless the shared Flag.hasShow is set, it shows a checking
 * dialog and posts a check whose result VersionHandler turns into an optional or forced update
 * dialog, leading to download, signature check and installer.
 */
package com.quatetix.grow.android.activity;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.DownloadUtils;
import com.quatetix.grow.android.activity.Flag;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.widget.MyTopToast;
import com.quatetix.grow.android.util.Utils;
import com.quatetix.grow.android.widget.VersionUpdateDialog;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/************************
 * 若新增的Activity需要判断是否已经登录，必须继承自它，否则不需要
 ************************/

public abstract class BaseActivity extends UIActivity {

    /**
     * Shared default bus; every BaseActivity subscribes to it, so an event posted here reaches all
     * registered activities, not only the poster.
     */
    protected EventBus eventBus;
    private Dialog versionCheckingDialog;
    private VersionHandler handler;
    /**
     * Tracks registration so register and unregister each take effect at most once per instance.
     */
    private boolean registered;

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onClick(View v) {
        /* 预留的方法 */
    }

    protected BaseActivity() {
        eventBus = EventBus.getDefault();
        registered = false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registration must come before the post below, or this activity's own async handler would
        // not receive the setUpdateFlagEvent.
        this.registerEventBus();
        // Every registered BaseActivity has an async handler for this event with no sender check,
        // so each of them runs the version fetch.
        eventBus.post(new setUpdateFlagEvent());
        // Marks the next onResume as the first one after creation so it skips the start log.
        isCreate = true;
        if (handler == null) {
            // Created on the main thread inside onCreate, so messages sent to it from the async
            // check are handled on the main thread.
            handler = new VersionHandler(this);
        }

    }

    public void onBackPressed() {
        super.onBackPressed();
        // Goes through the overridden finish so Flag.hasShow is set when leaving.
        finish();
    }

    @Override
    protected void onRestart() {
        DebugUtils.d("BaseActivity", "onRestart---------");
        super.onRestart();
        // The check runs only while the shared Flag.hasShow is false; finish, both update dialog
        // buttons and this branch set it to true, and only a normally returning download sets it
        // back to false.
        if (!Flag.hasShow) {
            if (NetworkUtil.isNetworkAvailable(this)) {
                DebugUtils.d("baseActivity", "-------------重新请求新消息-------------");
                sendMainFragmentReceiver();
                if (handler == null) {
                    handler = new VersionHandler(this);
                }
                // Setting both flags before the check makes other activities restarting meanwhile
                // skip it.
                Flag.showed = true;
                Flag.hasShow = true;
                showVersionCheckingDialog();
                // The response is fetched and processed on an EventBus async thread by
                // onEventAsync(CheckAsyncEvent).
                Check();
            }

        }
    }

    private void sendMainFragmentReceiver() {
        // Broadcasts an intent asking whatever receiver listens for this action to request new
        // messages.
        Intent intent = new Intent(
                "com.quatetix.grow.android.activity.mainFragmentReceiver");
        intent.putExtra("requestNewMessage", "requestNewMessage");
        this.sendBroadcast(intent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from holding and calling this finished activity.
        this.unRegisterEventBus();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    private boolean isCreate = false;// 防止进来就调用onResume统计应用进入
    private boolean fromBackground = false;// 识别程序是从前台进后台，还是后台到前台

    @Override
    protected void onResume() {
        super.onResume();
        BaseApplication app = (BaseApplication) getApplication();
        // A zero or negative account id means the session data is gone, so the app is restarted to
        // force a new login; the code below still runs.
        if (app.getAccountId() <= 0) {
            // 账号信息被销毁，需要重新登录
            GrowBookUtils.restartApp(getBaseContext());
        }
        // A start is logged only when onStop saw the app leave the foreground, never on the resume
        // right after onCreate.
        if (!isCreate) {
            if (fromBackground) {
                final String url = GrowBookUtils.getBaseUrl(BaseActivity.this)
                        + "/log/start";
                final List<NameValuePair> params = new ArrayList<NameValuePair>();
                params.add(new BasicNameValuePair("deviceId", BaseApplication
                        .getInstance().getDeviceId_2()));
                // The POST runs on its own thread to keep network work off the main thread.
                new Thread() {

                    @Override
                    public void run() {
                        super.run();
                        BaseRequest.postRequest(url, params);
                    }

                }.start();
            }
        }
        // Both flags are cleared on every resume so a later resume inside the app is not logged as
        // a start.
        isCreate = false;
        fromBackground = false;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // If no process of this package is in the foreground after stopping, the next onResume
        // counts as a return from the background.
        if (!isAppOnForeground()) {
            fromBackground = true;
        }
    }

    /**
     * Scans running processes for one named like this package with foreground importance; a null
     * process list yields false.
     */
    public boolean isAppOnForeground() {
        ActivityManager activityManager = (ActivityManager) getApplicationContext()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String packageName = getApplicationContext().getPackageName();
        List<RunningAppProcessInfo> appProcesses = activityManager
                .getRunningAppProcesses();
        if (appProcesses == null)
            return false;
        for (RunningAppProcessInfo appProcess : appProcesses) {
            if (appProcess.processName.equals(packageName)
                    && appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }

    private void registerEventBus() {
        // The guard keeps a second register call for the same subscriber from reaching the bus.
        if (!registered) {
            eventBus.register(this);
            registered = !registered;
        }
    }

    private void unRegisterEventBus() {
        if (registered) {
            eventBus.unregister(this);
            registered = !registered;
        }
    }

    /**
     * Empty subscriber methods following the bus's naming convention for posting, main, background
     * and async threads; subclasses override them to receive these event types.
     */
    public void onEvent(Event event) {

    }

    public void onEventMainThread(MainThreadEvent event) {

    }

    public void onEventBackgroundThread(BackgroundThreadEvent event) {

    }

    public void onEventAsync(AsyncEvent event) {

    }

    void showVersionCheckingDialog() {
        // The full-height checking dialog is built once and reused on later checks.
        if (versionCheckingDialog == null) {
            versionCheckingDialog = new Dialog(this,
                    R.style.FullHeightDialog);
            versionCheckingDialog
                    .setContentView(R.layout.dialog_version_checking);
            ((TextView) versionCheckingDialog
                    .findViewById(R.id.version_checking_textView))
                    .setText(R.string.version_check_tip);
        }
        versionCheckingDialog.show();
    }

    public class Event {

    }

    public class MainThreadEvent {

    }

    public class BackgroundThreadEvent {

    }

    public class AsyncEvent {

    }

    /**
     * Carries the sender because every registered activity receives this event; only the sender's
     * handler performs the check.
     */
    private class CheckAsyncEvent {
        private Object obj;

        public CheckAsyncEvent(Object obj) {
            this.obj = obj;
        }
    }

    private class setUpdateFlagEvent {

    }

    /**
     * Posts a check event naming this activity as its sender.
     */
    public void Check() {
        eventBus.post(new CheckAsyncEvent(this));
    }

    /**
     * Runs on the async thread and maps the response to a message code: 0 no update, 1 optional
     * update, 2 forced update. With current 5, last 7 and minimum 4 the code is 1; with minimum 6
     * it is 2; with current 7 it is 0. A null response only closes the checking dialog and sends
     * nothing, so Flag.showed keeps its value.
     */
    protected void VersionCheck(String result) {
        if (result != null) {
            Message msg = handler.obtainMessage();
            JSONObject obj;
            try {
                obj = new JSONObject(result);
                int lastVersion = obj.getInt("lastVersion");
                int minVersion = obj.getInt("minVersion");
                String updateContent = obj.getString("updateContent");
                String updateImages = JsonUtil.getString(obj, "updateImages");
                // 设置接口域名
                GrowBookUtils.setUrlPreference(this,
                        JsonUtil.getString(obj, "baseUrl"),
                        JsonUtil.getString(obj, "imageUrl"),
                        JsonUtil.getString(obj, "wxUrl"),
                        JsonUtil.getString(obj, "cellphone"));

                int currentVersion = Utils
                        .getVerCode(this);
                if (currentVersion < lastVersion) {
                    // 有版本更新
                    Bundle data = new Bundle();
                    if (currentVersion >= minVersion) {
                        msg.what = 1;
                    } else {
                        msg.what = 2;
                    }
                    data.putString("updateContent", updateContent);
                    data.putString("updateImages", updateImages);
                    msg.setData(data);
                } else {
                    msg.what = 0;
                }
                // The checking dialog closes before the result reaches the handler, in both the
                // parsed and the failed case.
                dissmisVersionCheckDialog();
                handler.sendMessage(msg);
            } catch (JSONException e) {
                e.printStackTrace();
                dissmisVersionCheckDialog();
                // A malformed response is handled as code 0, which clears Flag.showed.
                handler.sendEmptyMessage(0);
            }

        } else {
            dissmisVersionCheckDialog();
        }
    }

    /**
     * Main-thread handler turning result codes into update dialogs; it keeps a single update
     * dialog until one of its buttons is pressed.
     */
    private static class VersionHandler extends Handler {

        private BaseActivity context;
        private VersionUpdateDialog updateDialog;

        public VersionHandler(BaseActivity context) {
            this.context = context;
        }

        /**
         * Reuses an open dialog and only swaps its images, so repeated messages do not stack
         * dialogs; each button dismisses it and drops the reference, so the next message builds a
         * new one.
         */
        private VersionUpdateDialog getVersionUpdateDialog(String updateImages) {
            if (updateDialog == null) {
                updateDialog = new VersionUpdateDialog(context,
                        R.style.FullHeightDialog, updateImages) {

                    @Override
                    public void positiveBtnClick(View view) {
                        VersionHandler.this.context.upgrading();
                        Flag.hasShow = true;
                        Flag.showed = false;
                        VersionHandler.this.updateDialog.dismiss();
                        VersionHandler.this.updateDialog = null;
                    }

                    @Override
                    public void negativeBtnClick(View view) {
                        Flag.hasShow = true;
                        Flag.showed = false;
                        VersionHandler.this.updateDialog.dismiss();
                        VersionHandler.this.updateDialog = null;
                    }

                };
                // Not cancelable, so only the buttons can close it.
                updateDialog.setCancelable(false);
            } else {
                updateDialog.setUpdateImages(updateImages);
            }
            return updateDialog;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VersionUpdateDialog updateDialog;
            String updateImages = "";
            if (msg.getData() != null) {
                updateImages = msg.getData().getString("updateImages");
            }
            switch (msg.what) {
                case 0:
                    // No update: clears Flag.showed while Flag.hasShow stays set, so later
                    // restarts skip the check.
                    Flag.showed = false;
                    break;
                case 1:
                    // 显示可以升级且非强制升级的Dialog
                    updateDialog = getVersionUpdateDialog(updateImages);
                    updateDialog.show();
                    updateDialog.setNegativeBtnVisibility(View.VISIBLE);
                    break;
                case 2:
                    // 显示只能强制升级的Dialog
                    updateDialog = getVersionUpdateDialog(updateImages);
                    updateDialog.show();
                    // Hiding the negative button leaves upgrading as the only way out of the
                    // non-cancelable dialog.
                    updateDialog.setNegativeBtnVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Shows a non-cancelable horizontal progress dialog fed by the download listener; the download
     * thread is started before the dialog is shown.
     */
    private void upgrading() {
        ProgressDialog pd = new ProgressDialog(this);
        pd.setCancelable(false);
        pd.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        pd.setMessage(getResources().getString(R.string.updata_check));
        fileDownLoad(pd);
        pd.show();

    }

    private void dissmisVersionCheckDialog() {
        if (versionCheckingDialog != null) {
            versionCheckingDialog.dismiss();
        }
    }

    private void fileDownLoad(ProgressDialog pd) {
        try {
            final DownloadListener listener = new DownloadListener(this, pd);
            // The download target is a fixed file name under the app's storage root.
            final File file = new File(GrowBookUtils.getStorageRootPath(this
                    .getApplicationContext()), "timebox.apk");
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    try {
                        // Both flags stay true while the blocking download runs so restarts skip
                        // the version check; they reset to false only if download returns without
                        // throwing.
                        Flag.showed = true;
                        Flag.hasShow = true;
                        DownloadUtils.download(
                                "https://m.appvendor.example/uploads/timebox.apk",
                                file, false, listener);
                        Flag.hasShow = false;
                        Flag.showed = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            }.start();
        } catch (Exception e1) {
            // Reached only if building the listener or file fails, so no download started and the
            // dialog is closed.
            pd.dismiss();
            DebugUtils.d("TAG", "pd.dismiss();");
        }
    }

    /**
     * Bridges download callbacks to the progress dialog and, once the file is complete, to the
     * system installer.
     */
    private static class DownloadListener implements DownloadUtils.DownloadListener {

        private BaseActivity sa;
        private ProgressDialog pd;

        public DownloadListener(BaseActivity sa, ProgressDialog pd) {
            this.sa = sa;
            // A maximum of 100 means loadedWeight is shown as a percentage from 0 to 100.
            pd.setMax(100);
            pd.setProgress(0);
            this.pd = pd;

        }

        public void downloading(int loadedWeight) {
            pd.setProgress(loadedWeight);
        }

        public void downloaded(File file) {
            pd.dismiss();
            // The file is installed only if it carries this app's package name and signatures;
            // otherwise it is deleted and a failure toast is shown.
            if (!isSignedAsThisApp(sa, file)) {
                file.delete();
                MyTopToast.makeText(sa, sa.getString(R.string.upload_fail),
                        Toast.LENGTH_SHORT);
                return;
            }
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            // NEW_TASK lets the installer activity start in its own task.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(file),
                    "application/vnd.android.package-archive");
            sa.startActivity(intent);
        }

        public void exception(final Exception e) {
            pd.dismiss();
            MyTopToast.makeText(sa, sa.getString(R.string.upload_fail),
                    Toast.LENGTH_LONG);
        }
    }

    /**
     * True only if the archive parses with signatures, declares this app's package name, and its
     * signature array equals the installed one element by element in order; a missing or empty
     * installed set gives false.
     */
    protected static boolean isSignedAsThisApp(Context context, File apk) {
        PackageManager pm = context.getPackageManager();
        PackageInfo archive = pm.getPackageArchiveInfo(apk.getAbsolutePath(), PackageManager.GET_SIGNATURES);
        if (archive == null || archive.signatures == null
                || !context.getPackageName().equals(archive.packageName)) {
            return false;
        }
        try {
            PackageInfo installed = pm.getPackageInfo(context.getPackageName(), PackageManager.GET_SIGNATURES);
            Signature[] own = installed.signatures;
            return own != null && own.length > 0 && Arrays.equals(own, archive.signatures);
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    @Override
    public void finish() {
        // Every finish marks the check as shown, so another activity's onRestart skips the version
        // check afterwards.
        Flag.hasShow = true;
        super.finish();
    }

    /**
     * Runs on an EventBus async thread; the sender check ignores check events posted by other
     * activities.
     */
    public void onEventAsync(CheckAsyncEvent event) {

        if (event.obj.equals(this)) {
            String result = BaseRequest
                    .getRequest("https://m.appvendor.example/uploads/versions/version3.6");
            VersionCheck(result);

        }
    }

    /**
     * Runs on an async thread after onCreate's post; it stores the server URLs and a version
     * preference that is true when a newer version exists, without showing any dialog. A malformed
     * response leaves the preference as it was.
     */
    public void onEventAsync(setUpdateFlagEvent event) {
        String result = BaseRequest
                .getRequest("https://m.appvendor.example/uploads/versions/version3.6");
        JSONObject obj;
        try {
            obj = new JSONObject(result);
            int lastVersion = obj.getInt("lastVersion");
            // 设置接口域名
            GrowBookUtils.setUrlPreference(this,
                    JsonUtil.getString(obj, "baseUrl"),
                    JsonUtil.getString(obj, "imageUrl"),
                    JsonUtil.getString(obj, "wxUrl"),
                    JsonUtil.getString(obj, "cellphone"));

            int currentVersion = Utils.getVerCode(this);
            if (currentVersion < lastVersion) {
                DebugUtils.d("tag", "CheckAsyncEvent有版本更新");
                PreferencesUtils.setBooleanPreference(this,
                        "preference", "version", true);
            } else {
                DebugUtils.d("tag", "CheckAsyncEvent无版本更新");
                PreferencesUtils.setBooleanPreference(this,
                        "preference", "version", false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

}
