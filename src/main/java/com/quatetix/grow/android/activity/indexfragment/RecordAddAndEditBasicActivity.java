/*
 * Shared base for the write-record and edit-record screens. On creation it caches the account id
 * and identity from the application object, and saveResource turns newly picked images and videos
 * into stored resources. For each picked item that has no resource id yet, saveResource builds a
 * local name, measures the media, and has the subclass's saveRecordResource persist a
 * RecordResource. It then writes a pick-choice row and a synchronize-action row linked to the
 * current record. Items handled this way are then passed to AsyncSaveOriginalPic on a new thread.
 * Subclasses must set record before calling saveResource, because its id, name and start time go
 * into every action row.
 */
package com.quatetix.grow.android.activity.indexfragment;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.activity.BaseActivity;
import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.db.entity.Record;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.dbservice.PicChooseDBService;
import com.quatetix.grow.android.dbservice.SynchronizeActionDBService;
import com.quatetix.grow.android.service.AsyncSaveOriginalPic;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.PreferencesUtils;
import com.quatetix.grow.android.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 写记录 和 编辑记录的基类, 做些比较通用的处理的地方
 */
public abstract class RecordAddAndEditBasicActivity extends BaseActivity {

    /**
     * Record the picked media belong to; saveResource reads its id, name and start time, so it
     * must be non-null by then.
     */
    Record record;

    BaseApplication app = null;
    long accountId;
    long roleId;
    int roleType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    /**
     * Runs from onCreate, so the account and identity values are ready before any save call.
     */
    private void initData() {
        this.app = (BaseApplication) getApplication();
        this.accountId = this.app.getAccountId();
        this.roleId = this.app.getIdentityId();
        this.roleType = this.app.getIdentityType();
    }


    /**
     * 自动保存图片方法
     *
     * @param selectPicList
     */
    protected void saveResource(List<ImageItem> selectPicList, int indexType) {
        // Ids are seeded from the clock and incremented before each item, so items in one call get
        // consecutive ids; for example, a seed of 1000 and three items yields 1001, 1002 and 1003.
        long resourceId = System.currentTimeMillis();
        List<ImageItem> saveItemList = new ArrayList<ImageItem>();
        String localName;
        for (int i = 0; i < selectPicList.size(); i++) {
            resourceId++;
            ImageItem item = selectPicList.get(i);
            // Items that already carry a resource id were saved earlier and are skipped, so they
            // are neither renamed nor re-recorded.
            if (TextUtils.isEmpty(item.getResourceId())) {
                String imgSrc = item.getImagePath();
                localName = "";

                // The -1 values stay as they are when the data type is neither video nor image,
                // and localName then stays empty.
                int width = -1, height = -1;
                if (GrowBookUtils.isVideoData(item.getDataType())) {
                    // Videos get a ".jpg" local name built from the id and the file title, while
                    // their size comes from the video itself.
                    localName = resourceId + "_" + Utils.getFileTitle(imgSrc) + ".jpg";
                    int[] wh = Utils.getVideoWidthAndHeight(imgSrc);
                    width = wh[0];
                    height = wh[1];
                } else if (GrowBookUtils.isImgData(item.getDataType())) {
                    String fileName = Utils.getFileName(imgSrc);
                    localName = resourceId + "_" + fileName;
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // Bounds-only decoding fills outWidth and outHeight without loading the pixels
                    // into memory.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(imgSrc, options);
                    width = options.outWidth;
                    height = options.outHeight;

                    int rotate = Utils.readPictureDegree(imgSrc);
                    // A 90 or 270 degree orientation swaps the stored sides, so a 4000x3000 file
                    // rotated 90 is saved as 3000x4000; 0 and 180 leave it unchanged.
                    if (rotate%180 != 0) {
                        int tempWidth = width;
                        width = height;
                        height = tempWidth;
                    }
                }
                item.setDisplayName(localName);
                saveItemList.add(item);

                // The step counts down from the list end; for three items it is 2, 1, 0 for
                // positions 0, 1, 2.
                RecordResource rr = this.saveRecordResource(resourceId, selectPicList.size() - i - 1, item, width, height);
                // 插入一条选中图片记录
                PicChooseDBService.getInstance().saveNewPicChoose(item.getImageId(), item.getImagePath(), rr.getId(), rr
                        .getResourceUrl(), indexType,item.getDataType());
                // 插入一条操作纪录
                SynchronizeAction sa = new SynchronizeAction(null, rr.getId(), indexType, 0, 0,
                        rr.getResourceUrl(), roleId, roleType, new Date(), new Date(), record.getId(), record.getName(), record.getStartAt(),
                        0, 0, localName,item.getDataType(),item.getDataTime());
                SynchronizeActionDBService.getInstance().saveOrUpdate(sa);
            }
        }
        if (saveItemList.size() > 0) {
            // Sets a per-account preference flag to false before the background copy starts.
            PreferencesUtils.setBooleanPreference(this, "growPreference", "new_uploading_flag_" + accountId, false);
            // Only the newly saved items are handed over, and the copy runs on a plain thread so
            // the UI thread is not blocked.
            AsyncSaveOriginalPic savePic = new AsyncSaveOriginalPic(saveItemList, this.accountId, this);
            Thread t = new Thread(savePic);
            t.start();
        }
    }

    /**
     * Subclasses create and store the RecordResource; the caller uses its id and resource URL in
     * the rows that follow.
     */
    abstract RecordResource saveRecordResource(long resourceId, int step, ImageItem item, int width, int height);
}
