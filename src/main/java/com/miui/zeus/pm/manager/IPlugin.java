package com.miui.zeus.pm.manager;

import com.miui.zeus.pm.interfaces.IPluginLauncher;
import com.miui.zeus.utils.k;

public interface IPlugin {
    k getVersion();
    String getPackageName();
    void loadPluginBlocked();
    boolean loadSucceeded();
    ClassLoader getClassLoader();
    IPluginLauncher getLauncher();
    String getPluginFilePath();
}
