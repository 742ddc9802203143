package com.quararo.cloud;

public final class BuildConfig {

    public static final boolean DEBUG     = Boolean.parseBoolean("true");
    public static final String  APPLICATION_ID = "com.quararo.cloud";
    public static final String  BUILD_TYPE     = "debug";
    public static final int     VERSION_CODE   = 1;
    public static final String  VERSION_NAME   = "1.0.0";

    // Placeholder values only; the system property supabase.url points the app at another server.
    public static final String SUPABASE_URL      = System.getProperty("supabase.url", "https://placeholder.supabase.co");
    public static final String SUPABASE_ANON_KEY = "placeholder-anon-key";
}
