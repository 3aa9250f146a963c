package com.nortetia.roav.utils.storage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SPHelperTest {

    /** Chained puts reach the named store only when committed, and each store name is separate. */
    @Test
    public void chainedPutsAreWrittenOnCommitIntoTheNamedStore() {
        Context context = RuntimeEnvironment.getApplication();
        SPHelper account = SPHelper.get(context, "account");
        account.putString("auth_token", "t-1").putInt("account_type", 2);

        assertNull(SPHelper.get(context, "account").getString("auth_token"));

        assertTrue(account.commit());
        SPHelper again = SPHelper.get(context, "account");
        assertEquals("t-1", again.getString("auth_token"));
        assertEquals(2, again.getInt("account_type"));
        assertNull(SPHelper.get(context, "f4-app").getString("auth_token"));
    }

    /** apply() makes the values readable at once; missing keys give the caller's default. */
    @Test
    public void applyIsVisibleAndDefaultsAreUsedForMissingKeys() {
        Context context = RuntimeEnvironment.getApplication();
        SPHelper.get(context, "f4-app").putLong("park_time", 1234L).putBoolean("IsAutoConnect", true).apply();

        SPHelper f4 = SPHelper.get(context, "f4-app");
        assertEquals(1234L, f4.getLong("park_time", 0));
        assertTrue(f4.getBoolean("IsAutoConnect", false));
        assertEquals(15000, f4.getInt("LOCATING_TIME", 15 * 1000));
        assertEquals("", f4.getString("hardware_version", ""));
    }
}
