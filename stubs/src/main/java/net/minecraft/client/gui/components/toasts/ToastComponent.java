// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.toasts.ToastComponent, written for RAD Companion from its calls.
package net.minecraft.client.gui.components.toasts;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.StringJoiner;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/**
 * The client's toasts. Adding a toast renders it once (into a recording GuiGraphics) and prints
 * "[toast] <class name>" followed by the texts it drew.
 */
public class ToastComponent {

    private final Minecraft minecraft;
    private final List<Toast> added = new ArrayList<>();

    public ToastComponent(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getMinecraft */
    public Minecraft m_94929_() {
        return minecraft;
    }

    /** addToast */
    public void m_94922_(Toast toast) {
        added.add(toast);
        GuiGraphics g = new GuiGraphics();
        toast.m_7172_(g, this, 0L);
        StringJoiner texts = new StringJoiner(" | ");
        for (GuiGraphics.DrawnText t : g.drawn()) texts.add(t.text());
        String name = toast.getClass().getSimpleName();
        if (name.isEmpty()) name = toast.getClass().getName();
        System.out.println("[toast] " + name + (texts.length() > 0 ? ": " + texts : ""));
    }

    /** The toasts added so far, oldest first. */
    public List<Toast> added() {
        return Collections.unmodifiableList(added);
    }
}
