// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.BuiltInRegistries, written for RAD Companion from its calls.
package net.minecraft.core.registries;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/**
 * The built-in registries, in the order the start fires their registry events (blocks before items).
 * Vanilla holders (Items, Blocks, SoundEvents, ...) put their constants in from their static
 * initialisers; {@link #bootstrap()} loads those holders before the first lookup.
 */
public final class BuiltInRegistries {
    private BuiltInRegistries() {
    }

    private static final Map<ResourceKey<?>, Registry<?>> ALL = new LinkedHashMap<>();

    /** Blocks. */
    public static final Registry<Block> f_256975_ = add(Registries.f_256747_);
    /** Items. */
    public static final Registry<Item> f_257033_ = add(Registries.f_256913_);
    /** Entity types. */
    public static final Registry<EntityType<?>> f_256780_ = add(Registries.f_256939_);
    public static final Registry<BlockEntityType<?>> BLOCK_ENTITY_TYPE = add(Registries.BLOCK_ENTITY_TYPE);
    public static final Registry<SoundEvent> SOUND_EVENT = add(Registries.SOUND_EVENT);
    public static final Registry<ParticleType<?>> PARTICLE_TYPE = add(Registries.PARTICLE_TYPE);
    public static final Registry<Attribute> ATTRIBUTE = add(Registries.ATTRIBUTE);
    public static final Registry<DamageType> DAMAGE_TYPE = add(Registries.DAMAGE_TYPE);
    public static final Registry<CreativeModeTab> CREATIVE_MODE_TAB = add(Registries.f_279569_);

    private static <T> Registry<T> add(ResourceKey<Registry<T>> key) {
        Registry<T> registry = new Registry<>(key);
        ALL.put(key, registry);
        return registry;
    }

    /** The built-in registry with this key, or null. */
    @SuppressWarnings("unchecked")
    public static <T> Registry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (Registry<T>) ALL.get(key);
    }

    /** Every built-in registry, blocks and items first. */
    public static List<Registry<?>> all() {
        return Collections.unmodifiableList(new ArrayList<>(ALL.values()));
    }

    /** Classes whose static initialisers register vanilla entries; those not present are skipped. */
    private static final String[] HOLDERS = {
            "net.minecraft.world.level.block.Blocks",
            "net.minecraft.world.item.Items",
            "net.minecraft.world.entity.EntityType",
            "net.minecraft.world.level.block.entity.BlockEntityType",
            "net.minecraft.sounds.SoundEvents",
            "net.minecraft.core.particles.ParticleTypes",
            "net.minecraft.world.entity.ai.attributes.Attributes",
            "net.minecraft.world.damagesource.DamageTypes",
            "standin.ModpackItems", // the modpack's own items its default configs name
    };

    private static boolean bootstrapped;

    /** Loads the vanilla holders once, so their entries are in before anything is looked up. */
    public static void bootstrap() {
        if (bootstrapped) {
            return;
        }
        bootstrapped = true;
        ClassLoader loader = BuiltInRegistries.class.getClassLoader();
        for (String name : HOLDERS) {
            try {
                Class.forName(name, true, loader);
            } catch (ClassNotFoundException e) {
                // not part of this stand-in
            }
        }
    }
}
