/*
 * Checks PluginUpdater.doUpdate against a local PluginUpdateServer that serves the files of a
 * temporary folder, and against a port where nothing listens. The info helper builds every
 * PluginUpdaterInfo from fixed values, so only the update URL and the installed plugin version
 * change between calls. The first test checks three things: which file is offered, every query
 * parameter and clientInfo field the updater sends, and that an empty result comes back once the
 * installed version is the newest. The second test checks that a refused connection gives a null
 * result after two logged attempts.
 */
package com.miui.zeus.pm.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.utils.ContextHolder;
import com.miui.zeus.utils.Version;
import com.miui.zeus.utils.http.HttpResult;
import com.xiaomi.ad.api.JoinerAPIConfig;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.net.ServerSocket;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class PluginUpdaterTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Before
    public void setUp() {
        // The application is put into the static ContextHolder before each test, and the package
        // name sent as pn and inside clientInfo is compared with this same application.
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    /**
     * The SDK version 3.0.1 and the JoinerAPIConfig.API_VERSION given here come back in the
     * request as sv and jav.
     */
    private static PluginUpdaterInfo info(String url, Version current) {
        return new PluginUpdaterInfo("mimo", new Version(3, 0, 1), JoinerAPIConfig.API_VERSION, url,
                "key", "token", "md5").setCurrentPluginVersion(current);
    }

    @Test
    public void newerPluginIsOffered() throws Exception {
        // The folder holds two versions of mimo and a higher version under another name, and the
        // test expects mimo_2.1.0 to be offered rather than other_9.0.0.
        for (String name : new String[]{"mimo_1.0.0.apk", "mimo_2.1.0.apk", "other_9.0.0.apk"}) {
            new File(folder.getRoot(), name).createNewFile();
        }
        PluginUpdateServer server = new PluginUpdateServer(folder.getRoot());
        try {
            // getUrl turns a path into an absolute URL on the running server, and the same call
            // builds the expected download URL below.
            String url = server.getUrl("/update");
            HttpResult<PluginUpdater.RemotePlugin> response = new PluginUpdater(info(url, new Version(1, 0, 0))).doUpdate();
            assertEquals(200, response.getStatusCode());
            assertTrue(response.getResult().hasContent());
            assertEquals("2.1.0", response.getResult().mVersion);
            assertEquals(server.getUrl("/files/mimo_2.1.0.apk"), response.getResult().mPluginUrl);

            // These are the parameters the server recorded from the request that doUpdate just
            // made.
            Map<String, String> sent = server.mLastParams;
            assertEquals("1", sent.get("apiLevel"));
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(), sent.get("pn"));
            assertEquals("1", sent.get("v"));
            assertEquals("mimo", sent.get("pln"));
            assertEquals("1.0.0", sent.get("plv"));
            assertEquals("3.0.1", sent.get("sv"));
            // jav is expected to read 1.0.0 because JoinerAPIConfig.API_VERSION was passed into
            // info.
            assertEquals("1.0.0", sent.get("jav"));
            assertEquals("key", sent.get("appKey"));
            JSONObject clientInfo = new JSONObject(sent.get("clientInfo"));
            assertEquals(RuntimeEnvironment.getApplication().getPackageName(),
                    clientInfo.getJSONObject("applicationInfo").getString("packageName"));
            assertTrue(clientInfo.getJSONObject("deviceInfo").has("model"));
            assertTrue(clientInfo.getJSONObject("userInfo").has("language"));
            assertEquals("3.0.1", clientInfo.getJSONObject("context").getString("sv"));

            // The second request goes to the same server, now with the installed version equal to
            // the newest file, 2.1.0. A result still comes back, but it has no content.
            response = new PluginUpdater(info(url, new Version(2, 1, 0))).doUpdate();
            assertFalse(response.getResult().hasContent());
        } finally {
            server.stop();
        }
    }

    @Test
    public void nothingListeningTriesTwiceAndGivesNull() throws Exception {
        int port;
        // Port 0 asks the system for a free port, and closing the socket straight away leaves that
        // port with nothing listening, so the connection is refused.
        try (ServerSocket socket = new ServerSocket(0)) {
            port = socket.getLocalPort();
        }
        PluginUpdater updater = new PluginUpdater(info("http://127.0.0.1:" + port + "/update", new Version(1, 0, 0)));
        assertNull(updater.doUpdate());
        // Exactly two log entries with this message are expected, meaning the failed request is
        // tried twice before doUpdate gives null.
        assertEquals(2, ShadowLog.getLogs().stream()
                .filter(log -> log.msg.equals("doUpdate exception")).count());
    }
}
