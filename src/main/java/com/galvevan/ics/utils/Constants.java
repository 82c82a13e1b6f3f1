/*
 * Preference keys shared by TinyDB and the settings screen. Renaming one leaves any value stored
 * under the old key unread.
 */
package com.galvevan.ics.utils;

public class Constants {
    public static final String loging = "loging";
    public static final String boardId = "PREF_BOARD";
    public static final String cityList = "cityList";
    public static final String cityID = "cityID";
    public static final String idUser = "idUser";
    public static final String profile = "profile";
}
