// Stand-in for the app's server: the Me tab (identities, child profile, growth data, timeline, students, messages, settings, covers, school links).
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Store.obj;
import static backend.Store.pick;
import static backend.Store.put;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.time.Period;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.List;

import javax.imageio.ImageIO;

import org.json.JSONArray;
import org.json.JSONObject;

final class Me {
    private Me() {
    }

    static void register(Backend b) {
        Store s = b.store;
        b.on("account/deleteParent", r -> {
            JSONObject acc = s.first("accounts", "sessionId", r.s("token"));
            if (acc == null) return fail();
            for (long id : Store.ids(r.s("parentIds")))
                if (s.accountOf(id, 3) == acc.optLong("id")) s.table("parents").remove(id);
            return ok(null);
        });
        b.on("headImage/upload", r -> {
            int type = (int) r.l("identityType");
            JSONObject row = type < 1 || type > 3 ? null : s.get(type == 3 ? "children" : Store.ROLE_TABLES[type], r.l("roleId"));
            String url = row == null ? null : upload(s, r, "head_images");
            if (url == null) return fail();
            put(row, "headUrl", url);
            return ok(obj("headUrl", url));
        });
        b.on("child/update", r -> {
            JSONObject c = s.get("children", r.l("id"));
            if (c == null) return fail();
            if (r.has("relation")) {
                JSONObject p = s.get("parents", r.l("parentId"));
                if (p == null || p.optLong("childId") != c.optLong("id")) return fail();
                put(p, "relation", r.s("relation"));
            }
            if (r.has("sex")) put(c, "sex", r.l("sex"));
            if (r.has("childBirthday")) put(c, "birthday", r.l("childBirthday"));
            for (String f : "name nickName fatherName motherName=matherName likeFood=iLike".split(" ")) {
                String[] tf = f.split("=");
                if (r.params.containsKey(tf[tf.length - 1])) put(c, tf[0], r.params.get(tf[tf.length - 1]));
            }
            return ok(null);
        });

        // ---- height (index type 7) and weight (8)
        b.on("child/addGrowData", r -> {
            JSONObject parent = s.get("parents", r.l("parentId")), c = s.childOf(r.l("parentId"));
            String kind = r.has("height") ? "height" : r.has("weight") ? "weight" : null;
            if (c == null || kind == null) return fail();
            long now = System.currentTimeMillis();
            JSONObject g = s.insert("growData", obj("childId", c.optLong("id"), "parentId", parent.optLong("id"), "kind", kind,
                    "value", Double.parseDouble(r.s(kind)), "date", r.l("date", now), "createAt", now, "indexId", s.next()));
            JSONObject newest = obj("height", newest(s, c, "height"), "weight", newest(s, c, "weight"));
            put(c, "height", newest.optString("height"));
            put(c, "weight", newest.optString("weight"));
            return Backend.envelope(0, obj("newestDate", newest, "childIndex", growIndex(s, g), "growIndex", growIndex(s, g)), now);
        });
        b.on("child/getAllGrowData", r -> {
            JSONArray height = new JSONArray(), weight = new JSONArray();
            for (JSONObject g : growData(s, r.l("childId"))) {
                JSONObject v = obj("id", g.optLong("id"), "type", type(g), g.optString("kind"), g.optDouble("value"), "date", g.optLong("date"),
                        "age", age(s.get("children", g.optLong("childId")), g.optLong("date")));
                (type(g) == 7 ? height : weight).put(v);
            }
            return ok(obj("height", height, "weight", weight));
        });
        b.on("child/deleteGrowData", r -> {
            JSONObject g = s.get("growData", r.l("id"));
            if (g == null || type(g) != r.l("type")) return Backend.gone();
            s.table("growData").remove(g.optLong("id"));
            JSONObject c = s.get("children", g.optLong("childId"));
            put(c, g.optString("kind"), newest(s, c, g.optString("kind")));
            return ok(null);
        });

        // ---- a child's timeline: its albums (the public ones for others) and its growth data
        b.on("child/index", r -> {
            long childId = r.l("childId"), vid = r.l("targetId");
            int vtype = (int) r.l("targetType");
            JSONObject mine = vtype == 3 ? s.childOf(vid) : null;
            boolean own = mine != null && mine.optLong("id") == childId;
            List<JSONObject> rows = new ArrayList<>();
            for (JSONObject a : s.all("album", a -> a.optLong("childId") == childId && (own || a.optInt("rangeType") == 1)))
                rows.add(Records.indexView(s, a, vid, vtype));
            for (JSONObject g : growData(s, childId)) rows.add(growIndex(s, g));
            rows.sort(Comparator.comparingLong((JSONObject x) -> x.optLong("startAt")).reversed());
            long before = r.l("createAt", Long.MAX_VALUE);
            JSONArray out = new JSONArray();
            for (JSONObject row : rows) if (out.length() < Feed.PAGE && row.optLong("startAt") < before) out.put(row);
            return ok(out);
        });

        // ---- classes, students, messages
        b.on("schoolclass/students", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject st : s.all("students", x -> x.optLong("classId") == r.l("classId"))) {
                JSONObject c = s.get("children", st.optLong("childId"));
                out.put(pick(pick(new JSONObject(), st, "id name status cellphone childId snum coverUrl commentStatus"), c, "sex headUrl"));
            }
            return ok(out);
        });
        b.on("message/findMessage/V3.3", r -> {
            List<JSONObject> mine = s.all("messages", m -> m.optLong("ownerId") == r.l("targetId") && m.optLong("ownerType") == r.l("targetType"));
            mine.sort(Comparator.comparingLong((JSONObject m) -> m.optLong("createAt")).reversed());
            JSONArray out = new JSONArray();
            for (JSONObject m : mine) {
                put(m, "read", true);
                out.put(pick(new JSONObject(), m, "id types createAt showAt contents"));
            }
            return ok(out);
        });
        b.on("child/mergeChild", r -> {
            JSONObject from = s.get("children", r.l("childId")), to = s.get("children", r.l("targetChildId"));
            if (from == null || to == null) return fail();
            for (JSONObject p : s.all("parents", p -> p.optLong("childId") == from.optLong("id"))) put(p, "childId", to.optLong("id"));
            s.table("children").remove(from.optLong("id"));
            return ok(null);
        });
        b.onPath("/mobile/kindergarten/", r -> {
            String[] seg = r.path.split("/");
            boolean school = seg[3].equals("mykindergarten") && r.path.contains("/V3.5");
            JSONObject c = school ? null : s.classJson(Long.parseLong(seg[4]));
            JSONObject sc = s.get("schools", school ? Long.parseLong(seg[4]) : c == null ? -1 : c.optLong("schoolId"));
            if (sc == null) return Backend.json(404, obj("error", "no such page"));
            String title = sc.optString("name") + (seg[3].equals("myclass") ? " " + c.optString("gradeName") + c.optString("className") : "");
            return new Backend.Reply(200, "text/html; charset=utf-8", ("<html><body><h1>" + title + "</h1></body></html>").getBytes(StandardCharsets.UTF_8));
        });

        // ---- settings
        b.on("account/buildWx", r -> {
            JSONObject acc = session(s, r), other = s.first("accounts", "unionId", r.s("code"));
            if (acc == null || r.s("code") == null) return fail();
            if (other != null && other != acc) return ok(obj("type", 0));
            put(acc, "unionId", r.s("code"));
            return ok(obj("type", 1, "unionId", r.s("code")));
        });
        b.on("account/deleteBuild", r -> {
            JSONObject acc = session(s, r);
            if (acc == null) return fail();
            acc.remove("unionId");
            return ok(null);
        });
        b.on("account/modifyphone", r -> {
            JSONObject acc = s.get("accounts", r.l("accountId"));
            if (acc == null || s.first("accounts", "phone", r.s("phone")) != null || Accounts.checkCode(s, r.s("phone"), r.s("code")) == null) return fail();
            put(acc, "phone", r.s("phone"));
            return ok(null);
        });
        b.on("account/modifypwd", r -> {
            JSONObject acc = s.get("accounts", r.l("accountId"));
            if (acc == null || r.s("newPassword") == null || !acc.optString("password").equals(r.s("oldPassword"))) return fail();
            put(acc, "password", r.s("newPassword"));
            return ok(null);
        });

        // ---- covers: the offered pictures (plain coloured ones), or an uploaded one, for a school (principal), class (teacher) or child (parent)
        for (JSONObject c : s.table("covers").values()) s.blobs.computeIfAbsent(c.optString("picUrl").replaceFirst("^/uploads/", ""), k -> plain(c.optLong("id")));
        b.on("cover/getCover", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : s.all("covers", c -> c.optInt("status") == 1)) out.put(pick(new JSONObject(), c, "id picUrl status"));
            return ok(out);
        });
        b.on("cover/setDefaultCover", r -> {
            JSONObject cover = s.get("covers", r.l("coverId"));
            JSONObject owner = r.has("schoolId") ? s.get("schools", r.l("schoolId")) : r.has("schoolClassId") ? s.get("classes", r.l("schoolClassId"))
                    : s.get("children", r.l("childId"));
            if (cover == null || owner == null) return fail();
            put(owner, "coverUrl", cover.optString("picUrl"));
            return ok(null);
        });
        b.on("cover/upload", r -> {
            long id = r.l("roleId");
            int type = (int) r.l("identityType");
            List<JSONObject> owners = new ArrayList<>();
            if (type == 2 && s.get("principals", id) != null) owners.add(s.get("schools", s.get("principals", id).optLong("schoolId")));
            if (type == 1 && s.classesOf(id, 1).contains(r.l("schoolClassId"))) owners.add(s.get("classes", r.l("schoolClassId")));
            if (type == 3 && s.childOf(id) != null) owners.add(s.childOf(id));
            String url = owners.isEmpty() ? null : upload(s, r, "covers");
            if (url == null) return fail();
            for (JSONObject o : owners) put(o, "coverUrl", url);
            return ok(obj("picUrl", url));
        });

        // ---- linking a child to a school, a class and a student
        b.on("school/serchSchool", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject sc : s.all("schools", x -> r.s("name") != null && x.optString("name").contains(r.s("name").trim())))
                out.put(pick(new JSONObject(), sc, "id name province city area"));
            return ok(out);
        });
        b.on("school/serchSchoolClass", r -> {
            JSONArray out = new JSONArray();
            for (JSONObject c : s.all("classes", x -> x.optLong("schoolId") == r.l("schoolId")))
                out.put(pick(new JSONObject(), c, "id name=className gradeName gradeId=gradeType openStatus"));
            return ok(out);
        });
        b.on("school/notStudent", r -> apply(s, r.l("childId"), obj("types", 0)));
        b.on("school/apply", r -> apply(s, r.l("childId"), obj("types", r.l("types"), "contents", r.s("contents"), "schoolId", r.has("schooolId") ? r.l("schooolId") : null)));
        b.on("school/serchStudent", r -> {
            JSONObject child = s.get("children", r.l("childId")), cls = s.get("classes", r.l("classId"));
            if (child == null || cls == null || r.s("name") == null) return fail();
            JSONObject st = null;
            for (JSONObject x : s.all("students", x -> x.optLong("classId") == cls.optLong("id") && x.optString("name").equals(r.s("name").trim()))) st = x;
            if (st != null && st.has("childId") && st.optLong("childId") != child.optLong("id")) {
                long target = st.optLong("childId");
                for (JSONObject p : s.all("parents", p -> p.optLong("childId") == child.optLong("id"))) {
                    JSONObject acc = s.get("accounts", p.optLong("accountId"));
                    JSONObject info = obj("sender", p.optLong("id"), "senderType", 3, "operationName", child.optString("name"), "senderHeadUrl", child.opt("headUrl"),
                            "relation", p.opt("relation"), "senderPhone", acc == null ? null : acc.opt("phone"), "senderChildId", child.optLong("id"),
                            "targetChildId", target, "contents", child.optString("name") + p.optString("relation") + "申请关联" + st.optString("name"));
                    long now = System.currentTimeMillis();
                    for (JSONObject q : s.all("parents", q -> q.optLong("childId") == target))
                        s.insert("messages", obj("ownerId", q.optLong("id"), "ownerType", 3, "types", 4, "createAt", now, "showAt", now, "contents", info.toString(), "read", false));
                }
            }
            return apply(s, child.optLong("id"), obj("types", 3, "classId", cls.optLong("id"), "contents", r.s("name"), "studentId", st == null ? null : st.opt("id")));
        });
    }

    static JSONObject session(Store s, Backend.Req r) {
        JSONObject acc = s.first("accounts", "phone", r.s("passport"));
        return acc != null && r.s("sessionId") != null && r.s("sessionId").equals(acc.optString("sessionId", null)) ? acc : null;
    }

    /** Keeps the uploaded "image" part and returns its address, or null when there is none. */
    static String upload(Store s, Backend.Req r, String folder) {
        Backend.Part img = r.files.get("image");
        if (img == null || img.data.length == 0) return null;
        String key = folder + "/" + s.next() + ".jpg";
        s.blobs.put(key, img.data);
        return "/uploads/" + key;
    }

    /** A plain picture of one colour, told apart by the number given, as a JPEG. */
    static byte[] plain(long n) {
        BufferedImage image = new BufferedImage(640, 280, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.getHSBColor(n * 0.37f % 1, 0.35f, 0.9f));
        g.fillRect(0, 0, 640, 280);
        g.dispose();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "jpg", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }

    static Object apply(Store s, long childId, JSONObject application) {
        if (s.get("children", childId) == null) return fail();
        put(application, "childId", childId);
        put(application, "createAt", System.currentTimeMillis());
        s.insert("applications", application);
        return ok(null);
    }

    static int type(JSONObject g) {
        return g.optString("kind").equals("height") ? 7 : 8;
    }

    static List<JSONObject> growData(Store s, long childId) {
        List<JSONObject> out = s.all("growData", g -> g.optLong("childId") == childId);
        out.sort(Comparator.comparingLong((JSONObject g) -> g.optLong("date")).thenComparingLong(g -> g.optLong("id")));
        return out;
    }

    static String newest(Store s, JSONObject child, String kind) {
        String v = "";
        for (JSONObject g : growData(s, child.optLong("id"))) if (g.optString("kind").equals(kind)) v = String.valueOf(g.optDouble("value"));
        return v;
    }

    static String age(JSONObject child, long at) {
        if (child == null || !child.has("birthday")) return "";
        ZoneId z = ZoneId.systemDefault();
        Period p = Period.between(Instant.ofEpochMilli(child.optLong("birthday")).atZone(z).toLocalDate(), Instant.ofEpochMilli(at).atZone(z).toLocalDate());
        return p.getYears() + "岁" + p.getMonths() + "个月";
    }

    /**
     * A growth entry as a timeline row (index type 7 height, 8 weight), with the change since the last and within three months,
     * by the app's own rule (GrowDataDBService.findLast3MonthDataByGrowData): against the oldest entry after the same date three
     * months before (the entry itself when there is none).
     */
    static JSONObject growIndex(Store s, JSONObject g) {
        String kind = g.optString("kind"), Kind = kind.equals("height") ? "Height" : "Weight";
        long date = g.optLong("date");
        Calendar back = Calendar.getInstance();
        back.setTimeInMillis(date);
        back.set(Calendar.MONTH, back.get(Calendar.MONTH) - 3);
        JSONObject last = null, last3 = null;
        for (JSONObject o : growData(s, g.optLong("childId")))
            if (o.optString("kind").equals(kind)) {
                if (o.optLong("date") < date) last = o;
                if (last3 == null && o.optLong("date") > back.getTimeInMillis()) last3 = o;
            }
        JSONObject c = s.get("children", g.optLong("childId"));
        JSONObject v = obj("id", g.optLong("indexId"), "objectId", g.optLong("id"), "objectType", type(g), "senderId", g.optLong("childId"),
                "startAt", date, "createAt", g.optLong("createAt"), kind, g.optDouble("value"), "age", age(c, date),
                "last" + Kind, last == null ? null : g.optDouble("value") - last.optDouble("value"),
                "lastThree" + Kind, g.optDouble("value") - last3.optDouble("value"), "indexId", g.optLong("indexId"),
                "commentCount", 0, "likeCount", 0, "iLike", false, "picNum", 0);
        return pick(v, s.who(g.optLong("parentId"), 3), "senderName=operatorName senderHeadUrl=headUrl relation");
    }
}
