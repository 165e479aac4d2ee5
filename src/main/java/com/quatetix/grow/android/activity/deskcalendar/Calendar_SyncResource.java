/*
 * Uploads images queued as SynchronizeAction entries and registers them with the server, one
 * action at a time on the thread that runs this Runnable. run() walks the list,
 * synchorniseResource checks the network, and syncResource routes by status. Status 0 goes to
 * uploadThumPic, which builds and uploads a thumbnail, posts its record to a type-specific
 * endpoint and rewrites local rows under the server id. Any other status goes to uploadBigPic,
 * which uploads a 1260-pixel copy. uploadFile blocks on this object's monitor until the upload
 * callback or a pause request wakes it; pause requests arrive through the static map keyed by
 * objectId and type, and results go out as broadcasts.
 */
package com.quatetix.grow.android.activity.deskcalendar;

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
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Must run off the main thread, because each upload parks the running thread in wait() until the
 * upload finishes or is paused.
 */
public class Calendar_SyncResource implements Runnable, AsyncHttpRequest.HttpHandler {

	private static final String TAG = Calendar_SyncResource.class.getSimpleName();
	
	private Context ctx;
	/**
	 * Refreshed from the "synchroniseState" preference before each action is handled.
	 */
	private boolean flag = false;
	/**
	 * Reset to true at the start of run(); cleared when the network is gone or through
	 * setLoopFlag, after which every remaining action only gets a failure broadcast.
	 */
	private boolean loopFlag = true;
	/**
	 * Set once the loop reaches the last index, so the broadcast for the final action carries
	 * isEnd true.
	 */
	private boolean isEnd = false;
	/**
	 * Written by uploadCallBack while holding the monitor and returned by uploadFile after wait();
	 * it is null when the upload was paused.
	 */
	private JSONObject responseObj;
	/**
	 * Result of NetworkUtil.getNetworkState; 0 is treated as no connection.
	 */
	private int networkState = 0;
	/**
	 * Copied from the map entry by the cancellation signal; both upload paths check it so a paused
	 * upload is saved for later instead of being counted as a failure.
	 */
	private boolean isPaused = false;
	/**
	 * Built as objectId + "_" + recordIndexType, e.g. objectId 42 and type 1 give "42_1", the same
	 * format pauseSynchronize builds.
	 */
	private String saKey;
	// 现在的同步状态
	private static Map<String, SynchObject> map = new HashMap<String, SynchObject>();
	private List<SynchronizeAction> listSa = new ArrayList<SynchronizeAction>();
	private long accountId;
	/**
	 * One-based position of the current action, sent with every list broadcast; the third action
	 * gives 3.
	 */
	private int counts;
	private int progress;

	/**
	 * Pause state for one action: flag is the pause request polled during upload, status is the
	 * action's status when its sync began.
	 */
	private class SynchObject {
		boolean flag;
		int status;

		SynchObject(boolean flag2, int status) {
			this.flag = flag2;
			this.status = status;
		}

	}

	/**
	 * accountId is read once here and used for thumbnail paths and broadcasts.
	 */
	public Calendar_SyncResource(Context ctx, ArrayList<SynchronizeAction> listSa) {
		this.ctx = ctx;
		this.listSa = listSa;
		this.accountId = BaseApplication.getInstance().getAccountId();
	}
	
	/**
	 * Because run() sets loopFlag back to true when it starts, passing false only stops actions
	 * that come after it during a run already in progress.
	 */
	public void setLoopFlag(boolean loopFlag) {
		this.loopFlag = loopFlag;
	}
	
	@Override
	public void run() {
		// Lets the same instance run again after an earlier run stopped on lost network.
		loopFlag = true;
		DebugUtils.d("Calendar_SyncResource", "=====run=====");
		if(listSa != null && listSa.size() > 0) {
			// For three actions, counts goes 1, 2, 3 and isEnd becomes true on the third.
			for (int i = 0; i < listSa.size(); i++) {
	            counts = i+1;
	            if (i == listSa.size() - 1) {
	                isEnd = true;
	            }
	            
	            // After loopFlag drops, later actions are reported as failed without checking the
	            // network or uploading.
	            if (loopFlag) {
	            	synchorniseResource(listSa.get(i));
	            } else {
	            	sendBroadcastUploadingFragment(listSa.get(i), "faild", isEnd, "");
	            }
	        }
		}
		
		DebugUtils.d("Calendar_SyncResource", "=====run2=====");
	}

	/**
	 * Checks connectivity before each action; with no connection it fails this action and stops
	 * uploads for the rest of the batch.
	 */
	private void synchorniseResource(SynchronizeAction sa) {
		networkState = NetworkUtil.getNetworkState(ctx);
		DebugUtils.d("Calendar_SyncResource", "accountId==" + accountId);
		if (networkState != 0) {
			getSynchroniseAction(sa);
		} else {
			loopFlag = false;
			sendBroadcastUploadingFragment(sa, "faild", isEnd, "");
		}

	}

	/**
	 * A null action is skipped without any broadcast.
	 */
	private void getSynchroniseAction(SynchronizeAction sa) {
			flag = PreferencesUtils.getBooleanPreference(ctx, "growPreference", "synchroniseState", false);
				if(sa != null) {
					syncResource(sa, sa.getRecordResource());
				}

	}

	/**
	 * A status 0 action still needs its thumbnail registered; parseResourceAndUpdate moves it to
	 * status 1, so the next time it is processed it takes the large-image path.
	 */
	private void syncResource(SynchronizeAction sa, RecordResource rr) {
		resetSyncStatus(sa);
		if (sa.getStatus() == 0) {
			uploadThumPic(sa, rr);
		} else {
			uploadBigPic(sa, rr);
		}

	}

	/**
	 * Clears the static map, which all instances share, so it holds only the current action and
	 * pause requests for earlier actions have no effect.
	 */
	private void resetSyncStatus(SynchronizeAction sa) {
		progress = 0;
		map.clear();
		isPaused = false;
		saKey = sa.getObjectId() + "_" + sa.getRecordIndexType();

		map.put(saKey, new SynchObject(isPaused, sa.getStatus()));
	}

	/**
	 * Called from outside this thread; it only sets the pause flag when the key matches the
	 * current action and that action is at status 1, so thumbnail uploads are not paused this way.
	 */
	public static void pauseSynchronize(long objectId, int objectType) {
		String key = objectId + "_" + objectType;
		SynchObject obj = map.get(key);
		if (obj != null) {
			if (obj.status == 1) {
				obj.flag = true;
			}
		}
	}

	/**
	 * Marks every entry, whatever its status, so this also pauses a thumbnail upload.
	 */
	protected void pauseAll() {
		for (SynchObject obj : map.values()) {
			obj.flag = true;
		}
	}

	/**
	 * Unless the action was paused, the finally block hands it to synchronizeFail on every exit
	 * from the upload branch.
	 */
	private void uploadThumPic(SynchronizeAction sa, RecordResource rr) {
		File thumbFile = new File(GrowBookUtils.getThumbImagePath(ctx, accountId) + sa.getThumbImageName());
		File originalFile = new File(sa.getLocalUrl());
		DebugUtils.d(TAG, "========同步小图 resource.recordId:" + sa.getObjectId() + "---recordType:" + sa.getRecordIndexType() + "---resourceUrl" + rr.getResourceUrl() + "---thumbFile.exists:" + thumbFile.exists());
		// The 800x800 thumbnail is built only when none is cached and the original file is still
		// present.
		if(!thumbFile.exists() && originalFile.exists()) {
			Utils.saveFileWithResizeBitmap(sa.getLocalUrl(), 
					800,
					800, GrowBookUtils.getThumbImagePath(ctx, accountId),
					sa.getThumbImageName());
		}
		
		// Still no thumbnail (original missing or resize failed): the action is marked failed with
		// syncStatus -9.
		if (!thumbFile.exists()) {
			noOriginalFile(sa, rr, thumbFile, originalFile);
		} else {
			try {
				// dataType 1 selects the upload token for a thumbnail; this call blocks until the
				// upload completes or is paused.
				JSONObject object = uploadFile(thumbFile, sa, 1);
				// A null result together with a pause saves syncStatus 1 and returns before any
				// failure is counted.
				if(object == null && isPaused) {
					sa.setSyncStatus(1);
		        	sa.update();
		        	return;
				}
				if (object != null && object.has("key")) {
					String url = GrowBookUtils.getBaseUrl(ctx);
					List<NameValuePair> values = new ArrayList<NameValuePair>();
					
					// recordIndexType picks the endpoint and the parent-id field, and the cast
					// assumes rr is the matching subtype; 3 and 4 share the notice endpoint, and
					// any other type posts to the bare base URL with only the common fields.
					switch (sa.getRecordIndexType()) {
					case 1:
						url += "album/resource/sync";
						AlbumResource alr = (AlbumResource) rr;
						values.add(new BasicNameValuePair("albumId", String.valueOf(alr.getAlbumId())));
						values.add(new BasicNameValuePair("contents", alr.getContent()));
						values.add(new BasicNameValuePair("index", String.valueOf(alr.getIdx())));
						break;
					case 2:
						url += "activity/resource/sync";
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
						values.add(new BasicNameValuePair("cookBookId", String.valueOf(cr.getCookBookId())));
						values.add(new BasicNameValuePair("contents", cr.getContent()));
						values.add(new BasicNameValuePair("index", String.valueOf(cr.getIdx())));
						break;
					}
					// Owner fields are sent only for a positive ownerId, with the role type mapped
					// to the server's owner type.
					if(sa.getOwnerId() != null && sa.getOwnerId() > 0) {
						values.add(new BasicNameValuePair("ownerId", "" + sa.getOwnerId()));
						values.add(new BasicNameValuePair("ownerType", "" + parseRoleTypeToSynchronizeActionOwnerType(sa.getOwnerType())));
					}
					
					
					values.add(new BasicNameValuePair("osVersion", Build.VERSION.RELEASE));
					values.add(new BasicNameValuePair("osType", "android"));
					values.add(new BasicNameValuePair("appVersion", Utils.getAppVersionName(ctx)));
					values.add(new BasicNameValuePair("phoneType", Build.MODEL));
					values.add(new BasicNameValuePair("network", NetworkUtil.getNetworkTypeName(ctx)));

					// Holds the upload key, width and height, with width and height already
					// swapped for rotated images.
					String[] imageInfo = getImageInfo(object);
					values.add(new BasicNameValuePair("sha1", JsonUtil.getString(object, "hash")));
					values.add(new BasicNameValuePair("types", "" + rr.getDataType()));
					values.add(new BasicNameValuePair("resourceUrl", imageInfo[0]));
					values.add(new BasicNameValuePair("width", imageInfo[1]));
					values.add(new BasicNameValuePair("height", imageInfo[2]));
					values.add(new BasicNameValuePair("rotate", "" + "0"));
					// sha1 is the hash the upload response reports, while fileSha1 is the Etag
					// computed from the local thumbnail.
					values.add(new BasicNameValuePair("fileSha1", Etag.file(thumbFile)));

					syncThumbPic(sa, rr, thumbFile, originalFile, url, values);
				} else if (object != null && object.has("error")) {
					DebugUtils.d(TAG, JsonUtil.getString(object, "error") + "----");
				}
			} catch (JSONException e) {
				e.printStackTrace();
			} catch (InterruptedException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} finally {
				if (!isPaused) {
					synchronizeFail(sa);
				}
			}
		}
	}

	
	/**
	 * Role 1 or 2 maps to 2, role 3 maps to 1, and any other role, 0 included, maps to 3.
	 */
	private int parseRoleTypeToSynchronizeActionOwnerType(int roleType) {
		int result = 3;
		switch (roleType) {
		case 1:
		case 2:
			result = 2;
			break;
		case 3:
			result = 1;
		}
		return result;
	}

	/**
	 * 解析图片信息
	 * 
	 * @param object
	 * @return
	 * @throws JSONException
	 */
	private String[] getImageInfo(JSONObject object) throws JSONException {
		// Width and height come from the upload response's w and h; if w is empty or the text
		// "null", all three values are fetched again by key. With w 1200, h 800 and orientation
		// "Right-top", the result is {key, "800", "1200"}.
		String[] results = new String[3];
		String width = JsonUtil.getString(object, "w");
		String height = JsonUtil.getString(object, "h");
		String key = JsonUtil.getString(object, "key");
		String orientation = null;
		if (!object.isNull("o")) {
			orientation = JsonUtil.getString(object.getJSONObject("o"), "val");
		}
		if (!StringUtil.hasLength(width) || width.equals("null")) {
			Map<String, String> map = getImageInfo(key);
			width = map.get("width");
			height = map.get("height");
			orientation = map.get("orientation");
		}
		if (getOrientation(orientation)) {
			String temp = width;
			width = height;
			height = temp;
		}
		
		results[0] = key;
		results[1] = width;
		results[2] = height;
		
		return results;
	}
	
	/**
	 * Sends a GET for the image URL plus key plus "?imageInfo"; an empty response or bad JSON
	 * yields an empty map, so the caller receives null width and height.
	 */
	private Map<String,String> getImageInfo(String key) {
		String res = BaseRequest.getRequest(GrowBookUtils.getImageUrl(ctx) + key + "?imageInfo");
        Map<String, String> map = new HashMap<String, String>();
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
            e.printStackTrace();
        }
        return map;
	}

	/**
	 * Only a response whose result is 0 updates the database and broadcasts; an empty response
	 * changes nothing, and a body without "result" throws into uploadThumPic's catch.
	 */
	private void syncThumbPic(SynchronizeAction sa, RecordResource rr,  File thumbFile,  File originalFile, String url, List<NameValuePair> values) throws JSONException {
		String result = BaseRequest.postRequest(url, values);
        if (StringUtil.hasLength(result)) {
        	JSONObject jsonObj = new JSONObject(result);
            int res = jsonObj.getInt("result");
            if (res == 0) {
                JSONObject dataObj = jsonObj.getJSONObject("data");
                
    			parseResourceAndUpdate(dataObj, sa, rr);
    			sendBroadcastThumbSuccess(sa);
            }
        }
	}
	
	/**
	 * Swaps the local resource id for the server-assigned one: linked PicChoose rows are
	 * repointed, the resource row is deleted under the old id and saved under the new one, and the
	 * action moves to status 1 with prior reset to 0.
	 */
	private void parseResourceAndUpdate(JSONObject obj, SynchronizeAction sa, RecordResource rr) throws JSONException {
		 if(obj != null) {
	        	long oldId = rr.getId();
	        	
	        	long id = JsonUtil.getLong(obj, "id");
        		int idx = JsonUtil.getInt(obj, "idx");
        		String contents = JsonUtil.getString(obj, "contents");
        		long resourceId = JsonUtil.getLong(obj, "resourceId");
        		String resourceUrl = JsonUtil.getString(obj, "resourceUrl");
        		int dataType = JsonUtil.getInt(obj, "resourceType");
        		int rotate = JsonUtil.getInt(obj, "rotate");
        		int width = JsonUtil.getInt(obj, "width");
        		int height = JsonUtil.getInt(obj, "height");
        		
        		// This lookup must use oldId, read before rr.setId replaces it.
        		List<PicChoose> pcList = PicChooseDBService.getInstance().findByResourceIdAndRecordIndexType(oldId, sa.getRecordIndexType());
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
	            rr.setStatus(0);
	            
	            // Only these five subtypes are written back; for any other subtype the new values
	            // stay in memory only.
	            if(rr instanceof ActivityResource) {
	            	ActivityResource ar = (ActivityResource) rr;
	            	ActivityResourceDBService.getInstance().deleteById(oldId);
	            	ActivityResourceDBService.getInstance().saveOrUpdate(ar);
	            }else if(rr instanceof NoticeResource) {
	            	NoticeResource nr = (NoticeResource) rr;
	            	NoticeResourceDBService.getInstance().deleteById(oldId);
	            	NoticeResourceDBService.getInstance().saveOrUpdate(nr);
	            }else if(rr instanceof AlbumResource) {
	            	AlbumResource alr = (AlbumResource) rr;
	            	AlbumResourceDBService.getInstance().deleteById(oldId);
	            	AlbumResourceDBService.getInstance().saveOrUpdate(alr);
	            } else if (rr instanceof BlogResource) {
	            	BlogResource br = (BlogResource) rr;
	            	BlogResourceDBService.getInstance().deleteById(oldId);
	            	BlogResourceDBService.getInstance().saveOrUpdate(br);
	            } else if(rr instanceof CookBookResource) {
	            	CookBookResource br = (CookBookResource) rr;
	            	CookBookResourceDBService.getInstance().deleteById(oldId);
	            	CookBookResourceDBService.getInstance().saveOrUpdate(br);
	            }
	           
	            // The action now refers to the new id, so later lookups and pause keys use the
	            // server id.
	            sa.setObjectId(id);
        		sa.setStatus(1);
        		sa.setPrior(0);
        		sa.update();
		 }
		
	}


	/**
	 * Uploads a 1260x1260 copy written under the thumbnail name and broadcasts success with the
	 * returned key; unlike the thumbnail path, it posts nothing to a sync endpoint.
	 */
	private void uploadBigPic(SynchronizeAction sa, RecordResource rr) {
		File originalFile = new File(sa.getLocalUrl());
		if (!originalFile.exists()) {
			sendBroadcastUploadingFragment(sa, "faild", isEnd, "");
		} else {
			String outPutPath = GrowBookUtils.getThumbImagePath(ctx, accountId);
			Utils.saveFileWithResizeBitmap2(sa.getLocalUrl(),
					1260, 1260,
					outPutPath, sa.getThumbImageName());
			File originalFile2 = new File(outPutPath + sa.getThumbImageName());
			boolean flag = false;
			String keys = "";
			if(!originalFile2.exists()){
				sendBroadcastUploadingFragment(sa, "faild", isEnd, "");
			}else{
				try {
					DecimalFormat df = new DecimalFormat("#.00");
					FileInputStream fis = new FileInputStream(originalFile);
					long originalLength = (long) fis.available();
					
					FileInputStream fis1 = new FileInputStream(originalFile2);
					long thumbLength = (long) fis1.available();
					
					// Uploads the resized copy, not the original, using the resource's own
					// dataType to choose the token.
					JSONObject object = uploadFile(originalFile2, sa, rr.getDataType());
					DebugUtils.d("上传大图********object====", object+"");
					// A paused upload returns null and is kept for later, as with the thumbnail.
					if(object == null && isPaused) {
						sa.setSyncStatus(1);
						sa.update();
						return;
					}
					if (object != null && object.has("key")) {
						keys = JsonUtil.getString(object, "key");
						DebugUtils.d("上传大图********key====", keys);
						flag = true;
					} else if (object != null && object.has("error")) {
						DebugUtils.d(TAG, JsonUtil.getString(object, "error"));
	         		 } 
				} catch (JSONException e) {
					e.printStackTrace();
				} catch (InterruptedException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				
				// flag is true only when the upload response had a key, and that key travels in
				// the success broadcast.
				if(flag) {
					File thumbFile = new File(outPutPath);
					if(thumbFile.exists()) {
						thumbFile.delete();
					}
					sendBroadcastUploadingFragment(sa, "success", isEnd, keys);
				}else{
					sendBroadcastUploadingFragment(sa, "faild", isEnd, keys);
				}
			}
		}
	}


	/**
	 * Returns true only when the server answers with result 0; an empty response returns false.
	 */
	private boolean syncBigPic(SynchronizeAction sa, String url, List<NameValuePair> values) throws JSONException {
		boolean flag = false;
		String result = BaseRequest.postRequest(url, values);
        if (StringUtil.hasLength(result)) {
        	JSONObject object = new JSONObject(result);
            int resInt = object.getInt("result");
            if (resInt == 0) {
        		flag = true;
            }
        }
		return flag;
	}

	/**
	 * Synchronized so that this.wait() owns the monitor. The upload manager stores
	 * resumable-upload records under external storage, named from the file's hashCode plus its
	 * name. The completion handler passes the response to uploadCallBack. The cancellation signal
	 * polls the map entry for saKey and, once it is flagged, wakes the waiter with null. Because
	 * uploadCallBack is also synchronized, a callback cannot run until wait() has released the
	 * monitor.
	 */
	private synchronized JSONObject uploadFile(File file, final SynchronizeAction sa, int dataType)
            throws JSONException, InterruptedException, IOException {
    	String key = null;
    	String token = getUpLoadToken(dataType);
    	String dirPath = Environment.getExternalStorageDirectory() + "/zuji/fileRecorder";
    	FileRecorder fr = new FileRecorder(dirPath);
    	UploadManager um = new UploadManager(fr, 
    			new KeyGenerator() {
		                @Override
		                public String gen(String key, File file) {
		                    return file.hashCode() + file.getName();
		                }
		            }
    	);
        um.put(file, key, token, new UpCompletionHandler() {

            @Override
            public void complete(String key, ResponseInfo info,
                    JSONObject response) {
                DebugUtils.d("qiniu", info.toString());
                uploadCallBack(response);
            }
        }, new UploadOptions(null, null, false, new UpProgressHandler() {

            @Override
            public void progress(String key, double percent) {
            	if (sa.getStatus() == 1) {
                }
            }
        }, new UpCancellationSignal() {

            @Override
            public boolean isCancelled() {
            	SynchObject obj = map.get(saKey);
            	if (obj != null) {
            		isPaused = obj.flag;
            		if (isPaused) {
            			uploadCallBack(null);
            		}
            	}
            	return isPaused;
            }
            
            }));
        // block until the upload finishes or is cancelled
        this.wait();
        return responseObj;
    }
	
	/**
	 * Asks for an upload token for the given data type; an empty response leaves the token as an
	 * empty string.
	 */
	private String getUpLoadToken(int dataType) throws JSONException {
        String token = "";
        String result = BaseRequest.postRequest(
        		GrowBookUtils.getTokenUrl(ctx, dataType), null);
        if (StringUtil.hasLength(result)) {
        	JSONObject jsonObj = new JSONObject(result);
            token = JsonUtil.getString(jsonObj, "uptoken");
        }
        return token;
    }
	
	/**
	 * Returns true when the orientation matches one of the four listed names, ignoring case, which
	 * makes the caller swap width and height. An empty or null value, or "Top-left", returns
	 * false.
	 */
	private boolean getOrientation(String orientation) {
		boolean result = true;
		// 图片旋转方向
		if(StringUtil.hasLength(orientation)) {
			String[] arr = {"Left-top","Right-top","Right-bottom","Left-bottom"};
			for (String s : arr) {
				if(s.equalsIgnoreCase(orientation)) {
					result = true;
					break;
				}else {
					result = false;
				}
			}
		}else {
			// 默认竖版
			result = false;
		}
		return result;
	}

	/**
	 * The HttpHandler callback; it ignores the result and returns null.
	 */
	@Override
	public Object callBackFunction(String result, int requestCode) {
		return null;
	}

	/**
	 * May be reached from both the completion handler and the cancellation signal; notifyAll wakes
	 * the thread parked in uploadFile.
	 */
	private synchronized void uploadCallBack(JSONObject jsonObject) {
        responseObj = jsonObject;
        this.notifyAll();
    }
	/**
	 * Counts failed attempts in prior: prior 29 becomes 30, which marks the action syncStatus 2
	 * and broadcasts a failure.
	 */
	private void synchronizeFail(SynchronizeAction sa) {
		if(sa != null) {
			int prior = sa.getPrior();
			sa.setPrior((prior+1));
			sa.update();
			if((prior+1) >= 30) {
				setSynchroinzeActionFaild(sa, 2);
			}
		}
	}

	/**
	 * Marks the action with syncStatus -9 when no thumbnail could be found or built.
	 */
	private void noOriginalFile(SynchronizeAction sa, RecordResource rr, File thumbFile, File originalFile) {
		setSynchroinzeActionFaild(sa, -9);
	}
	
	/**
	 * Saves the status, reports the failure to the list receiver and removes any cached thumbnail.
	 */
	private void setSynchroinzeActionFaild(SynchronizeAction sa, int syncStatus) {
		sa.setSyncStatus(syncStatus);
		sa.update();
			sendBroadcastUploadingFragment(sa, "faild", isEnd, "");
		File thumbFile = new File(GrowBookUtils.getThumbImagePath(ctx, accountId) + sa.getThumbImageName());
		if(thumbFile.exists()) {
			thumbFile.delete();
		}
	}
	
	/**
	 * Deletes only the cached thumbnail file; the action row itself stays in the database.
	 */
	private void deleteSynchroniseAction(SynchronizeAction sa) {
		File thumbFile = new File(GrowBookUtils.getThumbImagePath(ctx, accountId) + sa.getThumbImageName());
		if (thumbFile.exists()) {
			thumbFile.delete();
		}
	}
	
	

	/**
	 * Counts the actions of the same record still at status 0 after this one was saved at status
	 * 1; with five images and three thumbnails synced, count is 2.
	 */
	private void sendBroadcastThumbSuccess(SynchronizeAction sa) {
		long count = SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, sa.getRecordId(), sa.getRecordIndexType());
		Intent intent = new Intent("com.quatetix.grow.android.activity.broadcast.thumb");
		intent.putExtra("count", count);
		intent.putExtra("recordId", sa.getRecordId());
		intent.putExtra("objectType", sa.getRecordIndexType());
		this.ctx.sendBroadcast(intent);
	}
	
	/**
	 * The outcome string is both the extra's name and its value, so the receiver can test for a
	 * "success" or "faild" extra; the extras also carry the key, the one-based position, the end
	 * flag and the account.
	 */
	private void sendBroadcastUploadingFragment(SynchronizeAction sa, String params, boolean isEnd2, String key) {
		Intent intent = new Intent("com.quatetix.grow.android.activity.classspace.calendar_uplods");
		intent.putExtra(params, params);
		intent.putExtra("key", key);
		intent.putExtra("count", counts);
		intent.putExtra("isEnd", isEnd2);
		intent.putExtra("accountId", accountId);
		this.ctx.sendBroadcast(intent);
	}
	
	
}
