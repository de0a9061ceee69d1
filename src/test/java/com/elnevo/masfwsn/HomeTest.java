/*
 * Robolectric tests of the home screen's bottom menu and of the web page's calls to it. They check
 * which tab a menu index selects and which page it loads, what a recreated screen still shows and
 * handles, and how switching area restarts the screen with that area's menu.
 */
package com.elnevo.masfwsn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.widget.LinearLayout;

import com.elnevo.masfwsn.activity.home.HomeActivity;
import com.elnevo.masfwsn.utils.SharedPreferencesUtil;

import org.junit.Test;
import org.robolectric.Robolectric;

public class HomeTest extends AppTestBase {

    /**
     * Counts the buttons in child 0 of home_menu, so both levels must be LinearLayouts. The
     * Qingyang menu is expected to hold 3 and the Xifeng menu 2.
     */
    private static int menuSize(Activity activity) {
        return ((LinearLayout) ((LinearLayout) activity.findViewById(R.id.home_menu)).getChildAt(0)).getChildCount();
    }

    @Test
    public void menuIndexTabIsShownAndClickSwitches() {
        HomeActivity activity = home(1);
        assertEquals(3, menuSize(activity));
        assertTrue(activity.findViewById(R.id.service).isSelected());
        assertEquals(activity.getString(R.string.menu_qingyang_service), shadowOf(webView(activity)).getLastLoadedUrl());

        activity.findViewById(R.id.mine).performClick();
        // Runs any queued fragment transaction, so the tab change is applied before the selection
        // and URL are read.
        activity.getFragmentManager().executePendingTransactions();
        assertFalse(activity.findViewById(R.id.service).isSelected());
        assertEquals(activity.getString(R.string.menu_qingyang_mine), shadowOf(webView(activity)).getLastLoadedUrl());

        // Index 7 is past the three tabs, so the home tab and its page are expected instead.
        HomeActivity outOfRange = home(7);
        assertTrue(outOfRange.findViewById(R.id.home).isSelected());
        assertEquals(outOfRange.getString(R.string.menu_qingyang_home), shadowOf(webView(outOfRange)).getLastLoadedUrl());
    }

    @Test
    public void recreatedHomeShowsItsTabAndTakesKeys() {
        // recreate() rebuilds the activity with the same intent, so the chosen tab must survive
        // the rebuild.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, new Intent().putExtra("menuIndex", 1)).setup().recreate().get();
        assertEquals(home.getString(R.string.menu_qingyang_service), shadowOf(webView(home)).getLastLoadedUrl());
        pageCalls(webView(home), "device.back", "", null);
        assertTrue(home.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
    }

    @Test
    public void pageSwitchesToListedAreaOnly() {
        HomeActivity activity = home(0);
        // lanzhou is not a listed area, so the activity keeps running and starts nothing.
        pageCalls(webView(activity), "area.switching", "lanzhou", null);
        assertFalse(activity.isFinishing());
        assertNull(nextStarted());

        // A listed area is saved under area_pinyin_name in the app preferences before the activity
        // finishes. Its restart intent is then built into a new HomeActivity.
        pageCalls(webView(activity), "area.switching", "xifeng", null);
        assertTrue(activity.isFinishing());
        assertEquals("xifeng", SharedPreferencesUtil.getString("app", "area_pinyin_name", null));
        Intent restart = nextStarted();
        HomeActivity xifeng = Robolectric.buildActivity(HomeActivity.class, restart).setup().get();
        assertEquals(2, menuSize(xifeng));
        assertEquals(xifeng.getString(R.string.menu_xifeng_home), shadowOf(webView(xifeng)).getLastLoadedUrl());
    }
}
