// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.Toast, written for RAD Companion from its calls.
package net.minecraft.client.gui.components.toasts;

import net.minecraft.client.gui.GuiGraphics;

/** A small notice shown in the corner; it draws itself and says whether it is still shown. */
public interface Toast {

    /** render: draws the toast and returns whether it stays. */
    Visibility m_7172_(GuiGraphics g, ToastComponent toastComponent, long timeSinceLastVisible);

    /** width */
    int m_7828_();

    /** height */
    int m_94899_();

    enum Visibility {
        SHOW,
        HIDE
    }
}
