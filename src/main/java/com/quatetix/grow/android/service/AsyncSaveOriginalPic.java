/*
 * Writes a resized copy of each selected image, or a thumbnail of each selected video, into the
 * account's thumbnail directory, then broadcasts a reload request and starts the sync service. The
 * list, account id and context are set at construction and read only in run, so the list should be
 * complete before run starts on its worker thread.
 */
package com.quatetix.grow.android.service;

import android.content.Context;
import android.content.Intent;
import android.provider.MediaStore;

import com.quatetix.grow.android.activity.selectimage.ImageItem;
import com.quatetix.grow.android.util.GrowBookUtils;
import com.quatetix.grow.android.util.Utils;

import java.util.List;

/**
 * 
 * <p>Description: 异步保存原生图片</p>
 */
public class AsyncSaveOriginalPic implements Runnable {

    private List<ImageItem> list;
    private long accountId;
    private Context ctx;

    public AsyncSaveOriginalPic(List<ImageItem> list, long accountId, Context ctx) {
        this.list = list;
        this.accountId = accountId;
        this.ctx = ctx;
    }

    @Override
    public void run() {
        String camera_thumb_path = GrowBookUtils.getThumbImagePath(ctx, accountId);
        // Prepares the target directory before the loop writes any files into it.
        Utils.createFileNomedia(camera_thumb_path);
        // Items whose data type is neither image nor video are skipped without notice. Each output
        // file keeps the item's display name and is bounded to 800 by 800.
        for (ImageItem i : list) {
            if (GrowBookUtils.isImgData(i.getDataType())) {
                Utils.saveFileWithResizeBitmap(i.getImagePath(), 800, 800, camera_thumb_path,
                        i.getDisplayName());
            } else if (GrowBookUtils.isVideoData(i.getDataType())) {
                Utils.saveVideoThumbBitmap(i.getImagePath(), 800, 800,
                        MediaStore.Video.Thumbnails.MINI_KIND, camera_thumb_path,
                        i.getDisplayName());
            }
        }

        // The broadcast and the sync start come only after every item is written, so the listeners
        // reload against the full set.
        sendBroadcastReloadImage();
        GrowBookUtils.startSyncService(ctx);

    }

    private void sendBroadcastReloadImage() {
        Intent intent = new Intent();
        intent.setAction("com.quatetix.grow.android.activity.my.upload.uploadingReceiver");
        intent.putExtra("reloadImage", "reloadImage");
        ctx.sendBroadcast(intent);
    }

}
