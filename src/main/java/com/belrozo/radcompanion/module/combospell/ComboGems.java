/*
 * Finds combo-spell bonuses among the Apotheosis gems socketed in a stack and lists every
 * registered gem that carries one. firstBonus walks the sockets in the order SocketHelper returns
 * them and stops at the first match; hasComboGem is that same search reduced to a boolean.
 */
package com.belrozo.radcompanion.module.combospell;

import com.belrozo.radcompanion.module.combospell.bonus.ComboSpellBonus;

import dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemInstance;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;

/**
 * Reads combo-spell gems from a gear {@link ItemStack} via Apotheosis's
 * {@link SocketHelper}.
 */
public final class ComboGems {
    private ComboGems() {}

    /**
     * @return the first {@link ComboSpellBonus} on the stack, or {@code null} if none.
     *     A stack with several combo gems uses only the first.
     */
    @Nullable
    public static ComboSpellBonus firstBonus(ItemStack stack) {
        if (stack == null || stack.m_41619_()) return null;
        for (GemInstance inst : SocketHelper.getGems(stack)) {
            // Invalid gem instances are skipped before their gem is dereferenced with get().
            if (!inst.isValid()) continue;
            for (GemBonus bonus : inst.gem().get().getBonuses()) {
                // Returns at the first combo bonus of the first valid gem that has one; later
                // bonuses and gems are never read.
                if (bonus instanceof ComboSpellBonus cs) return cs;
            }
        }
        return null;
    }

    public static boolean hasComboGem(ItemStack stack) {
        return firstBonus(stack) != null;
    }

    /** Ids of all registered gems that carry a {@link ComboSpellBonus}, sorted. */
    public static List<ResourceLocation> allComboGemIds() {
        List<ResourceLocation> out = new ArrayList<>();
        for (Gem gem : GemRegistry.INSTANCE.getValues()) {
            for (GemBonus bonus : gem.getBonuses()) {
                if (bonus instanceof ComboSpellBonus) {
                    ResourceLocation id = GemRegistry.INSTANCE.getKey(gem);
                    if (id != null) out.add(id);
                    // break stops after the first combo bonus, so a gem with several is listed
                    // once; gems without a registry key are left out.
                    break;
                }
            }
        }
        // Sorting gives a stable order that does not depend on registry iteration order.
        out.sort(ResourceLocation::compareTo);
        return out;
    }
}
