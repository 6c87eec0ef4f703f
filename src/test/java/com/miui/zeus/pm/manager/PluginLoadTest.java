/*
 * Loads ad plugins through DownloadApkPlugin under Robolectric and checks one good APK and several
 * refused ones. load copies a prepared APK from target/test-plugins to the plugin's own file path,
 * then loads it synchronously. After a success, PluginManagerUtils must hold the launcher class,
 * version string and file time cached under the plugin name; after a failure it must hold no
 * launcher. ContextHolder is given the application before each test, ahead of any load.
 */
package com.miui.zeus.pm.manager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.miui.zeus.utils.ContextHolder;
import com.miui.zeus.utils.Version;
import com.xiaomi.ad.api.MimoPluginLauncher;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class PluginLoadTest {
    @Before
    public void setUp() {
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication());
    }

    /** Downloads target/test-plugins/NAME.apk (none when absent) as plugin NAME and loads it. */
    private static DownloadApkPlugin load(String name) throws Exception {
        DownloadApkPlugin plugin = new DownloadApkPlugin(name);
        File apk = new File("target/test-plugins", name + ".apk");
        if (apk.exists()) {
            // Files.copy fails when the target folder does not exist, so the folder is made first;
            // with no APK to copy, the plugin file stays absent.
            plugin.mPluginFile.getParentFile().mkdirs();
            Files.copy(apk.toPath(), plugin.mPluginFile.toPath());
        }
        plugin.loadPluginBlocked();
        return plugin;
    }

    @Test
    public void validPluginLoadsAndIsCached() throws Exception {
        DownloadApkPlugin plugin = load("valid");
        assertTrue(plugin.loadSucceeded());
        // The valid plugin carries version 2.1.0, which reads back both as a Version object and,
        // in the cache, as the string 2.1.0.
        assertEquals(new Version(2, 1, 0), plugin.getVersion());
        assertEquals("com.xiaomi.ad.plugin", plugin.getPackageName());
        assertEquals(MimoPluginLauncher.class.getName(), PluginManagerUtils.getLauncherInCache("valid"));
        assertEquals("2.1.0", PluginManagerUtils.getVersionInCache("valid"));
        assertEquals(plugin.mPluginFile.lastModified(),
                PluginManagerUtils.getLastModifiedTimeInCache("valid"));
        assertTrue(plugin.getLauncher() instanceof MimoPluginLauncher);
        // The plugin's class loader resolves the launcher name to the same Class object the test
        // uses, not a second copy.
        assertEquals(MimoPluginLauncher.class,
                plugin.getClassLoader().loadClass(MimoPluginLauncher.class.getName()));
    }

    @Test
    public void missingFileLauncherOrBadVersionRefuse() throws Exception {
        for (String name : new String[]{"missing", "nolauncher", "badversion"}) {
            DownloadApkPlugin plugin = load(name);
            // The name is passed as the assertion message so a failure shows which case broke;
            // each refused load must leave no class loader and no cached launcher.
            assertFalse(name, plugin.loadSucceeded());
            assertNull(name, plugin.getClassLoader());
            assertNull(name, PluginManagerUtils.getLauncherInCache(name));
        }
    }
}
