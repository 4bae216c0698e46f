/*
 * Checks the start screen: built with no permission granted, it requests both location
 * permissions, and each open button starts an intent that the test uses to build the next screen.
 * The built screens are probed for their own views, which shows that ActivityAdd, ActivityMap,
 * ActivityConvert and Billing each set their own layout. ActivityEna.onCreate returns before its
 * own setContentView for subclasses, so these views could not come from it. A second test checks
 * that my_toast puts its message into toast_view's toast_txt.
 */
package com.bradebex.pointcompass;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.widget.Button;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ActivityEnaTest {

    private Intent open(ActivityEna start, int button) {
        start.findViewById(button).performClick();
        // getNextStartedActivity removes the intent from the shadow's queue, so each call returns
        // the intent started by that button.
        return shadowOf(start).getNextStartedActivity();
    }

    @Test
    public void startAsksForLocationAndOpensEachScreen() {
        ActivityEna start = Robolectric.buildActivity(ActivityEna.class).setup().get();
        // No permission is granted in this test, so both are requested together in a single call.
        assertArrayEquals(new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION},
                shadowOf(start).getLastRequestedPermission().requestedPermissions);

        // The map fragment can only come from ActivityAdd's own layout, since ActivityEna skips
        // its own setContentView for subclasses.
        ActivityAdd add = Robolectric.buildActivity(ActivityAdd.class, open(start, R.id.open_add)).setup().get();
        assertNotNull(add.getSupportFragmentManager().findFragmentById(R.id.map_fragment));

        ActivityMap map = Robolectric.buildActivity(ActivityMap.class, open(start, R.id.open_map)).setup().get();
        assertNotNull(map.getSupportFragmentManager().findFragmentById(R.id.map_fragment_2));

        ActivityConvert convert = Robolectric.buildActivity(ActivityConvert.class, open(start, R.id.open_convert)).setup().get();
        TabLayout tabs = convert.findViewById(R.id.tabs);
        // The tab strip and the pager's adapter must agree on four pages: DD, DM, DMS and
        // egsa_text.
        assertEquals(4, tabs.getTabCount());
        String[] names = {"DD", "DM", "DMS", convert.getString(R.string.egsa_text)};
        for (int i = 0; i < 4; i++)
            assertEquals(names[i], tabs.getTabAt(i).getText());
        assertEquals(4, ((ViewPager2) convert.findViewById(R.id.container)).getAdapter().getItemCount());

        Billing billing = Robolectric.buildActivity(Billing.class, open(start, R.id.open_billing)).setup().get();
        int[] buttons = {R.id.billing_btn1, R.id.billing_btn2, R.id.billing_btn3, R.id.billing_btn4, R.id.billing_btn5, R.id.billing_btn6};
        // With no billing connection available in the test, every button keeps its donate label.
        for (int id : buttons)
            assertEquals(billing.getString(R.string.donate), ((Button) billing.findViewById(id)).getText().toString());
    }

    @Test
    public void myToastShowsTheMessageInToastView() {
        ActivityEna start = Robolectric.buildActivity(ActivityEna.class).setup().get();
        start.my_toast("hello");
        TextView text = ShadowToast.getLatestToast().getView().findViewById(R.id.toast_txt);
        assertEquals("hello", text.getText().toString());
    }
}
