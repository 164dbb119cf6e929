// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.spell.AbstractAugment, written for RAD Companion from its
// reflective lookup (the type that tells augments from effects).
package com.hollingsworth.arsnouveau.api.spell;

public abstract class AbstractAugment extends AbstractSpellPart {
    protected AbstractAugment(String path) {
        super(path);
    }
}
