// Stand-in for Minecraft 1.20.1's net.minecraft.core.SectionPos, written for RAD Companion from its calls.
package net.minecraft.core;

public final class SectionPos {
    private SectionPos() {
    }

    /** blockToSectionCoord: the 16-block section (chunk) index of a block coordinate. */
    public static int m_123171_(int block) {
        return block >> 4;
    }
}
