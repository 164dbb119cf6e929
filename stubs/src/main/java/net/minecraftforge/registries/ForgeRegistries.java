// Stand-in for Forge 1.20.1's net.minecraftforge.registries.ForgeRegistries, written for RAD Companion from its calls.
package net.minecraftforge.registries;

import net.minecraft.core.Registry;
import net.minecraft.core.particles.ParticleType;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.entity.BlockEntityType;

/** Forge views of the built-in registries; each shares its entries with BuiltInRegistries. */
public final class ForgeRegistries {
    private ForgeRegistries() {
    }

    public static final IForgeRegistry<Block> BLOCKS = view(Registries.f_256747_, BuiltInRegistries.f_256975_);
    public static final IForgeRegistry<Item> ITEMS = view(Registries.f_256913_, BuiltInRegistries.f_257033_);
    public static final IForgeRegistry<EntityType<?>> ENTITY_TYPES = view(Registries.f_256939_, BuiltInRegistries.f_256780_);
    public static final IForgeRegistry<BlockEntityType<?>> BLOCK_ENTITY_TYPES =
            view(Registries.BLOCK_ENTITY_TYPE, BuiltInRegistries.BLOCK_ENTITY_TYPE);
    public static final IForgeRegistry<SoundEvent> SOUND_EVENTS = view(Registries.SOUND_EVENT, BuiltInRegistries.SOUND_EVENT);
    public static final IForgeRegistry<ParticleType<?>> PARTICLE_TYPES =
            view(Registries.PARTICLE_TYPE, BuiltInRegistries.PARTICLE_TYPE);
    public static final IForgeRegistry<Attribute> ATTRIBUTES = view(Registries.ATTRIBUTE, BuiltInRegistries.ATTRIBUTE);

    /**
     * Each view only wraps the BuiltInRegistries entry it is given, so lookups and registrations
     * through these constants act on that same registry.
     */
    private static <V> IForgeRegistry<V> view(ResourceKey<Registry<V>> key, Registry<V> vanilla) {
        return new ForgeRegistry<>(key, vanilla);
    }
}
