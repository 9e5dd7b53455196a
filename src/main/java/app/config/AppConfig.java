/*
 * Compile-time constants for build identity, host names and flags; ServerUrls reads DOMAIN and
 * PROJECT_NAME to build its host names, and ScreenRecorder reads PACKAGE_NAME to name its video
 * folder.
 */
package app.config;

public final class AppConfig {
    public static final String DOMAIN = "main.example";
    public static final boolean DEBUG = false;
    public static final String PACKAGE_NAME = "com.example.yxh27";
    public static final String FLAVOR = "shadow";
    public static final String APP_CODE = "yxh27";
    public static final String VERSION_NAME = "6.2.4190";
    public static final int VERSION_CODE = 4190;
    public static final String PROJECT_NAME = "yxh27";
    public static final String CHANNEL = "yueyou";
    public static final String ALT_DOMAIN = "alt.example";
    /**
     * Derived from PACKAGE_NAME with ".ext" appended, so changing the package name changes this
     * too.
     */
    public static final String EXT_PACKAGE_NAME = PACKAGE_NAME + ".ext";
    public static final String TEST_PACKAGE_NAME = "com.example.foza.test3";
    public static final String BRAND = "yin2e";
    public static final boolean FLAG_ENABLED = true;
    /**
     * Always the same value as PACKAGE_NAME.
     */
    public static final String APPLICATION_ID = PACKAGE_NAME;
    public static final String SIGNATURE = "0C7EF1C64A8197E04A8FEC3586069256";
}
