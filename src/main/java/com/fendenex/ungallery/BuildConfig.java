package com.fendenex.ungallery;

public final class BuildConfig  {

    public static final String APPLICATION_ID = "com.fendenex.ungallery";

    public static final String BUILD_TYPE = "release";

    public static final String CONTEXT = "/app/rest/";

    public static final boolean DEBUG = false;

    public static final String HOST = "gallery-api.example";

    public static final int PORT = 80;

    public static final int SECURE_PORT = 443;

    public static final int VERSION_CODE = 18;

    public static final String VERSION_NAME = "1.71";

}
