/*
 * Static fields share state between screens for the life of the process. Repository keeps
 * userProfile in step with TinyDB, and the settings screen resets comeFromSetting.
 */
package com.galvevan.ics.dataStructures;

import com.galvevan.ics.data.User;

import java.util.ArrayList;
import java.util.List;

public class StaticData {
    public static List<ResultsDS> resultsBoardsList = new ArrayList<>();
    public static boolean comeFromSetting;
    public static Boolean profileImgChanged;
    public static User userProfile;
    public static List<City> CityList = new ArrayList<>();
    public static List<String> codeList = new ArrayList<>();
    public static String userCity;
    public static boolean isUpdated;
}
