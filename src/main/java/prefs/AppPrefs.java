/*
 * Reads and writes string settings in one private SharedPreferences file through a shared
 * singleton. Every call fetches the preferences from the app held by Utils, so Utils must be
 * initialised before any method here runs.
 */
package prefs;

import android.content.SharedPreferences;

import com.blankj.utilcode.util.Utils;

import app.config.AppConfig;

public class AppPrefs {
    public static final String PREFS_NAME = "app_prefs";
    public static final String KEY_DOMAIN = "domain";
    public static final String KEY_ENV_NAME = "env_name";

    public static final AppPrefs instance = new AppPrefs();

    public static AppPrefs getInstance() {
        return instance;
    }

    public SharedPreferences prefs() {
        return Utils.getApp().getSharedPreferences(PREFS_NAME, 0);
    }

    public String getDomain() {
        // Falls back to AppConfig.DOMAIN until a domain has been stored; this class offers no
        // setter for it.
        return prefs().getString(KEY_DOMAIN, AppConfig.DOMAIN);
    }

    public String getEnvName() {
        return prefs().getString(KEY_ENV_NAME, "");
    }

    public void setEnvName(String envName) {
        // apply() writes to disk asynchronously, but later reads through prefs() in the same
        // process see the new value at once.
        prefs().edit().putString(KEY_ENV_NAME, envName).apply();
    }
}
