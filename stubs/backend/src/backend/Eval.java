// Stand-in for the app's server: teaching plans (subjects), their activities, evaluation types and items, and evaluations.
package backend;

import static backend.Backend.fail;
import static backend.Backend.gone;
import static backend.Backend.ok;
import static backend.Store.obj;
import static backend.Store.pick;
import static backend.Store.put;

import java.nio.charset.StandardCharsets;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Evaluator type 1 is the teacher, 2 the parent; an evaluation is one row of "evalResults" per subject, student and type. */
final class Eval {
    private Eval() {
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on("subject/list", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject sub : s.all("subjects", x -> x.optLong("schoolClassId") == r.l("schoolClassId"))) out.put(subject(s, sub));
            return ok(out);
        });
        b.on("subject/grade/all", r -> ok(grade(s, r.l("schoolclassId"), null, -1, "name gradeName schoolClassName startAt endAt")));
        b.on("subject/grade/samename", r -> ok(grade(s, r.l("schoolclassId"), r.s("subjectName"), r.l("subjectId"), "name schoolClassName")));
        b.on("subject/create", r -> saveSubject(s, r, null));
        b.on("subject/refer", r -> saveSubject(s, r, null));
        b.on("subject/update", r -> {
            JSONObject sub = s.get("subjects", r.l("id"));
            return sub == null ? gone() : saveSubject(s, r, sub);
        });
        b.on("subject/delete", r -> {
            if (s.table("subjects").remove(r.l("id")) == null) return gone();
            s.table("evalItems").values().removeIf(x -> x.optLong("subjectId") == r.l("id"));
            s.table("evalResults").values().removeIf(x -> x.optLong("subjectId") == r.l("id"));
            return ok(null);
        });
        b.on("subject/detail", r -> {
            JSONObject sub = s.get("subjects", r.l("id"));
            return sub == null ? gone() : ok(subject(s, sub));
        });
        b.on("activity/list", r -> {
            long subjectId = r.l("subjectId");
            List<JSONObject> acts = s.all("activity", a -> subjectId > 0 ? a.optLong("subjectId") == subjectId
                    : a.optLong("subjectId") <= 0 && a.optLong("schoolClassId") == r.l("schoolClassId"));
            acts.sort(Comparator.comparingLong((JSONObject a) -> a.optLong("startAt")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject a : acts) out.put(Records.view(s, a, -1, 0));
            return ok(out);
        });

        b.on("eval/type/list", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject t : s.all("evalTypes", x -> x.optLong("schoolClassId") == r.l("schoolClassId")))
                out.put(obj("id", t.optLong("id"), "name", t.optString("name"), "status", s.first("evalItems", "typeId", t.optLong("id")) != null));
            return ok(out);
        });
        b.on("eval/type/create", r -> {
            if (r.s("name") == null || s.get("classes", r.l("schoolClassId")) == null) return fail();
            return ok(s.insert("evalTypes", obj("schoolClassId", r.l("schoolClassId"), "name", r.s("name"))).optLong("id"));
        });
        b.on("eval/type/update", r -> {
            JSONObject t = s.get("evalTypes", r.l("id"));
            if (t == null || r.s("name") == null) return fail();
            put(t, "name", r.s("name"));
            return ok(null);
        });
        b.on("eval/type/delete", r -> {
            if (s.table("evalTypes").remove(r.l("id")) == null) return fail();
            for (JSONObject i : s.all("evalItems", x -> x.optLong("typeId") == r.l("id") && x.optLong("subjectId") == r.l("subjectId")))
                removeItem(s, i.optLong("id"));
            return ok(null);
        });
        b.on("evalitem/list", r -> ok(items(s, r.l("subjectId"))));
        b.on("evalitem/modify", r -> saveItems(s, r));
        b.on("evalitem/refer", r -> saveItems(s, r));

        b.on("evalresult/teacher/eval", r -> ok(obj("results", result(s, r.l("subjectId"), r.l("studentId"), 1), "items", items(s, r.l("subjectId")))));
        b.on("evalresult/parent/eval", r -> ok(obj("results", result(s, r.l("subjectId"), r.l("studentId"), 2), "items", items(s, r.l("subjectId")))));
        b.on("evalresult/parent/save", r -> {
            String[] ids = String.valueOf(r.s("evalItemIds")).split(","), marks = String.valueOf(r.s("results")).split(",");
            JSONArray results = new JSONArray();
            for (int i = 0; i < ids.length && i < marks.length; i++)
                if (ids[i].trim().matches("\\d+")) results.put(obj("itemId", Long.parseLong(ids[i].trim()), "result", marks[i].trim()));
            return saveResult(s, r.l("subjectId"), r.l("studentId"), 2, r.s("parentEval"), results) ? ok(null) : fail();
        });
        b.on("evalresult/teacher/allevals", r -> {
            JSONObject sub = s.get("subjects", r.l("subjectId"));
            if (sub == null) return gone();
            JSONArray results = new JSONArray();
            for (JSONObject st : s.all("students", x -> x.optLong("classId") == sub.optLong("schoolClassId")))
                results.put(result(s, sub.optLong("id"), st.optLong("id"), 1));
            return ok(obj("items", items(s, sub.optLong("id")), "results", results));
        });
        b.on("evalresult/teacher/save", r -> {
            JSONArray list = new JSONArray(String.valueOf(r.s("jsonList")));
            for (int i = 0; i < list.length(); i++) {
                JSONObject o = list.getJSONObject(i);
                JSONArray marks = o.optJSONArray("itemResults");
                if (o.has("contents") || marks != null && marks.length() > 0)
                    if (!saveResult(s, r.l("subjectId"), o.optLong("studentId"), 1, o.optString("contents", null), marks)) return fail();
            }
            return ok(null);
        });
        b.on("evalresult/detail", r -> {
            JSONObject sub = s.get("subjects", r.l("subjectId"));
            if (sub == null) return gone();
            JSONArray evaled = new JSONArray(), uneval = new JSONArray();
            for (JSONObject st : s.all("students", x -> x.optLong("classId") == sub.optLong("schoolClassId"))) {
                JSONObject e = row(s, sub.optLong("id"), st.optLong("id"), 2), child = s.get("children", st.optLong("childId"));
                JSONObject o = obj("studentId", st.optLong("id"), "studentName", st.optString("name"), "headUrl", child == null ? "" : child.optString("headUrl"),
                        "relation", e != null ? e.optString("relation") : relation(s, st));
                if (e != null) pick(o, e, "contents createAt");
                (e != null ? evaled : uneval).put(o);
            }
            return ok(obj("subjectId", sub.optLong("id"), "subjectName", sub.optString("name"), "evaled", evaled, "uneval", uneval));
        });
    }

    // ---- subjects; the content is kept as a file under /uploads/, at a new path on every change

    static Object saveSubject(Store s, Backend.Req r, JSONObject sub) throws JSONException {
        if (sub == null) {
            if (r.s("name") == null || s.get("classes", r.l("schoolClassId")) == null || s.get("teachers", r.l("teacherId")) == null) return fail();
            sub = obj("schoolClassId", r.l("schoolClassId"), "teacherId", r.l("teacherId"), "referSubjectId", r.has("referSubjectId") ? r.l("referSubjectId") : null);
        }
        if (r.has("name")) put(sub, "name", r.s("name"));
        for (String f : new String[]{"startAt=startTime", "endAt=endTime"}) if (r.has(f.split("=")[1])) put(sub, f.split("=")[0], r.l(f.split("=")[1]));
        s.insert("subjects", sub);
        if (r.has("content") || !sub.has("contentUrl")) {
            String key = "subject/" + sub.optLong("id") + "/" + s.next() + ".html";
            s.blobs.put(key, String.valueOf(r.s("content") == null ? "" : r.s("content")).getBytes(StandardCharsets.UTF_8));
            put(sub, "contentUrl", "/uploads/" + key);
        }
        return ok(subject(s, sub));
    }

    static JSONObject subject(Store s, JSONObject sub) {
        JSONObject o = pick(new JSONObject(), sub, "id schoolClassId name contentUrl startAt endAt");
        put(o, "evalStatus", s.first("evalItems", "subjectId", sub.optLong("id")) != null ? 1 : 0);
        return o;
    }

    /** The subjects of a class's grade (its school's classes of the same grade type), by name when one is given, with evaluation items then. */
    static JSONArray grade(Store s, long classId, String name, long except, String fields) {
        JSONObject c = s.get("classes", classId);
        JSONArray out = new JSONArray();
        if (c == null) return out;
        for (JSONObject sub : s.table("subjects").values()) {
            JSONObject sc = s.get("classes", sub.optLong("schoolClassId"));
            if (sc == null || sc.optLong("schoolId") != c.optLong("schoolId") || sc.optInt("gradeType") != c.optInt("gradeType") || sub.optLong("id") == except
                    || name != null && (!name.equals(sub.optString("name")) || s.first("evalItems", "subjectId", sub.optLong("id")) == null)) continue;
            JSONObject o = obj("id", sub.optLong("id"), "schoolClassName", sc.optString("className"), "gradeName", sc.optString("gradeName"));
            pick(o, sub, "name startAt endAt");
            pick(o, s.get("teachers", sub.optLong("teacherId")), "teacherName=name");
            out.put(pick(new JSONObject(), o, "id teacherName " + fields));
        }
        return out;
    }

    // ---- evaluation items

    static JSONArray items(Store s, long subjectId) {
        List<JSONObject> list = s.all("evalItems", x -> x.optLong("subjectId") == subjectId);
        list.sort(Comparator.comparingInt((JSONObject x) -> x.optInt("idx")).thenComparingLong(x -> x.optLong("id")));
        JSONArray out = new JSONArray();
        for (JSONObject i : list) {
            JSONObject o = pick(new JSONObject(), i, "id content typeId idx");
            out.put(pick(o, s.get("evalTypes", i.optLong("typeId")), "typeName=name"));
        }
        return out;
    }

    static Object saveItems(Store s, Backend.Req r) throws JSONException {
        long subjectId = r.l("subjectId");
        JSONObject sub = s.get("subjects", subjectId);
        if (sub == null) return gone();
        if (r.has("referSubjectId")) put(sub, "referSubjectId", r.l("referSubjectId"));
        JSONArray list = new JSONArray(String.valueOf(r.s("jsonList")));
        for (int i = 0; i < list.length(); i++) {
            JSONObject o = list.getJSONObject(i), item = s.get("evalItems", o.optLong("id", -1));
            if (s.get("evalTypes", o.optLong("typeId")) == null) return fail();
            if (item == null || item.optLong("subjectId") != subjectId) item = s.insert("evalItems", obj("subjectId", subjectId));
            pick(item, o, "content typeId idx");
        }
        for (long id : Store.ids(r.s("delIds"))) {
            JSONObject item = s.get("evalItems", id);
            if (item != null && item.optLong("subjectId") == subjectId) removeItem(s, id);
        }
        return ok(items(s, subjectId));
    }

    static void removeItem(Store s, long itemId) {
        s.table("evalItems").remove(itemId);
        for (JSONObject e : s.table("evalResults").values()) {
            JSONArray marks = e.optJSONArray("itemResults");
            for (int i = marks.length() - 1; i >= 0; i--) if (marks.optJSONObject(i).optLong("itemId") == itemId) marks.remove(i);
        }
    }

    // ---- evaluations

    static JSONObject row(Store s, long subjectId, long studentId, int type) {
        for (JSONObject e : s.table("evalResults").values())
            if (e.optLong("subjectId") == subjectId && e.optLong("studentId") == studentId && e.optInt("evalutorType") == type) return e;
        return null;
    }

    /** A student's evaluation as the app reads it; with none yet, just the student and empty contents. */
    static JSONObject result(Store s, long subjectId, long studentId, int type) {
        JSONObject st = s.get("students", studentId), e = row(s, subjectId, studentId, type);
        JSONObject o = pick(obj("studentId", studentId, "contents", ""), st, "studentName=name snum");
        return e == null ? o : pick(o, e, "id contents createAt itemResults");
    }

    /** Stores an evaluation, whose marks must name items of the subject; a parent's carries the relation of the child's parent. */
    static boolean saveResult(Store s, long subjectId, long studentId, int type, String contents, JSONArray marks) throws JSONException {
        JSONObject st = s.get("students", studentId), sub = s.get("subjects", subjectId);
        if (sub == null || st == null || st.optLong("classId") != sub.optLong("schoolClassId")) return false;
        JSONObject e = row(s, subjectId, studentId, type);
        if (e == null) e = s.insert("evalResults", obj("subjectId", subjectId, "studentId", studentId, "evalutorType", type));
        JSONArray results = new JSONArray();
        for (int i = 0; marks != null && i < marks.length(); i++) {
            JSONObject m = marks.getJSONObject(i), item = s.get("evalItems", m.optLong("itemId"));
            if (item == null || item.optLong("subjectId") != subjectId) return false;
            results.put(obj("id", s.next(), "itemId", m.optLong("itemId"), "result", m.optString("result")));
        }
        put(e, "contents", contents == null ? "" : contents);
        put(e, "itemResults", results);
        put(e, "createAt", System.currentTimeMillis());
        if (type == 2) put(e, "relation", relation(s, st));
        return true;
    }

    /** The teacher's evaluations of a student that the parent has not answered with their own, as the parent's feed lists them. */
    static JSONArray unanswered(Store s, long studentId) {
        JSONArray out = new JSONArray();
        for (JSONObject e : s.all("evalResults", x -> x.optLong("studentId") == studentId && x.optInt("evalutorType") == 1))
            if (row(s, e.optLong("subjectId"), studentId, 2) == null) {
                JSONObject sub = s.get("subjects", e.optLong("subjectId"));
                JSONObject o = pick(new JSONObject(), e, "id subjectId contents createAt");
                out.put(pick(o, sub == null ? null : s.get("teachers", sub.optLong("teacherId")), "subjectTeacherName=name"));
            }
        return out;
    }

    static String relation(Store s, JSONObject student) {
        JSONObject p = s.first("parents", "childId", student.optLong("childId"));
        return p == null ? "" : p.optString("relation");
    }
}
