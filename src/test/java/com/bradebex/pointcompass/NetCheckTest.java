/*
 * Checks that NetCheck.isNetActive follows the active network that Robolectric's
 * ConnectivityManager reports.
 */
package com.bradebex.pointcompass;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetCheckTest {

    @Test
    public void isNetActiveFollowsTheActiveNetwork() {
        Context context = RuntimeEnvironment.getApplication();
        NetCheck check = new NetCheck(context);
        assertTrue(check.isNetActive());

        // The same NetCheck object is reused after the shadow clears the active network, so
        // isNetActive must read the manager on every call for the second assertion to pass.
        shadowOf((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        assertFalse(check.isNetActive());
    }
}
