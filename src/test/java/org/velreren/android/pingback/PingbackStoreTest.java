/*
 * Exercises PingbackRepository directly on the app's pingback content provider. It covers
 * inserting, counting and reading rows by send-policy ordinal, the due-time bound on delayed rows,
 * and removal of a row whose payload cannot be read back. setUp empties every policy's rows first,
 * so each test's counts start from zero.
 */
package org.velreren.android.pingback;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;


import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.velreren.android.pingback.internal.db.PingbackRepository;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class PingbackStoreTest {

    private Context context;
    private PingbackRepository repository;

    @Before
    public void setUp() {
        context = RuntimeEnvironment.getApplication();
        repository = new PingbackRepository(context);
        for (PbSendPolicy policy : PbSendPolicy.values()) {
            // getPingbacks with a limit of 0 feeds deleteAll here, the same clearing step
            // PingbackTestEnv uses.
            repository.deleteAll(repository.getPingbacks(policy.ordinal(), 0));
        }
    }

    private static Pingback pingback(String t, PbSendPolicy policy) {
        // Every row gets the same URL and only the given policy. The t parameter is what the tests
        // read back to tell rows apart.
        Pingback p = Pingback.obtain("http://msg.stats.example/v5/alt/act", null, policy, false);
        return p.addParam("t", t);
    }

    @Test
    public void storesAndReadsBackThroughTheProvider() {
        long id = repository.insert2(pingback("1", PbSendPolicy.ACCUMULATE));
        assertTrue(id > 0);
        repository.insert2(pingback("2", PbSendPolicy.ACCUMULATE));
        repository.insert2(pingback("3", PbSendPolicy.IMMEDIATELY));

        // Only the two ACCUMULATE rows count; the IMMEDIATELY row is kept apart by its type. The
        // first row read back has t "2", so the read returns the latest insert first.
        assertEquals(2, repository.countByType(PbSendPolicy.ACCUMULATE.ordinal()));
        List<Pingback> stored = repository.getPingbacks(PbSendPolicy.ACCUMULATE.ordinal(), 20);
        assertEquals(2, stored.size());
        assertEquals("2", stored.get(0).getParams().get("t"));
        assertTrue(stored.get(0).hasId());

        // deleteAll returns the number of rows it removed, 2 here, and the count then drops to 0.
        assertEquals(2, repository.deleteAll(stored));
        assertEquals(0, repository.countByType(PbSendPolicy.ACCUMULATE.ordinal()));
    }

    @Test
    public void delayRowsComeBackOnlyWhenDue() {
        // The pingback is made with IMMEDIATELY but given a 60 s delay. updateSendTargetTime
        // returns the due time, and the row read back carries DELAY.
        Pingback later = pingback("later", PbSendPolicy.IMMEDIATELY).setDelaySeconds(60);
        long due = later.updateSendTargetTime();
        repository.insert2(later);

        // due - 1 returns nothing and due returns the row, so the time bound includes the due time
        // itself.
        assertTrue(repository.getPingbacks(due - 1).isEmpty());
        List<Pingback> stored = repository.getPingbacks(due);
        assertEquals(1, stored.size());
        assertEquals(PbSendPolicy.DELAY, stored.get(0).getSendPolicy());
    }

    @Test
    public void unreadableRowIsDeletedWhenRead() {
        // Inserts a row straight through the provider with the type, target_timestamp and object
        // columns, but with a 3-byte object that is not a stored Pingback. Reading then returns
        // only the good row, and the count drops to 1, so the unreadable row is deleted during the
        // read.
        ContentValues values = new ContentValues();
        values.put("type", PbSendPolicy.ACCUMULATE.ordinal());
        values.put("target_timestamp", 0L);
        values.put("object", new byte[]{1, 2, 3});
        Uri uri = Uri.parse("content://" + context.getPackageName() + ".pingback.provider/pingback_storage");
        context.getContentResolver().insert(uri, values);
        repository.insert2(pingback("good", PbSendPolicy.ACCUMULATE));

        List<Pingback> stored = repository.getPingbacks(PbSendPolicy.ACCUMULATE.ordinal(), 20);
        assertEquals(1, stored.size());
        assertEquals(1, repository.countByType(PbSendPolicy.ACCUMULATE.ordinal()));
    }
}
