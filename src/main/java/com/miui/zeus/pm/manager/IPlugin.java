/*
 * Contract for a loadable plugin: a blocking load step, a success flag, and the version, package
 * name, class loader, launcher and file path it yields.
 */
package com.miui.zeus.pm.manager;

import com.miui.zeus.pm.interfaces.IPluginLauncher;
import com.miui.zeus.utils.Version;

public interface IPlugin {
    Version getVersion();
    String getPackageName();
    void loadPluginBlocked();
    boolean loadSucceeded();
    ClassLoader getClassLoader();
    IPluginLauncher getLauncher();
    String getPluginFilePath();
}
