// Stand-in for the app's server: the plain web pages the app opens (school reports, flower ranking and flowers, orders,
// attendance) and the report rows of the principal's feed, all computed from the store.
package backend;

import static backend.Store.obj;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.YearMonth;
import java.time.ZoneId;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.json.JSONObject;

/** Check-ins ("checkIns": studentId, createAt) and orders ("orders": accountId, name, amount, createAt) are read as the store holds them. */
final class Pages {
    private Pages() {
    }

    /** Report pages and row names by objectType 11 to 14 (day attendance, month attendance, day use, month use). */
    static final String[] REPORTS = {"classAttendanceDayReports", "classAttendanceMonthReports", "schoolUseDayReports", "schoolUseMonthReports"};
    static final String[] REPORT_NAMES = {"出勤日报", "出勤月报", "园所使用日报", "园所使用月报"};

    static void register(Backend b) {
        Store s = b.store;
        for (int i = 0; i < REPORTS.length; i++) {
            int type = 11 + i;
            b.on("report/" + REPORTS[i], r -> report(s, type, r.l("schoolId"), r.s("reportTime")));
        }
        b.on("Garden/index.html", r -> {
            Set<Long> schools = schools(s, r); // the viewer's schools' teachers, or all when the viewer has none
            List<JSONObject> teachers = s.all("teachers", t -> schools.isEmpty() || !Collections.disjoint(schools, schoolsOf(s, t)));
            teachers.sort(Comparator.comparingInt((JSONObject t) -> -t.optInt("flowers")));
            StringBuilder body = new StringBuilder("<table>");
            for (int i = 0; i < teachers.size(); i++) body.append(tr(i + 1, teachers.get(i).optString("name") + "老师", teachers.get(i).optInt("flowers") + " 朵"));
            return html("鲜花榜", body.append("</table>"));
        });
        b.on("garden/myFlower", r -> {
            boolean teacher = r.l("targetType") == 1;
            JSONObject who = teacher ? s.get("teachers", r.l("targetId")) : r.l("targetType") == 3 ? s.childOf(r.l("targetId")) : null;
            if (who == null) return Backend.json(404, obj("error", "no such identity"));
            StringBuilder body = new StringBuilder("<p>" + (teacher ? "收到的鲜花 " : "可送的鲜花 ") + who.optInt("flowers") + " 朵</p><table>");
            for (JSONObject g : s.all("flowerGifts", g -> g.optLong(teacher ? "teacherId" : "childId") == who.optLong("id"))) {
                JSONObject other = s.get(teacher ? "children" : "teachers", g.optLong(teacher ? "childId" : "teacherId"));
                body.append(tr(time(g.optLong("createAt"), "yyyy-MM-dd HH:mm"), other == null ? "" : other.optString("name") + (teacher ? "" : "老师"), g.optInt("num") + " 朵"));
            }
            return html("我的鲜花", body.append("</table>"));
        });
        b.on("order/list", r -> {
            JSONObject acc = s.first("accounts", "sessionId", r.s("token"));
            if (acc == null) return Backend.json(404, obj("error", "no session"));
            List<JSONObject> orders = s.all("orders", o -> o.optLong("accountId") == acc.optLong("id"));
            StringBuilder body = new StringBuilder(orders.isEmpty() ? "<p>暂无订单</p><table>" : "<table>");
            for (JSONObject o : orders) body.append(tr(time(o.optLong("createAt"), "yyyy-MM-dd HH:mm"), o.optString("name"), o.optString("amount")));
            return html("我的订单", body.append("</table>"));
        });
        b.onPath("/wx/subscribe/attendance/", r -> {
            String[] seg = r.path.split("/"); // "", wx, subscribe, attendance, <classId>, <teacherId>, index | parentRecord
            StringBuilder body = new StringBuilder();
            if (seg.length == 5 && seg[4].equals("parentRecord")) {
                JSONObject child = s.childOf(r.l("parentId"));
                if (child == null) return Backend.json(404, obj("error", "no such parent"));
                for (JSONObject st : s.all("students", x -> x.optLong("childId") == child.optLong("id"))) {
                    body.append("<h2>").append(esc(className(s, st.optLong("classId")))).append("</h2><table>");
                    for (JSONObject c : checkIns(s, st.optLong("id"), 0, Long.MAX_VALUE)) body.append(tr(time(c.optLong("createAt"), "yyyy-MM-dd HH:mm")));
                    body.append("</table>");
                }
                return html(child.optString("name") + " 考勤记录", body);
            }
            long classId = seg.length == 7 && seg[4].matches("\\d+") ? Long.parseLong(seg[4]) : -1;
            if (s.get("classes", classId) == null) return Backend.json(404, obj("error", "no such class"));
            LocalDate today = LocalDate.now();
            attendance(s, classId, millis(today), millis(today.plusDays(1)), true, body);
            return html(className(s, classId) + " " + today + " 考勤", body);
        });
    }

    // ---- reports

    /** The school's report rows: a day and a month report for each day and month in which records were posted there, dated at the period's end. */
    static List<JSONObject> reportRows(Store s, long schoolId) {
        Set<LocalDate> days = new TreeSet<>();
        Set<YearMonth> months = new TreeSet<>();
        for (JSONObject rec : posted(s, schoolId, 0, Long.MAX_VALUE)) days.add(Instant.ofEpochMilli(rec.optLong("createAt")).atZone(ZoneId.systemDefault()).toLocalDate());
        List<JSONObject> rows = new ArrayList<>();
        for (LocalDate d : days) {
            months.add(YearMonth.from(d));
            for (int type : new int[]{11, 13}) rows.add(reportRow(type, d.toString(), millis(d.plusDays(1)) - 1));
        }
        for (YearMonth m : months) for (int type : new int[]{12, 14}) rows.add(reportRow(type, m.toString(), millis(m.plusMonths(1).atDay(1)) - 1));
        return rows;
    }

    static JSONObject reportRow(int type, String reportTime, long at) {
        long id = type * 100000000L + Long.parseLong(reportTime.replace("-", ""));
        return obj("id", id, "indexId", id, "objectId", id, "objectType", type, "name", REPORT_NAMES[type - 11], "reportTime", reportTime,
                "startAt", at, "createAt", at, "commentCount", 0, "likeCount", 0, "iLike", false, "picNum", 0);
    }

    /** A report page for the school and the day ("yyyy-MM-dd") or month ("yyyy-MM") given; today or this month without one. */
    static Object report(Store s, int type, long schoolId, String reportTime) {
        JSONObject school = s.get("schools", schoolId);
        boolean day = type == 11 || type == 13;
        LocalDate from;
        try {
            from = reportTime == null ? (day ? LocalDate.now() : YearMonth.now().atDay(1)) : day ? LocalDate.parse(reportTime) : YearMonth.parse(reportTime).atDay(1);
        } catch (RuntimeException e) {
            from = null;
        }
        if (school == null || from == null) return Backend.json(404, obj("error", "no such report"));
        long start = millis(from), end = millis(day ? from.plusDays(1) : from.plusMonths(1));
        String title = school.optString("name") + " " + REPORT_NAMES[type - 11] + " " + (day ? from.toString() : YearMonth.from(from).toString());
        StringBuilder body = new StringBuilder();
        List<JSONObject> classes = s.all("classes", c -> c.optLong("schoolId") == schoolId);
        if (type <= 12) {
            for (JSONObject c : classes) attendance(s, c.optLong("id"), start, end, day, body);
            return html(title, body);
        }
        body.append("<table>").append(tr("班级", "记录", "图片"));
        List<JSONObject> records = posted(s, schoolId, start, end);
        classes.add(obj("id", 0L, "gradeName", "全园", "className", ""));
        for (JSONObject c : classes) {
            int count = 0, pictures = 0;
            for (JSONObject rec : records)
                if (classOf(s, rec, schoolId) == c.optLong("id")) {
                    count++;
                    pictures += Records.resources(s, rec).size();
                }
            body.append(tr(c.optString("gradeName") + c.optString("className"), count, pictures));
        }
        return html(title, body.append("</table>"));
    }

    /** A class's pupils with their check-ins in the period: the times for a day, the number of days for a month. */
    static void attendance(Store s, long classId, long start, long end, boolean day, StringBuilder body) {
        List<JSONObject> pupils = s.all("students", x -> x.optLong("classId") == classId);
        StringBuilder rows = new StringBuilder();
        int present = 0;
        for (JSONObject st : pupils) {
            Set<String> seen = new TreeSet<>();
            for (JSONObject c : checkIns(s, st.optLong("id"), start, end)) seen.add(time(c.optLong("createAt"), day ? "HH:mm" : "MM-dd"));
            if (!seen.isEmpty()) present++;
            rows.append(tr(st.optString("name"), seen.isEmpty() ? "未签到" : day ? String.join(" ", seen) : seen.size() + " 天"));
        }
        body.append("<h2>").append(esc(className(s, classId))).append(" 签到 ").append(present).append(" / ").append(pupils.size()).append("</h2><table>")
                .append(rows).append("</table>");
    }

    static List<JSONObject> checkIns(Store s, long studentId, long start, long end) {
        List<JSONObject> out = s.all("checkIns", c -> c.optLong("studentId") == studentId && c.optLong("createAt") >= start && c.optLong("createAt") < end);
        out.sort(Comparator.comparingLong((JSONObject c) -> c.optLong("createAt")).reversed());
        return out;
    }

    /** The records posted in the school (in its classes, or to the whole school) within [start, end). */
    static List<JSONObject> posted(Store s, long schoolId, long start, long end) {
        List<JSONObject> out = new ArrayList<>();
        for (Records.Kind k : Records.KINDS.values())
            for (JSONObject rec : s.table(k.name).values()) {
                long at = rec.optLong("createAt"), c = classOf(s, rec, schoolId);
                if (at >= start && at < end && (c > 0 ? s.schoolOfClass(c) == schoolId : rec.optLong("schoolId") == schoolId)) out.add(rec);
            }
        return out;
    }

    /** The class a record was posted in: its class, or for an album the child's class in the school; 0 for none. */
    static long classOf(Store s, JSONObject rec, long schoolId) {
        if (rec.has("schoolClassId")) return rec.optLong("schoolClassId");
        for (JSONObject st : s.all("students", x -> rec.has("childId") && x.optLong("childId") == rec.optLong("childId")))
            if (s.schoolOfClass(st.optLong("classId")) == schoolId) return st.optLong("classId");
        return 0;
    }

    // ---- helpers

    /** The schools of the identity a page is opened by (targetId, targetType); empty when unknown. */
    static Set<Long> schools(Store s, Backend.Req r) {
        Set<Long> out = new TreeSet<>();
        int type = (int) r.l("targetType");
        if (type == 2 && s.get("principals", r.l("targetId")) != null) out.add(s.get("principals", r.l("targetId")).optLong("schoolId"));
        if (type == 1 || type == 3) for (long c : s.classesOf(r.l("targetId"), type)) out.add(s.schoolOfClass(c));
        return out;
    }

    static Set<Long> schoolsOf(Store s, JSONObject teacher) {
        Set<Long> out = new TreeSet<>();
        for (long c : s.classesOf(teacher.optLong("id"), 1)) out.add(s.schoolOfClass(c));
        return out;
    }

    static String className(Store s, long classId) {
        JSONObject c = s.get("classes", classId);
        return c == null ? "" : c.optString("gradeName") + c.optString("className");
    }

    static long millis(LocalDate d) {
        return d.atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli();
    }

    static String time(long millis, String pattern) {
        return new SimpleDateFormat(pattern).format(new Date(millis));
    }

    static String esc(Object o) {
        return String.valueOf(o).replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    static String tr(Object... cells) {
        StringBuilder row = new StringBuilder("<tr>");
        for (Object c : cells) row.append("<td>").append(esc(c)).append("</td>");
        return row.append("</tr>").toString();
    }

    static Backend.Reply html(String title, CharSequence body) {
        String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + esc(title) + "</title></head><body><h1>" + esc(title) + "</h1>"
                + body + "</body></html>";
        return new Backend.Reply(200, "text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
    }
}
