// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.spell.AbstractSpellPart, written for RAD Companion from its
// reflective lookups (the type of a glyph).
package com.hollingsworth.arsnouveau.api.spell;

import net.minecraft.resources.ResourceLocation;

/** A glyph: its id under ars_nouveau; every glyph costs {@link #COST} mana. */
public abstract class AbstractSpellPart {
    public static final int COST = 10;
    private final ResourceLocation id;

    protected AbstractSpellPart(String path) {
        this.id = new ResourceLocation("ars_nouveau", path);
    }

    public ResourceLocation getRegistryName() {
        return id;
    }
}
