// Stand-in for Minecraft 1.20.1's net.minecraft.world.damagesource.DamageTypes, written for RAD Companion from its calls.
package net.minecraft.world.damagesource;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/** The vanilla damage types the stand-in's damage sources use, registered under their ids. */
public final class DamageTypes {
    public static final DamageType MOB_ATTACK = register("mob_attack", "mob");
    public static final DamageType PLAYER_ATTACK = register("player_attack", "player");
    public static final DamageType IN_FIRE = register("in_fire", "inFire");
    public static final DamageType ON_FIRE = register("on_fire", "onFire");
    /**
     * Vanilla's EXPLOSION is minecraft:explosion; this one holds the player_explosion id and its
     * message.
     */
    public static final DamageType EXPLOSION = register("player_explosion", "explosion.player");
    public static final DamageType INDIRECT_MAGIC = register("indirect_magic", "indirectMagic");
    public static final DamageType GENERIC = register("generic", "generic");
    public static final DamageType GENERIC_KILL = register("generic_kill", "genericKill");
    public static final DamageType ARROW = register("arrow", "arrow");
    public static final DamageType FALL = register("fall", "fall");

    private DamageTypes() {
    }

    /**
     * Vanilla keeps damage types in a data-driven registry, not a built-in one.
     */
    private static DamageType register(String path, String msgId) {
        return BuiltInRegistries.DAMAGE_TYPE.register(new ResourceLocation("minecraft", path), new DamageType(msgId));
    }
}
