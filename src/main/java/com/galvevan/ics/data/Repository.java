/*
 * Reads, writes and clears the stored user, and keeps StaticData.userProfile equal to whatever was
 * last read or written.
 */
package com.galvevan.ics.data;

import android.content.Context;

import com.galvevan.ics.dataStructures.StaticData;
import com.galvevan.ics.utils.Constants;
import com.galvevan.ics.utils.TinyDB;

// Keeps the signed-in user in TinyDB under Constants.profile, where ProfileActivity writes it too.
public class Repository {

    private final TinyDB tinyDB;

    public Repository(Context context) {
        tinyDB = TinyDB.getInstance(context);
    }

    public User getUser() {
        // A missing key gives "", which Gson parses to null, so this returns null and sets it when
        // no one is signed in.
        StaticData.userProfile = tinyDB.getObject(Constants.profile, User.class);
        return StaticData.userProfile;
    }

    public void saveUser(User user) {
        tinyDB.putObject(Constants.profile, user);
        // Needs a non-null Profile.
        tinyDB.putString(Constants.idUser, String.valueOf(user.Profile.MemberID));
        StaticData.userProfile = user;
    }

    public void deleteUserFromPref() {
        tinyDB.remove(Constants.profile);
        tinyDB.remove(Constants.idUser);
        StaticData.userProfile = null;
    }
}
