// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.ai.attributes.Attributes, written for RAD Companion from its calls.
package net.minecraft.world.entity.ai.attributes;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;

/**
 * Only seven of the game's attributes exist here; it also defines others such as attack knockback
 * and flying speed.
 */
public class Attributes {
    public static final Attribute f_22276_ = register("generic.max_health", 20.0, 1.0, 1024.0);
    public static final Attribute f_22277_ = register("generic.follow_range", 32.0, 0.0, 2048.0);
    public static final Attribute f_22278_ = register("generic.knockback_resistance", 0.0, 0.0, 1.0);
    public static final Attribute f_22279_ = register("generic.movement_speed", 0.7, 0.0, 1024.0);
    public static final Attribute f_22281_ = register("generic.attack_damage", 2.0, 0.0, 2048.0);
    public static final Attribute f_22284_ = register("generic.armor", 0.0, 0.0, 30.0);
    public static final Attribute f_22286_ = register("generic.luck", 0.0, -1024.0, 1024.0);

    private static Attribute register(String path, double defaultValue, double min, double max) {
        Attribute attribute = new Attribute("attribute.name." + path, defaultValue, min, max);
        return BuiltInRegistries.ATTRIBUTE.register(new ResourceLocation("minecraft", path), attribute);
    }
}
