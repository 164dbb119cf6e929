/*
 * Forge handlers that cancel or deny block and entity changes in the Sanctum dimension. Each
 * handler first calls guarded, which needs a server-side Level in SanctumDimensions.SANCTUM with
 * PROTECTION_ENABLED on. Handlers driven by players then skip creative and spectator players
 * through exempt, and call tell to explain the refusal. Fluids, trampling, explosions, mob block
 * destruction and mob griefing are refused for every source, with no message.
 */
package com.belrozo.radcompanion.module.sanctum.event;

import com.belrozo.radcompanion.core.RadIds;
import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.entity.CaretakerEntity;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumDimensions;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.decoration.ArmorStand;
import net.minecraft.world.entity.decoration.HangingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.LevelAccessor;
import net.minecraft.world.level.block.Block;
import net.minecraftforge.event.entity.EntityMobGriefingEvent;
import net.minecraftforge.event.entity.living.LivingDestroyBlockEvent;
import net.minecraftforge.event.entity.player.AttackEntityEvent;
import net.minecraftforge.event.entity.player.FillBucketEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.event.level.ExplosionEvent;
import net.minecraftforge.eventbus.api.Event;

/**
 * Inside the Sanctum dimension, while protection is enabled, nothing is
 * built, broken or griefed by players, explosions, fluids or mobs.  Players
 * outside creative and spectator mode get an actionbar line when the
 * protection catches them.  Everything here is hard cancellation.
 */
public final class SanctumProtection {

    /** Blocks that may still be used inside the Sanctum. */
    public static final TagKey<Block> USABLE =
            TagKey.m_203882_(Registries.f_256747_, RadIds.id("sanctum_usable"));

    private SanctumProtection() {
    }

    /**
     * Returns false for null, for accessors that are not a Level, for client levels and for other
     * dimensions, so the handlers do nothing there.
     */
    private static boolean guarded(@Nullable LevelAccessor level) {
        return level instanceof Level lvl && !lvl.m_5776_()
                && lvl.m_46472_().equals(SanctumDimensions.SANCTUM)
                && SanctumConfig.PROTECTION_ENABLED.get();
    }

    /**
     * Null entities and entities that are not players are never exempt.
     */
    private static boolean exempt(@Nullable Entity entity) {
        return entity instanceof Player player
                && (player.m_7500_() || player.m_5833_());
    }

    /** A once-in-a-while actionbar line so a blocked player knows *why*. */
    private static void tell(@Nullable Entity entity) {
        // Throttled by the player's tick counter: the line is sent only when that counter is a
        // multiple of 10, so most refused attempts show nothing.
        if (entity instanceof ServerPlayer player && player.f_19797_ % 10 == 0) {
            player.m_5661_(Component.m_237115_(
                    "rad_companion.sanctum.msg.protected").m_130940_(ChatFormatting.GRAY), true);
        }
    }

    public static void onBreak(BlockEvent.BreakEvent event) {
        if (guarded(event.getLevel()) && !exempt(event.getPlayer())) {
            event.setCanceled(true);
            tell(event.getPlayer());
        }
    }

    public static void onPlace(BlockEvent.EntityPlaceEvent event) {
        if (guarded(event.getLevel()) && !exempt(event.getEntity())) {
            event.setCanceled(true);
            tell(event.getEntity());
        }
    }

    public static void onMultiPlace(BlockEvent.EntityMultiPlaceEvent event) {
        // Delegates to onPlace, so multi-block placement gets the same check, cancellation and
        // message.
        onPlace(event);
    }

    /** Farmland may not be trampled. */
    public static void onTrample(BlockEvent.FarmlandTrampleEvent event) {
        // Cancelled for every entity, creative players included.
        if (guarded(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    /** Fluids may not place blocks. */
    public static void onFluidPlace(BlockEvent.FluidPlaceBlockEvent event) {
        if (guarded(event.getLevel())) {
            event.setCanceled(true);
        }
    }

    public static void onExplosion(ExplosionEvent.Detonate event) {
        if (!guarded(event.getLevel())) return;
        // Clearing the block list means blasts still reach entities but break nothing; only
        // Caretakers and entities carrying the rad_companion_trophy tag are taken off the entity
        // list.
        event.getAffectedBlocks().clear();
        // Caretakers and trophy-tagged entities are unaffected by blasts.
        event.getAffectedEntities().removeIf(entity ->
                entity instanceof CaretakerEntity
                        || entity.m_19880_().contains("rad_companion_trophy"));
    }

    public static void onBucket(FillBucketEvent event) {
        if (guarded(event.getLevel()) && !exempt(event.getEntity())) {
            event.setCanceled(true);
            tell(event.getEntity());
        }
    }

    public static void onLivingDestroy(LivingDestroyBlockEvent event) {
        // Applies to any living entity, with no exempt check.
        if (guarded(event.getEntity().m_9236_())) {
            event.setCanceled(true);
        }
    }

    public static void onGriefing(EntityMobGriefingEvent event) {
        Entity entity = event.getEntity();
        if (entity != null && guarded(entity.m_9236_())) {
            // Mob griefing uses a result rather than cancellation; DENY blocks griefing for this
            // entity.
            event.setResult(Event.Result.DENY);
        }
    }

    /**
     * Block interaction is allowed only for the {@link #USABLE} tag;
     * everything else is refused.
     */
    public static void onRightClickBlock(PlayerInteractEvent.RightClickBlock event) {
        if (!guarded(event.getLevel()) || exempt(event.getEntity())) {
            return;
        }
        // Item use never takes effect in the Sanctum; usable blocks still react.
        event.setUseItem(Event.Result.DENY);
        // Only the clicked block's state decides: tagged blocks get ALLOW, and others are denied
        // with the click reported as FAIL.
        if (event.getLevel().m_8055_(event.getPos()).m_204336_(USABLE)) {
            event.setUseBlock(Event.Result.ALLOW);
        } else {
            event.setUseBlock(Event.Result.DENY);
            event.setCancellationResult(InteractionResult.FAIL);
        }
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteractSpecific event) {
        if (!guarded(event.getLevel()) || exempt(event.getEntity())) {
            return;
        }
        // Armor stands cannot be used.
        if (event.getTarget() instanceof ArmorStand) {
            // Only armor stands are cancelled; other entities keep their normal interaction.
            event.setCanceled(true);
        }
    }

    public static void onAttackEntity(AttackEntityEvent event) {
        // Checked against the attacker's level; hanging entities such as item frames and
        // paintings, and armor stands, cannot be hit by non-exempt players, while other targets
        // are left alone.
        if (!guarded(event.getEntity().m_9236_()) || exempt(event.getEntity())) {
            return;
        }
        Entity target = event.getTarget();
        if (target instanceof HangingEntity || target instanceof ArmorStand) {
            event.setCanceled(true);
        }
    }
}
