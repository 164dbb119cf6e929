// Stand-in for Minecraft 1.20.1's net.minecraft.world.effect.MobEffect, written for RAD Companion from its calls.
package net.minecraft.world.effect;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.LivingEntity;

/** An effect: its name, whether it is good for the one who has it, and the attribute changes it makes. */
public class MobEffect {
    private final String descriptionId;
    private final boolean beneficial;
    private final Map<Attribute, AttributeModifier> modifiers = new LinkedHashMap<>();

    public MobEffect(String descriptionId, boolean beneficial) {
        this.descriptionId = descriptionId;
        this.beneficial = beneficial;
    }

    public String getDescriptionId() {
        return descriptionId;
    }

    public boolean m_19486_() {
        return beneficial;
    }

    /** An attribute change per level of the effect (the amount is multiplied by amplifier + 1). */
    public MobEffect addAttributeModifier(Attribute attribute, String uuid, double amount, AttributeModifier.Operation operation) {
        modifiers.put(attribute, new AttributeModifier(UUID.fromString(uuid), descriptionId, amount, operation));
        return this;
    }

    /** Puts the effect's attribute changes on the entity, for the given amplifier. */
    public void addAttributeModifiers(LivingEntity entity, int amplifier) {
        for (Map.Entry<Attribute, AttributeModifier> e : modifiers.entrySet()) {
            AttributeInstance inst = entity.m_21051_(e.getKey());
            if (inst == null) continue;
            AttributeModifier m = e.getValue();
            inst.m_22120_(m.getId());
            inst.m_22118_(new AttributeModifier(m.getId(), m.getName(), m.getAmount() * (amplifier + 1), m.getOperation()));
        }
    }

    /** Takes the effect's attribute changes off the entity. */
    public void removeAttributeModifiers(LivingEntity entity) {
        for (Map.Entry<Attribute, AttributeModifier> e : modifiers.entrySet()) {
            AttributeInstance inst = entity.m_21051_(e.getKey());
            if (inst != null) inst.m_22120_(e.getValue().getId());
        }
    }

    @Override
    public String toString() {
        return descriptionId;
    }
}
