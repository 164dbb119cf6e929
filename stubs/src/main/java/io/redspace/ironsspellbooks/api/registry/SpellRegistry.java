// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.api.registry.SpellRegistry, written for
// RAD Companion from its reflective lookup (getSpell(ResourceLocation)).
package io.redspace.ironsspellbooks.api.registry;

import io.redspace.ironsspellbooks.api.spells.AbstractSpell;
import java.util.Map;
import net.minecraft.resources.ResourceLocation;

/**
 * The spells by id. The mod's own data names no Iron's spell, so this stand-in holds one spell of its own,
 * irons_spellbooks:spark, for gems to name; any other id gives null.
 */
public final class SpellRegistry {
    private static final Map<ResourceLocation, AbstractSpell> SPELLS = Map.of(
            new ResourceLocation("irons_spellbooks", "spark"), new AbstractSpell("spark") { });

    private SpellRegistry() {
    }

    public static AbstractSpell getSpell(ResourceLocation id) {
        return SPELLS.get(id);
    }
}
