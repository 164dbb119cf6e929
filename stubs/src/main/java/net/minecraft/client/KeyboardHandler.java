// Stand-in for Minecraft 1.20.1's net.minecraft.client.KeyboardHandler, written for RAD Companion from its calls.
package net.minecraft.client;

import java.util.HashSet;
import java.util.Set;

/** The clipboard (a plain string) and which keys are held down (set by the start's input). */
public class KeyboardHandler {

    private String clipboard = "";
    private final Set<Integer> held = new HashSet<>();

    /** getClipboard */
    public String m_90876_() {
        return clipboard;
    }

    /** setClipboard: the text copied is printed. */
    public void m_90911_(String text) {
        clipboard = text == null ? "" : text;
        System.out.println("[clipboard] " + clipboard.stripTrailing());
    }

    /** Marks a key (GLFW key code) as held or released. */
    public void setKeyDown(int key, boolean down) {
        if (down) held.add(key);
        else held.remove(key);
    }

    public boolean isKeyDown(int key) {
        return held.contains(key);
    }

    /** Releases every held key. */
    public void releaseAll() {
        held.clear();
    }
}
