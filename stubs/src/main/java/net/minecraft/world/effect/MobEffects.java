// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffects, written for RAD Companion from its calls.
package net.minecraft.world.effect;

import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;

public class MobEffects {
    public static final MobEffect f_19597_ = new MobEffect("effect.minecraft.slowness", false)
            .addAttributeModifier(Attributes.f_22279_, "b6bd8cd8-3c5b-4eb7-b00d-86983c9aa4f6", -0.15,
                    AttributeModifier.Operation.MULTIPLY_TOTAL);
    public static final MobEffect f_19600_ = new MobEffect("effect.minecraft.strength", true)
            .addAttributeModifier(Attributes.f_22281_, "415fa7cb-4ea5-48ff-9c24-69537636b03e", 3.0,
                    AttributeModifier.Operation.ADDITION);
    /**
     * Nausea, poison and glowing are bare names here; Minecraft's poison deals damage over time
     * and glowing outlines the entity.
     */
    public static final MobEffect f_19604_ = new MobEffect("effect.minecraft.nausea", false);
    public static final MobEffect f_19613_ = new MobEffect("effect.minecraft.weakness", false)
            .addAttributeModifier(Attributes.f_22281_, "ca1bffbe-c9f1-4868-a507-fd47ceab57be", -4.0,
                    AttributeModifier.Operation.ADDITION);
    public static final MobEffect f_19614_ = new MobEffect("effect.minecraft.poison", false);
    public static final MobEffect f_19619_ = new MobEffect("effect.minecraft.glowing", false);
}
