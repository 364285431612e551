// Stand-in for the renamed ad-mediation library (AdLib), which no registry serves: ads show nothing here.
package com.rentanix.adlib;

import java.util.HashMap;
import java.util.Map;

/** The mediation settings: which ad view class serves each platform name. */
public class AdlibConfig {

    private static final AdlibConfig INSTANCE = new AdlibConfig();

    private final Map<String, String> platforms = new HashMap<>();

    public static AdlibConfig getInstance() {
        return INSTANCE;
    }

    /** Records the ad view class name for the platform; the stand-in never loads it. */
    public void bindPlatform(String platform, String adViewClassName) {
        platforms.put(platform, adViewClassName);
    }
}
