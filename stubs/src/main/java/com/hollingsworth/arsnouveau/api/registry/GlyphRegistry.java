// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.registry.GlyphRegistry, written for RAD Companion from its
// reflective lookup (getSpellpart(ResourceLocation)).
package com.hollingsworth.arsnouveau.api.registry;

import com.hollingsworth.arsnouveau.api.spell.AbstractSpellPart;
import com.hollingsworth.arsnouveau.common.spell.augment.AugmentAmplify;
import com.hollingsworth.arsnouveau.common.spell.method.MethodTouch;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/** The glyphs by id: the touch method, amplify and harm, the effect glyph the combo gem examples name. */
public final class GlyphRegistry {
    private static final Map<ResourceLocation, AbstractSpellPart> PARTS = Map.of(
            MethodTouch.INSTANCE.getRegistryName(), MethodTouch.INSTANCE,
            AugmentAmplify.INSTANCE.getRegistryName(), AugmentAmplify.INSTANCE,
            new ResourceLocation("ars_nouveau", "glyph_harm"), new AbstractSpellPart("glyph_harm") { });

    private GlyphRegistry() {
    }

    public static AbstractSpellPart getSpellpart(ResourceLocation id) {
        return PARTS.get(id);
    }
}
