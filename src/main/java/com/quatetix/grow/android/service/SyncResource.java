/*
 * Drains a local queue of pending media sync actions, one at a time, on a background thread. Each
 * action passes two stages: the thumbnail is uploaded to storage and posted to a type-specific
 * sync endpoint, then the original file is uploaded and confirmed through a generic endpoint. The
 * server reply to the first stage replaces the local resource row with the server id and moves the
 * action to the original stage. Uploads use callbacks, and the worker thread blocks on this
 * object's monitor until a callback hands back the response. A static map lets other code flag the
 * current original upload for pausing. Progress, failure and completion are reported through
 * broadcasts.
 */
package com.quatetix.grow.android.service;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.entity.ActivityResource;
import com.quatetix.grow.android.db.entity.AlbumResource;
import com.quatetix.grow.android.db.entity.BlogResource;
import com.quatetix.grow.android.db.entity.CookBookResource;
import com.quatetix.grow.android.db.entity.NoticeResource;
import com.quatetix.grow.android.db.entity.PicChoose;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.dbservice.ActivityResourceDBService;
import com.quatetix.grow.android.dbservice.AlbumResourceDBService;
import com.quatetix.grow.android.dbservice.BlogResourceDBService;
import com.quatetix.grow.android.dbservice.CookBookResourceDBService;
import com.quatetix.grow.android.dbservice.NoticeResourceDBService;
import com.quatetix.grow.android.dbservice.PicChooseDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.util.AsyncHttpRequest;
import com.quatetix.grow.android.util.BaseRequest;
import com.quatetix.grow.android.util.DebugUtils;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.JsonUtil;
import com.quatetix.grow.android.util.NetworkUtil;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.StringUtil;
import com.quatetix.grow.android.util.Utils;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.KeyGenerator;
import com.qiniu.android.storage.UpCancellationSignal;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;
import com.qiniu.android.storage.persistent.FileRecorder;
import com.qiniu.android.utils.Etag;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Runnable worker; the AsyncHttpRequest.HttpHandler callback it implements is a no-op, and all
 * HTTP calls here are synchronous BaseRequest calls.
 */
public class SyncResource implements Runnable, AsyncHttpRequest.HttpHandler {

    private final static String TAG = SyncResource.class.getSimpleName();
    /**
     * Re-read from BaseApplication at the start of every loop pass, so an account switch takes
     * effect on the next action.
     */
    private long accountId;
    /**
     * Highest whole percent already broadcast for the current original upload; reset to 0 for each
     * action.
     */
    private int progress;
    /**
     * Preference value that lets the original-file stage run when the network state is not 1.
     */
    private boolean flag = false;
    /**
     * Static so that pauseSynchronize, which has no instance, can reach it; keyed
     * "objectId_recordIndexType" and cleared before each action, so it holds at most the current
     * action's entry.
     */
    private static Map<String, SynchObject> map = new ConcurrentHashMap<>();
    private String saKey;
    /**
     * Handoff slot written by uploadCallBack and read by uploadFile after its wait() returns.
     */
    private JSONObject responseObj;
    private Context ctx;
    private boolean loopFlag = true;
    /**
     * Network state 0 ends the loop; state 1 is the only state on which the original stage runs
     * without the preference flag.
     */
    private int networkState = 0;
    /**
     * Copied from the SynchObject flag each time the upload SDK polls for cancellation; a true
     * value makes the upload methods leave without counting a failure.
     */
    private boolean isPaused = false;
    /**
     * Increments once per upload so that callbacks from an earlier upload can be told apart and
     * ignored.
     */
    private int uploadSeq;

    public SyncResource(Context ctx) {
        this.ctx = ctx;
    }

    /**
     * Only stops the loop after the current pass ends, and run() sets the flag back to true when
     * it starts, so a call made before run() has no effect.
     */
    public void setLoopFlag(boolean loopFlag) {
        this.loopFlag = loopFlag;
    }

    @Override
    public void run() {
        // Each pass handles at most one action; the loop ends only when a pass sets loopFlag to
        // false (no account, no network, empty queue, or original stage not allowed).
        loopFlag = true;
        while (loopFlag) {
            accountId = BaseApplication.getInstance().getAccountId();
            DebugUtils.d(TAG, "========start synchornise resource:" + loopFlag + "===accountId:" + accountId);
            synchorniseResource();
        }
    }

    private void synchorniseResource() {
        networkState = NetworkUtil.getNetworkState(ctx);
        // With no logged-in account or no network the worker stops rather than spinning; it has to
        // be started again to resume.
        if (accountId > 0 && networkState != 0) {
            getSynchroniseAction();
        } else {
            loopFlag = false;
        }
    }

    private void getSynchroniseAction() {
        flag = PreferencesUtils.getBooleanPreference(ctx, "growPreference", "synchroniseState", false);
        SynchronizeAction sa = SynchronizeActionDBService.getInstance().findSynchronizeAction();
        // A lowest-prior action that has reached 30 attempts means every remaining action has
        // failed out, so the loop stops; the finish broadcast goes out only when no action rows
        // are left at all.
        if (sa == null || sa.getPrior() >= 30) {
            loopFlag = false;
            if (SynchronizeActionDBService.getInstance().findCount() == 0) {
                sendBroadcastFinishUpload();
            }
        } else {
            // Status 1 is the original-file stage; it waits on networks other than state 1 unless
            // the user preference allows it, and ending the loop here also stops any thumbnail
            // actions queued behind it.
            if (sa.getStatus() == 1 && networkState != 1 && !flag) {
                loopFlag = false;
            } else {
                RecordResource rr = sa.getRecordResource();
                if (rr != null) {
                    syncResource(sa, rr);
                } else {
                    DebugUtils.d(TAG, "========resource is null delete SynchroniseAction:" + sa.getObjectId() + "==type:" + sa.getRecordIndexType());
                    deleteSynchroniseAction(sa);
                }
            }
        }
    }

    private void syncResource(SynchronizeAction sa, RecordResource rr) {
        // Must run before either upload so that the cancellation callback finds this action's
        // SynchObject under saKey.
        resetSyncStatus(sa);
        if (sa.getStatus() == 0) {
            uploadThumPic(sa, rr);
        } else {
            uploadBigPic(sa, rr);
        }
    }

    private void resetSyncStatus(SynchronizeAction sa) {
        progress = 0;
        // Clearing drops the previous action's entry, so a late pause request for it cannot reach
        // the new upload.
        map.clear();
        isPaused = false;
        saKey = sa.getObjectId() + "_" + sa.getRecordIndexType();
        map.put(saKey, new SynchObject(isPaused, sa.getStatus()));
    }

    public static void pauseSynchronize(long objectId, int objectType) {
        String key = objectId + "_" + objectType;
        SynchObject obj = map.get(key);
        // Thumbnail uploads (status 0) ignore this request; only an entry registered while in the
        // original stage is flagged.
        if (obj != null && obj.status == 1) { // only pause origin pic upload
            obj.flag = true;
        }
    }

    /**
     * Unlike pauseSynchronize, this flags the current entry whatever its stage, so a thumbnail
     * upload can be cancelled too.
     */
    protected void pauseAll() {
        Iterator<SynchObject> iterator = map.values().iterator();
        while (iterator.hasNext()) {
            iterator.next().flag = true;
        }
    }

    /**
     * 上传小图
     */
    private void uploadThumPic(SynchronizeAction sa, RecordResource rr) {
        // Audio has no thumbnail, so its metadata is posted straight away with null hash, url,
        // size and file digest; the finally block still runs on this path.
        try {
            if (GrowBookUtils.isAudioData(rr.getDataType())) {
                syncThumbPic(sa, rr, null, null, null, null, null);
                return;
            }

            // 上次压缩生成的小图
            File thumbFile = new File(GrowBookUtils.getThumbImagePath(ctx, accountId) +
                    sa.getThumbImageName());
            //  大图file
            File originalFile = new File(sa.getLocalUrl());

            DebugUtils.d(TAG, "========同步小图 resource.recordId:" + sa.getObjectId() + "---recordType:" + sa.getRecordIndexType() + "---resourceUrl" + rr
                    .getResourceUrl() + "---thumbFile.exists:" + thumbFile.exists());
            // Regenerates a missing thumbnail from the original, bounded to 800 by 800, for images
            // or a video frame; other data types get no thumbnail and fail below.
            if (!thumbFile.exists() && originalFile.exists()) {
                if (GrowBookUtils.isImgData(rr.getDataType())) {
                    Utils.saveFileWithResizeBitmap(sa.getLocalUrl(), 800, 800, GrowBookUtils
                            .getThumbImagePath(ctx, accountId), sa.getThumbImageName());
                } else if (GrowBookUtils.isVideoData(rr.getDataType())) {
                    Utils.saveVideoThumbBitmap(sa.getLocalUrl(), 800, 800, 1, GrowBookUtils
                            .getThumbImagePath(ctx, accountId), sa.getThumbImageName());
                }
            }
            if (!thumbFile.exists()) {
                failedByNoOriginalFile(sa, rr, thumbFile, originalFile);
            } else {
                // Thumbnails are always uploaded with token type 1, whatever the resource's own
                // data type.
                JSONObject object = uploadFile(thumbFile, sa, 1);
                // A null response with isPaused set means the cancellation signal woke the wait;
                // syncStatus 1 is stored and the return skips synchronizeFail because isPaused is
                // true.
                if (object == null && isPaused) {
                    sa.setSyncStatus(1);
                    sa.update();
                    return;
                }
                if (object != null && object.has("key")) {
                    String[] imageInfo = getImageInfo(object);
                    String hash = JsonUtil.getString(object, "hash");
                    // imageInfo holds key, width and height, in that order; the key is sent as
                    // resourceUrl and Etag.file gives the storage-style digest of the local
                    // thumbnail as fileSha1.
                    syncThumbPic(sa, rr, hash, imageInfo[0], imageInfo[1], imageInfo[2], Etag
                            .file(thumbFile));
                } else {
                    if (object != null && object.has("error")) {
                        DebugUtils.d(TAG, JsonUtil.getString(object, "error") + "----");
                    }
                }
            }
        } catch (JSONException | InterruptedException | IOException e) {
            e.printStackTrace();
        } finally {
            // Runs on every exit where no pause was seen, success included, so each non-paused
            // pass adds one to the action's prior.
            if (!isPaused) {
                synchronizeFail(sa);
            }
        }

    }

    private void syncThumbPic(SynchronizeAction sa, RecordResource rr, String sha1, String
            resourceUrl, String width, String height, String fileSha1) throws JSONException,
            IOException {
        // Record index types 1 to 6 choose the endpoint and the parent-id parameter; types 3 and 4
        // share the notice endpoint. Any other type leaves the bare base URL and adds no parent
        // fields.
        String url = GrowBookUtils.getBaseUrl(ctx);
        List<NameValuePair> values = new ArrayList<>();
        switch (sa.getRecordIndexType()) {
            case 2:
                url += "activity/resource/sync";
                // The cast relies on the action's record index type matching the RecordResource
                // subclass; a mismatch throws ClassCastException, which the caller's catch does
                // not handle.
                ActivityResource ar = (ActivityResource) rr;
                values.add(new BasicNameValuePair("activityId", String.valueOf(ar.getActivityId())));
                values.add(new BasicNameValuePair("contents", ar.getContent()));
                values.add(new BasicNameValuePair("index", String.valueOf(ar.getIdx())));
                break;
            case 3:
            case 4:
                url += "notice/resource/sync";
                NoticeResource nr = (NoticeResource) rr;
                values.add(new BasicNameValuePair("noticeId", String.valueOf(nr.getNoticeId())));
                values.add(new BasicNameValuePair("contents", nr.getContent()));
                values.add(new BasicNameValuePair("index", String.valueOf(nr.getIdx())));
                break;
            case 1:
                url += "album/resource/sync";
                AlbumResource alr = (AlbumResource) rr;
                values.add(new BasicNameValuePair("albumId", String.valueOf(alr.getAlbumId())));
                values.add(new BasicNameValuePair("contents", alr.getContent()));
                values.add(new BasicNameValuePair("index", String.valueOf(alr.getIdx())));
                break;
            case 5:
                url += "blog/resource/sync";
                BlogResource br = (BlogResource) rr;
                values.add(new BasicNameValuePair("blogId", String.valueOf(br.getBlogId())));
                values.add(new BasicNameValuePair("contents", br.getContent()));
                values.add(new BasicNameValuePair("index", String.valueOf(br.getIdx())));
                break;
            case 6:
                url += "cookBook/resource/sync";
                CookBookResource cr = (CookBookResource) rr;
                values.add(new BasicNameValuePair("cookBookId", String.valueOf(cr.getCookBookId
                        ())));
                values.add(new BasicNameValuePair("contents", cr.getContent()));
                values.add(new BasicNameValuePair("index", String.valueOf(cr.getIdx())));
                break;
        }
        // Owner fields are sent only for a positive owner id, and the owner's role type is mapped
        // to the server's owner type first.
        if (sa.getOwnerId() != null && sa.getOwnerId() > 0) {
            values.add(new BasicNameValuePair("ownerId", "" + sa.getOwnerId()));
            values.add(new BasicNameValuePair("ownerType", "" + 
            		parseRoleTypeToSynchronizeActionOwnerType(sa.getOwnerType())));
        }
        // The capture time goes only with media data; image resources send no times field.
        if (GrowBookUtils.isMediaData(rr.getDataType())) {
            values.add(new BasicNameValuePair("times", "" + rr.getDataTime()));
        }
        values.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
        values.add(new BasicNameValuePair("osType", "android"));
        values.add(new BasicNameValuePair("appVersion", Utils.getAppVersionName(ctx)));
        values.add(new BasicNameValuePair("phoneType", Build.MODEL));
        values.add(new BasicNameValuePair("network", NetworkUtil.getNetworkTypeName(ctx)));
        // sha1, resourceUrl, width, height and fileSha1 are null for audio, which takes the
        // metadata-only path.
        values.add(new BasicNameValuePair("sha1", sha1));
        values.add(new BasicNameValuePair("types", "" + rr.getDataType()));
        values.add(new BasicNameValuePair("resourceUrl", resourceUrl));
        values.add(new BasicNameValuePair("width", width));
        values.add(new BasicNameValuePair("height", height));
        values.add(new BasicNameValuePair("rotate", "0"));
        values.add(new BasicNameValuePair("fileSha1", fileSha1));
        syncThumbPic(sa, rr, url, values);
    }

	// maps the creator's role type to the owner type sent to the server
	private int parseRoleTypeToSynchronizeActionOwnerType(int roleType) {
		// Role types 1 and 2 map to 2, role type 3 maps to 1, and any other role type falls
		// through to the default 3; for example roleType 2 gives 2 and roleType 7 gives 3.
		int resultType = 3;
		switch (roleType) {
		case 1:
		case 2:
			resultType = 2;
			break;
		case 3:
			resultType = 1;
			break;
		}
		return resultType;
	}

    private String[] getImageInfo(JSONObject object) throws JSONException {
        String[] results = new String[3];
        // The storage upload response may carry w, h and an o object whose val is the EXIF
        // orientation name.
        String width = JsonUtil.getString(object, "w");
        String height = JsonUtil.getString(object, "h");
        String key = JsonUtil.getString(object, "key");
        String orientation = null;
        if (!object.isNull("o")) {
            orientation = JsonUtil.getString(object.getJSONObject("o"), "val");
        }
        // A missing width, or the literal text "null", triggers a second lookup of size and
        // orientation by key; if that lookup fails too, width, height and orientation end up null.
        if (!StringUtil.hasLength(width) || width.equals("null")) {
            Map<String, String> map = getImageInfo(key);
            width = map.get("width");
            height = map.get("height");
            orientation = map.get("orientation");
        }

        // Example: w=800, h=600, o=Right-top yields width 600 and height 800, because Right-top is
        // one of the four transposed orientations.
        if (getOrientation(orientation)) { // 需要交换宽和高
            String temp = width;
            width = height;
            height = temp; // 如果需要旋转90度,则宽是之前的高,高是之前的宽
        }
        results[0] = key;
        results[1] = width;
        results[2] = height;
        return results;
    }

    private Map<String, String> getImageInfo(String key) {
        // Plain GET on the image URL with the storage service's imageInfo query; an empty reply
        // leaves the map empty.
        String res = BaseRequest.getRequest(GrowBookUtils.getImageUrl(ctx) + key + "?imageInfo");
        Map<String, String> map = new HashMap<>();
        try {
            if (!TextUtils.isEmpty(res)) {
                JSONObject object = new JSONObject(res);
                map.put("width", JsonUtil.getString(object, "width"));
                map.put("height", JsonUtil.getString(object, "height"));
                if (object.has("orientation")) {
                    map.put("orientation", JsonUtil.getString(object, "orientation"));
                }
            }
        } catch (JSONException e) {
            // A parse error is only logged, and whatever fields were already put are returned.
            e.printStackTrace();
        }
        return map;
    }

    private void syncThumbPic(SynchronizeAction sa, RecordResource rr, String url, List<NameValuePair> values) throws JSONException {
        String result = BaseRequest.postRequest(url, values);
        if (StringUtil.hasLength(result)) {
            JSONObject jsonObj = new JSONObject(result);
            // getInt throws JSONException when result is missing; any nonzero result is ignored
            // silently, and the finally block in uploadThumPic counts the attempt.
            int res = jsonObj.getInt("result");
            if (res == 0) {
                JSONObject dataObj = jsonObj.getJSONObject("data");
                parseResourceAndUpdate(dataObj, sa, rr);
                sendBroadcastThumbSuccess(sa);
            }
        }
    }

    private void parseResourceAndUpdate(JSONObject obj, SynchronizeAction sa, RecordResource rr)
            throws JSONException {
        if (obj != null) {
            // The old local id is kept because PicChoose rows and the local resource row are still
            // stored under it.
            long oldId = rr.getId();
            // 解析数据
            long id = JsonUtil.getLong(obj, "id");
            int idx = JsonUtil.getInt(obj, "idx");
            String contents = JsonUtil.getString(obj, "contents");
            long resourceId = JsonUtil.getLong(obj, "resourceId");
            String resourceUrl = JsonUtil.getString(obj, "resourceUrl");
            int dataType = JsonUtil.getInt(obj, "resourceType");
            int rotate = JsonUtil.getInt(obj, "rotate");
            int width = JsonUtil.getInt(obj, "width");
            int height = JsonUtil.getInt(obj, "height");
            List<PicChoose> pcList = PicChooseDBService.getInstance()
                    .findByResourceIdAndRecordIndexType(oldId, sa.getRecordIndexType());
            for (PicChoose picChoose : pcList) {
                picChoose.setResourceId(id);
                picChoose.setResourceUrl(resourceUrl);
            }
            PicChooseDBService.getInstance().saveOrUpdate(pcList);
            rr.setId(id);
            rr.setResourceId(resourceId);
            rr.setIdx(idx);
            rr.setContent(contents);
            rr.setResourceUrl(resourceUrl);
            rr.setDataType(dataType);
            rr.setWidth(width);
            rr.setHeight(height);
            rr.setRotate(rotate);
            // Status 0 is written to the resource and the local path is kept as dataUrl, so the
            // file can still be shown from disk.
            rr.setStatus(0);
            rr.setDataUrl(sa.getLocalUrl());

            if (rr instanceof ActivityResource) {
                ActivityResource ar = (ActivityResource) rr;
                // The server id differs from the local one, so saving alone would leave the old
                // row behind; deleting by oldId first keeps a single row per resource.
                ActivityResourceDBService.getInstance().deleteById(oldId);
                ActivityResourceDBService.getInstance().saveOrUpdate(ar);
            } else if (rr instanceof NoticeResource) {
                NoticeResource nr = (NoticeResource) rr;
                NoticeResourceDBService.getInstance().deleteById(oldId);
                NoticeResourceDBService.getInstance().saveOrUpdate(nr);
            } else if (rr instanceof AlbumResource) {
                AlbumResource alr = (AlbumResource) rr;
                AlbumResourceDBService.getInstance().deleteById(oldId);
                AlbumResourceDBService.getInstance().saveOrUpdate(alr);
            } else if (rr instanceof BlogResource) {
                BlogResource br = (BlogResource) rr;
                BlogResourceDBService.getInstance().deleteById(oldId);
                BlogResourceDBService.getInstance().saveOrUpdate(br);
            } else if (rr instanceof CookBookResource) {
                CookBookResource br = (CookBookResource) rr;
                CookBookResourceDBService.getInstance().deleteById(oldId);
                CookBookResourceDBService.getInstance().saveOrUpdate(br);
            }
            // Moves the action to the original stage under the server id; prior is reset to 0,
            // though the caller's finally block then adds one.
            sa.setObjectId(id);
            sa.setStatus(1);
            sa.setPrior(0);
            sa.update();
        }
    }

    /**
     * 上传大图
     */
    private void uploadBigPic(final SynchronizeAction sa, RecordResource rr) {
        // Local success flag; it shadows the preference field of the same name.
        boolean flag;
        File originalFile = new File(sa.getLocalUrl());
        // Without the original file the action is marked syncStatus -9 and never uploaded.
        if (!originalFile.exists()) {
            failedByNoOriginalFile(sa, rr, null, originalFile);
        } else {
            try {
                DebugUtils.d("上传大图********", "========resourceId:" + rr.getResourceId() + "---recordType:" + sa.getRecordIndexType() + "====");
                // The original is uploaded with the resource's own data type, which selects the
                // upload token.
                JSONObject object = uploadFile(originalFile, sa, rr.getDataType());
                if (object == null && isPaused) {
                    sa.setSyncStatus(1);
                    sa.update();
                    return;
                }

                if (object != null && object.has("key")) {
                    flag = false;
                    String url = GrowBookUtils.getBaseUrl(ctx) + "resource/sync";
                    List<NameValuePair> values = new ArrayList<>();
                    // The server resource id stored by parseResourceAndUpdate identifies the
                    // resource to update.
                    values.add(new BasicNameValuePair("id", String.valueOf(rr.getResourceId())));
                    values.add(new BasicNameValuePair("sha1", JsonUtil.getString(object, "hash")));
                    // Media sends the storage processing job id; images send key, size and rotate
                    // as in the thumbnail stage.
                    if (GrowBookUtils.isMediaData(rr.getDataType())) {
                        values.add(new BasicNameValuePair("persistentId", JsonUtil.getString(object,
                                "persistentId")));
                    } else {
                        String[] imageInfo = getImageInfo(object);
                        String resourceUrl = imageInfo[0];
                        values.add(new BasicNameValuePair("resourceUrl", resourceUrl));
                        values.add(new BasicNameValuePair("width", imageInfo[1]));
                        values.add(new BasicNameValuePair("height", imageInfo[2]));
                        values.add(new BasicNameValuePair("rotate", "0"));
                    }
                    flag = syncBigPic(sa, url, values);
                } else {
                    if (object != null && object.has("error")) {
                        flag = false;
                        DebugUtils.d(TAG, JsonUtil.getString(object, "error"));
                    } else {
                        flag = false;
                    }
                }
            } catch (JSONException | InterruptedException | IOException e) {
                flag = false;
                e.printStackTrace();
            } finally {
                // As in the thumbnail stage, this runs whether or not the confirm post succeeded,
                // so prior grows on success as well.
                if (!isPaused) {
                    synchronizeFail(sa);
                }
            }
            // Only after a result of 0 is the thumbnail removed and the action set to status 9,
            // the final stage.
            if (flag) {
                File thumbFile = new File(GrowBookUtils.getThumbImagePath(ctx, accountId) +
                        sa.getThumbImageName());
                if (thumbFile.exists()) thumbFile.delete();

                sa.setStatus(9);
                sa.update();
                sendBroadcastOriginalSuccess(sa);
            }
        }
    }

    /**
     * True only when the reply parses and has result 0; an empty reply gives false, and a missing
     * result field throws.
     */
    private boolean syncBigPic(SynchronizeAction sa, String url, List<NameValuePair> values) throws JSONException {
        boolean flag = false;
        String result = BaseRequest.postRequest(url, values);
        if (StringUtil.hasLength(result)) {
            JSONObject jsonObj = new JSONObject(result);
            int res = jsonObj.getInt("result");
            if (res == 0) {
                flag = true;
            }
        }
        return flag;
    }

    private synchronized JSONObject uploadFile(File file, final SynchronizeAction sa, int dataType)
            throws JSONException, InterruptedException, IOException {
        String key = null;
        // Each upload gets a fresh sequence number that is captured by its callbacks.
        final int seq = ++uploadSeq;
        String token = getUpLoadToken(dataType);
        String dirPath = Environment.getExternalStorageDirectory() + "/zuji/fileRecorder";
        // The file recorder under external storage keeps upload progress so an interrupted upload
        // can resume.
        FileRecorder fr = new FileRecorder(dirPath);
        UploadManager um = new UploadManager(fr, new KeyGenerator() {
            @Override
            public String gen(String key, File arg1) {
                // This is the recorder's bookkeeping key, built from the File object's hashCode
                // and name; it is not the stored object key.
                return arg1.hashCode() + arg1.getName();
            }
        });
        // A null key is passed, so the stored key is whatever the storage service assigns and is
        // read back from the response's key field.
        um.put(file, key, token, new UpCompletionHandler() {
            @Override
            public void complete(String key, ResponseInfo info, JSONObject response) {
                DebugUtils.d("qiniu", info.toString());
                uploadCallBack(seq, response);
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {
            @Override
            public void progress(String key, double value) {
                // Progress is broadcast only in the original stage; thumbnail progress is not
                // reported.
                if (sa.getStatus() == 1) {
                    sendBroadcastOriginalProgress(value, sa);
                }
            }
        }, new UpCancellationSignal() {
            @Override
            public boolean isCancelled() {
                // Polled by the upload SDK; reading the shared flag here is how a pause from
                // another thread reaches the upload.
                SynchObject obj = map.get(saKey);
                if (obj != null) {
                    isPaused = obj.flag;
                    if (isPaused) {
                        // Wakes the waiting thread with a null response, which the upload methods
                        // read as a pause; repeated polls repeat this harmlessly.
                        uploadCallBack(seq, null);
                    }
                }
                return isPaused;
            }
        }));


        //waiting for callback
        wait();
        // uploadFile holds this object's monitor, so a callback from another thread cannot set
        // responseObj until wait() releases it; the response of the last matching callback is
        // returned.
        return responseObj;
    }


    private String getUpLoadToken(int dataType) throws JSONException {
        String result = "";
        // Token endpoint chosen by data type; an empty reply yields an empty token, and the upload
        // proceeds with it.
        String str = BaseRequest.postRequest(GrowBookUtils.getTokenUrl(ctx, dataType), null);
        if (StringUtil.hasLength(str)) {
            JSONObject obj = new JSONObject(str);
            result = JsonUtil.getString(obj, "uptoken");
        }
        return result;
    }

    /**
     * Orientation名称	 EXIF方向标签值
     * Top-left	        1
     * Top-right	    2
     * Bottom-right	    3
     * Bottom-left	    4
     * Left-top	        5
     * Right-top	    6
     * Right-bottom	    7
     * Left-bottom	    8
     */
    private boolean getOrientation(String orientation) {
        // True for the names with EXIF values 5 to 8, matched ignoring case, where width and
        // height are transposed; null, empty or other names give false.
        if (StringUtil.hasLength(orientation)) {
            String[] arr = {"Left-top", "Right-top", "Right-bottom", "Left-bottom"};
            for (String s : arr) {
                if (s.equalsIgnoreCase(orientation))
                    return true;
            }
        }
        return false;
    }

    //callback
    private synchronized void uploadCallBack(JSONObject object) {
        // notifyAll releases the uploadFile wait on this same monitor.
        this.responseObj = object;
        notifyAll();
    }

    // ignores callbacks that belong to an earlier upload
    private synchronized void uploadCallBack(int seq, JSONObject object) {
        // Example: upload 3 is paused and its thread moves on, making uploadSeq 4; a late
        // completion for upload 3 arrives with seq 3 and is dropped, so it cannot replace upload
        // 4's response.
        if (seq == uploadSeq) {
            uploadCallBack(object);
        }
    }

    private void synchronizeFail(SynchronizeAction sa) {
        if (sa != null) {
            // Example: prior 29 becomes 30, the action is marked syncStatus 2 and reported failed,
            // and getSynchroniseAction stops at that action on the next pass.
            int prior = sa.getPrior() + 1;
            sa.setPrior(prior);
            sa.update();
            if (prior >= 30) {
                setSynchroinzeActionFaild(sa, 2);
            }
        }
    }

    private void failedByNoOriginalFile(SynchronizeAction sa, RecordResource rr, File thumbFile, File originalFile) {
        // syncStatus -9 is stored and prior is left as it is.
        setSynchroinzeActionFaild(sa, -9);
    }

    private void setSynchroinzeActionFaild(SynchronizeAction sa, int syncStatus) {
        sa.setSyncStatus(syncStatus);
        sa.update();
        // The extra key and value are both "faild"; the receiver matches this spelling.
        sendBroadcastUploadingFragment(sa, "faild");
    }

    private void deleteSynchroniseAction(SynchronizeAction sa) {
        // The thumbnail is removed before the row because its path is rebuilt from the row's
        // thumbnail name.
        File thumbFile = new File(GrowBookUtils.getThumbImagePath(ctx, accountId) + sa.getThumbImageName());
        if (thumbFile.exists()) {
            thumbFile.delete();
        }
        SynchronizeActionDBService.getInstance().deleteSynchronizeAction(sa);
    }

    @Override
    public Object callBackFunction(String result, int requestCode) {
        return null;
    }

    private void sendBroadcastThumbSuccess(SynchronizeAction sa) {
        // Counts this record's actions still at status 0, that is thumbnails not yet synced, so
        // the receiver can tell how many remain.
        long count = SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, sa.getRecordId(), sa.getRecordIndexType());
        Intent intent = new Intent("com.quatetix.grow.android.activity.broadcast.thumb");
        intent.putExtra("count", count);
        intent.putExtra("recordId", sa.getRecordId());
        intent.putExtra("objectType", sa.getRecordIndexType());
        this.ctx.sendBroadcast(intent);
    }

    private void sendBroadcastOriginalProgress(double value, SynchronizeAction sa) {
        // value is a fraction from 0 to 1 turned into a whole percent; for example 0.423 gives 42,
        // and a later 0.425 also gives 42, which is not above 42 and sends nothing.
        int v = Double.valueOf(value * 100).intValue();
        if (v > progress) {
            progress = v;
            Intent intent = new Intent("com.quatetix.grow.android.activity.my.upload.uploadingReceiver");
            intent.putExtra("progress", Double.valueOf(value * 100).intValue());
            intent.putExtra("recordId", sa.getRecordId());
            intent.putExtra("objectType", sa.getRecordIndexType());
            intent.putExtra("objectId", sa.getObjectId());
            this.ctx.sendBroadcast(intent);
        }
    }

    private void sendBroadcastUploadingFragment(SynchronizeAction sa, String params) {
        Intent intent = new Intent("com.quatetix.grow.android.activity.my.upload.uploadingReceiver");
        // The params text is used as both key and value, so receivers test for the "success" or
        // "faild" extra.
        intent.putExtra(params, params);
        intent.putExtra("recordId", sa.getRecordId());
        intent.putExtra("objectType", sa.getRecordIndexType());
        intent.putExtra("objectId", sa.getObjectId());
        this.ctx.sendBroadcast(intent);
    }

    private void sendBroadcastOriginalSuccess(SynchronizeAction sa) {
        sendBroadcastUploadingFragment(sa, "success");
        // A second broadcast carries the action's local row id for the uploaded-list receiver.
        Intent intent1 = new Intent("com.quatetix.grow.android.activity.my.upload.uploadedReceiver");
        intent1.putExtra("success", "success");
        intent1.putExtra("id", sa.getId());
        this.ctx.sendBroadcast(intent1);
    }

    private void sendBroadcastFinishUpload() {
        // A per-account preference flag is set before the broadcast so the indicator also holds if
        // no receiver is registered.
        PreferencesUtils.setBooleanPreference(this.ctx, "growPreference", "new_uploading_flag_" + accountId, true);
        Intent intent = new Intent("com.quatetix.grow.android.activity.my.findIndexFragment.findRed");
        intent.putExtra("MyIndex", "");
        intent.putExtra("accountId", accountId);
        this.ctx.sendBroadcast(intent);
    }

    /**
     * Pause record for the current action.
     */
    private class SynchObject {
        /**
         * Volatile because it is set by a pause request from another thread and read in the
         * upload's cancellation poll.
         */
        volatile boolean flag;
        /**
         * The action status when the entry was made; pauseSynchronize acts only when it is 1.
         */
        int status;

        SynchObject(boolean flag, int status) {
            this.flag = flag;
            this.status = status;
        }
    }

}
