/*
 * Static client-side keyboard query that delegates to a Screen helper.
 */
package com.belrozo.radcompanion.core.client;

import net.minecraft.client.gui.screens.Screen;

/**
 * Keyboard helpers.
 */
public final class ClientKeys {

    private ClientKeys() {}

    /** True while a shift key is held. */
    public static boolean shiftDown() {
        return Screen.m_96638_();
    }
}
