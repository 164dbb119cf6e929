// Stand-in for FTB Library's sidebar button, written for RAD Companion from its reflective lookups (getId,
// setCustomTextHandler(Supplier)). Not the real mod.
package dev.ftb.mods.ftblibrary.sidebar;

import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;

/** A button of the sidebar: its id and the supplier of the text drawn over it (none by default). */
public final class SidebarButton {
    private final ResourceLocation id;
    private Supplier<String> customTextHandler;

    public SidebarButton(ResourceLocation id) {
        this.id = id;
    }

    public ResourceLocation getId() {
        return id;
    }

    public void setCustomTextHandler(Supplier<String> handler) {
        this.customTextHandler = handler;
    }

    /** The text drawn over the button now: the handler's answer, or empty. */
    public String customText() {
        return customTextHandler == null ? "" : customTextHandler.get();
    }
}
