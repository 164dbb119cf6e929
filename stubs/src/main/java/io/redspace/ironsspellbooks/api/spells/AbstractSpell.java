// Stand-in for Iron's Spells 'n Spellbooks' io.redspace.ironsspellbooks.api.spells.AbstractSpell, written for
// RAD Companion from its reflective lookup (attemptInitiateCast(ItemStack, int, Level, Player, CastSource,
// boolean, String)).
package io.redspace.ironsspellbooks.api.spells;

import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/** A spell: a cast is not simulated; it prints what was cast, by whom, at which level, and succeeds. */
public abstract class AbstractSpell {
    private final String id;

    protected AbstractSpell(String id) {
        this.id = id;
    }

    public boolean attemptInitiateCast(ItemStack stack, int spellLevel, Level level, Player player, CastSource source,
            boolean triggerCooldown, String castingEquipmentSlot) {
        System.out.println("[stand-in] Iron's Spells: " + player.m_6302_() + " casts " + id + " (level " + spellLevel
                + ", from " + source + ")");
        return true;
    }
}
