// Stand-in for Minecraft 1.20.1's net.minecraft.sounds.SoundEvents, written for RAD Companion from its calls.
package net.minecraft.sounds;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * The vanilla sounds the mod names. The stand-in knows no vanilla sound names for the constants, so
 * each is registered under its field name (minecraft:f_..._); the ids the mod's default configs name
 * are registered under those ids.
 */
public final class SoundEvents {
    private SoundEvents() {
    }

    public static final SoundEvent f_11668_ = register("f_11668_");
    public static final SoundEvent f_11669_ = register("f_11669_");
    public static final SoundEvent f_11677_ = register("f_11677_");
    public static final SoundEvent f_11678_ = register("f_11678_");
    public static final SoundEvent f_11691_ = register("f_11691_");
    public static final SoundEvent f_11702_ = register("f_11702_");
    public static final SoundEvent f_11705_ = register("f_11705_");
    public static final SoundEvent f_11713_ = register("f_11713_");
    public static final SoundEvent f_11752_ = register("f_11752_");
    public static final SoundEvent f_11753_ = register("f_11753_");
    public static final SoundEvent f_11852_ = register("f_11852_");
    public static final SoundEvent f_11862_ = register("f_11862_");
    public static final SoundEvent f_11865_ = register("f_11865_");
    public static final SoundEvent f_11871_ = register("f_11871_");
    public static final SoundEvent f_11874_ = register("f_11874_");
    public static final SoundEvent f_11886_ = register("f_11886_");
    public static final SoundEvent f_11889_ = register("f_11889_");
    public static final SoundEvent f_11913_ = register("f_11913_");
    public static final SoundEvent f_11983_ = register("f_11983_");
    public static final SoundEvent f_12008_ = register("f_12008_");
    public static final SoundEvent f_12010_ = register("f_12010_");
    public static final SoundEvent f_12031_ = register("f_12031_");
    public static final SoundEvent f_12032_ = register("f_12032_");
    public static final SoundEvent f_12057_ = register("f_12057_");
    public static final SoundEvent f_12059_ = register("f_12059_");
    public static final SoundEvent f_12228_ = register("f_12228_");
    public static final SoundEvent f_12290_ = register("f_12290_");
    public static final SoundEvent f_12291_ = register("f_12291_");
    public static final SoundEvent f_12311_ = register("f_12311_");
    public static final SoundEvent f_12312_ = register("f_12312_");
    public static final SoundEvent f_12317_ = register("f_12317_");
    public static final SoundEvent f_12346_ = register("f_12346_");
    public static final SoundEvent f_12359_ = register("f_12359_");
    public static final SoundEvent f_12360_ = register("f_12360_");
    public static final SoundEvent f_12361_ = register("f_12361_");
    public static final SoundEvent f_12363_ = register("f_12363_");
    public static final SoundEvent f_12404_ = register("f_12404_");
    public static final SoundEvent f_12436_ = register("f_12436_");
    public static final SoundEvent f_12446_ = register("f_12446_");
    public static final SoundEvent f_12458_ = register("f_12458_");
    public static final SoundEvent f_12461_ = register("f_12461_");
    public static final SoundEvent f_12462_ = register("f_12462_");
    public static final SoundEvent f_12507_ = register("f_12507_");
    public static final SoundEvent f_12520_ = register("f_12520_");
    public static final SoundEvent f_12521_ = register("f_12521_");
    public static final SoundEvent f_12530_ = register("f_12530_");
    public static final SoundEvent f_12557_ = register("f_12557_");
    public static final SoundEvent f_12576_ = register("f_12576_");
    public static final SoundEvent f_12578_ = register("f_12578_");
    public static final SoundEvent f_12598_ = register("f_12598_");
    public static final SoundEvent f_12603_ = register("f_12603_");
    public static final SoundEvent f_12608_ = register("f_12608_");
    public static final SoundEvent f_12615_ = register("f_12615_");
    public static final SoundEvent f_12645_ = register("f_12645_");
    public static final SoundEvent f_12646_ = register("f_12646_");
    public static final SoundEvent f_144049_ = register("f_144049_");
    public static final SoundEvent f_144052_ = register("f_144052_");
    public static final SoundEvent f_144108_ = register("f_144108_");
    public static final SoundEvent f_144110_ = register("f_144110_");
    public static final SoundEvent f_144111_ = register("f_144111_");
    public static final SoundEvent f_144112_ = register("f_144112_");
    public static final SoundEvent f_144212_ = register("f_144212_");
    public static final SoundEvent f_144242_ = register("f_144242_");
    public static final SoundEvent f_144243_ = register("f_144243_");
    public static final SoundEvent f_144245_ = register("f_144245_");
    public static final SoundEvent f_215708_ = register("f_215708_");
    public static final SoundEvent f_215710_ = register("f_215710_");
    public static final SoundEvent f_215762_ = register("f_215762_");
    public static final SoundEvent f_271535_ = register("f_271535_");
    public static final SoundEvent f_276532_ = register("f_276532_");

    static {
        // These three are registered with no constant kept, so here only a registry lookup by id
        // reaches them, while in Minecraft each of these ids is also held by a constant of this
        // class.
        register("item.book.page_turn");
        register("entity.experience_orb.pickup");
        register("entity.player.levelup");
    }

    private static SoundEvent register(String path) {
        ResourceLocation id = new ResourceLocation("minecraft", path);
        return BuiltInRegistries.SOUND_EVENT.register(id, SoundEvent.m_262824_(id));
    }
}
