/*
 * Checks that AppPreference keeps log-in values. A fresh instance reads the volunteer flag as "0"
 * before anything is stored. Values set through getInstance are then read back by a separately
 * constructed instance. This shows they live in storage reached through the context, not in the
 * object.
 */
package th.or.galrilix.royaljitarsa.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppPreferenceTest {

    /** A guest reads "0"; what login stored is read again by a new instance. */
    @Test
    public void storedLoginIsKeptAcrossInstances() {
        Context context = RuntimeEnvironment.getApplication();
        // Read before anything is stored, so this is the default when no flag is stored.
        assertEquals("0", new AppPreference(context).getIsVolunteer());

        AppPreference stored = AppPreference.getInstance(context);
        stored.setUserID("12");
        stored.setTokenLogin("token-12");
        stored.setIsVolunteer("2");
        stored.setSettingSeePostAll(true);

        // A new object, not the one getInstance returned, so every value below must come from
        // shared storage.
        AppPreference read = new AppPreference(context);
        assertEquals("12", read.getUserID());
        assertEquals("token-12", read.getTokenLogin());
        assertEquals("2", read.getIsVolunteer());
        assertTrue(read.getSettingSeePostAll());
    }
}
