package com.xiaomi.ad.api;

import com.miui.zeus.utils.k;

/**
 * Holds constants only. The private constructor prevents instances.
 */
public final class JoinerAPIConfig {
    public static final k API_VERSION = new k(1, 0, 0);

    private JoinerAPIConfig() {
    }
}
