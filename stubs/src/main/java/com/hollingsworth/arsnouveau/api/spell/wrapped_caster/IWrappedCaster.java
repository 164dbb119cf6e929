// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.spell.wrapped_caster.IWrappedCaster, written for RAD Companion
// from its reflective lookup (the class must exist; nothing of it is called on the path the stand-in offers).
package com.hollingsworth.arsnouveau.api.spell.wrapped_caster;

public interface IWrappedCaster {
}
