// Stand-in for the app's server: the discover menus, banner reads, the classmates and school circles and the school's auto-audit switch.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Store.obj;
import static backend.Store.pick;
import static backend.Store.put;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

final class Discover {
    private Discover() {
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on("discover/menu", r -> {
            if (s.get("accounts", r.l("accountId")) == null) return fail();
            JSONArray out = new JSONArray();
            for (long[] idt : s.identities(r.l("accountId"))) {
                JSONArray menus = new JSONArray();
                for (JSONObject m : s.table("menus").values()) menus.put(pick(new JSONObject(), m, "types id picUrl name linkUrl iconUrl redFlag"));
                out.put(obj("targetId", idt[0], "targetType", (int) idt[1], "menus", menus));
            }
            return ok(out);
        });
        b.on("garden/lookAnnouncement", r -> {
            int type = (int) r.l("targetType");
            if (type < 1 || type > 3 || s.get(Store.ROLE_TABLES[type], r.l("targetId")) == null) return fail();
            s.insert("announcementLooks", obj("targetId", r.l("targetId"), "targetType", type, "createAt", System.currentTimeMillis()));
            return ok(null);
        });
        b.on("spaceindex/discover", r -> {
            long id = r.l("targetId");
            int type = (int) r.l("targetType");
            if (type != 1 && type != 3 || s.get(Store.ROLE_TABLES[type], id) == null) return fail();
            List<Long> classes = r.has("schoolClassId") ? List.of(r.l("schoolClassId")) : s.classesOf(id, type);
            if (!s.classesOf(id, type).containsAll(classes)) return fail();
            List<JSONObject> albums = s.all("album", rec -> Records.inClasses(s, rec, classes));
            Records.newestFirst(albums);
            return ok(page(s, albums, r, id, type));
        });
        b.on("school/findIndex", r -> {
            JSONObject p = s.get("principals", r.l("teacherId"));
            if (p == null || p.optLong("schoolId") != r.l("schoolId")) return fail();
            return ok(page(s, Records.school(s, r.l("schoolId")), r, p.optLong("id"), 2));
        });
        b.on("school/changeAutoAudit", r -> {
            JSONObject school = s.get("schools", r.l("schoolId"));
            if (school == null || !r.has("isAutoAudit")) return fail();
            put(school, "autoAudit", "true".equals(r.s("isAutoAudit")) ? 1 : 0);
            return ok(null);
        });
    }

    /** A feed page with the audit status and class name the circles show. */
    static JSONArray page(Store s, List<JSONObject> newestFirst, Backend.Req r, long id, int type) {
        Map<Long, JSONObject> byId = new HashMap<>();
        for (JSONObject rec : newestFirst) byId.put(rec.optLong("id"), rec);
        JSONArray out = Feed.page(s, newestFirst, r, id, type);
        for (int i = 0; i < out.length(); i++) {
            JSONObject v = out.optJSONObject(i), rec = byId.get(v.optLong("objectId"));
            long cls = rec.optLong("schoolClassId", -1);
            for (JSONObject st : s.all("students", x -> x.optLong("childId") == rec.optLong("childId", -1))) if (cls < 0) cls = st.optLong("classId");
            put(v, "status", rec.optInt("status", 1));
            pick(v, s.classJson(cls), "gradeName schoolClassName=className");
        }
        return out;
    }
}
