/*
 * Checks how ServerUrls builds its base addresses from the stored environment choice and the
 * stored domain. setUp initialises Utils so AppPrefs can reach SharedPreferences, then replaces
 * the ServerUrls singleton. Robolectric gives each test a fresh application and preferences, so
 * every test starts from the default hosts.
 */
package app.server;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.blankj.utilcode.util.Utils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.config.AppConfig;
import prefs.AppPrefs;

@RunWith(RobolectricTestRunner.class)
public class ServerUrlsTest {

    @Before
    public void setUp() {
        Utils.init(RuntimeEnvironment.getApplication());
        ServerUrls.instance = new ServerUrls();
    }

    @Test
    public void defaultAddresses() {
        ServerUrls urls = ServerUrls.getInstance();
        assertEquals("https://yxh27.main.example/", urls.getApiUrl());
        assertEquals("https://u.main.example/", urls.getUserUrl());
        assertEquals("https://game.legacy.example/", urls.getGameUrl());
        assertEquals("https://yxh27.main.example/", urls.getSiteUrl());
        assertEquals("https://image.main.example/", urls.getImageUrl());
        assertEquals("https://click.track.example/", urls.getClickUrl());
    }

    @Test
    public void environmentSwitchIsStoredAndUndone() {
        ServerUrls urls = ServerUrls.getInstance();
        // Environment a switches to aa-prefixed hosts, as the api and game addresses show.
        urls.setEnv(ServerUrls.Environment.a);
        assertTrue(urls.isAaEnv());
        assertFalse(urls.isCcEnv());
        assertEquals("https://aaapi.main.example/", urls.getApiUrl());
        assertEquals("https://aagame.legacy.example/", urls.getGameUrl());

        urls.setEnv(ServerUrls.Environment.c);
        assertTrue(urls.isCcEnv());
        assertFalse(urls.isAaEnv());
        // A brand-new instance sees environment c too, which shows that setEnv stores the choice
        // rather than only changing this object.
        ServerUrls restarted = new ServerUrls();
        assertEquals("https://ccapi.main.example/", restarted.getApiUrl());
        assertEquals("https://ccclick.track.example/", restarted.getClickUrl());

        // Passing null clears both flags and brings back the default hosts.
        urls.setEnv(null);
        assertFalse(urls.isAaEnv() || urls.isCcEnv());
        assertEquals("https://yxh27.main.example/", urls.getApiUrl());
        assertEquals("https://click.track.example/", urls.getClickUrl());
    }

    @Test
    public void schemeFollowsStoredDomain() {
        ServerUrls urls = ServerUrls.getInstance();
        // An upper-case copy of the default domain still counts as current, so the comparison
        // ignores case and https is kept.
        storeDomain(AppConfig.DOMAIN.toUpperCase());
        assertTrue(urls.isCurrentDomain());
        urls.updateScheme();
        assertEquals("https://yxh27.main.example/", urls.getApiUrl());

        storeDomain("other.test");
        assertFalse(urls.isCurrentDomain());
        urls.updateScheme();
        // Any other stored domain switches to plain http and puts that domain after the yxh27
        // label.
        assertEquals("http://yxh27.other.test/", urls.getApiUrl());
    }

    /**
     * Writes the domain key directly, because AppPrefs only reads it.
     */
    private static void storeDomain(String domain) {
        AppPrefs.getInstance().prefs().edit().putString(AppPrefs.KEY_DOMAIN, domain).apply();
    }
}
