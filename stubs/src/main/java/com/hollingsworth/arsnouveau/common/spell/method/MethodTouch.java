// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.common.spell.method.MethodTouch, written for RAD Companion from its
// reflective lookup (the INSTANCE field).
package com.hollingsworth.arsnouveau.common.spell.method;

import com.hollingsworth.arsnouveau.api.spell.AbstractSpellPart;

public class MethodTouch extends AbstractSpellPart {
    public static final MethodTouch INSTANCE = new MethodTouch();

    private MethodTouch() {
        super("glyph_touch");
    }
}
