// Stand-in for the app's server: what the record editors offer and change besides the records themselves (types,
// subjects, a blog's choice of activity pictures, captions after publishing).
package backend;

import static backend.Backend.gone;
import static backend.Backend.ok;
import static backend.Store.obj;
import static backend.Store.put;

import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Editing {
    private Editing() {
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on("activity/getSubjectAndTypeList", r -> {
            JSONArray subjects = new JSONArray();
            for (JSONObject sub : s.all("subjects", x -> x.optLong("schoolClassId") == r.l("schoolClassId"))) subjects.put(Eval.subject(s, sub));
            return ok(obj("subjects", subjects, "types", types(s, "activityTypes", r.l("schoolClassId"))));
        });
        b.on("blogType/getTypes", r -> ok(obj("types", types(s, "blogTypes", r.l("schoolClassId")))));
        b.on("activitytype/editType", r -> editTypes(s, "activityTypes", r, r.s("activityTypeJsonList")));
        b.on("blogType/editType", r -> editTypes(s, "blogTypes", r, r.s("blogTypeJsonList")));
        b.on("blog/getActivityResources", r -> activityPictures(s, r));
        for (String[] kp : new String[][]{{"activity/editActivityResource", "activity"}, {"notice/editNoticeResource", "notice"},
                {"album/resource/edit", "album"}, {"blog/editBlogResource", "blog"}, {"cookBook/editCookBookResource", "cookBook"}})
            b.on(kp[0], r -> {
                JSONObject rr = s.get("recordResources", r.l("id"));
                if (rr == null || !kp[1].equals(rr.optString("kind"))) return gone();
                put(rr, "content", r.s("contents"));
                return ok(null);
            });
    }

    static JSONArray types(Store s, String table, long classId) {
        JSONArray out = new JSONArray();
        for (JSONObject t : s.all(table, x -> x.optLong("schoolClassId") == classId)) out.put(obj("id", t.optLong("id"), "name", t.optString("name")));
        return out;
    }

    /** Renames the listed types (those without an id are new) and removes delIds; answers the class's types. */
    static Object editTypes(Store s, String table, Backend.Req r, String json) throws Exception {
        long classId = r.l("schoolClassId");
        JSONArray list = new JSONArray(json == null ? "[]" : json);
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i), t = item.has("id") ? s.get(table, item.optLong("id")) : null;
            if (t == null) t = s.insert(table, obj("schoolClassId", classId));
            put(t, "name", item.optString("name"));
        }
        for (long id : Store.ids(r.s("delIds"))) {
            JSONObject t = s.get(table, id);
            if (t != null && t.optLong("schoolClassId") == classId) s.table(table).remove(id);
        }
        return ok(obj("types", types(s, table, classId)));
    }

    /** A class's activities that hold pictures, newest first, six after the (startAt, id) of the last one shown. */
    static Object activityPictures(Store s, Backend.Req r) {
        long classId = r.l("schoolClassId"), before = r.l("startAt", Long.MAX_VALUE), beforeId = r.l("id", Long.MAX_VALUE);
        List<JSONObject> acts = s.all("activity", a -> a.optLong("schoolClassId") == classId && !Records.resources(s, a).isEmpty()
                && (a.optLong("startAt") < before || a.optLong("startAt") == before && a.optLong("id") < beforeId));
        acts.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("startAt")).thenComparingLong(a -> a.optLong("id")).reversed());
        JSONArray out = new JSONArray();
        for (JSONObject a : acts.subList(0, Math.min(6, acts.size()))) {
            JSONObject v = Records.view(s, a, -1, 0);
            put(v, "createAt", a.optLong("createAt"));
            JSONArray res = v.optJSONArray("resources");
            for (int i = 0; i < res.length(); i++) put(res.optJSONObject(i), "types", res.optJSONObject(i).opt("resourceType"));
            out.put(v);
        }
        return ok(out);
    }
}
