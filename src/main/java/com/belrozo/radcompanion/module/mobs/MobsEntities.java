/*
 * Registers each mob of the module through one helper and keeps two static tables that the rest of
 * the module reads. Each public holder field calls mob during class initialisation. That call
 * queues the entity type and a spawn egg with the shared registries, adds the egg to the creative
 * tab, records a Def in ALL and stores the eye-height ratio in EYES. Because all of this happens
 * in static initialisers, the class must be loaded (init does this) before anything reads ALL or
 * EYES. onAttributes and the client renderer wiring later walk ALL, and eyeRatio reads EYES.
 */
package com.belrozo.radcompanion.module.mobs;

import com.belrozo.radcompanion.core.registry.RadRegistries;
import com.belrozo.radcompanion.module.mobs.entity.DeepslateCrab;
import com.belrozo.radcompanion.module.mobs.entity.DeepslateSentinel;
import com.belrozo.radcompanion.module.mobs.entity.FoundryBrute;
import com.belrozo.radcompanion.module.mobs.entity.FrostSentinel;
import com.belrozo.radcompanion.module.mobs.entity.MireCaiman;
import com.belrozo.radcompanion.module.mobs.entity.OreGolem;
import com.belrozo.radcompanion.module.mobs.entity.ShardKnight;
import com.belrozo.radcompanion.module.mobs.entity.ShrineGuardian;
import com.belrozo.radcompanion.module.mobs.entity.SlagbackSalamander;
import com.belrozo.radcompanion.module.mobs.entity.SporeBrute;
import com.belrozo.radcompanion.module.mobs.entity.SteamTinker;
import com.belrozo.radcompanion.module.mobs.entity.TempleGuardian;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Supplier;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.item.Item;
import net.minecraftforge.common.ForgeSpawnEggItem;
import net.minecraftforge.event.entity.EntityAttributeCreationEvent;
import net.minecraftforge.registries.RegistryObject;

/**
 * Registers the module's mobs into the shared registries — entity types, their default
 * attributes, spawn eggs and the creative-tab entries. Every mob is listed here once.
 */
public final class MobsEntities {

    /** A registered mob: id, entity type, shadow radius and a supplier of its attribute builder. */
    public record Def(String id, RegistryObject<? extends EntityType<? extends Monster>> type,
                      float shadow, Supplier<AttributeSupplier.Builder> attributes) {}

    /** Every registered mob, for attribute registration and renderer wiring. */
    public static final List<Def> ALL = new ArrayList<>();

    /** Per-species eye height as a fraction of entity height (set at registration). */
    private static final Map<String, Float> EYES = new HashMap<>();

    /**
     * Argument order for every holder: id, constructor, width, height, eye height, fire immunity,
     * shadow radius, scale, attribute factory, then egg base and spot colours as 0xRRGGBB ints.
     * The order of these fields is the order of ALL.
     */
    public static final RegistryObject<EntityType<OreGolem>> ORE_GOLEM = mob("ore_golem",
            OreGolem::new, 1.4f, 2.6f, 2.2f, false, 1.0f, 1.0f, OreGolem::createAttributes, 0x6B6660, 0xE08A2C);
    public static final RegistryObject<EntityType<SteamTinker>> STEAM_TINKER = mob("steam_tinker",
            SteamTinker::new, 0.9f, 2.1f, 1.7f, false, 0.6f, 1.0f, SteamTinker::createAttributes, 0x4F7A63, 0xC8A04A);
    public static final RegistryObject<EntityType<TempleGuardian>> TEMPLE_GUARDIAN = mob("temple_guardian",
            TempleGuardian::new, 0.9f, 2.4f, 2.0f, false, 0.7f, 1.0f, TempleGuardian::createAttributes, 0x6E7A52, 0xE6B830);
    /**
     * Foundry brute and slagback salamander are the only two mobs that pass true for fire
     * immunity.
     */
    public static final RegistryObject<EntityType<FoundryBrute>> FOUNDRY_BRUTE = mob("foundry_brute",
            FoundryBrute::new, 1.2f, 2.5f, 2.0f, true, 0.7f, 1.0f, FoundryBrute::createAttributes, 0x2E2A28, 0xFF7A1A);
    public static final RegistryObject<EntityType<ShrineGuardian>> SHRINE_GUARDIAN = mob("shrine_guardian",
            ShrineGuardian::new, 0.8f, 2.3f, 1.85f, false, 0.7f, 1.0f, ShrineGuardian::createAttributes, 0x2F3A4A, 0xE8A6C0);
    public static final RegistryObject<EntityType<DeepslateSentinel>> DEEPSLATE_SENTINEL = mob("deepslate_sentinel",
            DeepslateSentinel::new, 1.0f, 2.6f, 2.2f, false, 0.9f, 1.0f, DeepslateSentinel::createAttributes, 0x3A3A40, 0x2FD6D0);
    public static final RegistryObject<EntityType<DeepslateCrab>> DEEPSLATE_CRAB = mob("deepslate_crab",
            DeepslateCrab::new, 1.5f, 0.9f, 0.6f, false, 1.0f, 1.3f, DeepslateCrab::createAttributes, 0x48484E, 0x2FD6D0);
    public static final RegistryObject<EntityType<MireCaiman>> MIRE_CAIMAN = mob("mire_caiman",
            MireCaiman::new, 1.4f, 0.9f, 0.6f, false, 1.0f, 1.0f, MireCaiman::createAttributes, 0x3E4F2A, 0xB8A050);
    public static final RegistryObject<EntityType<SlagbackSalamander>> SLAGBACK_SALAMANDER = mob("slagback_salamander",
            SlagbackSalamander::new, 1.4f, 0.9f, 0.6f, true, 1.0f, 1.0f, SlagbackSalamander::createAttributes, 0x2B2422, 0xFF5A10);
    public static final RegistryObject<EntityType<ShardKnight>> SHARD_KNIGHT = mob("shard_knight",
            ShardKnight::new, 0.9f, 2.3f, 1.9f, false, 0.5f, 1.0f, ShardKnight::createAttributes, 0x5A5560, 0xB278E8);
    public static final RegistryObject<EntityType<FrostSentinel>> FROST_SENTINEL = mob("frost_sentinel",
            FrostSentinel::new, 0.8f, 2.4f, 2.0f, false, 0.6f, 1.0f, FrostSentinel::createAttributes, 0x4A5E7A, 0xA8E8FF);
    public static final RegistryObject<EntityType<SporeBrute>> SPORE_BRUTE = mob("spore_brute",
            SporeBrute::new, 1.4f, 3.1f, 2.4f, false, 1.0f, 1.0f, SporeBrute::createAttributes, 0x4E6A34, 0xC84A3A);

    private MobsEntities() {}

    /**
     * Registers a mob type from its size, eye height, shadow radius and spawn-egg colours, and
     * records it in {@link #ALL}. {@code eye} is stored as a fraction of {@code h}.
     */
    private static <T extends Monster> RegistryObject<EntityType<T>> mob(String id, EntityType.EntityFactory<T> factory,
            float w, float h, float eye, boolean fireImmune, float shadow, float scale,
            Supplier<AttributeSupplier.Builder> attrs,
            int eggBase, int eggSpots) {
        // The builder lambda is handed over as a supplier, so the type is built when that supplier
        // runs, not during this call; callers keep the returned holder.
        RegistryObject<EntityType<T>> type = RadRegistries.ENTITIES.register(id, () -> {
            // Every mob is fixed to the MONSTER category; width and height go straight into
            // m_20699_.
            EntityType.Builder<T> b = EntityType.Builder.m_20704_(factory, MobCategory.MONSTER)
                    .m_20699_(w, h)
                    .m_20702_(10);
            // The fire-immunity builder step is applied only when fireImmune is true.
            if (fireImmune) b.m_20719_();
            return b.m_20712_(id);
        });
        // Eye height is stored as a ratio rather than in blocks: the ore golem gives 2.2 / 2.6 ≈
        // 0.846. h must be non-zero, or the float division yields infinity or NaN. A repeated id
        // overwrites the earlier ratio.
        EYES.put(id, eye / h);
        // ALL keeps insertion order and does not reject duplicate ids.
        ALL.add(new Def(id, type, shadow, attrs));
        // A spawn egg shows up in the creative tab for each mob.
        RegistryObject<Item> egg = RadRegistries.ITEMS.register(id + "_spawn_egg",
                () -> new ForgeSpawnEggItem(type, eggBase, eggSpots, new Item.Properties()));
        // The egg supplier holds the type holder rather than a built type, because the type may
        // not exist yet at this point.
        RadRegistries.addToTab(egg);
        return type;
    }

    /** Touches the static initializers so the holders above are registered on mod load. */
    public static void init() {}

    /** A species's eye height as a fraction of its height; 0.85 for unknown types. */
    public static float eyeRatio(EntityType<?> type) {
        // A null key falls back to 0.85, the same default used for any id that mob never recorded.
        ResourceLocation key = BuiltInRegistries.f_256780_.m_7981_(type);
        // EYES is keyed by the bare id given to mob, so the lookup uses the key's m_135815_ part.
        return key == null ? 0.85f : EYES.getOrDefault(key.m_135815_(), 0.85f);
    }

    /** Attaches each mob's attributes to its type so the entities can actually be spawned. */
    public static void onAttributes(EntityAttributeCreationEvent event) {
        // Iterates ALL, so the class must already be initialised; each holder's get requires its
        // type to be registered by the time this event fires.
        for (Def def : ALL) {
            // The attribute supplier is called afresh for each mob, and its builder is finished
            // with m_22265_ before being put against the type.
            event.put(def.type().get(), def.attributes().get().m_22265_());
        }
    }
}
