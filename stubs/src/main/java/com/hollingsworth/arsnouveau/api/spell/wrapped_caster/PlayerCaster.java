// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.api.spell.wrapped_caster.PlayerCaster, written for RAD Companion
// from its reflective lookup (new PlayerCaster(Player)).
package com.hollingsworth.arsnouveau.api.spell.wrapped_caster;

import net.minecraft.world.entity.player.Player;

public record PlayerCaster(Player player) implements IWrappedCaster {
}
