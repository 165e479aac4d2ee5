package com.quatetix.grow.android.activity.fragment;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import backend.Backend;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.quatetix.grow.android.R;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;

import javax.imageio.ImageIO;

import start.AppDriver;

/** Records made on the stand-in as the teacher's and parent's other devices would, and the feed rows that show them. */
public final class Feeds {
    private Feeds() {
    }

    /** An activity of teacher 202 in class 11 with the given number of pictures; returns its id. */
    public static long activity(Backend backend, String name, int pictures) {
        long id = AppDriver.post(backend, "activity/create", "name", name, "contents", name + "!", "teacherId", 202, "schoolClassId", 11)
                .optJSONObject("data").optLong("id");
        pictures(backend, "activity", id, name, pictures);
        return id;
    }

    /** A class-wide album of parent 301 (child 401) with the given number of pictures; returns its id. */
    public static long album(Backend backend, String name, int pictures) {
        long id = AppDriver.post(backend, "album/create", "name", name, "contents", name + "!", "parentId", 301, "childId", 401, "rangeType", 1)
                .optJSONObject("data").optLong("id");
        pictures(backend, "album", id, name, pictures);
        return id;
    }

    /** Uploads small pictures as the app's upload queue would, and registers them with the record. */
    private static void pictures(Backend backend, String kind, long id, String name, int pictures) {
        for (int i = 0; i < pictures; i++) {
            String key = name.replace(' ', '_') + i + ".png";
            BufferedImage image = new BufferedImage(64, 48, BufferedImage.TYPE_INT_RGB);
            ByteArrayOutputStream png = new ByteArrayOutputStream();
            try {
                ImageIO.write(image, "png", png);
            } catch (IOException e) {
                throw new IllegalStateException(e);
            }
            backend.store.blobs.put(key, png.toByteArray());
            AppDriver.post(backend, kind + "/resource/sync", kind + "Id", id, "index", i, "types", 1, "resourceUrl", key, "width", 64, "height", 48,
                    "contents", name + " picture " + (i + 1));
        }
    }

    public static long activity(Backend backend, String name) {
        return activity(backend, name, 0);
    }

    public static ListView list(Activity main) {
        return ((PullToRefreshListView) main.findViewById(R.id.pull_refresh_list)).getRefreshableView();
    }

    /** The feed row of the first record (or special row) of a type, scrolled into view; null when none shows within 5 s. */
    public static View rowOfType(Activity main, int type) {
        ListView lv = list(main);
        for (long end = System.currentTimeMillis() + 5000; System.currentTimeMillis() < end; AppDriver.idle(100)) {
            for (int p = 0; p < lv.getCount(); p++) {
                Object o = lv.getItemAtPosition(p);
                if (!(o instanceof ClassIndexRecord) || ((ClassIndexRecord) o).getObjectType() != type) continue;
                for (int k = 0; k < 50 && (p < lv.getFirstVisiblePosition() || p > lv.getLastVisiblePosition()); k++) {
                    lv.scrollListBy(p < lv.getFirstVisiblePosition() ? -200 : 200);
                    AppDriver.idle(50);
                }
                View row = lv.getChildAt(p - lv.getFirstVisiblePosition());
                if (row != null) return row;
            }
        }
        return null;
    }
}
