/*
 * Builds base URLs for the API, user, game, site, image and click hosts from a scheme, a domain
 * and an environment name stored in AppPrefs. initUrls runs in the constructor of the eagerly
 * created singleton and again after setEnv or updateScheme change those inputs, so the getters
 * always reflect the last rebuild. Environment a or c swaps in prefixed host names; any other
 * stored name keeps the defaults.
 */
package app.server;

import app.config.AppConfig;
import prefs.AppPrefs;

public class ServerUrls {

    // Constant names are stored in and compared against preferences
    public enum Environment {
        a,
        c
    }

    public static ServerUrls instance = new ServerUrls();
    public String apiUrl;
    public String siteUrl;
    public String imageUrl;
    public String userUrl;
    public String gameUrl;
    public String clickUrl;
    public String legacyDomain = "legacy.example";
    public String scheme = "https";
    public String domain = AppConfig.DOMAIN;
    public String clickDomain = "track.example";

    public ServerUrls() {
        initUrls();
    }

    public static ServerUrls getInstance() {
        return instance;
    }

    public String getApiUrl() {
        return this.apiUrl;
    }

    public String getClickUrl() {
        return this.clickUrl;
    }

    public String getGameUrl() {
        // The only getter that turns null into an empty string.
        return this.gameUrl == null ? "" : this.gameUrl;
    }

    public String getImageUrl() {
        return this.imageUrl;
    }

    public String getSiteUrl() {
        return this.siteUrl;
    }

    public String getUserUrl() {
        return this.userUrl;
    }

    public boolean isCurrentDomain() {
        // Compares the stored domain with the current domain field, ignoring case.
        return AppPrefs.getInstance().getDomain().equalsIgnoreCase(domain);
    }

    public final void initUrls() {
        String userPrefix = "u";
        String gamePrefix = "game";
        String clickPrefix = "click";
        String apiPrefix = "yxh27";
        String env = AppPrefs.getInstance().getEnvName();
        // Matching ignores case, e.g. a stored "A" selects the aa prefixes.
        if (Environment.a.name().equalsIgnoreCase(env)) {
            apiPrefix = "aaapi";
            userPrefix = "aau";
            gamePrefix = "aagame";
            clickPrefix = "aaclick";
        } else if (Environment.c.name().equalsIgnoreCase(env)) {
            apiPrefix = "ccapi";
            userPrefix = "ccu";
            gamePrefix = "ccgame";
            clickPrefix = "ccclick";
        }
        apiUrl = scheme + "://" + apiPrefix + "." + domain + "/";
        userUrl = scheme + "://" + userPrefix + "." + domain + "/";
        // gameUrl uses legacyDomain instead of domain; clickUrl ignores both scheme and domain.
        gameUrl = scheme + "://" + gamePrefix + "." + legacyDomain + "/";
        siteUrl = scheme + "://" + AppConfig.PROJECT_NAME + "." + domain + "/";
        imageUrl = scheme + "://image." + domain + "/";
        clickUrl = "https://" + clickPrefix + "." + clickDomain + "/";
    }

    public void setEnv(Environment environment) {
        // A null environment stores an empty name, which matches neither constant and restores the
        // default prefixes.
        AppPrefs.getInstance().setEnvName(environment == null ? "" : environment.name());
        initUrls();
    }

    public void updateScheme() {
        // A matching stored domain selects https and the configured domain; otherwise http and the
        // stored domain are used.
        if (isCurrentDomain()) {
            scheme = "https";
            domain = AppConfig.DOMAIN;
        } else {
            scheme = "http";
            domain = AppPrefs.getInstance().getDomain();
        }
        initUrls();
    }

    public boolean isCcEnv() {
        return Environment.c.name().equalsIgnoreCase(AppPrefs.getInstance().getEnvName());
    }

    public boolean isAaEnv() {
        return Environment.a.name().equalsIgnoreCase(AppPrefs.getInstance().getEnvName());
    }
}
