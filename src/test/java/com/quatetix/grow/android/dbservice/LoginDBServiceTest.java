/*
 * Drives login-response parsing and identity selection through a small LoginBaseActivity subclass
 * built by Robolectric, then reads the stored results back through the DB services. sc, teacher
 * and loginData build a response for account 102 with an optional principal, some teacher
 * relations and child 401, whose students are in classes 12 and 11. The tests check that a first
 * start creates every DAO table, the order in which relations and students are read back, which
 * identity the first login picks, and that an identity chosen later is restored at the next login.
 */
package com.quatetix.grow.android.dbservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.view.View;

import com.quatetix.grow.android.BaseApplication;
import com.quatetix.grow.android.activity.LoginBaseActivity;
import com.quatetix.grow.android.db.DaoSession;
import com.quatetix.grow.android.db.entity.Child;
import com.quatetix.grow.android.db.entity.Principal;
import com.quatetix.grow.android.db.entity.Student;
import com.quatetix.grow.android.db.entity.TeacherClassRelation;
import com.quatetix.grow.android.util.GrowBookUtils;

import de.greenrobot.dao.AbstractDao;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import start.AppDriver;

/**
 * Each test starts with a fresh app, so its database and the identity it remembers begin empty.
 */
@RunWith(RobolectricTestRunner.class)
public class LoginDBServiceTest {

    /** The login screens' parsing and identity choice, without their views. */
    public static class Login extends LoginBaseActivity {
        /**
         * Left empty because the tests only call parse and select and never touch views.
         */
        @Override
        public void onClick(View v) {
        }

        /**
         * The empty first argument, fixed phone number and -1 are passed unchanged; the tests
         * expect the returned status to be 0.
         */
        int parse(String data) throws JSONException {
            return parseLoginDataInfo("", "13800000002", -1, new JSONObject(data));
        }

        int select(long accountId) {
            return selectLoginIdentity(accountId);
        }
    }

    /**
     * gradeType and year are the fields that tell the fixture classes apart.
     */
    private static String sc(int id, String grade, int gradeType, String name, String year) {
        return "{\"id\":" + id + ",\"schoolId\":1,\"schoolName\":\"阳光幼儿园\",\"gradeName\":\"" + grade + "\",\"gradeType\":" + gradeType
                + ",\"className\":\"" + name + "\",\"year\":\"" + year + "\",\"openStatus\":1,\"coverUrl\":\"\",\"commentStatus\":1}";
    }

    /**
     * Every relation belongs to account 102 and teacher 202; relationId is what
     * TeacherClassRelation.getId returns later (251 to 253).
     */
    private static String teacher(int relationId, String schoolClass) {
        return "{\"relationId\":" + relationId + ",\"accountId\":102,\"id\":202,\"name\":\"李老师\",\"headUrl\":\"\",\"flowers\":0,\"schoolClass\":" + schoolClass + "}";
    }

    /**
     * principals and teachers are pasted into the arrays as they are, so an empty string gives an
     * empty array; student 502 in class 12 (2017) is listed before 501 in class 11 (2016).
     */
    private static String loginData(String principals, String teachers) {
        return "{\"account\":{\"id\":102,\"sessionId\":\"s1\"},\"carouselFigures\":[],\"carouselFigureIdentities\":[],"
                + "\"specialTeachers\":[" + principals + "],\"teachers\":[" + teachers + "],"
                + "\"children\":[{\"id\":401,\"parentId\":301,\"name\":\"小明\",\"headUrl\":\"\",\"birtday\":1420070400000,\"sex\":0,"
                + "\"relation\":\"爸爸\",\"openStatus\":1,\"commentStatus\":1,\"flowers\":0,\"students\":["
                + "{\"id\":502,\"name\":\"小明\",\"status\":1,\"cellphone\":\"\",\"wish\":0,\"schoolClass\":" + sc(12, "中班", 2, "二班", "2017") + "},"
                + "{\"id\":501,\"name\":\"小明\",\"status\":1,\"cellphone\":\"\",\"wish\":0,\"schoolClass\":" + sc(11, "大班", 3, "一班", "2016") + "}]}]}";
    }

    /**
     * The principal fixture for account 102, with teacherId 201 and one permission.
     */
    private static final String PRINCIPAL = "{\"accountId\":102,\"teacherId\":201,\"teacherName\":\"王园长\",\"headUrl\":\"\",\"schoolId\":1,"
            + "\"schoolName\":\"阳光幼儿园\",\"autoAudit\":1,\"roleName\":\"园长\",\"permissions\":[{\"name\":\"notice\"}],\"coverUrl\":\"\",\"commentStatus\":1}";

    private BaseApplication app;
    private Login login;

    @Before
    public void setUp() {
        app = AppDriver.freshApp();
        // Only create() is run, which is enough to call the parsing methods on the activity.
        login = Robolectric.buildActivity(Login.class).create().get();
    }

    @Test
    public void freshStartCreatesEveryTable() throws Exception {
        // The database file does not exist yet, so the tables below come from a first-time
        // creation rather than an upgrade.
        assertFalse(app.getDatabasePath("grow_-1").exists());
        DaoSession session = BaseApplication.getDaoSession();
        Set<String> tables = new HashSet<String>();
        // Excludes the bookkeeping tables that Android and SQLite add on their own.
        Cursor c = session.getDatabase().rawQuery("SELECT name FROM sqlite_master WHERE type='table'"
                + " AND name NOT IN ('android_metadata','sqlite_sequence')", null);
        while (c.moveToNext()) {
            tables.add(c.getString(0));
        }
        c.close();
        Set<String> daoTables = new HashSet<String>();
        // Every public no-argument DaoSession method whose name ends in Dao is taken to return an
        // AbstractDao.
        for (Method m : DaoSession.class.getMethods()) {
            if (m.getName().endsWith("Dao") && m.getParameterTypes().length == 0) {
                AbstractDao<?, ?> dao = (AbstractDao<?, ?>) m.invoke(session);
                dao.loadAll(); // reads every column the DAO knows
                daoTables.add(dao.getTablename());
            }
        }
        assertEquals(33, tables.size());
        // Set equality means every real table has a DAO and every DAO's table exists.
        assertEquals(tables, daoTables);
    }

    @Test
    public void loginStoresIdentitiesAndPicksPrincipalThenNewestClass() throws Exception {
        String teachers = teacher(251, sc(11, "大班", 3, "一班", "2016")) + "," + teacher(252, sc(12, "中班", 2, "二班", "2017"))
                + "," + teacher(253, sc(13, "大班", 3, "三班", "2017"));
        assertEquals(0, login.parse(loginData(PRINCIPAL, teachers)));
        assertEquals(0, login.select(102));
        assertTrue(app.getCurrentIdentity() instanceof Principal);
        // After the principal is picked, the stored last login type for account 102 is 2.
        assertEquals(2, (int) LoginIdentityDBService.getInstance().findByAccountId(102).getLastLoginType());

        List<Long> ids = new ArrayList<Long>();
        for (TeacherClassRelation t : TeacherClassRelationDBService.getInstance().findByAccountIdOrderBySchoolClass(102)) {
            ids.add(t.getId());
        }
        // Relations for classes 13, 12 and 11 come back in that order.
        assertEquals(List.of(253L, 252L, 251L), ids);
        List<Student> students = StudentDBService.getInstance().findByChildIdOrderBySchoolClass(401);
        // Student 502 (class 12, 2017) comes first even though 501 was listed later in the
        // response.
        assertEquals(502L, (long) students.get(0).getId());
        assertEquals(401L, (long) ChildDBService.getInstance().findByAccountIdAndSchoolClassId(102, 11).getId());
        // Class 11 holds the child's student 501, while class 13 holds none of the child's
        // students, so the lookup for 13 finds nothing.
        assertNull(ChildDBService.getInstance().findByAccountIdAndSchoolClassId(102, 13));

        // Without the principal, the first login falls to the teacher of the newest class.
        LoginIdentityDBService.getInstance().deleteAll();
        // With the remembered identity cleared and no principal in the response, select makes a
        // first-login choice again.
        assertEquals(0, login.parse(loginData("", teachers)));
        assertTrue(PrincipalDBService.getInstance().findByAccountId(102).isEmpty());
        assertEquals(0, login.select(102));
        assertEquals(253L, (long) app.getCurrentIdentity().getId());
        // The chosen relation 253 is the one for class 13, and that class becomes current.
        assertEquals(13L, (long) app.getSchoolClass().getId());
    }

    @Test
    public void theLastChosenIdentityOutlivesTheNextLogin() throws Exception {
        login.parse(loginData(PRINCIPAL, teacher(251, sc(11, "大班", 3, "一班", "2016"))));
        Child child = ChildDBService.getInstance().findById(401);
        // Switching to child 401 is what records the choice that the next login should restore.
        GrowBookUtils.changeIdentity(app, child);

        assertEquals(0, login.parse(loginData(PRINCIPAL, teacher(251, sc(11, "大班", 3, "一班", "2016")))));
        assertEquals(0, login.select(102));
        assertEquals(401L, (long) app.getCurrentIdentity().getId());
        // The child's current class is 12, the class of student 502 that comes first, not class
        // 11.
        assertEquals(12L, (long) app.getSchoolClass().getId());
    }
}
