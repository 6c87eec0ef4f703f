package com.miui.zeus.pm.interfaces;

/**
 * The type of a plugin's launcher, the class its Launcher meta-data names.
 */
public interface IPluginLauncher {
}
