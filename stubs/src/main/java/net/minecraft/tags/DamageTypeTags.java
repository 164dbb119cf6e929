// Stand-in for Minecraft 1.20.1's net.minecraft.tags.DamageTypeTags, written for RAD Companion from its calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.damagesource.DamageType;

/**
 * The damage type tags the mod names. Their ids follow from the mod's use: f_268490_ is the damage a
 * guard cannot block, f_268738_ the damage an invulnerable entity still takes.
 */
public final class DamageTypeTags {
    private DamageTypeTags() {
    }

    public static final TagKey<DamageType> f_268490_ = create("bypasses_shield");
    public static final TagKey<DamageType> f_268738_ = create("bypasses_invulnerability");

    private static TagKey<DamageType> create(String path) {
        return TagKey.m_203882_(Registries.DAMAGE_TYPE, new ResourceLocation("minecraft", path));
    }
}
