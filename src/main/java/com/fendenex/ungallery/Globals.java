/*
 * Holds the app's shared constants: request URLs built from one protocol, host and port,
 * preference and configuration key names, a date pattern, and integer codes for hint, pin,
 * overlay-layout and task types. Each URL is built by concatenation when the class loads, so
 * changing HOST, PORT, HTTP_PROTOCOL or ORG_ID changes every derived path that includes it. The
 * system properties ungallery.protocol, ungallery.host and ungallery.port, when set before this
 * class loads, replace the given protocol, host and port (e.g. to point the app at a test server).
 */
package com.fendenex.ungallery;

/**
 * Class for static variables and methods that are used all over app
 */

public class Globals {
    public static final String ORG_ID = "30";
    public static final String APP_VERSION = "1.0";
    public static final boolean DEBUG = true;
    public static final String HTTP_PROTOCOL = System.getProperty("ungallery.protocol", "https");
    public static final String HOST = System.getProperty("ungallery.host", "gallery-api.example");
    public static final String SEEKANDSPOT_INFO_PATH = "gallery-info.example/info/";
    public static final int PORT = Integer.parseInt(System.getProperty("ungallery.port", "443"));
    public static final String GLOBAL_PATH = HTTP_PROTOCOL + "://" + HOST + "/app/";
    public static final String PATH = HTTP_PROTOCOL + "://" + HOST + ":" + PORT + "/app/rest/";
    public static final String ORG_PATH = PATH + "org/" + ORG_ID + "/";
    public static final String GALLERY_PATH = ORG_PATH + "configuration";
    public static final String INFO = PATH + "org/" + ORG_ID + "/info/";
    public static final String INFO_FOR_BEACON_PATH = PATH + "org/" + ORG_ID + "/info/beacons";
    public static final String INFO_BEACON_LOAD_PATH = PATH + "org/" + ORG_ID + "/info/beacon/";
    public static final String HINT_DATA_PATH = PATH + "hints/hint/data/";
    public static final String HINT_PATH = PATH + "hints/hint/";
    public static final String LOGIN_PATH = PATH + "auth/login";
    public static final String USER_AVATAR = PATH + "users/avatar/";
    public static final String LOGIN_EMAIL_VERIFY = PATH + "auth/verify/";
    public static final String PREFS_MYUSER = "MyUserSharePreferences";
    public static final String CONFIG_SCAN_QR_CODE = "AppConfigQR";
    public static final String CONFIG_INFO_CODE = "AppConfigInfoCode";
    public static final String CONFIG_INFO_SEARCH = "AppConfigInfoSearch";
    public static final String CONFIG_MAPS = "maps";
    public static final String CONFIG_BEACON_LIST = "AppConfigBeaconList";

    // Date Format
    public static final String DATE_FORMAT = "yyyy-MM-dd'T'HH:mm:ssZ";

    /**
     * Hint type codes are not contiguous: 5 to 7 are unassigned, and the list ends at 10.
     */
    public static final int HINT_TYPE_TEXT = 1;
    public static final int HINT_TYPE_IMAGE = 2;
    public static final int HINT_TYPE_AUDIO = 3;
    public static final int HINT_TYPE_VIDEO = 4;
    public static final int HINT_TYPE_RELATED = 8;
    public static final int HINT_TYPE_CUSTOM = 9;
    public static final int HINT_TYPE_NEARBY = 10;

    public static final int PIN_TYPE_NUMBER = 0;
    public static final int PIN_TYPE_ICON = 1;
    public static final int PIN_TYPE_PARALLEL = 2;

    public static final int LAYOUT_OVERLAY_BOX = 0;
    public static final int LAYOUT_OVERLAY = 1;
    public static final int LAYOUT_OVERLAY_MAP = 2;
    public static final int LAYOUT_OVERLAY_DEMO_TICKET = 3;
    public static final int LAYOUT_OVERLAY_GLOBAL_MAP = 4;

    public static final int TASK_TYPE_LOCATION = 1;
    public static final int TASK_TYPE_QUIZ = 2;
    public static final int TASK_TYPE_QR_CODE = 3;
    public static final int TASK_TYPE_TAKE_PIC = 4;
}
