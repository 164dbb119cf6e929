// Stand-in for Ars Nouveau's com.hollingsworth.arsnouveau.setup.registry.CapabilityRegistry, written for RAD Companion from its
// reflective lookup (getMana(LivingEntity)).
package com.hollingsworth.arsnouveau.setup.registry;

import com.hollingsworth.arsnouveau.api.mana.IManaCap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.common.util.LazyOptional;

/** Each living entity's mana, by UUID: none until something sets it (the start's mana line). */
public final class CapabilityRegistry {
    private static final Map<UUID, Mana> MANA = new ConcurrentHashMap<>();

    private CapabilityRegistry() {
    }

    public static LazyOptional<IManaCap> getMana(LivingEntity entity) {
        Mana mana = MANA.computeIfAbsent(entity.m_20148_(), id -> new Mana());
        return LazyOptional.of(() -> mana);
    }

    private static final class Mana implements IManaCap {
        private double current;

        @Override
        public double getCurrentMana() {
            return current;
        }

        @Override
        public void removeMana(double amount) {
            current = Math.max(0, current - amount);
        }

        @Override
        public void setMana(double amount) {
            current = amount;
        }
    }
}
