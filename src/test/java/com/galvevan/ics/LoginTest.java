/*
 * Each test builds real screens in Robolectric and checks what they leave behind: what Repository
 * and TinyDB hold, the latest toast, and the next activity started. The sign-in tests go through
 * TestSupport.googleSignIn against the local server, which serverUp starts once and serverDown
 * stops.
 */
package com.galvevan.ics;

import static com.galvevan.ics.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;

import com.galvevan.ics.activities.ActivityLogin;
import com.galvevan.ics.activities.MainPage_Activity;
import com.galvevan.ics.activities.PrefSettingAcitivity;
import com.galvevan.ics.data.Repository;
import com.galvevan.ics.data.User;
import com.galvevan.ics.dataStructures.StaticData;
import com.galvevan.ics.utils.Constants;
import com.galvevan.ics.utils.TinyDB;
import com.facebook.FacebookActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

// The sign-in screen and the settings screen it leads to.
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Test
    public void googleSignInStoresTheServersMemberAndOpensSettings() throws Exception {
        serverUp();
        Activity login = googleSignIn("ali@example.com");
        // Repository reads TinyDB, so this checks what was saved rather than an in-memory copy.
        User user = new Repository(login).getUser();
        assertEquals("ali@example.com", user.getProfile().getEmail());
        // The expected full name joins the fixed given and family names that googleSignIn sends.
        assertEquals("Ali Khan", user.getProfile().getFullName());
        assertTrue(user.Profile.MemberID > 0);
        assertEquals(String.valueOf(user.Profile.MemberID), TinyDB.getInstance(login).getString(Constants.idUser));
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(PrefSettingAcitivity.class.getName(), next.getComponent().getClassName());
        assertEquals("acc", next.getStringExtra("account"));
    }

    @Test
    public void signInWithoutTheServerShowsAnErrorAndStoresNoUser() throws Exception {
        // With the server gone, googleSignIn waits its full five seconds for a finish that never
        // comes, then returns the screen still open.
        serverDown();
        Activity login = googleSignIn("nobody@example.com");
        assertEquals("Some Unknown Error", ShadowToast.getTextOfLatestToast());
        assertNull(new Repository(login).getUser());
        assertFalse(login.isFinishing());
    }

    @Test
    public void facebookButtonStartsFacebooksLoginAndACancelShowsTheError() throws Exception {
        Activity login = Robolectric.buildActivity(ActivityLogin.class).setup().get();
        login.findViewById(R.id.fb_login).performClick();
        // The Facebook button starts FacebookActivity for a result. The test expects a cancelled
        // result to end, through LoginViewModel posting null, in the same error toast as a failed
        // server sign-in.
        Intent facebook = shadowOf(login).getNextStartedActivityForResult().intent;
        assertEquals(FacebookActivity.class.getName(), facebook.getComponent().getClassName());
        shadowOf(login).receiveResult(facebook, Activity.RESULT_CANCELED, null);
        // The toast appears only after the posted null reaches the main looper, so the test idles
        // until one shows.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Some Unknown Error", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsKeepTheChoicesAndGoOnToTheMainPage() {
        // False takes the branch of the done button that opens the main page.
        StaticData.comeFromSetting = false;
        PrefSettingAcitivity settings = Robolectric.buildActivity(PrefSettingAcitivity.class).setup().get();
        // SettingsFragment is a framework PreferenceFragment, so it sits in getFragmentManager and
        // not in the support fragment manager.
        PreferenceFragment fragment = (PreferenceFragment) settings.getFragmentManager().findFragmentById(R.id.prefContainer);
        ((ListPreference) fragment.findPreference(Constants.boardId)).setValue("13");
        ((ListPreference) fragment.findPreference("PREF_MEDIUM")).setValue("Urdu");
        settings.findViewById(R.id.prefDone).performClick();
        TinyDB tinyDB = TinyDB.getInstance(RuntimeEnvironment.getApplication());
        // ListPreference.setValue saves to the default preferences, so matching reads prove the
        // settings keys are the same ones TinyDB uses.
        assertEquals("13", tinyDB.getString(Constants.boardId));
        assertEquals("Urdu", tinyDB.getString("PREF_MEDIUM"));
        assertEquals(MainPage_Activity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        assertTrue(settings.isFinishing());
    }

    @Test
    public void settingsOpenedFromTheMainPageReturnToIt() {
        StaticData.comeFromSetting = true;
        PrefSettingAcitivity settings = Robolectric.buildActivity(PrefSettingAcitivity.class).setup().get();
        settings.findViewById(R.id.prefDone).performClick();
        // True means the screen just closes: nothing is started, and the flag is reset for the
        // next visit.
        assertNull(shadowOf(settings).getNextStartedActivity());
        assertFalse(StaticData.comeFromSetting);
        assertTrue(settings.isFinishing());
    }
}
