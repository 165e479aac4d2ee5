// Stand-in for the app's server: the class and school feeds, likes, comments, and the messages they leave.
package backend;

import static backend.Backend.fail;
import static backend.Backend.gone;
import static backend.Backend.ok;
import static backend.Store.obj;
import static backend.Store.pick;
import static backend.Store.put;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

final class Feed {
    private Feed() {
    }

    static final int PAGE = 20;

    static void register(Backend b) {
        Store s = b.store;
        b.on("schoolclass/index/V4.0", r -> {
            long id = r.l("ownerId");
            int type = "true".equals(r.s("isTeacher")) ? 1 : 3;
            List<JSONObject> rows = Records.visible(s, id, type, r.l("schoolClassId"));
            JSONObject child = type == 3 ? s.childOf(id) : null;
            if (child == null) return ok(obj("schoolClassIndex", page(s, rows, r, id, type)));
            // a parent also sees the child's growth data, and the teacher's evaluations of the pupil not yet answered
            for (JSONObject g : Me.growData(s, child.optLong("id"))) rows.add(Me.growIndex(s, g));
            Records.newestFirst(rows);
            long student = r.l("studentId");
            for (JSONObject st : s.all("students", x -> x.optLong("childId") == child.optLong("id") && x.optLong("classId") == r.l("schoolClassId")))
                if (student < 0) student = st.optLong("id");
            return ok(obj("schoolClassIndex", page(s, rows, r, id, type), "evalResults", Eval.unanswered(s, student)));
        });
        b.on("school/index", r -> {
            List<JSONObject> rows = Records.school(s, r.l("schoolId"));
            rows.addAll(Pages.reportRows(s, r.l("schoolId")));
            Records.newestFirst(rows);
            return ok(obj("schoolIndex", page(s, rows, r, r.l("teacherId"), 2)));
        });
        b.on("like/add", r -> {
            JSONObject[] t = target(s, (int) r.l("sourceType"), r.l("sourceId"));
            if (t == null) return gone();
            long id = r.l("targetId");
            int type = (int) r.l("targetType");
            if (!iLike(likes(s, (int) r.l("sourceType"), r.l("sourceId")), id, type)) {
                s.insert("likes", obj("sourceId", r.l("sourceId"), "sourceType", r.l("sourceType"), "operatorId", id, "operatorType", type,
                        "createAt", System.currentTimeMillis()));
                notify(s, t, 3, id, type, null);
            }
            return ok(null);
        });
        b.on("like/delete", r -> {
            if (target(s, (int) r.l("sourceType"), r.l("sourceId")) == null) return gone();
            for (JSONObject l : likes(s, (int) r.l("sourceType"), r.l("sourceId")))
                if (l.optLong("operatorId") == r.l("targetId") && l.optLong("operatorType") == r.l("targetType")) s.table("likes").remove(l.optLong("id"));
            return ok(null);
        });
        b.on("comment/add", r -> {
            JSONObject[] t = target(s, (int) r.l("sourceType"), r.l("sourceId"));
            if (t == null) return gone();
            int by = (int) r.l("sTargetType");
            if (r.s("contents") == null || by < 1 || by > 3 || s.get(Store.ROLE_TABLES[by], r.l("sTargetId")) == null) return fail();
            long now = System.currentTimeMillis();
            JSONObject c = s.insert("comments", obj("sourceId", r.l("sourceId"), "sourceType", r.l("sourceType"), "sTargetId", r.l("sTargetId"),
                    "sTargetType", r.l("sTargetType"), "dTargetId", r.has("dTargetId") ? r.l("dTargetId") : null,
                    "dTargetType", r.has("dTargetType") ? r.l("dTargetType") : null, "comment", r.s("contents"), "createAt", now, "shieldStatus", 0));
            notify(s, t, 2, r.l("sTargetId"), by, c);
            return ok(obj("id", c.optLong("id"), "createAt", now));
        });
        b.on("comment/delete", r -> s.table("comments").remove(r.l("commentId")) == null ? gone() : ok(null));
        b.on("comment/shield", r -> {
            JSONObject c = s.get("comments", r.l("commentId"));
            if (c == null) return gone();
            boolean on = "true".equals(r.s("shieldOrNot"));
            put(c, "shieldStatus", on ? 1 : 0);
            put(c, "targetId", on ? r.l("targetId") : null);
            put(c, "targetType", on ? r.l("targetType") : null);
            put(c, "shieldContent", on ? "该条评论已被屏蔽" : null);
            return ok(null);
        });
    }

    /** One page of feed rows (records, and rows already made, such as growth data and reports), older than the createAt/indexId cursor when one is sent. */
    static JSONArray page(Store s, List<JSONObject> newestFirst, Backend.Req r, long id, int type) {
        long at = r.l("createAt", Long.MAX_VALUE), index = r.l("indexId", Long.MAX_VALUE);
        JSONArray out = new JSONArray();
        for (JSONObject rec : newestFirst) {
            long c = rec.optLong("createAt");
            if (out.length() < PAGE && (c < at || c == at && rec.optLong("indexId") < index)) out.put(rec.has("kind") ? Records.indexView(s, rec, id, type) : rec);
        }
        return out;
    }

    /** {record, record resource or null} for a like or comment source, or null when it no longer exists. */
    static JSONObject[] target(Store s, int sourceType, long sourceId) {
        for (Records.Kind k : Records.KINDS.values()) {
            if (k.sourceType == sourceType) {
                JSONObject rec = Records.record(s, k, sourceId);
                return rec == null ? null : new JSONObject[]{rec, null};
            }
            if (k.resType == sourceType) {
                JSONObject rr = s.get("recordResources", sourceId);
                JSONObject rec = rr == null ? null : Records.record(s, k, rr.optLong("recordId"));
                return rec == null ? null : new JSONObject[]{rec, rr};
            }
        }
        return null;
    }

    static List<JSONObject> likes(Store s, int sourceType, long sourceId) {
        return s.all("likes", l -> l.optInt("sourceType") == sourceType && l.optLong("sourceId") == sourceId);
    }

    static boolean iLike(List<JSONObject> likes, long id, int type) {
        for (JSONObject l : likes) if (l.optLong("operatorId") == id && l.optInt("operatorType") == type) return true;
        return false;
    }

    static JSONObject likeView(Store s, JSONObject l) {
        return pick(s.who(l.optLong("operatorId"), l.optInt("operatorType")), l, "id createAt");
    }

    static List<JSONObject> comments(Store s, int sourceType, long sourceId) {
        return s.all("comments", c -> c.optInt("sourceType") == sourceType && c.optLong("sourceId") == sourceId);
    }

    static JSONObject commentView(Store s, JSONObject c, JSONObject resource) {
        JSONObject v = pick(new JSONObject(), c, "id createAt comment targetId targetType shieldStatus shieldContent sourceId sourceType");
        put(v, "sTarget", s.who(c.optLong("sTargetId"), c.optInt("sTargetType")));
        if (c.has("dTargetId")) put(v, "dTarget", s.who(c.optLong("dTargetId"), c.optInt("dTargetType")));
        put(v, "resource", resource);
        return v;
    }

    /** Leaves a message (2 comment, 3 like) for the record's sender and the one replied to, unless they acted themselves. */
    static void notify(Store s, JSONObject[] t, int types, long id, int type, JSONObject comment) {
        JSONObject rec = t[0], rr = t[1];
        Records.Kind k = Records.kind(rec);
        JSONObject who = s.who(id, type), shown = rr;
        if (shown == null) {
            List<JSONObject> all = Records.resources(s, rec);
            shown = all.isEmpty() ? null : all.get(0);
        }
        JSONObject res = shown == null ? null : s.get("resources", shown.optLong("resourceId"));
        JSONObject c = obj(k.idParam, rec.optLong("id"), "sourceType", rr == null ? k.sourceType : k.resType,
                "sourceId", rr == null ? rec.optLong("id") : rr.optLong("id"), "operatorId", id, "operatorType", type,
                "commentContent", comment == null ? null : comment.optString("comment"), "name", rec.opt("name"), "content", rec.opt("content"));
        pick(c, who, "operatorName operatorHeadUrl=headUrl operatorRelation=relation");
        pick(c, res, "photoUrl=resourceUrl photoRotate=rotate resourceType=types times");
        long now = System.currentTimeMillis();
        long[][] to = {{rec.optLong("senderId"), rec.optInt("senderType")},
                {comment == null ? -1 : comment.optLong("dTargetId", -1), comment == null ? 0 : comment.optInt("dTargetType")}};
        for (int i = 0; i < to.length; i++)
            if (to[i][0] > 0 && !(to[i][0] == id && to[i][1] == type) && (i == 0 || to[i][0] != to[0][0] || to[i][1] != to[0][1]))
                s.insert("messages", obj("ownerId", to[i][0], "ownerType", (int) to[i][1], "types", types, "createAt", now, "showAt", now,
                        "contents", c.toString(), "read", false));
    }
}
