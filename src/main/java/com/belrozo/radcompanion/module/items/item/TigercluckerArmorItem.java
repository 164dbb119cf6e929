/*
 * Defines the GeckoLib-rendered Tigerclucker armor pieces. They share one material, take their
 * rendering from client extensions, add config-driven attribute modifiers when boots are worn on
 * the feet, and build a tooltip of lore, perk, set count and set effects. The boots attributes are
 * re-read from ItemsConfig on every call. The set count and Shift detail come from client helpers
 * and fall back to zero and a hint elsewhere.
 */
package com.belrozo.radcompanion.module.items.item;

import com.belrozo.radcompanion.core.RadIds;
import com.belrozo.radcompanion.core.client.ClientKeys;
import com.belrozo.radcompanion.module.items.client.TigercluckerClient;
import com.belrozo.radcompanion.module.items.config.ItemsConfig;
import com.belrozo.radcompanion.module.items.registry.TigercluckerMaterial;
import com.google.common.collect.ImmutableMultimap;
import com.google.common.collect.Multimap;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.function.Consumer;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;
import net.minecraftforge.registries.ForgeRegistries;

import software.bernie.geckolib.animatable.GeoItem;
import software.bernie.geckolib.core.animatable.instance.AnimatableInstanceCache;
import software.bernie.geckolib.core.animation.AnimatableManager;
import software.bernie.geckolib.util.GeckoLibUtil;

/**
 * The Tigerclucker set. Four pieces (helmet/chest/legs/boots) sharing one material,
 * rendered through GeckoLib.
 */
public class TigercluckerArmorItem extends ArmorItem implements GeoItem {

    /**
     * One GeckoLib instance cache per item object, created at construction and returned unchanged
     * by getAnimatableInstanceCache.
     */
    private final AnimatableInstanceCache cache = GeckoLibUtil.createInstanceCache(this);

    public TigercluckerArmorItem(Type type, Properties props) {
        super(TigercluckerMaterial.INSTANCE, type, props);
    }

    @Override
    public void initializeClient(Consumer<IClientItemExtensions> consumer) {
        consumer.accept(TigercluckerClient.armorExtensions());
    }

    @Override
    public void registerControllers(AnimatableManager.ControllerRegistrar controllers) {
        // Static-display model; no animations needed.
    }

    @Override
    public AnimatableInstanceCache getAnimatableInstanceCache() {
        return cache;
    }

    /**
     * Boots worn on the feet add the config-driven attributes listed in
     * {@link ItemsConfig#BOOTS_ATTRIBUTES} on top of their normal armor modifiers.
     * Other pieces and slots return their normal armor modifiers.
     */
    @Override
    public Multimap<Attribute, AttributeModifier> getAttributeModifiers(EquipmentSlot slot, ItemStack stack) {
        Multimap<Attribute, AttributeModifier> base = super.getAttributeModifiers(slot, stack);
        // Anything other than boots in the feet slot returns the superclass map untouched, so the
        // config is read only for that one case.
        if (f_265916_ != Type.BOOTS || slot != EquipmentSlot.FEET) return base;

        ImmutableMultimap.Builder<Attribute, AttributeModifier> out = ImmutableMultimap.builder();
        // Base modifiers go in first, outside the try, so a failing config line can never drop the
        // normal armor values.
        out.putAll(base);
        try {
            // i counts only lines that reach a modifier; a line with an unknown attribute skips
            // it, so the offsets stay consecutive.
            int i = 0;
            for (String line : ItemsConfig.BOOTS_ATTRIBUTES.get()) {
                // Each line is split as attribute;operation;amount, so an attribute id followed by
                // multiply_base and 0.1 yields one MULTIPLY_BASE modifier of 0.1 on that
                // attribute.
                String[] p = line.split(";");
                Attribute attribute = ForgeRegistries.ATTRIBUTES.getValue(RadIds.parse(p[0].trim()));
                // An id the registry does not know skips just that line rather than ending the
                // loop.
                if (attribute == null) continue;
                AttributeModifier.Operation operation = switch (p[1].trim().toLowerCase(Locale.ROOT)) {
                    case "multiply_base" -> AttributeModifier.Operation.MULTIPLY_BASE;
                    case "multiply_total" -> AttributeModifier.Operation.MULTIPLY_TOTAL;
                    default -> AttributeModifier.Operation.ADDITION;
                };
                // Unique per config line so several modifiers can stack without UUID collisions.
                UUID id = new UUID(BOOTS_MODIFIER.getMostSignificantBits(),
                        BOOTS_MODIFIER.getLeastSignificantBits() + i++);
                // With two accepted lines the ids differ by one in their low bits. A missing
                // amount or non-numeric value throws here, and the catch ends the loop.
                out.put(attribute, new AttributeModifier(id, "Tigerclucker Quick Feet",
                        Double.parseDouble(p[2].trim()), operation));
            }
        } catch (RuntimeException ignored) {
            // Config not loaded yet or a malformed line: keep whatever was collected so far.
        }
        // A new immutable map is built on each call; with no valid lines it holds just the base
        // modifiers.
        return out.build();
    }

    private static final UUID BOOTS_MODIFIER = UUID.fromString("6a3c2f0e-6d2b-4b8e-9d1f-2c7a5e9b1f04");

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
        String k = "item.rad_companion.tigerclucker.";
        // Flavor lore line — italic gold.
        tooltip.add(Component.m_237115_(k + "lore").m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        // The switch covers all four armor types, so every piece shows exactly one perk line.
        String perk = switch (this.f_265916_) {
            case HELMET -> "cocky";
            case CHESTPLATE -> "flapping";
            case LEGGINGS -> "hoarder";
            case BOOTS -> "quick_feet";
        };
        tooltip.add(Component.m_237115_(k + "perk." + perk).m_130940_(ChatFormatting.AQUA));

        // Live set count, only known on the client side.
        int worn = (level != null && level.f_46443_) ? TigercluckerClient.piecesWorn() : 0;
        // Four pieces means the full set; when the level is null or fails the client check, worn
        // is 0, so the set line stays grey.
        boolean full = worn >= 4;
        tooltip.add(Component.m_237110_(k + "set", worn).m_130940_(full ? ChatFormatting.GOLD : ChatFormatting.GRAY));

        // Holding Shift lists the set effects; they are highlighted only while the full set is worn.
        if (level != null && level.f_46443_ && ClientKeys.shiftDown()) {
            // Without the full set both effect colours collapse to dark grey, so the list reads as
            // inactive rather than hidden.
            ChatFormatting good = full ? ChatFormatting.GREEN : ChatFormatting.DARK_GRAY;
            ChatFormatting bad = full ? ChatFormatting.RED : ChatFormatting.DARK_GRAY;
            tooltip.add(Component.m_237115_(k + "set.steady").m_130940_(good));
            tooltip.add(Component.m_237115_(k + "set.panic").m_130940_(good));
            tooltip.add(Component.m_237115_(k + "set.fall").m_130940_(good));
            tooltip.add(Component.m_237115_(k + "set.weak").m_130940_(bad));
            tooltip.add(Component.m_237115_(k + "set.jockey").m_130940_(bad));
            tooltip.add(Component.m_237115_(k + "set.fox").m_130940_(bad));
        } else {
            // Shown whenever the Shift detail is unavailable, including null-level and non-client
            // calls.
            tooltip.add(Component.m_237115_("rad_companion.tooltip.hold_shift").m_130940_(ChatFormatting.DARK_GRAY));
        }
        // The credit line is always appended last, after either branch.
        tooltip.add(Component.m_237115_(k + "credit").m_130944_(ChatFormatting.DARK_GRAY, ChatFormatting.ITALIC));
    }
}
