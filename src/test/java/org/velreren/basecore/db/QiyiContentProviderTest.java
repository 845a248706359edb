/*
 * Runs QiyiContentProvider against Robolectric's SQLite through the application's ContentResolver.
 * Tables are registered with registerTable, or through UserRecordOperator's constructor. Each test
 * then constructs EndRegister and flushes the JobExecutor queue before touching data. AccountTable
 * is a minimal ITable with a counter for upgrade calls. The downgrade test calls
 * BaseDBHelper.onDowngrade directly on an in-memory database instead of going through the
 * provider.
 */
package org.velreren.basecore.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import com.iqiyi.passportsdk.model.UserInfo;
import com.selnorio.micro.client.h5game.passport.UserRecordOperator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.basecore.crypto.AesUtils;
import org.velreren.basecore.jobquequ.JobExecutor;

/**
 * Store part: tables registered in either shape are created when EndRegister closes the
 * registration, and answer real SQLite queries through the app's content provider.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class QiyiContentProviderTest {

    /** A table in the user record's shape: one row per account, found by the account column. */
    static class AccountTable implements QiyiContentProvider.ITable {
        final String name;
        /**
         * Returned by isDowngradeSupported; the downgrade test registers one table of each kind.
         */
        final boolean downgradeSupported;
        /**
         * Counts upgradeDatabase calls. That method changes no schema, so the count only shows
         * whether the helper upgraded the table or recreated it.
         */
        int upgrades;

        AccountTable(String name, boolean downgradeSupported) {
            this.name = name;
            this.downgradeSupported = downgradeSupported;
        }

        @Override
        public String whereClause(ContentValues values) {
            // A single placeholder; whereArgs takes the matching value from the same
            // ContentValues, so the two must agree on one argument.
            return "account = ?";
        }

        @Override
        public String[] whereArgs(ContentValues values) {
            // String.valueOf turns a missing account value into the text "null" rather than a null
            // argument.
            return new String[]{String.valueOf(values.get("account"))};
        }

        @Override
        public void createDatabase(SQLiteDatabase db, QiyiContentProvider.AppAdapter.BaseDBHelper helper) {
            // "if not exists" lets createDatabase run again on a database that already holds the
            // table without an error.
            helper.execSQL(db, "create table if not exists " + name
                    + " (id integer primary key, account text, name text, update_time integer);");
        }

        @Override
        public void upgradeDatabase(SQLiteDatabase db, int oldVersion, int newVersion,
                                    QiyiContentProvider.AppAdapter.BaseDBHelper helper) {
            upgrades++;
        }

        @Override
        public boolean isDowngradeSupported() {
            return downgradeSupported;
        }
    }

    /**
     * Builds a full row for the four columns created above; id is the integer primary key.
     */
    private static ContentValues row(int id, String account, String name, long time) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("account", account);
        values.put("name", name);
        values.put("update_time", time);
        return values;
    }

    /**
     * Relies on JobExecutor running jobs one at a time in post order. Once this no-op job has run,
     * jobs queued earlier, such as table creation after EndRegister, have finished too. The 5
     * second bound turns a stuck queue into a test failure.
     */
    private static void flushJobs() throws InterruptedException {
        final CountDownLatch done = new CountDownLatch(1);
        JobExecutor.post(new Runnable() {
            @Override
            public void run() {
                done.countDown();
            }
        }, "flush");
        assertTrue(done.await(5, TimeUnit.SECONDS));
    }

    @Test
    public void userRecordsAreStoredEncryptedAndReadBackThroughTheProvider() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        UserRecordOperator operator = new UserRecordOperator(app);
        // Constructed after the operator so user_tbl is already registered when registration
        // closes; the flush waits for the resulting work.
        new EndRegister(app);
        flushJobs();

        UserInfo user = new UserInfo();
        user.setUserAccount("13800000000");
        user.setLoginResponse(new UserInfo.LoginResponse());
        user.getLoginResponse().setUserId("uid-1");
        user.getLoginResponse().nickname = "Ann";
        user.getLoginResponse().phone = "13800000000";
        user.getLoginResponse().vip = new UserInfo.Vip();
        user.getLoginResponse().vip.pwdPrefix = "ab";
        user.getLoginResponse().vip.pwdSuffix = "cd";
        user.getLoginResponse().sportVip = new UserInfo.SportVip();
        // Both inserts are expected to return 1, and the raw query below finds exactly one row, so
        // repeating the same account does not add a row.
        assertEquals(1L, operator.insertUserInfo(user));
        // the same account again updates its one row
        user.getLoginResponse().nickname = "Anna";
        assertEquals(1L, operator.insertUserInfo(user));

        UserInfo read = operator.queryUserInfo();
        assertEquals("13800000000", read.getUserAccount());
        assertEquals("uid-1", read.getLoginResponse().getUserId());
        assertEquals("Anna", read.getLoginResponse().nickname);
        assertEquals("13800000000", read.getLoginResponse().phone);
        assertEquals("ab", read.getLoginResponse().vip.pwdPrefix);
        assertEquals("cd", read.getLoginResponse().vip.pwdSuffix);

        // Reads stored columns directly to see what is on disk. The account column must differ
        // from the plain value, and phone must equal AesUtils.encrypt of it.
        Cursor raw = app.getContentResolver().query(QiyiContentProvider.createUri("user_tbl"),
                new String[]{"userAccount", "phone", "sportPwd"}, null, null, null);
        assertEquals(1, raw.getCount());
        assertTrue(raw.moveToFirst());
        assertNotEquals("13800000000", raw.getString(0));
        assertEquals(AesUtils.encrypt("13800000000"), raw.getString(1));
        assertEquals("a sport VIP without a password stores none", "", raw.getString(2));
        raw.close();
    }

    @Test
    public void tablesInBothShapesAnswerInsertQueryUpdateAndDelete() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        QiyiContentProvider.registerTable(app, "account_tbl", new AccountTable("account_tbl", false));
        new EndRegister(app);
        flushJobs();

        ContentResolver resolver = app.getContentResolver();
        Uri uri = QiyiContentProvider.createUri("account_tbl");
        // Three inserts, two of them sharing account a@x. Two rows are expected afterwards, with
        // a@x holding the later values.
        resolver.insert(uri, row(1, "a@x", "Ann", 10L));
        resolver.insert(uri, row(1, "a@x", "Anna", 20L));
        resolver.insert(uri, row(2, "b@x", "Bob", 15L));

        // The sort string carries "limit 1" after the ORDER BY terms, so only the newest row comes
        // back. The a@x row at update_time 20 beats b@x at 15, so column 1 holds its later name.
        Cursor cursor = resolver.query(uri, new String[]{"account", "name"}, null, null, "update_time desc limit 1");
        assertTrue(cursor.moveToFirst());
        assertEquals("Anna", cursor.getString(1));
        assertEquals(2, resolver.query(uri, null, null, null, null).getCount());
        cursor.close();

        // delete and update return affected row counts; each where clause matches one remaining
        // account, so both are 1.
        assertEquals(1, resolver.delete(uri, "account = ?", new String[]{"b@x"}));
        ContentValues rename = new ContentValues();
        rename.put("name", "A.");
        assertEquals(1, resolver.update(uri, rename, "account = ?", new String[]{"a@x"}));
    }

    /**
     * A name never passed to registerTable is expected to throw IllegalArgumentException rather
     * than return an empty cursor.
     */
    @Test(expected = IllegalArgumentException.class)
    public void anUnregisteredTableIsRefused() {
        RuntimeEnvironment.getApplication().getContentResolver()
                .query(QiyiContentProvider.createUri("no_such_tbl"), null, null, null, null);
    }

    @Test
    public void downgradeRecreatesTablesThatCannotDowngradeAndUpgradesTheOthers() {
        Application app = RuntimeEnvironment.getApplication();
        AccountTable fixed = new AccountTable("fixed_tbl", false);
        AccountTable flexible = new AccountTable("flexible_tbl", true);
        QiyiContentProvider.registerTable(app, "fixed_tbl", fixed);
        QiyiContentProvider.registerTable(app, "flexible_tbl", flexible);
        QiyiContentProvider.AppAdapter.BaseDBHelper helper = new QiyiContentProvider.AppAdapter.BaseDBHelper(app);
        // SQLiteDatabase.create(null) opens an in-memory database, so these tables and rows exist
        // only for this test.
        SQLiteDatabase db = SQLiteDatabase.create(null);
        fixed.createDatabase(db, helper);
        flexible.createDatabase(db, helper);
        db.insert("fixed_tbl", null, row(1, "a", "A", 1L));
        db.insert("flexible_tbl", null, row(1, "a", "A", 1L));

        // From version 90 down to 87, the table without downgrade support is expected to be
        // dropped and recreated empty, with no upgrade call. The other table keeps its row and
        // gets exactly one upgradeDatabase call.
        helper.onDowngrade(db, 90, 87);

        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(db, "fixed_tbl"));
        assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "flexible_tbl"));
        assertEquals(0, fixed.upgrades);
        assertEquals(1, flexible.upgrades);
        db.close();
    }
}
