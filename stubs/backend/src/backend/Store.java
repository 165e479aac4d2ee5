// Stand-in for the app's server: the in-memory store, seeded from seed.json, and the lookups the handlers share.
package backend;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/** Tables of JSON rows keyed by id. Ids come from one sequence, so an id names one row in the whole store. */
public class Store {
    public final Map<String, Map<Long, JSONObject>> tables = new HashMap<>();
    public final Map<String, JSONObject> config = new HashMap<>();
    public final Map<String, byte[]> blobs = new HashMap<>();
    private long seq = 1000;

    static Store seed(InputStream in) {
        Store s = new Store();
        try (in) {
            JSONObject seed = new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            for (Iterator<String> it = seed.keys(); it.hasNext(); ) {
                String name = it.next();
                JSONArray rows = seed.optJSONArray(name);
                if (rows == null) {
                    s.config.put(name, seed.getJSONObject(name));
                    continue;
                }
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    s.insert(name, row);
                    s.seq = Math.max(s.seq, row.getLong("id"));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("seed.json", e);
        }
        return s;
    }

    public Map<Long, JSONObject> table(String name) {
        return tables.computeIfAbsent(name, k -> new LinkedHashMap<>());
    }

    public JSONObject get(String table, long id) {
        return table(table).get(id);
    }

    public long next() {
        return ++seq;
    }

    public JSONObject insert(String table, JSONObject row) {
        try {
            if (!row.has("id")) row.put("id", next());
            table(table).put(row.getLong("id"), row);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return row;
    }

    public List<JSONObject> all(String table, Predicate<JSONObject> p) {
        List<JSONObject> out = new ArrayList<>();
        for (JSONObject o : table(table).values()) if (p.test(o)) out.add(o);
        return out;
    }

    /** The first row whose field, read as text, equals value. */
    public JSONObject first(String table, String field, Object value) {
        for (JSONObject o : table(table).values()) if (String.valueOf(value).equals(o.optString(field, null))) return o;
        return null;
    }

    // ---- JSON helpers

    /** obj("a", 1, "b", x): keys with a null value are left out. */
    public static JSONObject obj(Object... kv) {
        JSONObject o = new JSONObject();
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1]);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return o;
    }

    /** Copies the fields named in spec ("a b c=d" copies a, b, and d under the name c) that src holds. */
    public static JSONObject pick(JSONObject into, JSONObject src, String spec) {
        try {
            for (String f : spec.trim().split("\\s+")) {
                int eq = f.indexOf('=');
                String to = eq < 0 ? f : f.substring(0, eq), from = eq < 0 ? f : f.substring(eq + 1);
                if (src != null && src.has(from)) into.put(to, src.get(from));
            }
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return into;
    }

    static void put(JSONObject o, String k, Object v) {
        try {
            o.put(k, v);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    static Set<Long> ids(String csv) {
        Set<Long> out = new LinkedHashSet<>();
        if (csv != null) for (String s : csv.split("[,\\s\\[\\]]+")) if (s.matches("-?\\d+")) out.add(Long.parseLong(s));
        return out;
    }

    // ---- identities: type 1 teacher, 2 principal, 3 parent (the child identity, keyed by the parent row)

    static final String[] ROLE_TABLES = {null, "teachers", "principals", "parents"};

    /** Every identity of an account as {id, type}. */
    public List<long[]> identities(long accountId) {
        List<long[]> out = new ArrayList<>();
        for (int type : new int[]{2, 1, 3})
            for (JSONObject o : all(ROLE_TABLES[type], r -> r.optLong("accountId") == accountId)) out.add(new long[]{o.optLong("id"), type});
        return out;
    }

    public JSONObject childOf(long parentId) {
        JSONObject p = get("parents", parentId);
        return p == null ? null : get("children", p.optLong("childId"));
    }

    /** The operator fields the app reads for likes, comments, readers and senders. */
    public JSONObject who(long id, int type) {
        JSONObject o = obj("operatorId", id, "operatorType", type);
        if (type == 1 || type == 2) {
            JSONObject t = get(ROLE_TABLES[type], id);
            if (t != null) pick(o, t, "operatorName=name headUrl sex relation=roleName");
            if (type == 1) put(o, "relation", "老师");
        } else if (type == 3) {
            JSONObject c = childOf(id);
            if (c != null) pick(o, c, "operatorName=name headUrl sex");
            pick(o, get("parents", id), "relation");
        }
        return o;
    }

    public long accountOf(long id, int type) {
        JSONObject o = type >= 1 && type <= 3 ? get(ROLE_TABLES[type], id) : null;
        return o == null ? -1 : o.optLong("accountId");
    }

    /** The classes an identity belongs to: a teacher's classes, a principal's school's classes, the child's classes. */
    public List<Long> classesOf(long id, int type) {
        List<Long> out = new ArrayList<>();
        if (type == 1) {
            for (JSONObject r : all("relations", r -> r.optLong("teacherId") == id)) out.add(r.optLong("classId"));
        } else if (type == 2) {
            JSONObject p = get("principals", id);
            long school = p == null ? -1 : p.optLong("schoolId");
            for (JSONObject c : all("classes", c -> c.optLong("schoolId") == school)) out.add(c.optLong("id"));
        } else if (type == 3) {
            JSONObject c = childOf(id);
            long child = c == null ? -1 : c.optLong("id");
            for (JSONObject s : all("students", s -> s.optLong("childId") == child)) out.add(s.optLong("classId"));
        }
        return out;
    }

    public JSONObject classJson(long classId) {
        JSONObject c = get("classes", classId);
        if (c == null) return null;
        JSONObject school = get("schools", c.optLong("schoolId"));
        JSONObject o = pick(new JSONObject(), c, "id schoolId gradeName gradeType className year openStatus coverUrl commentStatus");
        return pick(o, school, "schoolName=name");
    }

    public long schoolOfClass(long classId) {
        JSONObject c = get("classes", classId);
        return c == null ? -1 : c.optLong("schoolId");
    }
}
