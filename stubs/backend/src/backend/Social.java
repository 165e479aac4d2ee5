// Stand-in for the app's server: flowers, share reports, photo marks and keeps, the picture viewer, readers and reminders.
package backend;

import static backend.Backend.fail;
import static backend.Backend.gone;
import static backend.Backend.ok;
import static backend.Store.obj;
import static backend.Store.put;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Social {
    private Social() {
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on("garden/parentFlowerNum", r -> {
            JSONObject child = r.l("targetType") == 3 ? s.childOf(r.l("targetId")) : null;
            return child == null ? fail() : ok(obj("flowerNum", child.optInt("flowers")));
        });
        b.on("garden/presentFlower", r -> {
            JSONObject child = r.l("targetType") == 3 ? s.childOf(r.l("targetId")) : null, teacher = s.get("teachers", r.l("teacherId"));
            int num = (int) r.l("num", 0), have = child == null ? 0 : child.optInt("flowers");
            if (child == null || teacher == null || num <= 0) return fail();
            if (num > have) return ok(obj("result", "1", "flowerNum", have));
            put(child, "flowers", have - num);
            put(teacher, "flowers", teacher.optInt("flowers") + num);
            s.insert("flowerGifts", obj("childId", child.optLong("id"), "teacherId", teacher.optLong("id"), "num", num, "createAt", System.currentTimeMillis()));
            return ok(obj("result", "0", "flowerNum", have - num));
        });
        b.on("wx/share/shareSuccess", r -> {
            if (Feed.target(s, (int) r.l("sourceType"), r.l("sourceId")) == null) return gone();
            s.insert("shares", obj("sourceId", r.l("sourceId"), "sourceType", r.l("sourceType"), "targetId", r.l("targetId"),
                    "targetType", r.l("targetType"), "createAt", System.currentTimeMillis()));
            return ok(null);
        });
        b.on("album/resource/mark", r -> mark(s, r.l("id"), true));
        b.on("album/resource/unmark", r -> mark(s, r.l("id"), false));
        b.on("activity/resource/store", r -> {
            JSONObject rr = activityResource(s, r.l("activityResourceId")), child = s.childOf(r.l("parentId"));
            if (rr == null || child == null) return rr == null ? gone() : fail();
            keep(s, rr, child.optLong("id"), true);
            return ok(null);
        });
        b.on("activity/resource/cancelStore", r -> {
            for (JSONObject rr : s.all("recordResources", x -> x.optString("kind").equals("activity")
                    && x.optLong("recordId") == r.l("activityId") && x.optLong("resourceId") == r.l("resourceId")))
                keep(s, rr, r.l("childId"), false);
            return ok(null);
        });
        b.on("resource/bigPic", r -> {
            JSONObject rec = record(s, r.l("objectId"), (int) r.l("objectType"));
            if (rec == null) return gone();
            JSONArray out = new JSONArray();
            for (JSONObject rr : Records.resources(s, rec)) out.put(Records.resourceView(s, rr, r.l("targetId"), (int) r.l("targetType")));
            return ok(out);
        });
        b.on("activity/batchGetStore", r -> {
            JSONObject rec = Records.record(s, Records.KINDS.get("activity"), r.l("activityId"));
            if (rec == null) return gone();
            List<JSONObject> students = s.all("students", x -> x.optLong("classId") == rec.optLong("schoolClassId"));
            JSONArray pics = new JSONArray(), all = new JSONArray();
            for (JSONObject st : students) all.put(obj("id", st.optLong("id"), "childId", st.optLong("childId"), "name", st.optString("name")));
            for (JSONObject rr : Records.resources(s, rec)) {
                JSONObject v = Records.resourceView(s, rr, -1, 0);
                JSONArray kept = new JSONArray();
                for (JSONObject st : students) if (kept(s, rr.optLong("id"), st.optLong("childId"))) kept.put(obj("id", st.optLong("id")));
                pics.put(obj("id", rr.optLong("id"), "idx", rr.optInt("idx"), "resourceId", rr.optLong("resourceId"),
                        "resourceUrl", v.opt("resourceUrl"), "types", v.opt("resourceType"), "students", kept));
            }
            return ok(obj("resource", pics, "students", all));
        });
        b.on("activity/batchEditStore", r -> {
            JSONArray list = new JSONObject(r.has("editStoreJsonList") ? r.s("editStoreJsonList") : "{}").optJSONArray("resource");
            if (list == null) return fail();
            for (int i = 0; i < list.length(); i++) {
                JSONObject item = list.getJSONObject(i), rr = activityResource(s, item.optLong("id"));
                if (rr == null) continue;
                for (String op : new String[]{"add", "delete"}) {
                    JSONArray ids = item.optJSONArray(op);
                    for (int j = 0; ids != null && j < ids.length(); j++) keep(s, rr, ids.optLong(j), op.equals("add"));
                }
            }
            return ok(null);
        });
        b.on("read/getReaders", r -> {
            JSONObject rec = record(s, r.l("objectId"), (int) r.l("objectType"));
            if (rec == null) return gone();
            JSONArray readers = new JSONArray(), unreaders = new JSONArray();
            for (JSONObject st : s.all("students", x -> x.optLong("classId") == r.l("schoolClassId")))
                for (JSONObject p : s.all("parents", x -> x.optLong("childId") == st.optLong("childId"))) {
                    long id = p.optLong("id");
                    if (!Records.visible(s, id, 3, r.l("schoolClassId")).contains(rec)) continue;
                    List<JSONObject> read = s.all("reads", x -> x.optLong("objectId") == rec.optLong("id") && x.optLong("operatorId") == id && x.optInt("operatorType") == 3);
                    JSONObject who = s.who(id, 3);
                    if (read.isEmpty()) unreaders.put(who);
                    else {
                        put(who, "createAt", read.get(0).optLong("createAt"));
                        readers.put(who);
                    }
                }
            return ok(obj("readers", readers, "unreaders", unreaders));
        });
        b.on("read/remind", r -> {
            if (record(s, r.l("objectId"), (int) r.l("objectType")) == null) return gone();
            int type = (int) r.l("targetType");
            if (type < 1 || type > 3 || s.get(Store.ROLE_TABLES[type], r.l("targetId")) == null) return fail();
            s.insert("reminds", obj("objectId", r.l("objectId"), "objectType", r.l("objectType"), "targetId", r.l("targetId"), "targetType", type,
                    "createAt", System.currentTimeMillis()));
            return ok(null);
        });
    }

    /** A record by its feed type (1 album, 2 activity, 3 and 4 notice, 5 blog, 6 recipe). */
    static JSONObject record(Store s, long id, int objectType) {
        for (Records.Kind k : Records.KINDS.values())
            if (k.indexType == objectType || objectType == 4 && k.name.equals("notice")) return Records.record(s, k, id);
        return null;
    }

    static JSONObject activityResource(Store s, long id) {
        JSONObject rr = s.get("recordResources", id);
        return rr != null && rr.optString("kind").equals("activity") ? rr : null;
    }

    static Object mark(Store s, long id, boolean on) {
        JSONObject rr = s.get("recordResources", id);
        if (rr == null || !rr.optString("kind").equals("album")) return gone();
        put(rr, "mark", on);
        return ok(null);
    }

    /** Keeps (or stops keeping) an activity picture in a child's album. */
    static void keep(Store s, JSONObject rr, long childId, boolean on) {
        for (JSONObject k : s.all("keeps", x -> x.optLong("rrId") == rr.optLong("id") && x.optLong("childId") == childId)) s.table("keeps").remove(k.optLong("id"));
        if (on) s.insert("keeps", obj("rrId", rr.optLong("id"), "resourceId", rr.optLong("resourceId"), "activityId", rr.optLong("recordId"),
                "childId", childId, "createAt", System.currentTimeMillis()));
    }

    static boolean kept(Store s, long rrId, long childId) {
        return !s.all("keeps", x -> x.optLong("rrId") == rrId && x.optLong("childId") == childId).isEmpty();
    }

    /** The viewer's marks and keeps on a record picture, as the resource views carry them. */
    static void flags(Store s, JSONObject rr, JSONObject view, long vid, int vtype) {
        if (rr.optString("kind").equals("album")) put(view, "iMark", rr.optBoolean("mark"));
        JSONObject child = vtype == 3 ? s.childOf(vid) : null;
        if (rr.optString("kind").equals("activity")) put(view, "iStore", child != null && kept(s, rr.optLong("id"), child.optLong("id")));
    }
}
