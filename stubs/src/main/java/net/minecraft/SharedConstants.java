// Stand-in for Minecraft 1.20.1's net.minecraft.SharedConstants, written for RAD Companion from its calls.
package net.minecraft;

public final class SharedConstants {
    private SharedConstants() {
    }

    /** isAllowedChatCharacter: no section sign, no control characters, no DEL. */
    public static boolean m_136188_(char c) {
        return c != '\u00a7' && c >= ' ' && c != 127;
    }
}
