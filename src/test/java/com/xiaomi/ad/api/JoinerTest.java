/*
 * Checks that each Joiner gives back an object of its interface whose calls reach the plugin-side
 * implementation, and that listener calls come back the other way. The first test builds a loader
 * that defines its own copies of com.xiaomi.ad.api from target/classes, so the interfaces on the
 * two sides are different Class objects. The next two tests join against the test's own loader and
 * read the results back through the stubs' static sLast. The last test checks that join throws
 * ClassNotFoundException when the loader can give no classes.
 */
package com.xiaomi.ad.api;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.miui.zeus.utils.ContextHolder;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class JoinerTest {
    /** The plugin side: its own copies of com.xiaomi.ad.api, everything else from the host. */
    private ClassLoader pluginLoader() throws Exception {
        ClassLoader host = getClass().getClassLoader();
        // A null parent means this loader never reaches the system loader by itself. Names under
        // com.xiaomi.ad.api. are refused, so the URLClassLoader falls back to its own URL and
        // defines fresh copies of them. All other classes, such as Android, ContextHolder and the
        // JDK, still come from the host, so both sides share those types.
        ClassLoader parent = new ClassLoader(null) {
            @Override
            protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                if (name.startsWith("com.xiaomi.ad.api.")) {
                    throw new ClassNotFoundException(name);
                }
                return host.loadClass(name);
            }
        };
        // The path is resolved against the working directory, so the tests must run from the
        // project root.
        return new URLClassLoader(new URL[]{new File("target/classes").toURI().toURL()}, parent);
    }

    @Test
    public void nativeAdCallsCrossBothWays() throws Exception {
        // The plugin-side getView builds its TextView from ContextHolder's application context, so
        // the context must be set before that call.
        ContextHolder.setApplicationContext(RuntimeEnvironment.getApplication());
        ClassLoader plugin = pluginLoader();
        // Without two distinct Class objects, this test would pass without any call crossing
        // between loaders.
        assertNotSame(IPluginMimoNativeAdListener.class,
                plugin.loadClass(IPluginMimoNativeAdListener.class.getName()));
        IPluginMimoNativeAdListenerImpl heard = new IPluginMimoNativeAdListenerImpl();
        IPluginMimoNativeAd ad = IPluginMimoNativeAd.Joiner.join(plugin);
        ad.init("app", "pos1", heard);
        // "pos1" matches the posId given to init, so this load reports success with count 1.
        // "pos2" does not match, so the next load reports a failure.
        ad.load("pos1");
        ad.load("pos2");
        // A null convertView makes the plugin build a new TextView. The cast works because
        // android.widget comes from the host loader on both sides.
        TextView view = (TextView) ad.getView(null, 120, null);
        assertEquals("Ad pos1", view.getText().toString());
        assertEquals(120, view.getMaxWidth());
        ad.destroy();
        // The events match the call order, which shows that each callback crossed back to the host
        // listener.
        assertEquals(Arrays.asList("onAdLoadSucceeded(1)", "onAdLoadFailed", "onAdClosed"), heard.mEvents);
    }

    @Test
    public void configSettingsReachPlugin() throws Exception {
        // Here the plugin shares the test's loader. sLast is set by the Impl's constructor, so it
        // is read only after join and before any other instance is made.
        IPluginMimoPluginConfig config = IPluginMimoPluginConfig.Joiner.join(getClass().getClassLoader());
        config.setDebugOn(true);
        config.setStagingOn(true);
        config.setValidatePair("a", "b");
        config.setVersion("2.1.0");
        config.setSdkVersion("3.0.1");
        IPluginMimoPluginConfigImpl got = IPluginMimoPluginConfigImpl.sLast;
        assertTrue(got.mDebugOn && got.mStagingOn);
        assertArrayEquals(new String[]{"a", "b"}, got.mValidatePair);
        assertEquals("2.1.0", got.mVersion);
        assertEquals("3.0.1", got.mSdkVersion);
    }

    @Test
    public void listenerCallReachesPluginListener() throws Exception {
        IPluginMimoNativeAdListener listener =
                IPluginMimoNativeAdListener.Joiner.join(getClass().getClassLoader());
        listener.onAdLoadSucceeded(3);
        assertEquals(Arrays.asList("onAdLoadSucceeded(3)"), IPluginMimoNativeAdListenerImpl.sLast.mEvents);
    }

    @Test
    public void loaderWithoutImplMakesJoinThrow() {
        // A loader with no URLs and a null parent can load only bootstrap classes.
        assertThrows(ClassNotFoundException.class,
                () -> IPluginMimoPluginConfig.Joiner.join(new URLClassLoader(new URL[0], null)));
    }
}
