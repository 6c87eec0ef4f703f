package com.xiaomi.ad.api;

import com.miui.zeus.pm.joiner.IJoinerInterface;

/**
 * Host-side bitmap maker handed to the plugin's getView.
 */
public interface IPluginBitmapCreator extends IJoinerInterface {
}
