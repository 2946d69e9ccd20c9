/*
 * Holds app-wide settings and shared state as public static fields. None of them is final, so any
 * class can read or reassign them at run time.
 */
package com.elmemex.touchretouch.media;

import java.util.ArrayList;

public class AppConstants {

    public static String APP_NAME = "Touch Retouch";

    public static String TAGLINE = "Remover Objects";

    public static String SERVICE_URL = "http://appservice.example/service/storeGCM/DEVELOPER";
    public static String DEVELOPER_PAGE_URL="https://play.google.com/store/apps/developer?id=ExampleDeveloper&hl=en";
    public static int VERSION_CODE=551;
    public static String APP_STORE_URL = "https://play.google.com/store/apps/details?id=com.example.photoapp&hl=en";

    public static String SHORT_NAME = "Object Remove";
    public static boolean adsEnabled = true;
    /**
     * Raw-typed list, so its element type is unchecked; notice and lastSavedPath below start as
     * null.
     */
    public static ArrayList recentItems = new ArrayList<>();
    public static String BLOG_URL = "http://devblog.example/";
    public static String notice;
    public static String lastSavedPath;
    public static String shareMessage = "Remove unwanted objects from your photos with Touch Retouch!";
    public static String creatorName = "Touch Retouch";
}//class
