// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntitySelector, written for RAD Companion from its calls.
package net.minecraft.world.entity;

import java.util.function.Predicate;

public final class EntitySelector {
    /** Any entity that is not a spectator. */
    public static final Predicate<Entity> f_20408_ = e -> !e.m_5833_();

    private EntitySelector() {
    }
}
