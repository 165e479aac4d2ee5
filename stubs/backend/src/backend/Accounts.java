// Stand-in for the app's server: version manifest, accounts, sessions, verification codes, WeChat binding, children, new-message poll.
package backend;

import static backend.Backend.fail;
import static backend.Backend.ok;
import static backend.Store.obj;
import static backend.Store.pick;
import static backend.Store.put;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

final class Accounts {
    private Accounts() {
    }

    static void register(Backend b) {
        Store s = b.store;
        b.onPath("/uploads/versions/", r -> s.config.get("manifest"));
        b.on("login", r -> login(s, r));
        b.on("wxLogin", r -> wxLogin(s, r));
        b.on("log/start", r -> {
            s.insert("starts", obj("deviceId", r.s("deviceId"), "createAt", System.currentTimeMillis()));
            return ok(null);
        });
        b.on("logout", r -> {
            JSONObject acc = s.get("accounts", r.l("accountId"));
            if (acc == null) return fail();
            acc.remove("sessionId");
            return ok(null);
        });
        b.on("verifycode/sendverify", r -> sendCode(b, r));
        b.on("verifycode/matchingverify", r -> {
            JSONObject c = checkCode(s, r.s("cellPhone"), r.s("code"));
            if (c == null) return fail();
            put(c, "verified", true);
            return ok(null);
        });
        b.on("account/lostpwd", r -> {
            JSONObject c = s.first("codes", "phone", r.s("passport")), acc = s.first("accounts", "phone", r.s("passport"));
            if (c == null || !c.optBoolean("verified") || acc == null || r.s("newPassword") == null) return fail();
            c.remove("verified");
            put(acc, "password", r.s("newPassword"));
            acc.remove("sessionId");
            return ok(null);
        });
        b.on("account/register", r -> {
            String phone = r.s("phone");
            if (checkCode(s, phone, r.s("code")) == null) return fail();
            if (s.first("accounts", "phone", phone) != null) return ok(obj("code", 1));
            JSONObject acc = newAccount(s, phone);
            device(acc, r);
            return ok(obj("code", 0, "sessionId", acc.optString("sessionId")));
        });
        b.on("account/buildPhone", r -> buildPhone(s, r));
        b.on("child/addChild", r -> addChild(s, r));
        b.on("account/getNewMessage/V3.8", r -> newMessages(s, r.l("accountId")));
    }

    // ---- sessions

    static JSONObject newAccount(Store s, String phone) {
        return session(s.insert("accounts", obj("phone", phone, "password", phone.substring(Math.max(0, phone.length() - 6)))));
    }

    /** Keeps the account's session (logout ends it), or opens one. */
    static JSONObject session(JSONObject acc) {
        if (!acc.has("sessionId")) put(acc, "sessionId", UUID.randomUUID().toString());
        return acc;
    }

    static void device(JSONObject acc, Backend.Req r) {
        for (String k : new String[]{"deviceId", "os", "osVersion", "model", "appVersion"}) if (r.has(k)) put(acc, k, r.s(k));
    }

    static Object login(Store s, Backend.Req r) {
        JSONObject acc = s.first("accounts", "phone", r.s("passport"));
        if (acc == null) return fail();
        if (r.has("password")) {
            if (!r.s("password").equals(acc.optString("password"))) return fail();
            session(acc);
        } else if (r.s("sessionId") == null || !r.s("sessionId").equals(acc.optString("sessionId", null))) {
            return fail();
        }
        device(acc, r);
        return ok(loginData(s, acc));
    }

    /** A WeChat code names the WeChat user: the stand-in takes it as the unionId. */
    static Object wxLogin(Store s, Backend.Req r) {
        String unionId = r.s("code");
        if (unionId == null) return fail();
        JSONObject acc = s.first("accounts", "unionId", unionId);
        if (acc == null) return ok(obj("type", 0, "unionId", unionId));
        session(acc);
        device(acc, r);
        return ok(obj("type", 1, "passport", acc.optString("phone"), "unionId", unionId, "loginData", loginData(s, acc)));
    }

    /**
     * type 1: the phone's account is now bound to the WeChat user; 2: a new account was made for it; 0: the phone's
     * account or the WeChat user is bound already, and the answer logs in to the phone's account as it is; 3: refused.
     */
    static Object buildPhone(Store s, Backend.Req r) {
        String phone = r.s("phone"), unionId = r.s("unionId");
        JSONObject bound = s.first("accounts", "unionId", unionId), acc = s.first("accounts", "phone", phone);
        if (checkCode(s, phone, r.s("code")) == null || unionId == null || acc == null && bound != null) return ok(obj("type", 3));
        if (bound != null && bound != acc || acc != null && acc.has("unionId") && !unionId.equals(acc.optString("unionId"))) {
            session(acc);
            device(acc, r);
            return ok(obj("type", 0, "passport", phone, "loginData", loginData(s, acc)));
        }
        int type = acc == null ? 2 : 1;
        if (acc == null) acc = newAccount(s, phone);
        put(acc, "unionId", unionId);
        session(acc);
        device(acc, r);
        return ok(obj("type", type, "passport", phone, "unionId", unionId, "loginData", loginData(s, acc)));
    }

    // ---- verification codes: type 3 sign-up or binding, 2 forgotten password, 1 new phone number

    static Object sendCode(Backend b, Backend.Req r) {
        Store s = b.store;
        String phone = r.s("cellPhone");
        long type = r.l("type", 3);
        boolean known = s.first("accounts", "phone", phone) != null;
        if (phone == null || type == 2 && !known || type == 1 && known) return fail();
        String code = String.format("%06d", b.random.nextInt(1000000));
        JSONObject c = s.first("codes", "phone", phone);
        if (c == null) c = s.insert("codes", obj("phone", phone));
        put(c, "code", code);
        put(c, "type", type);
        put(c, "token", r.s("token"));
        c.remove("verified");
        b.codes.put(phone, code);
        return ok(null);
    }

    /** The code row when code is the phone's last code, which is then used up; else null. */
    static JSONObject checkCode(Store s, String phone, String code) {
        JSONObject c = s.first("codes", "phone", phone);
        if (c == null || code == null || !code.equals(c.optString("code", null))) return null;
        c.remove("code");
        return c;
    }

    // ---- identities

    static Object addChild(Store s, Backend.Req r) {
        JSONObject acc = s.get("accounts", r.l("accountId"));
        if (acc == null || r.s("name") == null) return fail();
        long childId = s.next();
        String head = "";
        Backend.Part img = r.files.get("image");
        if (img != null && img.data.length > 0) {
            String name = img.filename == null ? "" : img.filename;
            String key = "head_images/" + childId + (name.contains(".") ? name.substring(name.lastIndexOf('.')) : ".jpg");
            s.blobs.put(key, img.data);
            head = "/uploads/" + key;
        }
        s.insert("children", obj("id", childId, "name", r.s("name"), "birthday", r.has("birthday") ? r.l("birthday") : null,
                "sex", r.l("sex", 0), "headUrl", head, "openStatus", 1, "commentStatus", 1, "flowers", 0));
        JSONObject parent = s.insert("parents", obj("accountId", acc.optLong("id"), "childId", childId, "relation", r.s("realtion")));
        return ok(childJson(s, parent));
    }

    static JSONObject childJson(Store s, JSONObject parent) {
        JSONObject c = s.get("children", parent.optLong("childId"));
        JSONObject o = pick(obj("parentId", parent.optLong("id")), c,
                "id name headUrl birtday=birthday sex nickName likeFood fatherName motherName height weight openStatus coverUrl commentStatus flowers");
        pick(o, parent, "relation");
        JSONArray students = new JSONArray();
        for (JSONObject st : s.all("students", x -> x.optLong("childId") == c.optLong("id")))
            students.put(pick(obj("schoolClass", s.classJson(st.optLong("classId"))), st, "id name status cellphone wish coverUrl commentStatus"));
        put(o, "students", students);
        return o;
    }

    static JSONObject loginData(Store s, JSONObject acc) {
        long aid = acc.optLong("id");
        JSONArray principals = new JSONArray(), teachers = new JSONArray(), children = new JSONArray();
        for (JSONObject p : s.all("principals", x -> x.optLong("accountId") == aid)) {
            JSONArray perms = new JSONArray(), names = p.optJSONArray("permissions");
            for (int i = 0; names != null && i < names.length(); i++) perms.put(obj("name", names.optString(i)));
            JSONObject o = pick(obj("accountId", aid, "teacherId", p.optLong("id"), "permissions", perms), p, "teacherName=name headUrl schoolId roleName");
            principals.put(pick(o, s.get("schools", p.optLong("schoolId")), "schoolName=name autoAudit coverUrl commentStatus"));
        }
        for (JSONObject t : s.all("teachers", x -> x.optLong("accountId") == aid))
            for (JSONObject rel : s.all("relations", x -> x.optLong("teacherId") == t.optLong("id")))
                teachers.put(pick(obj("relationId", rel.optLong("id"), "accountId", aid, "schoolClass", s.classJson(rel.optLong("classId"))), t,
                        "id name headUrl flowers"));
        for (JSONObject p : s.all("parents", x -> x.optLong("accountId") == aid)) children.put(childJson(s, p));

        JSONArray figures = new JSONArray(), byIdentity = new JSONArray();
        Map<String, JSONArray> groups = new HashMap<>();
        for (JSONObject f : s.table("carousel").values()) {
            JSONObject v = pick(new JSONObject(), f, "picUrl linkUrl targetId targetType idx");
            if (!f.has("targetType")) figures.put(v);
            else if (s.accountOf(f.optLong("targetId"), f.optInt("targetType")) == aid)
                groups.computeIfAbsent(f.optLong("targetId") + "_" + f.optInt("targetType"), k -> {
                    JSONArray list = new JSONArray();
                    byIdentity.put(obj("targetId", f.optLong("targetId"), "targetType", f.optInt("targetType"), "carouselFigures", list));
                    return list;
                }).put(v);
        }
        JSONObject settings = s.config.get("settings");
        String adv = settings == null ? "" : settings.optString("advUrl");
        return obj("account", obj("id", aid, "sessionId", acc.optString("sessionId")), "unionId", acc.opt("unionId"),
                "advUrl", adv.isEmpty() ? null : adv, "carouselFigures", figures, "carouselFigureIdentities", byIdentity,
                "specialTeachers", principals, "teachers", teachers, "children", children);
    }

    // ---- new-message poll, one entry per identity of the account

    static Object newMessages(Store s, long accountId) {
        if (s.get("accounts", accountId) == null) return fail();
        JSONArray out = new JSONArray(), menus = new JSONArray();
        for (JSONObject m : s.table("menus").values()) menus.put(pick(new JSONObject(), m, "types id picUrl name linkUrl iconUrl redFlag"));
        for (long[] idt : s.identities(accountId)) {
            long id = idt[0];
            int type = (int) idt[1];
            List<JSONObject> feed = type == 2 ? Records.school(s, s.get("principals", id).optLong("schoolId")) : Records.visible(s, id, type, -1);
            long last = feed.isEmpty() ? 0 : feed.get(0).optLong("createAt"), grow = 0, find = 0;
            // the Discover circle: the school's records for a principal, else the albums of the identity's classes
            List<Long> classes = s.classesOf(id, type);
            for (JSONObject rec : type == 2 ? feed : s.all("album", rec -> Records.inClasses(s, rec, classes))) find = Math.max(find, rec.optLong("createAt"));
            for (JSONObject rec : feed)
                if (type == 3 && rec.optLong("senderId") == id && rec.optInt("senderType") == 3) grow = Math.max(grow, rec.optLong("createAt"));
            JSONObject role = s.get(Store.ROLE_TABLES[type], id), child = type == 3 ? s.childOf(id) : role;
            int unread = s.all("messages", m -> m.optLong("ownerId") == id && m.optInt("ownerType") == type && !m.optBoolean("read")).size();
            out.put(obj("targetId", id, "targetType", type, "flowerNum", child == null ? 0 : child.optInt("flowers"), "lastFindTime", find,
                    "lastClassTime", last, "lastMyGrowTime", grow, "messageCount", unread,
                    "headUrl", feed.isEmpty() ? null : s.who(feed.get(0).optLong("senderId"), feed.get(0).optInt("senderType")).opt("headUrl"),
                    "menus", menus));
        }
        return ok(out);
    }
}
