/*
 * Checks how the class feed is stored and read back through ClassIndexRecordDBService and its
 * sibling services, on a database that AppDriver.freshApp resets before each test. The helpers
 * comment, row and rows build server JSON as strings. store writes a page at an offset, and page
 * reads 21 rows at an offset back as object ids, so each test is a sequence of store calls
 * followed by page reads or service lookups. The three tests cover newest-first paging limited to
 * one owner and class, reloading a row's attached lists, and the cleanup that follows deleting an
 * activity.
 */
package com.quatetix.grow.android.dbservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.db.entity.Activiti;
import com.quatetix.grow.android.db.entity.ClassIndexRecord;
import com.quatetix.grow.android.db.entity.Comment;
import com.quatetix.grow.android.db.entity.RecordResource;
import com.quatetix.grow.android.db.entity.SynchronizeAction;
import com.quatetix.grow.android.util.JsonParseUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

/** The class feed (ClassIndexFragment) as it stores server pages and reads them back, and a record's deletion. */
@RunWith(RobolectricTestRunner.class)
public class FeedDBServiceTest {
    /**
     * Base time in milliseconds; every fixture createAt is T0 plus an offset, so only the offsets
     * decide ordering.
     */
    private static final long T0 = 1466000000000L;
    /**
     * JSON fragment that starts with a comma so it can be passed as row's more argument. Comments
     * 702 and 703 are shielded and come from operators 401 and 402 of type 3, so a viewer 401 of
     * type 3 should see 701 and its own 702 but not 703.
     */
    private static final String ACTIVITY = ",\"resources\":[{\"id\":801,\"idx\":0,\"resourceId\":1,\"resourceType\":1,\"resourceUrl\":\"a.jpg\"},"
            + "{\"id\":802,\"idx\":1,\"resourceId\":2,\"resourceType\":1,\"resourceUrl\":\"b.jpg\"}],\"comments\":["
            + comment(701, 1, 202, 1, 0) + "," + comment(702, 2, 401, 3, 1) + "," + comment(703, 3, 402, 3, 1) + "],"
            + "\"likes\":[{\"id\":901,\"operatorId\":401,\"operatorType\":3,\"operatorName\":\"小明\",\"relation\":\"爸爸\",\"createAt\":" + T0 + "}]";

    private BaseApplication app;

    @Before
    public void setUp() {
        // A new app per test keeps rows from other tests out of counts such as findCount.
        app = AppDriver.freshApp();
    }

    /**
     * The at argument is added to T0, so 701, 702 and 703 get createAt T0+1, T0+2 and T0+3; every
     * comment targets source 9001 of type 2.
     */
    private static String comment(long id, long at, long by, int byType, int shielded) {
        return "{\"id\":" + id + ",\"createAt\":" + (T0 + at) + ",\"comment\":\"好\",\"shieldStatus\":" + shielded + ",\"sourceId\":9001,\"sourceType\":2,"
                + "\"sTarget\":{\"operatorId\":" + by + ",\"operatorType\":" + byType + ",\"operatorName\":\"x\"}}";
    }

    /**
     * The server id is objectId+5000, so it never equals the objectId the tests read back; a
     * non-empty more must start with a comma because it is pasted before the closing brace.
     */
    private static String row(long objectId, long createAt, String more) {
        return "{\"id\":" + (objectId + 5000) + ",\"objectId\":" + objectId + ",\"objectType\":2,\"senderId\":202,\"senderName\":\"李老师\",\"name\":\"活动\","
                + "\"content\":\"\",\"startAt\":\"" + createAt + "\",\"createAt\":" + createAt + ",\"commentCount\":0,\"likeCount\":0,\"iLike\":false,\"picNum\":2" + more + "}";
    }

    /**
     * Counts down from from to to inclusive, with createAt T0+id*1000; rows(125, 108) is 18 rows,
     * newest first, and from < to gives an empty string.
     */
    private static String rows(long from, long to) {
        StringBuilder sb = new StringBuilder();
        for (long id = from; id >= to; id--) {
            sb.append(sb.length() > 0 ? "," : "").append(row(id, T0 + id * 1000, ""));
        }
        return sb.toString();
    }

    /** Stores a server page as ClassIndexFragment.parseData does: it replaces the 21-row window at the offset. */
    private static void store(long ownerId, int ownerType, long classId, int offset, String rows) throws JSONException {
        // Wrapping the joined rows in an object lets a comma-separated list parse as one JSON
        // array.
        JSONArray array = new JSONObject("{\"schoolClassIndex\":[" + rows + "]}").getJSONArray("schoolClassIndex");
        // Clearing the 21-row window first means a stored page replaces the rows at that offset
        // instead of adding duplicates.
        ClassIndexRecordDBService.getInstance().deleteByPageAndOwnerIdAndOwnerTypeAndSchoolClassId(ownerId, ownerType, classId, offset, 21);
        ClassIndexRecordDBService.getInstance().saveClassIndexRecords(JsonParseUtil.parseClassIndexRecords(array, ownerId, ownerType, classId));
    }

    /**
     * Returns only object ids, in the service's newest-createAt-first order, for at most 21 rows.
     */
    private static List<Long> page(long ownerId, int ownerType, long classId, int offset) {
        List<Long> ids = new ArrayList<Long>();
        for (ClassIndexRecord r : ClassIndexRecordDBService.getInstance()
                .findByPageAndOwnerIdAndOwnerTypeAndSchoolClassIdOrderByCreateAtDesc(ownerId, ownerType, classId, offset, 21)) {
            ids.add(r.getObjectId());
        }
        return ids;
    }

    /**
     * Same descending, inclusive order as rows, so a page can be compared with range directly.
     */
    private static List<Long> range(long from, long to) {
        List<Long> ids = new ArrayList<Long>();
        for (long id = from; id >= to; id--) {
            ids.add(id);
        }
        return ids;
    }

    @Test
    public void pagesComeNewestFirstForOneOwnerAndClass() throws Exception {
        // 106 and 107 share their createAt, and arrive oldest first.
        store(202, 1, 11, 0, rows(125, 108) + "," + row(106, T0 + 107000, "") + "," + row(107, T0 + 107000, ""));
        // Class 12 and owner 401/3 hold rows newer than any in class 11, so they would top the
        // page if it were not filtered by owner and class.
        store(202, 1, 12, 0, row(130, T0 + 130000, ""));
        store(401, 3, 11, 0, row(131, T0 + 131000, ""));
        // 18 rows from 125 to 108, then 107 and 106 at the same createAt, make 20 ids; the
        // expected list puts 107 ahead of 106 even though 107 arrived after it.
        assertEquals(range(125, 106), page(202, 1, 11, 0));

        store(202, 1, 11, 20, rows(105, 101)); // pull up: the next page goes after the 20 shown
        assertEquals(range(105, 101), page(202, 1, 11, 20));
        // 20 rows from the first page plus 5 from the second make 25; rows 130 and 131 are not
        // counted because they belong to another class and another owner.
        assertEquals(25, ClassIndexRecordDBService.getInstance().findCountByOwnerIdAndOwnerTypeAndSchoolClassId(202, 1, 11));

        store(202, 1, 11, 0, rows(126, 107)); // pull down: a new record on top
        // Only the first 20 ids are compared, because the 21st depends on which older rows the
        // window delete removed.
        assertEquals(range(126, 107), page(202, 1, 11, 0).subList(0, 20));
    }

    @Test
    public void aStoredRowReadsBackItsResourcesCommentsLikesAndPendingUploads() throws Exception {
        store(401, 3, 11, 0, row(9001, T0, ",\"comments\":[" + comment(704, 4, 202, 1, 0) + "]"));
        // Same row id, so this store replaces the first one.
        store(401, 3, 11, 0, row(9001, T0, ACTIVITY)); // a refresh: comment 704 was deleted meanwhile
        // Action 801 stays at status 0 and 802 is at status 9; the pending count expected below is
        // 1, so only 801 is counted.
        SynchronizeActionDBService.getInstance().saveOrUpdate(action(801, 9001, 0));
        SynchronizeActionDBService.getInstance().saveOrUpdate(action(802, 9001, 9));

        ClassIndexRecord cir = ClassIndexRecordDBService.getInstance()
                .findByPageAndOwnerIdAndOwnerTypeAndSchoolClassIdOrderByCreateAtDesc(401, 3, 11, 0, 21).get(0);
        // Each setter loads its list from the database into the record, so all four must run
        // before the getters below are read.
        cir.setIndexRecordResource();
        cir.setIndexRecordCommentList(401, 3, true);
        cir.setIndexRecordLikeList();
        cir.setIndexRecordUnUploadCount();
        List<Long> ids = new ArrayList<Long>();
        for (RecordResource r : cir.getResourceList()) {
            ids.add(r.getId());
        }
        // The resources come back in the reverse of their idx order (idx 1 first).
        assertEquals(List.of(802L, 801L), ids);
        List<Long> seen = new ArrayList<Long>();
        for (Comment c : cir.getCommentList()) {
            seen.add(c.getId());
        }
        assertEquals(List.of(701L, 702L), seen); // a parent sees no comment shielded from others
        // The unfiltered lookup for viewer 202 of type 1 finds all three comments, which shows
        // that 704 is gone after the refresh and that 703 is hidden only from the 401 view.
        assertEquals(3, CommentDBService.getInstance().findAllByRecordIdAndRecordType(9001, 2, 202, 1).size());
        assertEquals(1, cir.getLikeList().size());
        assertEquals(1, (int) cir.getUnUplodCount());
    }

    /**
     * Builds a pending-upload action for one resource of record recordId, with record type 2 and
     * the given status; the createAt argument is T0+resourceId.
     */
    static SynchronizeAction action(long resourceId, long recordId, int status) {
        return new SynchronizeAction(null, resourceId, 2, 0, status, "/sdcard/DCIM/" + resourceId + ".jpg", 202L, 1, new Date(), new Date(),
                recordId, "活动", new Date(T0 + resourceId), 0, 0, resourceId + "_thumb.jpg", 1, 0L);
    }

    @Test
    public void deletingARecordRemovesWhatHangsOnIt() throws Exception {
        // Row 9002 is 1 ms newer than 9001, and it stays on the page after 9001 is deleted.
        store(202, 1, 11, 0, row(9002, T0 + 1, "") + "," + row(9001, T0, ACTIVITY));
        // the detail screen stores the activity itself
        Activiti act = JsonParseUtil.parseActiviti(new JSONObject(row(9001, T0, ACTIVITY)).put("id", 9001));
        ActivityDBService.getInstance().saveOrUpdate(act);
        ActivityResourceDBService.getInstance().saveOrUpdate(act, act.getActivityResourceList());
        SynchronizeActionDBService.getInstance().saveOrUpdate(action(801, 9001, 0));
        SynchronizeActionDBService.getInstance().saveOrUpdate(action(5, 9002, 0));

        // Deletion starts from the stored activity 9001 and goes through its own deleteRecord.
        ActivityDBService.getInstance().findById(9001).deleteRecord(app, 102, 202, 1, -1L, 2, 2, 5);
        assertEquals(List.of(9002L), page(202, 1, 11, 0));
        assertNull(ActivityDBService.getInstance().findById(9001));
        assertTrue(ActivityResourceDBService.getInstance().findAllByActivityIdOrderByIdx(9001).isEmpty());
        assertTrue(CommentDBService.getInstance().findAllByRecordIdAndRecordType(9001, 2, 202, 1).isEmpty());
        assertTrue(LikeDBService.getInstance().findAllBySourceIdAndSourceType(9001L, 2).isEmpty());
        // 801 was the only action of record 9001; action 5 of record 9002 survives, so the total
        // left is 1.
        assertEquals(0, SynchronizeActionDBService.getInstance().findCountByStatusAndRecordIdAndRecordType(0, 9001, 2));
        assertEquals(1, SynchronizeActionDBService.getInstance().findCount());
    }
}
