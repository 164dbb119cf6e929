// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.api.spells.CastSource, written for
// RAD Companion from its reflective lookup (the SCROLL constant).
package io.redspace.ironsspellbooks.api.spells;

public enum CastSource {
    SCROLL
}
