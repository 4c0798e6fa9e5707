/*
 * Checks MainActivity's bottom tabs. Home shows first, and tapping the material or toolbox tab
 * shows that tab's views and hides home's.
 */
package com.velsarix.nofold;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.velsarix.nofold.view.main.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void startsOnHomeAndSwitchesTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        // gotowechat belongs to the home tab, so its being shown proves home is the start tab.
        assertTrue(activity.findViewById(R.id.gotowechat).isShown());

        activity.findViewById(R.id.tab_material).performClick();
        // A tab click only queues its fragment transaction; executing it first lets isShown
        // reflect the new tab.
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.findViewById(R.id.magic_indicators).isShown());
        assertFalse(activity.findViewById(R.id.gotowechat).isShown());

        activity.findViewById(R.id.tab_toolbox).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(activity.findViewById(R.id.sendgroupid).isShown());
    }
}
