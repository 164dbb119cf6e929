/*
 * Connects GameStages in two directions using only reflection. registerIfPresent subscribes a
 * Forge listener for the stage-added event and fires "game_stage" with the stage name. grant gives
 * a validated stage to a player through GameStageHelper, or through a server command when addStage
 * cannot be resolved. isValidName guards every name that grant passes on.
 */
package com.belrozo.radcompanion.core.compat;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.trigger.TriggerBus;

import java.lang.reflect.Method;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.Event;
import net.minecraftforge.eventbus.api.EventPriority;
import net.minecraftforge.fml.ModList;

/**
 * GameStages integration (stage grants and the "game_stage" trigger), reflection-only so RAD
 * does not depend on GameStages.
 */
public final class GameStagesHook {

    /** Stage identifiers are mod-defined keys; accept only conservative name characters. */
    private static final Pattern VALID = Pattern.compile("[A-Za-z0-9_:./-]{1,64}");

    /**
     * Set before the event lookup, so a missing event class is reported once and never looked up
     * again.
     */
    private static boolean registered;

    private GameStagesHook() {}

    public static boolean present() {
        return ModList.get().isLoaded("gamestages");
    }

    public static boolean isValidName(final String stage) {
        // Trims before matching, so " mymod:stage_1 " passes, while a name with an inner space, an
        // empty name or one over 64 characters fails.
        return stage != null && VALID.matcher(stage.trim()).matches();
    }

    /**
     * Hook the stage-added event reflectively -> "game_stage" event trigger. Idempotent; no-op when
     * GameStages is absent or the event class is not found.
     */
    public static void registerIfPresent() {
        if (registered || !present()) {
            return;
        }
        registered = true;
        final Class<?> ev = Reflect.cls("net.darkhax.gamestages.event.GameStageEvent$Added");
        // The Event check is required because addListener below accepts only Forge Event
        // subclasses.
        if (ev == null || !Event.class.isAssignableFrom(ev)) {
            RadCompanion.LOGGER.warn("[RAD] GameStageEvent.Added not found; game_stage triggers are off.");
            return;
        }
        final Method getStage = Reflect.method(ev, "getStageName");
        final Method getEntity = Reflect.method(ev, "getEntity");
        final Consumer<Event> listener = event -> {
            final Object stage = Reflect.invoke(getStage, event);
            final Object who = Reflect.invoke(getEntity, event);
            // Only ServerPlayer entities fire the trigger, so stage events for other entities or
            // client players are ignored.
            if (stage != null && who instanceof net.minecraft.server.level.ServerPlayer sp) {
                TriggerBus.fire(sp, "game_stage", stage.toString());
            }
        };
        // Listens for the resolved class only, at normal priority; false means cancelled events
        // are not delivered.
        MinecraftForge.EVENT_BUS.addListener(EventPriority.NORMAL, false, (Class<Event>) ev, listener);
        RadCompanion.LOGGER.info("[RAD] Hooked GameStages stage events");
    }

    /** Idempotent server-side grant with sync. No-op when GameStages is absent. */
    public static void grant(final ServerPlayer player, final String stage) {
        if (player == null || stage == null || stage.isBlank() || !present()) {
            return;
        }
        final String clean = stage.trim();
        // Only conservative names may reach the API or the command fallback below.
        if (!isValidName(clean)) {
            RadCompanion.LOGGER.warn("[RAD] refused to grant invalid game stage name '{}'", clean);
            return;
        }
        final Class<?> helper = Reflect.cls("net.darkhax.gamestages.GameStageHelper");
        final Method has = Reflect.method(helper, "hasStage", Player.class, String.class);
        // A stage the player already has returns here, which makes repeated grants do nothing.
        if (has != null && Boolean.TRUE.equals(Reflect.invoke(has, null, player, clean))) {
            return;
        }
        final Method add = Reflect.method(helper, "addStage", ServerPlayer.class, String.class);
        // When addStage cannot be resolved, the command fallback runs instead, and only if the
        // player's m_20194_() is non-null; otherwise nothing is granted.
        if (add != null) {
            // Add the stage, then sync the player.
            Reflect.invoke(add, null, player, clean);
            // syncPlayer is looked up and called only after addStage has run.
            Reflect.invoke(Reflect.method(helper, "syncPlayer", ServerPlayer.class), null, player);
        } else if (player.m_20194_() != null) {
            // Fallback: run the gamestage add command at permission level 2.
            player.m_20194_().m_129892_().m_230957_(
                    player.m_20194_().m_129893_().m_81324_().m_81325_(2),
                    "gamestage add " + player.m_6302_() + ' ' + clean + " true");
        }
    }
}
