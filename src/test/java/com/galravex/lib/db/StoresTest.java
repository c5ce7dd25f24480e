/*
 * Exercises the three SQLite-backed singletons for pay orders, password logins and track logs
 * through insert, delete and query. Each test checks which rows survive and in what order they
 * come back, using only the INSTANCE objects and the context set in setUp.
 */
package com.galravex.lib.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galravex.lib.SDKContextHolder;
import com.galravex.lib.db.login.PasswordLoginBean;
import com.galravex.lib.db.login.PasswordLoginSql;
import com.galravex.lib.db.pay.PayOrderBean;
import com.galravex.lib.db.pay.PayOrderSql;
import com.galravex.lib.db.track.TrackLogSql;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class StoresTest {

    @Before
    public void setUp() {
        // The Robolectric application goes into the holder before any store is touched, so code
        // that reads the holder finds a context.
        SDKContextHolder.setContext(RuntimeEnvironment.getApplication());
    }

    @Test
    public void payOrders() {
        PayOrderSql.INSTANCE.insert("o1", "2024-01-01 12:00:00", "p1", "6");
        PayOrderSql.INSTANCE.insert("o2", "2024-01-02 12:00:00", "p2", "30");
        // Deleting by order id leaves only o2, whose four fields must come back unchanged and in
        // insert order.
        PayOrderSql.INSTANCE.delete("o1");
        List<PayOrderBean> orders = PayOrderSql.INSTANCE.query();
        assertEquals(1, orders.size());
        assertEquals("o2 2024-01-02 12:00:00 p2 30", orders.get(0).getOrder() + " " + orders.get(0).getTime()
                + " " + orders.get(0).getProdId() + " " + orders.get(0).getPrice());
    }

    @Test
    public void passwordLoginsLatestFirstOneRowAnAccount() {
        PasswordLoginSql.INSTANCE.insert("alice", "a1");
        PasswordLoginSql.INSTANCE.insert("bob", "b1");
        PasswordLoginSql.INSTANCE.insert("carol", "c1");
        // A second insert for alice must replace her first row and move it to the front. After bob
        // is deleted the query gives alice with a2, then carol: two rows, not three.
        PasswordLoginSql.INSTANCE.insert("alice", "a2");
        PasswordLoginSql.INSTANCE.delete("bob");
        List<PasswordLoginBean> logins = PasswordLoginSql.INSTANCE.query();
        assertEquals(2, logins.size());
        assertEquals("alice a2", logins.get(0).getAccount() + " " + logins.get(0).getPassword());
        assertEquals("carol", logins.get(1).getAccount());
    }

    @Test
    public void trackLogs() {
        TrackLogSql.INSTANCE.insert("{\"a\":1}");
        TrackLogSql.INSTANCE.insert("{\"b\":2}");
        // Index 1 is the second insert, so query returns rows in insertion order. delete with no
        // argument then empties the table.
        assertEquals("{\"b\":2}", TrackLogSql.INSTANCE.query().get(1).getParamJson());
        TrackLogSql.INSTANCE.delete();
        assertTrue(TrackLogSql.INSTANCE.query().isEmpty());
    }
}
