// Stand-in for FTB Library's sidebar button group, written for RAD Companion from its reflective lookups
// (getButtons). Not the real mod.
package dev.ftb.mods.ftblibrary.sidebar;

import java.util.ArrayList;
import java.util.List;

/** A group of sidebar buttons. */
public final class SidebarButtonGroup {
    private final List<SidebarButton> buttons = new ArrayList<>();

    public List<SidebarButton> getButtons() {
        return buttons;
    }
}
