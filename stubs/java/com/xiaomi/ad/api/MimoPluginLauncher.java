// Stand-in for the ad plugin's launcher, the class a plugin APK's Launcher meta-data names.
package com.xiaomi.ad.api;

import com.miui.zeus.pm.interfaces.IPluginLauncher;

public class MimoPluginLauncher implements IPluginLauncher {
}
