/*
 * The server's answer wrapped around a profile. Repository stores it whole as JSON, and IsError
 * stays null if the JSON leaves it out.
 */
package com.galvevan.ics.data;

public class User {
    public String Message;
    public Boolean IsError;
    public Profile Profile;

    public User(String message, Boolean isError, Profile profile) {
        Message = message;
        IsError = isError;
        Profile = profile;
    }

    public Profile getProfile() { return Profile; }
}
