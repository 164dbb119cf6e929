/*
 * Connects server events to the mailbox module's delivery logic. Login starts a per-player
 * countdown in PENDING_LOGIN_TICKS, or fires the login triggers at once when the configured delay
 * is zero or less. onServerTick counts these down, advances courier bees and flushes
 * notifications, and every STRUCTURE_CHECK_INTERVAL_TICKS ticks it polls structure, playtime,
 * observe and date triggers for all online players. Event-driven triggers (entity interaction,
 * deaths, TriggerEvents, counters) go straight to MailboxManager.deliver or
 * evaluateThresholdTrigger. Logout and clearState drop the transient state.
 */
package com.belrozo.radcompanion.module.mailbox;

import com.belrozo.radcompanion.core.compat.FtbQuestsHook;
import com.belrozo.radcompanion.core.trigger.TriggerEvent;
import com.belrozo.radcompanion.module.mailbox.command.MailboxSubcommand;
import com.belrozo.radcompanion.module.mailbox.config.MailboxConfig;
import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.EntryKind;
import com.belrozo.radcompanion.module.mailbox.data.EntryRegistry;
import com.belrozo.radcompanion.module.mailbox.data.MailboxManager;
import com.belrozo.radcompanion.module.mailbox.data.MailboxStorage;

import java.time.LocalDate;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.stats.Stats;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.levelgen.structure.Structure;
import net.minecraft.world.level.levelgen.structure.StructureStart;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.event.AddReloadListenerEvent;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.living.LivingDeathEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.registries.ForgeRegistries;

/** Forge event handlers for the mailbox module. */
public final class MailboxEvents {

    private MailboxEvents() {
    }

    /**
     * Maps a player UUID to the ticks left before their login triggers fire. onServerTick
     * decrements the values.
     */
    private static final Map<UUID, Integer> PENDING_LOGIN_TICKS = new ConcurrentHashMap<>();

    /**
     * How many players are counting down a login-entry delivery.
     */
    public static int pendingLoginCount() {
        return PENDING_LOGIN_TICKS.size();
    }

    /**
     * One counter is shared by all players, so the periodic polls run for everyone on the same
     * tick.
     */
    private static int periodicCheckCounter = 0;

    /**
     * Clears transient state: pending logins, notifications, the storage cache and loaded entries.
     */
    public static void clearState() {
        PENDING_LOGIN_TICKS.clear();
        MailboxManager.clearNotifications();
        periodicCheckCounter = 0;
        MailboxStorage.clearCache();
        EntryRegistry.clearAll();
    }

    public static void onAddReloadListeners(AddReloadListenerEvent event) {
        event.addListener(EntryRegistry.createMailListener());
        event.addListener(EntryRegistry.createCodexListener());
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        MailboxSubcommand.registerAliases(event.getDispatcher());
    }

    public static void onPlayerClone(PlayerEvent.Clone event) {
        MailboxStorage.copyOnClone(event.getOriginal(), event.getEntity());
    }

    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if(event.getEntity() instanceof ServerPlayer sp) {
            // With a delay of zero or less, the triggers are delivered immediately; otherwise the
            // tick loop fires them once delay ticks have passed. The MAIL sync runs in both cases.
            int delay = MailboxConfig.LOGIN_DELIVERY_DELAY_TICKS.get();
            if(delay <= 0) {
                fireLoginTriggers(sp);
            }else {
                PENDING_LOGIN_TICKS.put(sp.m_20148_(), delay);
            }
            MailboxManager.sync(sp, EntryKind.MAIL, false);
        }
    }

    public static void onPlayerLoggedOut(PlayerEvent.PlayerLoggedOutEvent event) {
        if(event.getEntity() instanceof ServerPlayer sp) {
            // Dropping the countdown stops login triggers from firing for a player who left before
            // it ran out.
            PENDING_LOGIN_TICKS.remove(sp.m_20148_());
            MailboxManager.dropPendingNotifications(sp.m_20148_());
            MailboxStorage.evict(sp.m_20148_());
            CourierBeeHandler.onPlayerLoggedOut(sp.m_20148_());
        }
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        if(event.getEntity() instanceof ServerPlayer dead) {
            // The recorded stat plus one is passed as the death total; for example, 4 recorded
            // gives 5.
            int deaths = dead.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_12935_)) + 1;
            MailboxManager.evaluateThresholdTrigger(dead, "deaths", deaths);
        }
    }

    public static void onTrigger(TriggerEvent event) {
        // Every definition of the event's type whose target passes event.matches gets deliver. Its
        // boolean result is ignored here.
        for(EntryDefinition def : EntryRegistry.findByTriggerType(event.type())) {
            if(event.matches(def.trigger().target())) {
                MailboxManager.deliver(event.player(), def.id(), false);
            }
        }
    }

    public static void onCounter(TriggerEvent event) {
        for(EntryDefinition def : EntryRegistry.findByTriggerType("counter")) {
            // The definition's target is trimmed and compared without regard to case. An entry
            // fires once the value reaches its threshold, and deliver is called again for every
            // later qualifying value.
            if(def.trigger().target() != null && def.trigger().target().trim().equalsIgnoreCase(event.target()) && event.value() >= def.trigger().threshold()) {
                MailboxManager.deliver(event.player(), def.id(), false);
            }
        }
    }

    static int checkDateTriggers(ServerPlayer player) {
        List<EntryDefinition> defs = EntryRegistry.findByTriggerType("date");
        if(defs.isEmpty()) {
            return 0;
        }
        LocalDate today = LocalDate.now();
        // Dates are encoded as month*100+day so they compare in calendar order; 12 March becomes
        // 312. LocalDate.now() uses the server's default time zone.
        int day = today.getMonthValue() * 100 + today.getDayOfMonth();
        int delivered = 0;
        for(EntryDefinition def : defs) {
            if(inDateRange(def.trigger().target(), day) && MailboxManager.deliver(player,def.id(),false)) {
                delivered++;
            }
        }
        return delivered;
    }

    static boolean inDateRange(String spec, int day) { // MM-DD or MM-DD..MM-DD; a range may wrap past year end
        if(spec == null) {
            return false;
        }
        try {
            String[] parts = spec.trim().split("\\.\\.");
            int from = mmdd(parts[0]), to = parts.length > 1 ? mmdd(parts[1]) : from;
            // When from > to, the range wraps the year end: "12-20..01-05" gives 1220 and 105,
            // which matches days ≥1220 or ≤105. A single date gives from == to.
            return from <= to ? day >= from && day <= to : day >= from || day <= to;
        }catch(RuntimeException malformed) {
            return false;
        }
    }

    private static int mmdd(String s) {
        String[] p = s.trim().split("-");
        return Integer.parseInt(p[0]) * 100 + Integer.parseInt(p[1]);
    }

    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            // An interaction also counts as observing the entity, so both trigger types are
            // evaluated.
            evaluateEntityTrigger(player, "entity_interact",event.getTarget());
            evaluateEntityTrigger(player,"entity_observe", event.getTarget());
        }
    }

    public static void onRightClickItem(PlayerInteractEvent.RightClickItem event) {
        if(event.getEntity() instanceof ServerPlayer player) {
            // A blank configured item turns this handler off. Otherwise the held item's registry
            // id string must equal the trimmed config value.
            String triggerItem = MailboxConfig.TRIGGER_ITEM.get();
            if(triggerItem == null || triggerItem.isBlank()) {
                return;
            }
            ResourceLocation heldId = ForgeRegistries.ITEMS.getKey(event.getItemStack().m_41720_());
            if(heldId != null && heldId.toString().equals(triggerItem.trim())) {
                MailboxManager.openScreen(player,EntryKind.MAIL);
                // Cancelling with SUCCESS stops the item's normal use once the mailbox screen
                // opens.
                event.setCancellationResult(InteractionResult.SUCCESS);
                event.setCanceled(true);
            }
        }
    }

    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Only the END phase does work, so everything below runs once per server tick.
        if(event.phase != TickEvent.Phase.END) {
            return;
        }
        if(MailboxManager.hasPendingNotifications()) {
            MailboxManager.flushNotifications(event.getServer());
        }
        boolean hasPendingLogins = !PENDING_LOGIN_TICKS.isEmpty();
        boolean hasCourierBees = CourierBeeHandler.hasActiveBees();
        boolean hasPeriodic = EntryRegistry.hasStructureTriggers() || EntryRegistry.hasPlaytimeTriggers()||EntryRegistry.hasObserveTriggers() ||!EntryRegistry.findByTriggerType("date").isEmpty();
        // Returns early when no countdown, bee or periodic trigger exists, so an idle server pays
        // only for these checks.
        if(!hasPendingLogins && !hasCourierBees && !hasPeriodic) {
            return;
        }
        MinecraftServer server = event.getServer();
        if(hasCourierBees) {
            CourierBeeHandler.tick(server);
        }
        if(hasPendingLogins) {
            // With a delay of 3, the value goes to 2, then 1, and on the third tick it reaches 0,
            // the entry is removed and the triggers fire. If the player is no longer online, the
            // entry is simply dropped.
            Iterator<Map.Entry<UUID, Integer>> it = PENDING_LOGIN_TICKS.entrySet().iterator();
            while(it.hasNext()) {
                Map.Entry<UUID, Integer> e = it.next();
                int remaining = e.getValue() - 1;
                if(remaining <= 0) {
                    it.remove();
                    ServerPlayer sp = server.m_6846_().m_11259_(e.getKey());
                    if(sp != null) {
                        fireLoginTriggers(sp);
                    }
                }else {
                    e.setValue(remaining);
                }
            }
        }
        if(hasPeriodic) {
            int interval = MailboxConfig.STRUCTURE_CHECK_INTERVAL_TICKS.get();
            // With an interval of 100, polls run on every 100th tick. An interval of 1 or less
            // polls on every tick, because the counter reaches it at once.
            if(++periodicCheckCounter >= interval) {
                periodicCheckCounter = 0;
                if(EntryRegistry.hasStructureTriggers()) {
                    checkStructureTriggers(server);
                }
                if(EntryRegistry.hasPlaytimeTriggers()) {
                    checkPlaytimeTriggers(server);
                }
                if(EntryRegistry.hasObserveTriggers()) {
                    checkObserveTriggers(server);
                }
                if(!EntryRegistry.findByTriggerType("date").isEmpty()) {
                    // Date entries are rechecked for every online player on each poll, so a date
                    // range that starts while a player is online is picked up without a new login.
                    for(ServerPlayer player : server.m_6846_().m_11314_()) {
                        checkDateTriggers(player);
                    }
                }
            }
        }
    }

    /**
     * Returns how many deliver calls reported true. Quest entries are checked only when
     * FtbQuestsHook.present() is true. deliver is called for login_once entries on every run, and
     * date entries go through checkDateTriggers.
     */
    public static int fireLoginTriggers(ServerPlayer player) {
        int delivered = 0;
        if(FtbQuestsHook.present()) {
            for(EntryDefinition def : EntryRegistry.findByTriggerType("quest")) {
                if(FtbQuestsHook.isCompleted(player, def.trigger().target()) && MailboxManager.deliver(player,def.id(),false)) {
                    delivered++;
                }
            }
        }
        for(EntryDefinition def : EntryRegistry.findByTriggerType("login_once")) {
            if(MailboxManager.deliver(player,def.id(),false)) {
                delivered++;
            }
        }
        delivered += checkDateTriggers(player);
        return delivered;
    }

    private static void evaluateEntityTrigger(ServerPlayer player, String triggerType, Entity targetEntity) {
        if(EntryRegistry.findByTriggerType(triggerType).isEmpty()) {
            return;
        }
        ResourceLocation entityId = ForgeRegistries.ENTITY_TYPES.getKey(targetEntity.m_6095_());
        // A missing entity id becomes an empty target string. The event carries value 0, the
        // entity itself and an empty set.
        onTrigger(new TriggerEvent(player,triggerType,entityId == null ? "" : entityId.toString(),0,targetEntity,Set.of()));
    }

    private static void checkStructureTriggers(MinecraftServer server) {
        List<EntryDefinition> structureDefs = EntryRegistry.findByTriggerType("structure");
        if(structureDefs.isEmpty()) {
            return;
        }
        for(ServerPlayer player : server.m_6846_().m_11314_()) {
            ServerLevel level = player.m_284548_(); // structure membership is dimension-specific
            BlockPos pos = player.m_20183_();
            // Positions rejected by m_46749_ are skipped before any structure lookup.
            if(!level.m_46749_(pos)) {
                continue;
            }
            Registry<Structure> structureRegistry = level.m_9598_().m_175515_(Registries.f_256944_);
            for(EntryDefinition def : structureDefs) {
                // A target that cannot be parsed, or is not registered, skips only that
                // definition; the loop goes on.
                ResourceLocation targetId = EntryRegistry.parseId(def.trigger().target());
                if(targetId == null) {
                    continue;
                }
                Structure structure = structureRegistry.m_7745_(targetId);
                if(structure == null) {
                    continue;
                }
                // deliver is called on every poll for as long as m_73603_ holds at the player's
                // position.
                StructureStart start = level.m_215010_().m_220524_(pos,structure);
                if(start.m_73603_()) {
                    MailboxManager.deliver(player,def.id(),false);
                }
            }
        }
    }

    private static void checkPlaytimeTriggers(MinecraftServer server) {
        for(ServerPlayer player : server.m_6846_().m_11314_()) {
            // The stat is in ticks; converted to seconds.
            int playedSeconds = player.m_8951_().m_13015_(Stats.f_12988_.m_12902_(Stats.f_144255_)) / 20;
            // 72000 ticks gives 3600 seconds; the integer division drops partial seconds.
            MailboxManager.evaluateThresholdTrigger(player,"playtime",playedSeconds);
        }
    }

    private static void checkObserveTriggers(MinecraftServer server) {
        List<EntryDefinition> observeDefs = EntryRegistry.findByTriggerType("entity_observe");
        if(observeDefs.isEmpty()) {
            return;
        }
        for(ServerPlayer player : server.m_6846_().m_11314_()) {
            Vec3 eye = player.m_146892_();
            // Entities within 16 blocks of the player's box count as observed when the direction
            // to their box centre lies within about 31.8° of the look direction (dot ≥ 0.85) and
            // m_142582_ passes.
            Vec3 look = player.m_20154_().m_82541_();
            AABB box = player.m_20191_().m_82400_(16.0D);
            List<Entity> nearby = player.m_9236_().m_45933_(player, box);

            for(Entity entity : nearby) {
                Vec3 toEntity = entity.m_20191_().m_82399_().m_82546_(eye);
                // An entity whose centre sits at the eye position has no direction to normalise,
                // so it is skipped.
                if(toEntity.m_82556_() < 1.0E-4) {
                    continue;
                }

                double dot = look.m_82526_(toEntity.m_82541_());
                if(dot >= 0.85D && player.m_142582_(entity)) {
                    // The trigger fires on every poll while the entity stays in view.
                    evaluateEntityTrigger(player,"entity_observe", entity);
                }
            }
        }
    }
}
