// Stand-in for Minecraft 1.20.1's com.mojang.blaze3d.platform.GlUtil, written for RAD Companion from its calls.
package com.mojang.blaze3d.platform;

public class GlUtil {

    /** The GL renderer string: there is no GPU behind the stand-in. */
    public static String m_84820_() {
        return "stand-in (no GPU)";
    }

    /** The GL driver (vendor) string: there is no driver either. */
    public static String m_84821_() {
        return "stand-in (no GL)";
    }
}
