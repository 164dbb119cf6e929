// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.spell.SpellContext, written for RAD Companion from its
// reflective lookup (SpellContext.fromEntity(Spell, LivingEntity, ItemStack)).
package com.hollingsworth.arsnouveau.api.spell;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/** A spell with its caster and the stack it is cast from. */
public record SpellContext(Spell spell, LivingEntity caster, ItemStack stack) {
    public static SpellContext fromEntity(Spell spell, LivingEntity caster, ItemStack stack) {
        return new SpellContext(spell, caster, stack);
    }
}
