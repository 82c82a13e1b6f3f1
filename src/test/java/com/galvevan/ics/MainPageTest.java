/*
 * Runs the main page after a real Google sign-in against the local server. It checks the drawer
 * header, the pager and tabs, goToTab, the drawer and menu items, the back key and the reload of
 * the drawer picture. The kept ActivityController lets a test replay the lifecycle, and drawerItem
 * taps a drawer entry as a user would.
 */
package com.galvevan.ics;

import static com.galvevan.ics.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.viewpager.widget.ViewPager;

import com.galvevan.ics.activities.ActivityLogin;
import com.galvevan.ics.activities.MainPage_Activity;
import com.galvevan.ics.activities.PrefSettingAcitivity;
import com.galvevan.ics.activities.ProfileActivity;
import com.galvevan.ics.data.Repository;
import com.galvevan.ics.dataStructures.StaticData;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest {

    ActivityController<MainPage_Activity> controller;
    MainPage_Activity main;

    @Before
    public void signInAndOpen() throws Exception {
        serverUp();
        googleSignIn("sara@example.com");
        controller = Robolectric.buildActivity(MainPage_Activity.class).setup();
        main = controller.get();
    }

    Intent drawerItem(int id) {
        DrawerLayout drawer = main.findViewById(R.id.drawer_layout);
        drawer.openDrawer(Gravity.START);
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(id, 0);
        // Waits up to about five seconds for the drawer to close, and the assert fails if it never
        // did.
        idleUntil(() -> !drawer.isDrawerOpen(Gravity.START));
        assertFalse(drawer.isDrawerOpen(Gravity.START));
        // getNextStartedActivity removes the intent it returns, so each call sees only the tapped
        // item's intent, or null.
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void showsTheStoredUserAndSevenPagesInStepWithTheTabs() {
        // The name matches the fixed given and family names that googleSignIn sends, while the
        // email is the one signed in here.
        assertEquals("Ali Khan", ((TextView) main.findViewById(R.id.user_name)).getText().toString());
        assertEquals("sara@example.com", ((TextView) main.findViewById(R.id.user_email)).getText().toString());
        ViewPager pager = main.findViewById(R.id.viewPager);
        TabLayout tabs = main.findViewById(R.id.tabLayout);
        assertEquals(7, pager.getAdapter().getCount());
        assertEquals(7, tabs.getTabCount());
        // Selecting tab 3 moves the pager, and moving the pager to 5 selects tab 5, so the two
        // stay linked both ways.
        tabs.getTabAt(3).select();
        assertEquals(3, pager.getCurrentItem());
        pager.setCurrentItem(5);
        assertEquals(5, tabs.getSelectedTabPosition());
        // Some log under the tag Tracker must mention MainPage once the screen is open.
        assertTrue(ShadowLog.getLogsForTag("Tracker").stream().anyMatch(log -> log.msg.contains("MainPage")));
        // After a second main page is built the list still holds 25 boards. Had each create
        // appended them, it would hold 50.
        Robolectric.buildActivity(MainPage_Activity.class).setup();
        assertEquals(25, StaticData.resultsBoardsList.size());
    }

    @Test
    public void goToTabMapsCallerCodesToPages() {
        ViewPager pager = main.findViewById(R.id.viewPager);
        // Pairs of code and expected page. Code 1 goes to page 1 (LECTURES), 3 goes to 5
        // (ADMISSIONS), and 2, 4 and 9 go to 6 (NEWS). The second 1 checks moving back after other
        // codes.
        int[][] codeToPage = {{1, 1}, {2, 6}, {3, 5}, {1, 1}, {4, 6}, {9, 6}};
        for (int[] c : codeToPage) {
            main.goToTab(c[0]);
            assertEquals(c[1], pager.getCurrentItem());
        }
    }

    @Test
    public void drawerItemsStartTheirScreensAndCloseTheDrawer() {
        Intent share = drawerItem(R.id.share);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        assertTrue(share.<Intent>getParcelableExtra(Intent.EXTRA_INTENT).getStringExtra(Intent.EXTRA_TEXT).contains("id=com.galvevan.ics"));
        assertEquals(ProfileActivity.class.getName(), drawerItem(R.id.profile).getComponent().getClassName());
        // Cleared first, so the assert below proves that the settings item itself set the flag
        // that makes settings return here.
        StaticData.comeFromSetting = false;
        assertEquals(PrefSettingAcitivity.class.getName(), drawerItem(R.id.settings).getComponent().getClassName());
        assertTrue(StaticData.comeFromSetting);
        Intent rate = drawerItem(R.id.rating);
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        assertEquals("play.google.com", rate.getData().getHost());
    }

    @Test
    public void signOutForgetsTheUserAndOpensTheLogin() {
        // Signing out starts the login screen, removes the stored user and closes the main page.
        assertEquals(ActivityLogin.class.getName(), drawerItem(R.id.signout).getComponent().getClassName());
        assertNull(new Repository(main).getUser());
        assertTrue(main.isFinishing());
    }

    @Test
    public void favOpensSettingsAndFinishes() {
        shadowOf(main).clickMenuItem(R.id.fav);
        assertEquals(PrefSettingAcitivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aSecondBackPressExits() {
        main.onBackPressed();
        assertEquals("Press Back Again to Exit.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        SecurityManager before = System.getSecurityManager();
        // A second press calls System.exit. This manager turns the exit into an exception so the
        // test JVM keeps running, and its empty checkPermission lets everything else through,
        // including restoring the old manager. Newer JDKs refuse setSecurityManager unless started
        // with java.security.manager=allow.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            main.onBackPressed();
            fail("the second press did not exit");
        } catch (SecurityException exit) {
            assertEquals("exit 0", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        assertTrue(main.isFinishing());
    }

    @Test
    public void comingBackAfterAPictureChangeReloadsItOnce() {
        ImageView picture = main.findViewById(R.id.profilePicNavDrawer);
        picture.setImageResource(R.drawable.fsc_logo_small);
        StaticData.userProfile.Profile.ImageName = "-1";
        StaticData.profileImgChanged = true;
        controller.pause().stop().restart().start().resume();
        assertFalse(StaticData.profileImgChanged);
        // With ImageName "-1" the picture must stay the logo, so this wait is expected to run its
        // full five seconds without the drawable going null.
        idleUntil(() -> picture.getDrawable() == null);
        assertEquals(R.drawable.fsc_logo_small, shadowOf(picture.getDrawable()).getCreatedFromResId());
        picture.setImageDrawable(null);
        // The test expects this URL to fail to load, so the logo resource must be set into the
        // emptied view.
        StaticData.userProfile.Profile.ImageName = "http://m.edu-portal.example/Images/missing.png";
        StaticData.profileImgChanged = true;
        controller.pause().stop().restart().start().resume();
        assertFalse(StaticData.profileImgChanged);
        idleUntil(() -> picture.getDrawable() != null);
        assertEquals(R.drawable.fsc_logo_small, shadowOf(picture.getDrawable()).getCreatedFromResId());
    }
}
