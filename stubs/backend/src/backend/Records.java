// Stand-in for the app's server: albums, activities, notices, blogs and recipes with their resources, and who sees them.
package backend;

import static backend.Backend.envelope;
import static backend.Backend.fail;
import static backend.Backend.gone;
import static backend.Backend.ok;
import static backend.Store.obj;
import static backend.Store.pick;
import static backend.Store.put;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

final class Records {
    private Records() {
    }

    /** One record kind: its table, index type, like/comment source types (record, resource) and request names. */
    static final class Kind {
        final String name, idParam, listParam, delParam, fields, params;
        final int indexType, sourceType, resType;

        Kind(String name, int indexType, int sourceType, int resType, String idParam, String listParam, String delParam, String fields, String params) {
            this.name = name;
            this.indexType = indexType;
            this.sourceType = sourceType;
            this.resType = resType;
            this.idParam = idParam;
            this.listParam = listParam;
            this.delParam = delParam;
            this.fields = fields;
            this.params = params;
        }
    }

    static final Map<String, Kind> KINDS = new LinkedHashMap<>();

    static {
        for (Kind k : new Kind[]{
                new Kind("album", 1, 1, 4, "albumId", "albumResourcesJsonList", "delArIds", "childId rangeType", "#childId #rangeType"),
                new Kind("activity", 2, 2, 5, "activityId", "activityResourcesJsonList", "delArIds",
                        "teacherId activityTypeId subjectId status schoolClassId", "#teacherId #schoolClassId #activityTypeId #subjectId"),
                new Kind("notice", 3, 3, 6, "noticeId", "noticeResourcesJsonList", "delNrIds", "teacherId status type schoolClassId schoolId",
                        "#teacherId #schoolClassId #schoolId #rangeType #targetType=noticeTargetType #type=types classIds=schoolClassIds studentIds"),
                new Kind("blog", 5, 10, 11, "blogId", "blogResourcesModifyJsonList", "delArIds", "teacherId blogTypeId status schoolClassId",
                        "#teacherId #schoolClassId #blogTypeId name=title"),
                new Kind("cookBook", 6, 12, 13, "cookBookId", "cookBookResourcesJsonList", "delCBRIds", "teacherId type schoolClassId schoolId",
                        "#teacherId #schoolId #targetType=cookBookTargetType classIds=schoolClassIds studentIds")})
            KINDS.put(k.name, k);
    }

    static void register(Backend b) {
        Store s = b.store;
        for (Kind k : KINDS.values()) {
            if (k.name.equals("blog")) b.on("blog/createOrUpdate", r -> r.has("id") ? update(s, k, r) : create(s, k, r));
            else {
                b.on(k.name + "/create", r -> create(s, k, r));
                b.on(k.name + "/update", r -> update(s, k, r));
            }
            b.on(k.name + "/detail", r -> detail(s, k, r));
            b.on(k.name + "/delete", r -> delete(s, k, r));
            b.on(k.name + "/resource/sync", r -> sync(s, k, r));
            if (k.resType == 5 || k.resType == 6 || k.resType == 11) b.on(k.name + "/audit", r -> {
                JSONObject rec = record(s, k, r.l("id"));
                if (rec == null) return gone();
                put(rec, "status", 1);
                return ok(null);
            });
        }
        b.on("resource/sync", r -> original(s, r));
    }

    static Kind kind(JSONObject rec) {
        return KINDS.get(rec.optString("kind"));
    }

    static JSONObject record(Store s, Kind k, long id) {
        JSONObject rec = s.get(k.name, id);
        return rec != null && k.name.equals(rec.optString("kind")) ? rec : null;
    }

    static int indexType(JSONObject rec) {
        return rec.optString("kind").equals("notice") && rec.optInt("type") == 4 ? 4 : kind(rec).indexType;
    }

    // ---- create, update, delete, detail

    static Long time(String v) {
        if (v == null) return null;
        if (v.trim().matches("-?\\d+")) return Long.parseLong(v.trim());
        for (String f : new String[]{"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd", "yyyy年MM月dd日"})
            try {
                return new SimpleDateFormat(f).parse(v).getTime();
            } catch (ParseException ignored) {
            }
        return null;
    }

    /** Copies the request fields a kind takes ("#x" a number, "a=b" field a from parameter b); absent ones stay. */
    static void apply(Store s, Kind k, JSONObject rec, Backend.Req r) {
        for (String f : ("name content=contents " + k.params).split(" ")) {
            boolean num = f.startsWith("#");
            String[] tf = (num ? f.substring(1) : f).split("=");
            String from = tf.length > 1 ? tf[1] : tf[0];
            if (r.has(from)) put(rec, tf[0], num ? (Object) r.l(from) : r.s(from));
        }
        Long start = time(r.has("startAt") ? r.s("startAt") : r.s("showTime"));
        if (start != null) put(rec, "startAt", start);
        if (rec.has("schoolClassId") && s.schoolOfClass(rec.optLong("schoolClassId")) > 0) put(rec, "schoolId", s.schoolOfClass(rec.optLong("schoolClassId")));
    }

    static Object create(Store s, Kind k, Backend.Req r) throws JSONException {
        JSONObject rec = obj("kind", k.name);
        apply(s, k, rec, r);
        long sender = k.name.equals("album") ? r.l("parentId") : rec.optLong("teacherId", -1);
        int type = k.name.equals("album") ? 3 : s.get("principals", sender) != null ? 2 : 1;
        if (s.get(Store.ROLE_TABLES[type], sender) == null) return fail();
        JSONObject school = s.get("schools", rec.optLong("schoolId"));
        long now = System.currentTimeMillis();
        put(rec, "senderId", sender);
        put(rec, "senderType", type);
        put(rec, "status", type != 1 || school != null && school.optInt("autoAudit") == 1 ? 1 : 0);
        if (k.name.equals("notice") && !rec.has("type")) put(rec, "type", type == 2 ? 4 : 2);
        if (!rec.has("startAt")) put(rec, "startAt", now);
        put(rec, "createAt", now);
        put(rec, "indexId", s.next());
        s.insert(k.name, rec);
        refer(s, rec, r);
        return envelope(0, view(s, rec, sender, type), now);
    }

    static Object update(Store s, Kind k, Backend.Req r) throws JSONException {
        JSONObject rec = record(s, k, r.l("id"));
        if (rec == null) return gone();
        apply(s, k, rec, r);
        JSONArray list = r.has(k.listParam) ? new JSONArray(r.s(k.listParam)) : new JSONArray();
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i), rr = s.get("recordResources", item.optLong("id"));
            if (rr == null || rr.optLong("recordId") != rec.optLong("id")) continue;
            put(rr, "content", item.has("contents") ? item.optString("contents") : item.optString("comments"));
            put(rr, "idx", item.optInt("idx"));
        }
        for (long id : Store.ids(r.s(k.delParam))) {
            JSONObject rr = s.get("recordResources", id);
            if (rr != null && rr.optLong("recordId") == rec.optLong("id")) s.table("recordResources").remove(id);
        }
        refer(s, rec, r);
        return ok(view(s, rec, rec.optLong("senderId"), rec.optInt("senderType")));
    }

    /** A blog takes activity pictures by their resource id ("blogResourcesReferJsonList"). */
    static void refer(Store s, JSONObject rec, Backend.Req r) throws JSONException {
        JSONArray list = new JSONArray(r.has("blogResourcesReferJsonList") ? r.s("blogResourcesReferJsonList") : "[]");
        for (int i = 0; i < list.length(); i++) {
            JSONObject item = list.getJSONObject(i);
            long resId = item.optLong("id");
            if (s.get("resources", resId) == null) continue;
            List<JSONObject> had = s.all("recordResources", x -> x.optString("kind").equals("blog")
                    && x.optLong("recordId") == rec.optLong("id") && x.optLong("resourceId") == resId);
            JSONObject rr = had.isEmpty() ? s.insert("recordResources", obj("kind", "blog", "recordId", rec.optLong("id"), "resourceId", resId)) : had.get(0);
            put(rr, "content", item.optString("comments"));
            put(rr, "idx", item.optInt("idx"));
        }
    }

    static Object delete(Store s, Kind k, Backend.Req r) {
        JSONObject rec = record(s, k, r.l("id"));
        if (rec == null) return gone();
        s.table(k.name).remove(rec.optLong("id"));
        for (JSONObject rr : resources(s, rec)) s.table("recordResources").remove(rr.optLong("id"));
        return ok(null);
    }

    static Object detail(Store s, Kind k, Backend.Req r) {
        JSONObject rec = record(s, k, r.l("id"));
        if (rec == null) return gone();
        long vid = r.l("targetId");
        int vtype = (int) r.l("targetType", 0);
        if (r.has("showCommentsAndLikes") && (vid != rec.optLong("senderId") || vtype != rec.optInt("senderType"))
                && s.all("reads", x -> x.optLong("objectId") == rec.optLong("id") && x.optLong("operatorId") == vid && x.optInt("operatorType") == vtype).isEmpty())
            s.insert("reads", obj("objectId", rec.optLong("id"), "objectType", indexType(rec), "operatorId", vid, "operatorType", vtype,
                    "createAt", System.currentTimeMillis()));
        return ok(view(s, rec, vid, vtype));
    }

    // ---- resources: "resources" holds the stored files, "recordResources" places them in records

    static List<JSONObject> resources(Store s, JSONObject rec) {
        List<JSONObject> out = s.all("recordResources", x -> x.optString("kind").equals(rec.optString("kind")) && x.optLong("recordId") == rec.optLong("id"));
        out.sort(Comparator.comparingInt((JSONObject x) -> x.optInt("idx")).reversed());
        return out;
    }

    static Object sync(Store s, Kind k, Backend.Req r) {
        JSONObject rec = record(s, k, r.l(k.idParam));
        if (rec == null) return gone();
        JSONObject res = s.insert("resources", obj("types", r.l("types", 1), "createAt", System.currentTimeMillis()));
        for (String f : "sha1 fileSha1 resourceUrl osType osVersion appVersion phoneType network".split(" ")) put(res, f, r.s(f));
        for (String f : "width height rotate times ownerId ownerType".split(" ")) if (r.has(f)) put(res, f, r.l(f));
        JSONObject rr = s.insert("recordResources", obj("kind", k.name, "recordId", rec.optLong("id"), "resourceId", res.optLong("id"),
                "idx", r.l("index", 0), "content", r.s("contents")));
        return ok(pick(new JSONObject(), resourceView(s, rr, -1, 0), "id idx contents=content resourceId resourceUrl resourceType rotate width height"));
    }

    /** The original file of a resource: an image's key and size, or the media file's persistentId, whose processed file is then shown (and is the URL of a recording, which has no picture). */
    static Object original(Store s, Backend.Req r) {
        JSONObject res = s.get("resources", r.l("id"));
        if (res == null) return gone();
        JSONObject orig = obj("sha1", r.s("sha1"), "persistentId", r.s("persistentId"), "resourceUrl", r.s("resourceUrl"));
        for (String f : "width height rotate".split(" ")) if (r.has(f)) put(orig, f, r.l(f));
        put(res, "original", orig);
        JSONObject file = r.has("persistentId") ? s.first("files", "persistentId", r.s("persistentId")) : null;
        if (file != null) put(res, "showUrl", file.optString("key"));
        if (file != null && !res.has("resourceUrl")) put(res, "resourceUrl", file.optString("key"));
        return ok(null);
    }

    static JSONObject resourceView(Store s, JSONObject rr, long vid, int vtype) {
        Kind k = KINDS.get(rr.optString("kind"));
        JSONObject v = pick(new JSONObject(), rr, "id idx content resourceId");
        pick(v, s.get("resources", rr.optLong("resourceId")), "resourceType=types resourceUrl width height rotate showUrl times");
        List<JSONObject> likes = Feed.likes(s, k.resType, rr.optLong("id"));
        put(v, "likeCount", likes.size());
        put(v, "iLike", Feed.iLike(likes, vid, vtype));
        put(v, "commentCount", Feed.comments(s, k.resType, rr.optLong("id")).size());
        Social.flags(s, rr, v, vid, vtype);
        return v;
    }

    // ---- what the app reads

    /** The record as its detail screen reads it, seen by identity (vid, vtype). */
    static JSONObject view(Store s, JSONObject rec, long vid, int vtype) {
        Kind k = kind(rec);
        long id = rec.optLong("id");
        JSONObject v = pick(new JSONObject(), rec, "id name content startAt " + k.fields);
        pick(v, s.get("activityTypes", rec.optLong("activityTypeId")), "activityTypeName=name");
        pick(v, s.get("subjects", rec.optLong("subjectId")), "subjectName=name");
        pick(v, s.get("blogTypes", rec.optLong("blogTypeId")), "blogTypeName=name");
        if (k.name.equals("notice") || k.name.equals("cookBook")) put(v, "targets", targets(s, rec));
        JSONArray res = new JSONArray();
        List<JSONObject> comments = new ArrayList<>();
        for (JSONObject c : Feed.comments(s, k.sourceType, id)) comments.add(Feed.commentView(s, c, null));
        for (JSONObject rr : resources(s, rec)) {
            JSONObject rv = resourceView(s, rr, vid, vtype);
            res.put(rv);
            for (JSONObject c : Feed.comments(s, k.resType, rr.optLong("id"))) comments.add(Feed.commentView(s, c, rv));
        }
        comments.sort(Comparator.comparingLong(c -> c.optLong("createAt")));
        List<JSONObject> likes = Feed.likes(s, k.sourceType, id);
        JSONArray likeViews = new JSONArray();
        for (JSONObject l : likes) likeViews.put(Feed.likeView(s, l));
        JSONObject who = s.who(rec.optLong("senderId"), rec.optInt("senderType"));
        pick(v, who, "senderName=operatorName senderHeadUrl=headUrl relation");
        put(v, "iLike", Feed.iLike(likes, vid, vtype));
        put(v, "likeCount", likes.size());
        put(v, "commentCount", comments.size());
        put(v, "readNum", s.all("reads", x -> x.optLong("objectId") == id).size());
        put(v, "resources", res);
        put(v, "comments", new JSONArray(comments));
        put(v, "likes", likeViews);
        return v;
    }

    /** Notice and recipe targets: the class (type 1), the school (3), else the chosen students or classes, named as the range picker names them. */
    static JSONArray targets(Store s, JSONObject rec) {
        JSONArray out = new JSONArray();
        int t = rec.optInt("targetType", rec.optString("kind").equals("notice") && rec.optInt("type") != 4 ? 1 : 3);
        Object range = rec.opt("rangeType");
        if (t == 1) out.put(obj("type", t, "id", rec.optLong("schoolClassId"), "rangeType", range, "name", "全班"));
        else if (t == 3) out.put(pick(obj("type", t, "id", rec.optLong("schoolId"), "rangeType", range), s.get("schools", rec.optLong("schoolId")), "name"));
        else if (!Store.ids(rec.optString("studentIds")).isEmpty())
            for (long id : Store.ids(rec.optString("studentIds"))) out.put(pick(obj("type", t, "id", id, "rangeType", range), s.get("students", id), "name"));
        else for (long id : Store.ids(rec.optString("classIds")))
            out.put(obj("type", t, "id", id, "rangeType", range, "name", s.get("classes", id) == null ? null : s.get("classes", id).optString("gradeName") + s.get("classes", id).optString("className")));
        return out;
    }

    /** The record as a feed row reads it. */
    static JSONObject indexView(Store s, JSONObject rec, long vid, int vtype) {
        JSONObject d = view(s, rec, vid, vtype);
        // an album's sender is its child, as the app compares it with the child identity
        JSONObject v = obj("id", rec.optLong("indexId"), "objectId", rec.optLong("id"), "objectType", indexType(rec),
                "senderId", rec.optLong(rec.optString("kind").equals("album") ? "childId" : "senderId"),
                "createAt", rec.optLong("createAt"), "picNum", d.optJSONArray("resources").length(),
                "noticeRangeType", rec.optString("kind").equals("notice") ? rec.opt("rangeType") : null);
        JSONObject sub = s.get("subjects", rec.optLong("subjectId"));
        if (sub != null) { // the theme's evaluation progress, split as evalresult/detail splits it: pupils whose parents have evaluated, and the others
            int rated = 0, pupils = 0;
            for (JSONObject st : s.all("students", x -> x.optLong("classId") == sub.optLong("schoolClassId"))) {
                pupils++;
                if (Eval.row(s, sub.optLong("id"), st.optLong("id"), 2) != null) rated++;
            }
            put(v, "evalCount", rated);
            put(v, "unEvalCount", pupils - rated);
        }
        return pick(v, d, "name content startAt commentCount likeCount iLike subjectId subjectName activityTypeName readNum senderName senderHeadUrl relation resources comments likes");
    }

    // ---- who sees what

    static void newestFirst(List<JSONObject> list) {
        list.sort(Comparator.comparingLong((JSONObject x) -> x.optLong("createAt")).thenComparingLong(x -> x.optLong("indexId")).reversed());
    }

    /** The records an identity sees in the feed of a class (classId -1: of all its classes), newest first. */
    static List<JSONObject> visible(Store s, long id, int type, long classId) {
        List<Long> classes = classId > 0 ? List.of(classId) : s.classesOf(id, type);
        JSONObject child = type == 3 ? s.childOf(id) : null;
        List<Long> students = new ArrayList<>(), childClasses = new ArrayList<>();
        if (child != null) for (JSONObject st : s.all("students", x -> x.optLong("childId") == child.optLong("id"))) students.add(st.optLong("id"));
        List<JSONObject> out = new ArrayList<>();
        for (Kind k : KINDS.values())
            for (JSONObject rec : s.table(k.name).values()) {
                boolean own = k.name.equals("album") && rec.optLong("senderId") == id && rec.optInt("senderType") == type;
                if (own || (type != 3 || rec.optInt("status") == 1) && inClasses(s, rec, classes) && forStudents(rec, type, students)) out.add(rec);
            }
        newestFirst(out);
        return out;
    }

    static boolean inClasses(Store s, JSONObject rec, List<Long> classes) {
        switch (rec.optString("kind")) {
            case "album":
                long child = rec.optLong("childId");
                return rec.optInt("rangeType") == 1 && !s.all("students", x -> x.optLong("childId") == child && classes.contains(x.optLong("classId"))).isEmpty();
            case "notice":
                if (rec.optInt("type") != 4) return classes.contains(rec.optLong("schoolClassId"));
            case "cookBook":
                Set<Long> targets = Store.ids(rec.optString("classIds"));
                for (long c : classes)
                    if (s.schoolOfClass(c) == rec.optLong("schoolId") && (rec.optInt("targetType") == 3 || targets.isEmpty() || targets.contains(c))) return true;
                return false;
            default:
                return classes.contains(rec.optLong("schoolClassId"));
        }
    }

    /** A record sent to some students reaches only their parents (and every teacher). */
    static boolean forStudents(JSONObject rec, int type, List<Long> students) {
        Set<Long> to = Store.ids(rec.optString("studentIds"));
        return type != 3 || to.isEmpty() || !Collections.disjoint(to, students);
    }

    /** A school's records, as its principal sees them, newest first. */
    static List<JSONObject> school(Store s, long schoolId) {
        List<JSONObject> out = new ArrayList<>();
        for (Kind k : KINDS.values())
            if (!k.name.equals("album")) out.addAll(s.all(k.name, rec -> rec.optLong("schoolId") == schoolId));
        newestFirst(out);
        return out;
    }
}
