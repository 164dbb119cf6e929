// Stand-in for Forge 1.20.1's net.minecraftforge.forgespi.language.IModInfo, written for RAD Companion from its calls.
package net.minecraftforge.forgespi.language;

public interface IModInfo {
    String getModId();

    String getDisplayName();
}
