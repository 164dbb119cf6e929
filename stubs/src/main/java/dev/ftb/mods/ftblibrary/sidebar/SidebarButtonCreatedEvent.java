// Stand-in for FTB Library's dev.ftb.mods.ftblibrary.sidebar.SidebarButtonCreatedEvent, written for RAD Companion
// from its reflective lookups (static EVENT with register(Object), getButton). Not the real mod.
package dev.ftb.mods.ftblibrary.sidebar;

import java.util.function.Consumer;

import dev.architectury.event.Event;

/** A sidebar button was created. */
public final class SidebarButtonCreatedEvent {
    public static final Event<Consumer<SidebarButtonCreatedEvent>> EVENT = new Event<>();

    private final SidebarButton button;

    public SidebarButtonCreatedEvent(SidebarButton button) {
        this.button = button;
    }

    public SidebarButton getButton() {
        return button;
    }
}
