// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.spell.Spell, written for RAD Companion from its
// reflective lookups (new Spell(List), getCost()).
package com.hollingsworth.arsnouveau.api.spell;

import java.util.List;

/** The glyphs of a spell in order; its cost is the sum of theirs. */
public class Spell {
    private final List<AbstractSpellPart> parts;

    public Spell(List<AbstractSpellPart> parts) {
        this.parts = List.copyOf(parts);
    }

    public int getCost() {
        return parts.size() * AbstractSpellPart.COST;
    }

    public List<AbstractSpellPart> parts() {
        return parts;
    }
}
