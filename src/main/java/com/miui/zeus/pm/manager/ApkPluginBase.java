/*
 * Turns a checked plugin APK into a loaded plugin. A subclass decides through
 * loadPluginBlockedInternal whether the file may be loaded, and only then does loadPluginBlocked
 * build a DexClassLoader over it, with this SDK's own loader as parent. getLauncher then creates
 * the mLauncher class from that loader and keeps the instance. The cache helpers read and write
 * the launcher name, version and file time through PluginManagerUtils, keyed by mPluginName.
 * mPluginFile must be set before any call that uses the path.
 */
package com.miui.zeus.pm.manager;

import android.content.pm.PackageInfo;

import com.miui.zeus.logger.Logger;
import com.miui.zeus.pm.interfaces.IPluginLauncher;
import com.miui.zeus.utils.ContextHolder;
import com.miui.zeus.utils.Version;

import dalvik.system.DexClassLoader;

import java.io.File;

/**
 * A plugin APK: subclasses check it, this base makes its class loader and launcher and keeps
 * the launcher, version and file time cached under the plugin's name.
 */
abstract class ApkPluginBase implements IPlugin {
    /**
     * Subfolder of the app's files directory: getRootDir returns filesDir/zeus_plugins.
     */
    private static final String PLUGIN_ROOT_DIR = "zeus_plugins";

    protected final String mPluginName;
    protected File mPluginFile;
    protected String mLauncher;
    protected Version mVersion;
    /**
     * Stays null until loadPluginBlocked succeeds; loadSucceeded and getLauncher both test it.
     */
    private ClassLoader mClassLoader;
    private IPluginLauncher mPluginLauncher;

    ApkPluginBase(String pluginName) {
        mPluginName = pluginName;
    }

    protected abstract String getTagPrefix();

    protected abstract File getPluginSoFileDirFile();

    protected abstract boolean loadPluginBlockedInternal();

    protected File getRootDir() {
        return new File(ContextHolder.getApplicationContext().getFilesDir(), PLUGIN_ROOT_DIR);
    }

    @Override
    public String getPluginFilePath() {
        // Throws NullPointerException when mPluginFile has not been set.
        return mPluginFile.getAbsolutePath();
    }

    @Override
    public void loadPluginBlocked() {
        if (loadPluginBlockedInternal()) {
            // No optimized-dex folder is passed. Native libraries are searched in the subclass's
            // so folder, and the parent loader is asked first for each class, so classes the SDK
            // already has are not loaded again from the plugin.
            mClassLoader = new DexClassLoader(getPluginFilePath(), null,
                    getPluginSoFileDirFile().getAbsolutePath(), ApkPluginBase.class.getClassLoader());
        }
    }

    @Override
    public boolean loadSucceeded() {
        return mClassLoader != null;
    }

    @Override
    public ClassLoader getClassLoader() {
        return mClassLoader;
    }

    @Override
    public IPluginLauncher getLauncher() {
        // The launcher is created at most once. A failed attempt leaves the field null, so the
        // next call tries again. Before a successful load, this returns null.
        if (mPluginLauncher == null && mClassLoader != null) {
            try {
                mPluginLauncher = (IPluginLauncher) mClassLoader.loadClass(mLauncher)
                        .getDeclaredConstructor().newInstance();
            } catch (Exception e) {
                Logger.e(getTagPrefix(), "Create launcher " + mLauncher + " exception", e);
            }
        }
        return mPluginLauncher;
    }

    @Override
    public Version getVersion() {
        return mVersion;
    }

    @Override
    public String getPackageName() {
        PackageInfo info = ContextHolder.getApplicationContext().getPackageManager()
                .getPackageArchiveInfo(getPluginFilePath(), 0);
        // Read from the APK file on every call; an archive that can't be parsed gives null.
        return info == null ? null : info.packageName;
    }

    protected String getLauncherInCache() {
        return PluginManagerUtils.getLauncherInCache(mPluginName);
    }

    protected void setLauncherInCache(String launcher) {
        PluginManagerUtils.setLauncherInCache(mPluginName, launcher);
    }

    protected Version getVersionInCache() {
        // A null or malformed cached string yields an invalid Version, -1.-1.-1.
        return new Version(PluginManagerUtils.getVersionInCache(mPluginName));
    }

    protected void setVersionInCache(Version version) {
        PluginManagerUtils.setVersionInCache(mPluginName, version.toString());
    }

    protected long getLastModifiedTimeInCache() {
        return PluginManagerUtils.getLastModifiedTimeInCache(mPluginName);
    }

    protected void setLastModifiedTimeInCache(long lastModifiedTime) {
        PluginManagerUtils.setLastModifiedTimeInCache(mPluginName, lastModifiedTime);
    }

    @Override
    public String toString() {
        // For example, name n, file f and version 1.2.3 print as Plugin[n, f, v1.2.3]; an unset
        // version prints vnull.
        return "Plugin[" + mPluginName + ", " + mPluginFile + ", v" + mVersion + "]";
    }
}
