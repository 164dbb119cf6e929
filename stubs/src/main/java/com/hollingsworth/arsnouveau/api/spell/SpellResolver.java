// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.spell.SpellResolver, written for RAD Companion from its
// reflective lookups (new SpellResolver(SpellContext), onResolveEffect(Level, HitResult)).
package com.hollingsworth.arsnouveau.api.spell;

import java.util.stream.Collectors;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraftforge.registries.ForgeRegistries;

/** Resolves a spell where it hit: the glyphs' effects are not simulated; it prints what was resolved on what. */
public class SpellResolver {
    private final SpellContext context;

    public SpellResolver(SpellContext context) {
        this.context = context;
    }

    public void onResolveEffect(Level level, HitResult hit) {
        String on = hit instanceof EntityHitResult e
                ? ForgeRegistries.ENTITY_TYPES.getKey(e.entity().m_6095_()) + " #" + e.entity().m_19879_() : "a block";
        System.out.println("[stand-in] Ars Nouveau resolved " + context.spell().parts().stream()
                .map(p -> p.getRegistryName().m_135815_()).collect(Collectors.joining(", ")) + " on " + on);
    }
}
