/*
 * Dispatches gameplay occurrences to listeners keyed by a trigger-type string. Forge events come
 * in through the private handlers, which drop anything not caused by a server player or with no
 * listener for its type, reduce the event to a registry id plus an optional number and subject,
 * and pass it to fire. Types with no built-in handler here, such as quest, game_stage and counter,
 * reach listeners only through direct fire calls. fire builds one TriggerEvent and hands it to
 * each listener in subscription order; the subscriber map is the only state that is shared.
 */
package com.belrozo.radcompanion.core.trigger;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.compat.FtbQuestsHook;
import com.belrozo.radcompanion.core.compat.GameStagesHook;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.level.BlockEvent;
import net.minecraftforge.registries.ForgeRegistries;

/**
 * A small publish/subscribe bus for gameplay triggers. Listeners register per trigger type via
 * {@link #subscribe} and receive a {@link TriggerEvent} for each matching occurrence.
 *
 * <p><b>Built-in sources installed by {@link #install()}:</b>
 * <ul>
 *   <li>{@link #DIMENSION} — player changed dimension; target = new dimension id</li>
 *   <li>{@link #ENTITY_KILL} — a player killed an entity other than themselves; target = its
 *       entity-type id; {@link TriggerEvent#subject} = the dead entity</li>
 *   <li>{@link #ITEM_FIND} — a player picked up or crafted an item; target = item id;
 *       {@link TriggerEvent#value} = stack count; {@link TriggerEvent#subject} = the {@code ItemStack}</li>
 *   <li>{@link #BLOCK_BREAK} — a player broke a block; target = the block id;
 *       {@link TriggerEvent#value} = the broken block's Y</li>
 * </ul>
 * Optional-mod sources are wired from {@link #installCompat()}.
 *
 * <p>{@link #fire(ServerPlayer, String, String)} stores no state; subscribers decide what to do
 * with each event. {@link #stats} summarises the current subscribers.
 */
public final class TriggerBus {

    public static final String DIMENSION  = "dimension";
    public static final String ENTITY_KILL = "entity_kill";
    public static final String ITEM_FIND  = "item_find";
    public static final String QUEST      = "quest";
    public static final String GAME_STAGE = "game_stage";
    public static final String COUNTER    = "counter";
    public static final String BLOCK_BREAK = "block_break";

    /**
     * One list per type, created on first subscribe; the lists are copy-on-write, so a listener
     * that subscribes during dispatch does not disturb the loop in progress and is reached only by
     * later fires.
     */
    private static final Map<String, List<Consumer<TriggerEvent>>> SUBSCRIBERS =
            new ConcurrentHashMap<>();
    private static boolean installed;

    private TriggerBus() {}

    /**
     * Hooks the built-in Forge listeners (dimension change, entity death, item pickup, item
     * craft, block break) into the bus. Idempotent.
     */
    public static void install() {
        // The flag keeps a second call from adding each handler again, which would make every
        // Forge event fire its trigger twice.
        if (installed) return;
        installed = true;

        MinecraftForge.EVENT_BUS.addListener(TriggerBus::onDimensionChanged);
        MinecraftForge.EVENT_BUS.addListener(TriggerBus::onLivingDeath);
        MinecraftForge.EVENT_BUS.addListener(TriggerBus::onItemPickup);
        MinecraftForge.EVENT_BUS.addListener(TriggerBus::onItemCrafted);
        MinecraftForge.EVENT_BUS.addListener(TriggerBus::onBlockBreak);
    }

    /** Hooks optional-mod compat (FTB Quests, Game Stages) into the bus when those mods are present. */
    public static void installCompat() {
        FtbQuestsHook.registerIfPresent();
        GameStagesHook.registerIfPresent();
    }

    public static void subscribe(String type, Consumer<TriggerEvent> listener) {
        // The same listener added twice is kept twice and called twice per event; this class
        // offers no way to remove one.
        SUBSCRIBERS.computeIfAbsent(type, k -> new CopyOnWriteArrayList<>()).add(listener);
    }

    /** True if at least one listener is subscribed to {@code type}. */
    public static boolean hasSubscribers(String type) {
        List<Consumer<TriggerEvent>> list = SUBSCRIBERS.get(type);
        return list != null && !list.isEmpty();
    }

    /** Fires immediately. A listener throwing is caught + logged and does not skip the rest. */
    public static void fire(ServerPlayer player, String type, String target, int value,
                            Object subject, Set<String> aliases) {
        List<Consumer<TriggerEvent>> list = SUBSCRIBERS.get(type);
        // Cheapest checks come first: with no listeners no event object is built, and a null
        // player or target drops the occurrence silently.
        if (list == null || list.isEmpty()) return;
        if (player == null || target == null) return;
        // Null aliases become an empty set so TriggerEvent.matches can call contains without a
        // null check; the one event instance is shared by every listener.
        TriggerEvent event = new TriggerEvent(player, type, target, value, subject,
                aliases == null ? Set.of() : aliases);
        for (Consumer<TriggerEvent> listener : list) {
            try {
                listener.accept(event);
            } catch (RuntimeException e) {
                com.belrozo.radcompanion.RadCompanion.LOGGER.error(
                        "[RAD] trigger listener failed for {} '{}'", type, target, e);
            }
        }
    }

    public static void fire(ServerPlayer player, String type, String target) {
        // Shorthand for occurrences with no number, subject or aliases, such as a dimension
        // change: value 0, subject null.
        fire(player, type, target, 0, null, Set.of());
    }

    /** {@code type=count} summary of current subscribers, sorted. */
    public static String stats() {
        List<String> parts = new java.util.ArrayList<>();
        // Example: one listener on item_find and two on dimension yields "dimension=2,
        // item_find=1" after sorting.
        SUBSCRIBERS.forEach((type, list) -> parts.add(type + "=" + list.size()));
        parts.sort(String::compareTo);
        return parts.isEmpty() ? "no subscribers" : String.join(", ", parts);
    }

    private static void onDimensionChanged(PlayerEvent.PlayerChangedDimensionEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Each handler checks hasSubscribers before any registry lookup, so an unused trigger type
        // costs only a map read per Forge event.
        if (!hasSubscribers(DIMENSION)) return;
        fire(sp, DIMENSION, event.getTo().m_135782_().toString());
    }

    private static void onLivingDeath(LivingDeathEvent event) {
        if (!(event.getSource().m_7639_() instanceof ServerPlayer killer)) return;
        if (!hasSubscribers(ENTITY_KILL)) return;
        Entity dead = event.getEntity();
        // A player whose own damage killed them is not reported as a kill.
        if (dead == killer) return;
        ResourceLocation id = ForgeRegistries.ENTITY_TYPES.getKey(dead.m_6095_());
        // An entity type with no registry key yields no event rather than a null target.
        if (id == null) return;
        fire(killer, ENTITY_KILL, id.toString(), 0, dead, Set.of());
    }

    private static void onItemPickup(PlayerEvent.ItemPickupEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        fireItem(sp, event.getStack());
    }

    private static void onItemCrafted(PlayerEvent.ItemCraftedEvent event) {
        if (!(event.getEntity() instanceof ServerPlayer sp)) return;
        // Crafting reports through the same ITEM_FIND type as pickups, so a listener cannot tell
        // the two apart by type.
        fireItem(sp, event.getCrafting());
    }

    private static void fireItem(ServerPlayer player, ItemStack stack) {
        if (stack == null || stack.m_41619_()) return;
        if (!hasSubscribers(ITEM_FIND)) return;
        ResourceLocation id = ForgeRegistries.ITEMS.getKey(stack.m_41720_());
        if (id == null) return;
        // value carries the stack count, so picking up a stack of 16 fires once with value 16, not
        // 16 times.
        fire(player, ITEM_FIND, id.toString(), stack.m_41613_(), stack, Set.of());
    }

    private static void onBlockBreak(BlockEvent.BreakEvent event) {
        if (!(event.getPlayer() instanceof ServerPlayer sp)) return;
        if (!hasSubscribers(BLOCK_BREAK)) return;
        ResourceLocation id = ForgeRegistries.BLOCKS.getKey(event.getState().m_60734_());
        // An unregistered block still fires, using the fallback id "minecraft:air"; value is the Y
        // of the broken position, e.g. 64 for a block at y=64.
        fire(sp, BLOCK_BREAK, id == null ? "minecraft:air" : id.toString(),
                event.getPos().m_123342_(), null, Set.of());
    }
}
