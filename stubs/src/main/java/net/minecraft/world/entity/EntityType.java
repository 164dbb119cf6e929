// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.EntityType, written for RAD Companion from its calls.
package net.minecraft.world.entity;

import javax.annotation.Nullable;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.boss.enderdragon.EnderDragon;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.warden.Warden;
import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.level.Level;

/**
 * The wolf and arrow types registered below create bare anonymous subclasses, not Minecraft's Wolf
 * and Arrow entities.
 */
public class EntityType<T extends Entity> {
    public static final EntityType<EnderDragon> f_20496_ =
            vanilla("ender_dragon", EnderDragon::new, MobCategory.MONSTER, 16.0F, 8.0F, true);
    public static final EntityType<WitherBoss> f_20565_ =
            vanilla("wither", WitherBoss::new, MobCategory.MONSTER, 0.9F, 3.5F, true);
    public static final EntityType<Warden> f_217015_ =
            vanilla("warden", Warden::new, MobCategory.MONSTER, 0.9F, 2.9F, true);
    public static final EntityType<Bee> f_20550_ =
            vanilla("bee", Bee::new, MobCategory.CREATURE, 0.7F, 0.6F, false);
    public static final EntityType<net.minecraft.world.entity.player.Player> PLAYER =
            vanilla("player", (type, level) -> null, MobCategory.MISC, 0.6F, 1.8F, false);
    public static final EntityType<AreaEffectCloud> AREA_EFFECT_CLOUD =
            vanilla("area_effect_cloud", AreaEffectCloud::new, MobCategory.MISC, 6.0F, 0.5F, true);
    public static final EntityType<net.minecraft.world.entity.item.ItemEntity> ITEM =
            vanilla("item", net.minecraft.world.entity.item.ItemEntity::new, MobCategory.MISC, 0.25F, 0.25F, false);
    public static final EntityType<Display.ItemDisplay> f_268643_ =
            vanilla("item_display", Display.ItemDisplay::new, MobCategory.MISC, 0.0F, 0.0F, false);

    static {
        // Named by the mailbox's shipped letters (an entity_kill trigger), not by the mod's code.
        vanilla("zombie", net.minecraft.world.entity.monster.Zombie::new, MobCategory.MONSTER, 0.6F, 1.95F, false);
    }

    static {
        // What a bow shoots (the start's `shoot` line): the Tigerclucker perks react to arrows.
        EntityType.<net.minecraft.world.entity.projectile.AbstractArrow>vanilla("arrow",
                (type, level) -> new net.minecraft.world.entity.projectile.AbstractArrow(type, level) { },
                MobCategory.MISC, 0.5F, 0.5F, false);
        // Foxes hunt a wearer of the full Tigerclucker set (the mod's items config names them).
        vanilla("fox", net.minecraft.world.entity.animal.Fox::new, MobCategory.CREATURE, 0.6F, 0.7F, false);
        // A tamed wolf (its Owner in the spawn SNBT): the combo spell's caster protection spares a teammate's pet.
        EntityType.<TamableAnimal>vanilla("wolf", (type, level) -> new TamableAnimal(type, level) { }, MobCategory.CREATURE, 0.6F, 0.85F, false);
    }

    /** Makes a new entity of the type in a level (what a constructor reference gives). */
    public interface EntityFactory<T extends Entity> {
        T create(EntityType<T> type, Level level);
    }

    private final EntityFactory<T> factory;
    private final MobCategory category;
    private final EntityDimensions dimensions;
    private final boolean fireImmune;
    private final int trackingRange;
    private final String builtId;

    public EntityType(EntityFactory<T> factory, MobCategory category, EntityDimensions dimensions,
            boolean fireImmune, int trackingRange, String builtId) {
        this.factory = factory;
        this.category = category;
        this.dimensions = dimensions;
        this.fireImmune = fireImmune;
        this.trackingRange = trackingRange;
        this.builtId = builtId;
    }

    private static <T extends Entity> EntityType<T> vanilla(String id, EntityFactory<T> factory, MobCategory category,
            float width, float height, boolean fireImmune) {
        // Every type made here gets tracking range 10, unlike Minecraft, where ranges differ by
        // type (item entities use 6, players 32).
        EntityType<T> type = new EntityType<>(factory, category, EntityDimensions.scalable(width, height),
                fireImmune, 10, id);
        return BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", id), type);
    }

    /** Creates a new entity of this type in the level (not yet added to it). */
    @Nullable
    public T m_20615_(Level level) {
        return factory.create(this, level);
    }

    public MobCategory getCategory() {
        return category;
    }

    public EntityDimensions getDimensions() {
        return dimensions;
    }

    public boolean fireImmune() {
        return fireImmune;
    }

    public int trackingRange() {
        return trackingRange;
    }

    /** The registry id, or null while the type is not registered. */
    @Nullable
    public ResourceLocation getKey() {
        return BuiltInRegistries.f_256780_.m_7981_(this);
    }

    public String getDescriptionId() {
        ResourceLocation key = getKey();
        return key != null ? "entity." + key.m_135827_() + "." + key.m_135815_() : "entity." + builtId;
    }

    /** The id the type was built with. */
    public String m_147048_() {
        return builtId;
    }

    public Component getDescription() {
        return Component.m_237115_(getDescriptionId());
    }

    public boolean m_204039_(TagKey<EntityType<?>> tag) {
        return tag.contains(getKey());
    }

    @Override
    public String toString() {
        ResourceLocation key = getKey();
        return key != null ? key.toString() : builtId;
    }

    public static class Builder<T extends Entity> {
        private final EntityFactory<T> factory;
        private final MobCategory category;
        private EntityDimensions dimensions = EntityDimensions.scalable(0.6F, 1.8F);
        private boolean fireImmune;
        private int trackingRange = 5;

        private Builder(EntityFactory<T> factory, MobCategory category) {
            this.factory = factory;
            this.category = category;
        }

        public static <T extends Entity> Builder<T> m_20704_(EntityFactory<T> factory, MobCategory category) {
            return new Builder<>(factory, category);
        }

        public Builder<T> m_20699_(float width, float height) {
            this.dimensions = EntityDimensions.scalable(width, height);
            return this;
        }

        public Builder<T> m_20702_(int range) {
            this.trackingRange = range;
            return this;
        }

        public Builder<T> m_20719_() {
            this.fireImmune = true;
            return this;
        }

        public EntityType<T> m_20712_(String id) {
            return new EntityType<>(factory, category, dimensions, fireImmune, trackingRange, id);
        }
    }
}
