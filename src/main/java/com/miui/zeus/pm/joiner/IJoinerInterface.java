package com.miui.zeus.pm.joiner;

/**
 * Marker of every interface joined across the host and plugin class loaders.
 */
public interface IJoinerInterface {
}
