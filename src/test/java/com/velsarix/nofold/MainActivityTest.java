package com.velsarix.nofold;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.velsarix.nofold.view.main.activity.MainActivity;
import com.velsarix.nofold.view.main.fragment.HomeFragment;
import com.velsarix.nofold.view.main.fragment.MaterialFragment;
import com.velsarix.nofold.view.main.fragment.ToolboxFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private static Fragment tab(FragmentActivity activity, Class<?> type) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return f;
            }
        }
        return null;
    }

    @Test
    public void startsOnHomeAndSwitchesTabs() {
        MainActivity activity = Robolectric.setupActivity(MainActivity.class);
        assertTrue(tab(activity, HomeFragment.class).isVisible());
        assertTrue(activity.findViewById(R.id.gotowechat).isShown());

        activity.findViewById(R.id.tab_material).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(tab(activity, MaterialFragment.class).isVisible());
        assertFalse(tab(activity, HomeFragment.class).isVisible());

        activity.findViewById(R.id.tab_toolbox).performClick();
        activity.getSupportFragmentManager().executePendingTransactions();
        assertTrue(tab(activity, ToolboxFragment.class).isVisible());
        assertFalse(tab(activity, MaterialFragment.class).isVisible());
        assertTrue(activity.findViewById(R.id.sendgroupid).isShown());
    }
}
