// Stand-in for Minecraft 1.20.1's net.minecraft.core.particles.ParticleTypes, written for RAD Companion from its calls.
package net.minecraft.core.particles;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla particle types the mod names. The stand-in knows no vanilla names for the constants,
 * so each is registered under its field name (minecraft:f_..._); the ids the mod's cosmetic styles
 * name are registered under those ids.
 */
public final class ParticleTypes {
    private ParticleTypes() {
    }

    /** Block particles (BlockParticleOption). */
    public static final ParticleType<BlockParticleOption> f_123794_ = register("f_123794_", new ParticleType<>() { });
    /** Item particles (ItemParticleOption). */
    public static final ParticleType<ItemParticleOption> f_123752_ = register("f_123752_", new ParticleType<>() { });
    public static final SimpleParticleType f_123744_ = register("f_123744_", new SimpleParticleType());
    public static final SimpleParticleType f_123745_ = register("f_123745_", new SimpleParticleType());
    public static final SimpleParticleType f_123746_ = register("f_123746_", new SimpleParticleType());
    public static final SimpleParticleType f_123755_ = register("f_123755_", new SimpleParticleType());
    public static final SimpleParticleType f_123756_ = register("f_123756_", new SimpleParticleType());
    public static final SimpleParticleType f_123759_ = register("f_123759_", new SimpleParticleType());
    public static final SimpleParticleType f_123762_ = register("f_123762_", new SimpleParticleType());
    public static final SimpleParticleType f_123766_ = register("f_123766_", new SimpleParticleType());
    public static final SimpleParticleType f_123777_ = register("f_123777_", new SimpleParticleType());
    public static final SimpleParticleType f_123784_ = register("f_123784_", new SimpleParticleType());
    public static final SimpleParticleType f_123789_ = register("f_123789_", new SimpleParticleType());
    public static final SimpleParticleType f_123792_ = register("f_123792_", new SimpleParticleType());
    public static final SimpleParticleType f_123796_ = register("f_123796_", new SimpleParticleType());
    public static final SimpleParticleType f_123797_ = register("f_123797_", new SimpleParticleType());
    public static final SimpleParticleType f_123798_ = register("f_123798_", new SimpleParticleType());
    public static final SimpleParticleType f_123799_ = register("f_123799_", new SimpleParticleType());
    public static final SimpleParticleType f_123809_ = register("f_123809_", new SimpleParticleType());
    public static final SimpleParticleType f_123810_ = register("f_123810_", new SimpleParticleType());
    public static final SimpleParticleType f_123813_ = register("f_123813_", new SimpleParticleType());
    public static final SimpleParticleType f_175821_ = register("f_175821_", new SimpleParticleType());
    public static final SimpleParticleType f_175827_ = register("f_175827_", new SimpleParticleType());
    public static final SimpleParticleType f_175828_ = register("f_175828_", new SimpleParticleType());
    public static final SimpleParticleType f_175830_ = register("f_175830_", new SimpleParticleType());
    public static final SimpleParticleType f_175833_ = register("f_175833_", new SimpleParticleType());
    public static final SimpleParticleType f_175834_ = register("f_175834_", new SimpleParticleType());
    public static final SimpleParticleType f_235898_ = register("f_235898_", new SimpleParticleType());
    public static final SimpleParticleType f_276452_ = register("f_276452_", new SimpleParticleType());

    static {
        // Each id here gets a new instance that is none of the constants above, so looking up an
        // id like minecraft:portal never yields a constant field; in vanilla, each named id is the
        // registry entry of exactly one constant.
        for (String path : new String[] {"ash", "happy_villager", "small_flame", "soul_fire_flame", "enchant", "end_rod",
                "crimson_spore", "portal", "wax_off"}) {
            register(path, new SimpleParticleType());
        }
    }

    private static <T extends ParticleType<?>> T register(String path, T type) {
        return BuiltInRegistries.PARTICLE_TYPE.register(new ResourceLocation("minecraft", path), type);
    }
}
