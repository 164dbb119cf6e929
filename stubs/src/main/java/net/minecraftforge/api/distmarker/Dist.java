// Stand-in for Forge 1.20.1's net.minecraftforge.api.distmarker.Dist, written for RAD Companion from its calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT,
    DEDICATED_SERVER
}
