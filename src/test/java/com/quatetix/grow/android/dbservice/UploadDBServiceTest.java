/*
 * Checks how SynchronizeActionDBService picks the next upload action and lists the upload queue,
 * on a database reset by AppDriver.freshApp. save stores an action with a given resource, data
 * type, status, sync status, retry count and creation time, and moveTo advances its status. The
 * tests compare object ids, which equal the resourceId passed to save.
 */
package com.quatetix.grow.android.dbservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.quatetix.grow.android.db.entity.SynchronizeAction;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

/** The upload actions an editor queues, as SyncResource and the upload queue screens pick and list them. */
@RunWith(RobolectricTestRunner.class)
public class UploadDBServiceTest {
    private SynchronizeActionDBService service;

    @Before
    public void setUp() {
        AppDriver.freshApp();
        service = SynchronizeActionDBService.getInstance();
    }

    /** An action as the editors save it, then moved on to the given state. */
    private SynchronizeAction save(long resourceId, int dataType, int status, int syncStatus, int prior, long createdAt) {
        SynchronizeAction sa = new SynchronizeAction(null, resourceId, 2, prior, status, "/sdcard/DCIM/" + resourceId, 202L, 1,
                new Date(), new Date(), 9001L, "活动", new Date(createdAt), syncStatus, 0, resourceId + ".jpg", dataType, 0L);
        service.saveOrUpdate(sa);
        return sa;
    }

    private long next() {
        SynchronizeAction sa = service.findSynchronizeAction();
        return sa == null ? -1 : sa.getObjectId();
    }

    private static void moveTo(SynchronizeAction sa, int status) {
        sa.setStatus(status);
        sa.update();
    }

    @Test
    public void theLoopTakesThumbnailsFirstAndSkipsPausedAndFailedActions() {
        SynchronizeAction video = save(1, 2, 0, 0, 0, 1);
        SynchronizeAction image = save(2, 1, 0, 0, 0, 2);
        SynchronizeAction audio = save(3, 3, 1, 0, 0, 3); // its thumbnail is done
        save(4, 1, 1, 1, 0, 4); // paused in the upload queue
        SynchronizeAction tired = save(5, 1, 0, 2, 30, 5); // failed 30 times
        save(6, 1, 0, -9, 0, 6); // the original file is gone
        save(7, 1, 9, 0, 0, 7); // uploaded

        // Among the status-0 actions, image 2 (data type 1) is taken before video 1 (data type 2)
        // even though it was created later.
        assertEquals(2, next());
        moveTo(image, 1);
        assertEquals(1, next());
        moveTo(video, 9);
        assertEquals(2, next());
        moveTo(image, 9);
        assertEquals(3, next());
        moveTo(audio, 9);
        // At this point 4 is paused, 5 has failed, 6 has lost its file and 7 is uploaded, so
        // nothing is eligible.
        assertEquals(-1, next());

        tired.setPrior(0); // retried from the upload queue
        tired.setSyncStatus(0);
        tired.update();
        assertEquals(5, next());
        // Actions 4, 5 and 6 are the ones not at status 9; actions 5 and 6 are also at status 0.
        assertEquals(3, service.findCount());
        assertEquals(2, service.findCountByStatusAndRecordIdAndRecordType(0, 9001, 2));
    }

    @Test
    public void theQueueListsPendingOldestFirstAndUploadedNewestFirst() {
        save(1, 2, 0, 0, 0, 10);
        save(2, 1, 1, 0, 0, 30);
        save(3, 1, 0, 0, 0, 20);
        save(4, 1, 9, 0, 0, 10);
        save(5, 1, 9, 0, 0, 20);
        save(6, 2, 9, 0, 0, 30);

        // Data type ascending, then oldest first: 3 (at 20) and 2 (at 30) of type 1, then 1 of
        // type 2.
        assertEquals(List.of(3L, 2L, 1L), ids(service.findAllUploadingOrderByDataTypeAndRecordCreateAt()));
        // Data type ascending, then newest first: 5 (at 20) and 4 (at 10), then 6 of type 2.
        assertEquals(List.of(5L, 4L, 6L), ids(service.findAllUploadedOrderByDataTypeAndRecordCreateAtDesc()));
        service.deleteAllUploaded();
        assertEquals(0, service.findAllUploadedOrderByDataTypeAndRecordCreateAtDesc().size());
        assertEquals(3, service.findCount());
    }

    private static List<Long> ids(List<SynchronizeAction> list) {
        List<Long> ids = new ArrayList<Long>();
        for (SynchronizeAction sa : list) {
            ids.add(sa.getObjectId());
        }
        return ids;
    }
}
