/*
 * Holds the joiner API version constant; the private constructor blocks instantiation.
 */
package com.xiaomi.ad.api;

import com.miui.zeus.utils.Version;

public final class JoinerAPIConfig {
    public static final Version API_VERSION = new Version(1, 0, 0);

    private JoinerAPIConfig() {
    }
}
