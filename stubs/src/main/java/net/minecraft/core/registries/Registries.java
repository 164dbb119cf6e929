// Stand-in for Minecraft 1.20.1's net.minecraft.core.registries.Registries, written for RAD Companion from its calls.
package net.minecraft.core.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.damagesource.DamageType;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.levelgen.structure.Structure;

/** The keys of the registries; the field names the mod uses keep their SRG names. */
public final class Registries {
    private Registries() {
    }

    /** Blocks. */
    public static final ResourceKey<Registry<Block>> f_256747_ = key("block");
    /** Items. */
    public static final ResourceKey<Registry<Item>> f_256913_ = key("item");
    /** Entity types. */
    public static final ResourceKey<Registry<EntityType<?>>> f_256939_ = key("entity_type");
    /** Levels (dimensions). */
    public static final ResourceKey<Registry<Level>> f_256858_ = key("dimension");
    /** Structures. */
    public static final ResourceKey<Registry<Structure>> f_256944_ = key("worldgen/structure");
    /** Creative mode tabs. */
    public static final ResourceKey<Registry<CreativeModeTab>> f_279569_ = key("creative_mode_tab");

    /**
     * Only the registry keys declared here exist in this stub; the real Registries class declares
     * keys for many more registries.
     */
    public static final ResourceKey<Registry<BlockEntityType<?>>> BLOCK_ENTITY_TYPE = key("block_entity_type");
    public static final ResourceKey<Registry<SoundEvent>> SOUND_EVENT = key("sound_event");
    public static final ResourceKey<Registry<ParticleType<?>>> PARTICLE_TYPE = key("particle_type");
    public static final ResourceKey<Registry<Attribute>> ATTRIBUTE = key("attribute");
    public static final ResourceKey<Registry<DamageType>> DAMAGE_TYPE = key("damage_type");

    private static <T> ResourceKey<Registry<T>> key(String path) {
        return ResourceKey.createRegistryKey(new ResourceLocation("minecraft", path));
    }
}
