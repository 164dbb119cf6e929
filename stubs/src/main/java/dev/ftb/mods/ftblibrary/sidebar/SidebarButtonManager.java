// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.sidebar.SidebarButtonManager, written for RAD Companion from
// its reflective lookups (static INSTANCE, field groups). Not the real mod.
package dev.ftb.mods.ftblibrary.sidebar;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.resources.ResourceLocation;

/**
 * The client's sidebar: groups of buttons. The only button here is RAD Companion's milestone
 * button (rad_companion:milestone), created by {@link #load} as the client loads its resources.
 */
public final class SidebarButtonManager {
    public static final SidebarButtonManager INSTANCE = new SidebarButtonManager();

    private final List<SidebarButtonGroup> groups = new ArrayList<>();

    private SidebarButtonManager() {
    }

    /** Creates the buttons (once), posting SidebarButtonCreatedEvent for each. */
    public void load() {
        if (!groups.isEmpty()) return;
        SidebarButtonGroup group = new SidebarButtonGroup();
        groups.add(group);
        SidebarButton button = new SidebarButton(new ResourceLocation("rad_companion", "milestone"));
        group.getButtons().add(button);
        SidebarButtonCreatedEvent event = new SidebarButtonCreatedEvent(button);
        for (java.util.function.Consumer<SidebarButtonCreatedEvent> l : SidebarButtonCreatedEvent.EVENT.listeners()) l.accept(event);
    }

    /** Every button with the text drawn over it, one line each, as the sidebar shows them. */
    public String dump() {
        StringBuilder out = new StringBuilder();
        for (SidebarButtonGroup group : groups) {
            for (SidebarButton button : group.getButtons()) {
                String text = button.customText();
                out.append("[sidebar] ").append(button.getId()).append(text.isEmpty() ? "" : " " + text).append('\n');
            }
        }
        return out.toString();
    }
}
