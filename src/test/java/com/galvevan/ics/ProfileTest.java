package com.galvevan.ics;

import static com.galvevan.ics.TestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.EditText;
import android.widget.Spinner;

import com.galvevan.ics.activities.ProfileActivity;
import com.galvevan.ics.data.Repository;
import com.galvevan.ics.data.User;
import com.galvevan.ics.dataStructures.StaticData;
import com.galvevan.ics.utils.Constants;
import com.galvevan.ics.utils.TinyDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    /**
     * Kept as a Context for Repository and TinyDB, which both read the same default preferences.
     */
    Activity login;

    @Before
    public void signIn() throws Exception {
        serverUp();
        login = googleSignIn("omar@example.com");
    }

    ProfileActivity open() {
        return Robolectric.buildActivity(ProfileActivity.class).setup().get();
    }

    void update(ProfileActivity profile, String mobile) {
        ((EditText) profile.findViewById(R.id.profileEtName)).setText("Omar Farooq");
        ((EditText) profile.findViewById(R.id.profileEtMobile)).setText(mobile);
        ((Spinner) profile.findViewById(R.id.profileCitySpinner)).setSelection(4);
        profile.findViewById(R.id.profileUpdate).performClick();
    }

    void pickImage(ProfileActivity profile) {
        profile.findViewById(R.id.profileImage).performClick();
        Intent picker = shadowOf(profile).getNextStartedActivityForResult().intent;
        assertEquals("image/*", picker.getType());
        // The path is relative to the working directory, so the tests must run from the module
        // root, where this file lives.
        Uri image = Uri.fromFile(new File("src/main/res/drawable/fsc_logo_small.png").getAbsoluteFile());
        shadowOf(profile).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(image));
    }

    @Test
    public void showsTheStoredProfileWithItsCity() {
        Repository repository = new Repository(login);
        User user = repository.getUser();
        user.Profile.PhoneCode = "+92";
        user.Profile.Number = "3001234567";
        // Saved before open(), so the screen starts with these values.
        repository.saveUser(user);
        TinyDB.getInstance(login).putInt(Constants.cityID, 3);
        ProfileActivity profile = open();
        assertEquals("Ali Khan", ((EditText) profile.findViewById(R.id.profileEtName)).getText().toString());
        // The mobile field shows the phone code and the number joined with nothing between them.
        assertEquals("+923001234567", ((EditText) profile.findViewById(R.id.profileEtMobile)).getText().toString());
        // City id 3 in TinyDB selects the matching city in the spinner.
        assertEquals("Islamabad", ((Spinner) profile.findViewById(R.id.profileCitySpinner)).getSelectedItem());
    }

    @Test
    public void updateStoresTheServersAnswer() {
        ProfileActivity profile = open();
        update(profile, "03001234567");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Profile Updated!", ShadowToast.getTextOfLatestToast());
        User user = new Repository(login).getUser();
        assertEquals("Omar Farooq", user.getProfile().getFullName());
        assertEquals("03001234567", user.getProfile().getNumber());
        // Both TinyDB and StaticData.userCity hold the new city, the second one as text.
        assertEquals(5, TinyDB.getInstance(login).getInt(Constants.cityID));
        assertEquals("5", StaticData.userCity);
    }

    @Test
    public void aShortMobileNumberIsNotSent() {
        ProfileActivity profile = open();
        update(profile, "1234");
        assertEquals("Please Enter Correct Mobile Number!", ShadowToast.getTextOfLatestToast());
        // No dialog appears and the stored name is unchanged, so nothing was sent.
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals("Ali Khan", new Repository(login).getUser().getProfile().getFullName());
    }

    @Test
    public void anUpdateTheServerFailsShowsItsMessage() {
        ProfileActivity profile = open();
        // Changes only the in-memory profile and leaves the stored id as it was. The server is
        // expected to refuse member 999.
        StaticData.userProfile.Profile.MemberID = 999;
        update(profile, "03001234567");
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Something went wrong at server end"));
        assertEquals("Ali Khan", new Repository(login).getUser().getProfile().getFullName());
    }

    @Test
    public void aPickedImageIsUploadedAndBecomesThePicture() {
        ProfileActivity profile = open();
        String before = StaticData.userProfile.Profile.ImageName;
        pickImage(profile);
        // The flag turns true after the upload's answer arrives, so the test waits on it.
        idleUntil(() -> StaticData.profileImgChanged);
        assertTrue(StaticData.profileImgChanged);
        assertNotEquals(before, StaticData.userProfile.Profile.ImageName);
        assertTrue(StaticData.userProfile.Profile.ImageName.startsWith("http://m.edu-portal.example/Images/"));
    }

    @Test
    public void anUploadTheServerRefusesShowsImageNotSaved() {
        // Here 999 goes into TinyDB's idUser rather than into the profile, because the upload is
        // expected to take its member id from there.
        TinyDB.getInstance(login).putString(Constants.idUser, "999");
        pickImage(open());
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("Image not Saved!", ShadowToast.getTextOfLatestToast());
        assertFalse(StaticData.profileImgChanged);
    }
}
