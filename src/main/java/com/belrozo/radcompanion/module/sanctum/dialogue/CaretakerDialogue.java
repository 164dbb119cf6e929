/*
 * Runs the server side of Caretaker conversations. open chooses between a visitor remark, the
 * first-time intro, or a greeting followed by unheard reactions. send then pushes the pages and a
 * menu to the client and records a session keyed by player UUID. choose accepts a menu pick only
 * while that session is unexpired and the player is still within talk range of the same entity.
 * reactions and hasNews share one rule for what counts as news: reactions records it into
 * PlotData, while hasNews only peeks, so murmur can hint at news without using it up.
 */
package com.belrozo.radcompanion.module.sanctum.dialogue;

import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.EntryRegistry;
import com.belrozo.radcompanion.module.mailbox.data.MailboxManager;
import com.belrozo.radcompanion.module.milestone.data.MilestoneStorage;
import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.SanctumMessages;
import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.data.PlotData;
import com.belrozo.radcompanion.module.sanctum.data.SanctumSavedData;
import com.belrozo.radcompanion.module.sanctum.entity.CaretakerEntity;
import com.belrozo.radcompanion.module.sanctum.network.OpenDialogueS2CPacket;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumSounds;
import com.belrozo.radcompanion.module.sanctum.world.SanctumFx;
import com.belrozo.radcompanion.module.sanctum.world.SanctumProgress;
import com.belrozo.radcompanion.module.sanctum.world.SanctumTeleporter;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;

/**
 * Service for talking to the Caretaker — the server logic behind the
 * {@link CaretakerEntity} dialogue. {@link #open} greets the player and offers a
 * small fixed menu; {@link #choose} runs whichever option they pick.
 * <p>
 * The random line pools (greetings, lore, farewells, murmurs, absence lines)
 * use one-based translation keys, drawn here with the counts
 * {@link #GREETINGS}, {@link #LORE_LINES}, {@link #FAREWELLS}, {@link #MURMURS}
 * and {@link #ABSENCE_LINES}.
 */
public final class CaretakerDialogue {

    /* Menu option ids. */

    public static final String OPT_ABOUT = "about";
    /**
     * Option ids double as the option.<id> translation suffix, and choose lowercases the incoming
     * id before matching, so each id here must stay lowercase.
     */
    public static final String OPT_ADVICE = "advice";
    public static final String OPT_RETURN = "return";
    public static final String OPT_FAREWELL = "farewell";

    /* Translation key prefix and the number of intro pages. */

    private static final String KEY = "rad_companion.sanctum.caretaker.";
    /**
     * intro builds intro.1 through intro.5; only page 1 receives the player's name as an argument.
     */
    private static final int INTRO_PAGES = 5;

    // Line pool sizes — each pool uses one-based keys, e.g. greet.<n>.
    private static final int GREETINGS = 10;
    /**
     * Every pool is drawn as 1 + nextInt(size); with GREETINGS at 10 that gives greet.1 to
     * greet.10, so a changed count needs matching translation keys.
     */
    private static final int LORE_LINES = 16;
    private static final int FAREWELLS = 4;
    private static final int ABSENCE_LINES = 2;
    private static final int MURMURS = 6;

    /* Rooms with their own completion line, and the milestones the Caretaker
     * remarks on. */

    private static final Set<String> ROOM_LINES =
            Set.of("archive", "wing_1", "wing_2", "wing_3");
    /**
     * Each path is checked as rad_companion:<path>, spoken as milestone.<path> and stored in
     * milestonesHeard. This list order is the order in which several new milestones are remarked
     * on.
     */
    private static final List<String> MILESTONE_LINES = List.of(
            "milestone_ignis", "milestone_icaria", "milestone_end", "milestone_deep",
            "milestone_wither", "milestone_the_leviathan", "milestone_the_harbinger",
            "milestone_nether");

    /* Idle murmur cadence (in ticks) and range. */

    public static final int MURMUR_INTERVAL = 200;
    /**
     * Grows the Caretaker's bounding box by this amount on every side, so the murmur area is a box
     * rather than a sphere.
     */
    private static final double MURMUR_RANGE = 6.0;

    /**
     * Per-player live dialogue session. While an entry exists and has not expired,
     * the player can pick options by id while near the same Caretaker.
     */
    private record Session(int entityId, long expires) {
    }

    /**
     * Holds at most one session per player, and a later send replaces it. Expiry is only checked
     * in choose, while murmur skips any player who has an entry at all.
     */
    private static final Map<UUID, Session> SESSIONS = new ConcurrentHashMap<>();
    /**
     * Two minutes of ticks before an open session lapses.
     */
    private static final long SESSION_TICKS = 2400L;

    private CaretakerDialogue() {
    }

    /**
     * Drops {@code player}'s open session.
     *
     * @param player the player's UUID.
     */
    public static void forget(UUID player) {
        // After removal, a pending choose call from this player is ignored and murmurs reach them
        // again.
        SESSIONS.remove(player);
    }

    /**
     * Live dialogue sessions currently open.
     *
     * @return the {@link #SESSIONS} count.
     */
    public static int sessionCount() {
        return SESSIONS.size();
    }

    /**
     * Drops every open session.
     */
    public static void clear() {
        SESSIONS.clear();
    }

    /* ----------------------------------------------------- entry point */

    /**
     * Starts a conversation: greets/introduces the player, then offers About / Advice / Return / Farewell.
     *
     * @param player   the player talking.
     * @param caretaker the speaking entity (its id stamps the session).
     */
    public static void open(ServerPlayer player, CaretakerEntity caretaker) {
        // getOrCreatePlot is only reached for the owner or an unowned Caretaker, so visitors never
        // get a plot allocated here.
        SanctumSavedData data = SanctumSavedData.get(player.f_8924_);
        java.util.UUID owner = caretaker.plotOwner();
        // A Caretaker with no owner falls through and uses the talker's own plot, exactly like the
        // owner's own Caretaker.
        if (owner != null && !owner.equals(player.m_20148_())) {
            // A visitor at someone else's Caretaker gets a remark comparing both halls
            // rather than the owner's dialogue.
            send(player, caretaker, List.of(visitorLine(player, owner)));
            return;
        }
        PlotData plot = data.getOrCreatePlot(player.m_20148_());
        // Absence is measured on the overworld clock, whichever dimension the player is in.
        long now = player.f_8924_.m_129783_().m_46467_();

        if (!plot.introSeen) {
            plot.introSeen = true;          // first talk plays the intro
            plot.lastTalk = now;
            reactions(player, plot, true);   // record progress so far without remarking on it
            // introSeen, lastTalk and the heard sets were changed in memory, so the store has to
            // be marked dirty for them to persist.
            data.m_77762_();
            send(player, caretaker, intro(player)); // intro pages instead of a greeting
            return;
        }

        List<Component> pages = new ArrayList<>();
        int awayDays = SanctumConfig.CARETAKER_ABSENCE_DAYS.get();
        // A day is 24000 ticks. With 3 days configured the threshold is 72000; if lastTalk is
        // 10000 and now is 90000, the gap of 80000 exceeds it and an absence line replaces the
        // greeting. Setting 0 days disables this, and a lastTalk of 0 never counts as away.
        boolean returning = awayDays > 0 && plot.lastTalk > 0
                && (now - plot.lastTalk) > awayDays * 24000L;
        // The absence pool has two lines, picked as absence.1 or absence.2 with the player's name.
        pages.add(returning
                ? Component.m_237110_(KEY + "absence." + (1 + player.m_217043_().m_188503_(ABSENCE_LINES)),
                player.m_5446_())
                : greeting(player));

        // Room completion + milestones — each remarked on exactly once.
        pages.addAll(reactions(player, plot, false));

        // Must come after the returning check above, or every visit would measure a gap of zero.
        plot.lastTalk = now;
        data.m_77762_();
        send(player, caretaker, pages);
    }

    /**
     * Marks any newly-completed rooms and crossed milestones as heard and returns
     * the Caretaker's comments for them. {@code silent} only records them.
     * One remark per room/milestone ever.
     */
    private static List<Component> reactions(ServerPlayer player, PlotData plot, boolean silent) {
        List<Component> out = new ArrayList<>();
        // With reactions off nothing is recorded either, so progress made meanwhile is remarked on
        // once the option is turned back on.
        if (!SanctumConfig.CARETAKER_REACTIONS.get()) {
            return out;
        }
        try {
            List<SanctumProgress.Room> rooms = SanctumProgress.compute(player);
            // An empty room list can never count as the whole Sanctum being complete.
            boolean allComplete = !rooms.isEmpty();
            for (SanctumProgress.Room r : rooms) {
                // A room with total 0 is not treated as complete even if complete() says so; it
                // lands in the else branch and blocks complete.all.
                if (r.complete() && r.total() > 0) {
                    // Set.add returns false for an id already heard, which gives one remark per
                    // wing. The add runs before the silent check, so the intro path still records
                    // it.
                    if (plot.completionHeard.add(r.wingId()) && !silent) {
                        out.add(ROOM_LINES.contains(r.wingId())
                                ? Component.m_237115_(KEY + "complete." + r.wingId())
                                : Component.m_237110_(KEY + "complete.generic",
                                SanctumMessages.wingName(r.wingId())));
                    }
                } else {
                    allComplete = false;
                }
            }
            // The "*" entry records the whole-Sanctum line the same way, again adding before the
            // silent check.
            if (allComplete && plot.completionHeard.add("*") && !silent) {
                out.add(Component.m_237115_(KEY + "complete.all"));
            }
            // Milestones are marked heard whether or not they are spoken, mirroring the rooms
            // above.
            for (String path : unheardMilestones(player, plot)) {
                plot.milestonesHeard.add(path);
                if (!silent) {
                    out.add(Component.m_237115_(KEY + "milestone." + path));
                }
            }
        } catch (RuntimeException e) {
            SanctumLog.error("caretaker reactions failed for " + player.m_36316_().getName(), e);
        }
        return out;
    }

    /**
     * Whether {@link #reactions} would have something to say for this player — a newly completed
     * room or an unheard milestone. Read-only (records nothing), so it is safe to call from the
     * murmur path, where it picks the {@code murmur.news} line.
     *
     * @param player the player being considered.
     * @param plot   their plot.
     * @return {@code true} if a completion or milestone is unheard.
     */
    private static boolean hasNews(ServerPlayer player, PlotData plot) {
        // Uses the same conditions as reactions but only calls contains, so a murmur hint leaves
        // the news to be spoken in the next open.
        if (!SanctumConfig.CARETAKER_REACTIONS.get() || !plot.introSeen) {
            // reactions only speak once the intro has been seen, so news stays off before that.
            return false;
        }
        try {
            // Milestones are checked first, and any unheard one answers true without computing
            // room progress.
            if (!unheardMilestones(player, plot).isEmpty()) {
                return true;
            }
            for (SanctumProgress.Room r : SanctumProgress.compute(player)) {
                if (r.complete() && r.total() > 0 && !plot.completionHeard.contains(r.wingId())) {
                    return true;
                }
            }
            return false;
        } catch (RuntimeException e) {
            return false; // news never blocks a murmur — fall back to a generic line
        }
    }

    /**
     * Milestone paths the player holds that the Caretaker hasn't commented on yet.
     */
    private static List<String> unheardMilestones(ServerPlayer player, PlotData plot) {
        List<String> out = new ArrayList<>();
        // With the milestone module off nothing is returned or recorded, so held milestones stay
        // unheard and can still be remarked on later.
        if (!ModulesConfig.isEnabled("milestone")) {
            return out;
        }
        for (String path : MILESTONE_LINES) {
            // Example: the path milestone_ignis is checked as rad_companion:milestone_ignis.
            if (!plot.milestonesHeard.contains(path)
                    && MilestoneStorage.hasUnlocked(player, "rad_companion:" + path)) {
                out.add(path);
            }
        }
        return out;
    }

    /**
     * A line for someone at another player's Caretaker — compares how many exhibits
     * each hall shows, when the owner is online.
     */
    private static Component visitorLine(ServerPlayer visitor, java.util.UUID ownerId) {
        // The owner is looked up among online players; if the owner is offline this is null and
        // the neutral visitor.1 line is used.
        ServerPlayer owner = visitor.f_8924_.m_6846_().m_11259_(ownerId);
        if (owner != null) {
            // Example: an owner showing 12 exhibits against a visitor's 8 gives visitor.fuller;
            // equal totals fall through to visitor.1.
            int theirs = shownTotal(owner);
            int yours = shownTotal(visitor);
            if (theirs > yours) {
                return Component.m_237110_(KEY + "visitor.fuller", visitor.m_5446_(), owner.m_5446_());
            }
            if (theirs < yours) {
                return Component.m_237110_(KEY + "visitor.emptier", visitor.m_5446_(), owner.m_5446_());
            }
        }
        return Component.m_237110_(KEY + "visitor.1", visitor.m_5446_());
    }

    private static int shownTotal(ServerPlayer player) {
        int n = 0;
        // Sums shown across all rooms, so a player with no rooms counts as 0.
        for (SanctumProgress.Room r : SanctumProgress.compute(player)) {
            n += r.shown();
        }
        return n;
    }

    /* ----------------------------------------------------- murmurs */

    /**
     * Idle flavour on the actionbar for nearby players; the plot owner hears a
     * news line when there is something unheard. Throttled to 1-in-3. Skips anyone
     * already in dialogue, so a line never talks over an open menu.
     *
     * @param caretaker the idling entity.
     */
    public static void murmur(CaretakerEntity caretaker) {
        // nextInt(3) is 0 one time in three, so two thirds of calls return before any world query.
        if (!SanctumConfig.CARETAKER_MURMURS.get()
                || caretaker.m_217043_().m_188503_(3) != 0) {
            return;
        }
        // Nearby non-spectators who aren't in dialogue.
        List<ServerPlayer> near = caretaker.m_9236_().m_6443_(ServerPlayer.class,
                caretaker.m_20191_().m_82400_(MURMUR_RANGE),
                p -> !p.m_5833_() && !SESSIONS.containsKey(p.m_20148_()));
        if (near.isEmpty()) {
            return;
        }
        // One saved-data read per murmur, shared by everyone listening. Only the
        // plot owner can get a news line.
        SanctumSavedData data = SanctumSavedData.get(caretaker.m_20194_());
        for (ServerPlayer p : near) {
            // Only the plot owner gets a plot here, and getPlot can still be null for them, in
            // which case they hear a generic line.
            PlotData plot = p.m_20148_().equals(caretaker.plotOwner()) ? data.getPlot(p.m_20148_()) : null;
            MutableComponent line = (plot != null && hasNews(p, plot))
                    ? Component.m_237110_(KEY + "murmur.news", p.m_5446_())
                    : Component.m_237115_(KEY + "murmur."
                            + (1 + caretaker.m_217043_().m_188503_(MURMURS)));
            // Each listener gets an independent random pick, shown grey and italic on the
            // actionbar.
            p.m_5661_(line.m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC), true);
        }
    }

    /* ----------------------------------------------------- farewell */

    /**
     * The Caretaker sees the player off with a line from the farewell pool.
     *
     * @param player the player being seen off.
     */
    private static void sayFarewell(ServerPlayer player) {
        // Picks farewell.1 to farewell.4.
        player.m_5661_(
                Component.m_237115_(KEY + "farewell." + (1 + player.m_217043_().m_188503_(FAREWELLS)))
                        .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC),
                true); // actionbar, like the murmurs
    }

    /* ----------------------------------------------------- auto-show first visit */

    /**
     * Opens the nearest Caretaker for a player who hasn't seen the intro yet,
     * when {@link SanctumConfig#CARETAKER_INTRO} is on and the player is inside
     * the Sanctum. {@link #open} marks {@code introSeen} and sends the intro.
     *
     * @param player the player.
     * @param plot   their plot.
     */
    public static void maybeGreetOnFirstVisit(ServerPlayer player, PlotData plot) {
        // Once introSeen is true this is a no-op, so repeated calls cost nothing after the first
        // intro.
        if (plot.introSeen
                || !SanctumConfig.CARETAKER_INTRO.get()) {
            return;
        }
        if (!SanctumTeleporter.isInSanctum(player)) {
            return;
        }
        // The nearest Caretaker within range.
        double range = 32.0D;
        // Searches a box grown by 32 blocks on every side and keeps the Caretaker with the
        // smallest squared distance. With none in range nothing happens and introSeen stays false.
        List<CaretakerEntity> caretakers = player.m_9236_().m_45976_(CaretakerEntity.class,
                player.m_20191_().m_82400_(range));
        // If the nearest Caretaker belongs to someone else, open gives only a visitor line and
        // introSeen is not set.
        caretakers.stream()
                .min(Comparator.comparingDouble(c -> c.m_20280_(player)))
                .ifPresent(c -> open(player, c));
    }

    /* ----------------------------------------------------- packet handler */

    /**
     * Handles the player's menu choice for an open session: {@code about} (intro
     * pages), {@code advice}, {@code return} (leave the Sanctum) or
     * {@code farewell}. Unknown ids close the session. Falls back to closing the
     * session if it expired, the Caretaker is gone or the player is out of range.
     */
    public static void choose(ServerPlayer player, String optionId) {
        Session session = SESSIONS.get(player.m_20148_());
        // The expiry is inclusive: a session opened at tick 1000 expires at 3400, so a pick at
        // 3400 is accepted and one at 3401 is dropped silently.
        if (session == null || player.m_9236_().m_46467_() > session.expires) {
            SESSIONS.remove(player.m_20148_());
            return;
        }

        // The entity is looked up by id in the player's current level, so changing dimension ends
        // the session here.
        Entity e = player.m_9236_().m_6815_(session.entityId);
        int maxRange = SanctumConfig.CARETAKER_TALK_RANGE.get();
        // Squared distances are compared; with a range of 8 a Caretaker more than 64 squared
        // blocks away ends the session.
        if (!(e instanceof CaretakerEntity caretaker) || e.m_20280_(player) > (double) maxRange * maxRange) {
            SESSIONS.remove(player.m_20148_());
            return;
        }

        // Handler exceptions are logged and close the session.
        String option = optionId == null ? "" : optionId.toLowerCase(Locale.ROOT);
        try {
            switch (option) {
                // About and Advice call send again, which replaces the session and resets its
                // expiry, so the conversation stays open.
                case OPT_ABOUT -> send(player, caretaker, intro(player));
                case OPT_ADVICE -> send(player, caretaker, advice(player));
                // Leave the Sanctum.
                case OPT_RETURN -> {
                    // The session is removed before teleporting, so it is gone even if leave
                    // throws. Results other than OK and MOUNTED produce no message.
                    SESSIONS.remove(player.m_20148_());
                    SanctumTeleporter.Result result = SanctumTeleporter.leave(player);
                    if (result == SanctumTeleporter.Result.OK) {
                        sayFarewell(player);
                    } else if (result == SanctumTeleporter.Result.MOUNTED) {
                        SanctumMessages.actionbar(player, "dismount_first", ChatFormatting.RED);
                    }
                }
                case OPT_FAREWELL -> {
                    SESSIONS.remove(player.m_20148_());
                    sayFarewell(player);
                }
                // Any unrecognised id just closes the session without a reply.
                default -> SESSIONS.remove(player.m_20148_());
            }
        } catch (RuntimeException ex) {
            SanctumLog.error("dialogue option '" + option + "' failed", ex);
            SESSIONS.remove(player.m_20148_()); // fail closed: a broken branch ends the conversation
        }
    }

    /* ----------------------------------------------------- intro */

    /**
     * The intro pages; the first addresses the player by name.
     */
    private static List<Component> intro(ServerPlayer player) {
        // The result always has INTRO_PAGES pages.
        List<Component> out = new ArrayList<>();
        for (int i = 1; i <= INTRO_PAGES; i++) {
            out.add(i == 1
                    ? Component.m_237110_(KEY + "intro." + i, player.m_5446_())
                    : Component.m_237115_(KEY + "intro." + i));
        }
        return out;
    }

    /* ----------------------------------------------------- helpers */

    /**
     * One of the {@link #GREETINGS} return-visit lines.
     */
    private static Component greeting(ServerPlayer player) {
        // Example: nextInt(10) returning 3 gives greet.4.
        int pick = 1 + player.m_217043_().m_188503_(GREETINGS);
        return Component.m_237110_(KEY + "greet." + pick, player.m_5446_());
    }

    /**
     * Points at the incomplete room missing the most exhibits and where its next
     * one comes from, counts unlocked Codex entries, and adds a random lore line.
     */
    private static List<Component> advice(ServerPlayer player) {
        List<Component> out = new ArrayList<>();
        List<SanctumProgress.Room> rooms = SanctumProgress.compute(player);
        // Picks the incomplete room missing the most exhibits: with A at 3 of 10 and B at 7 of 8,
        // A is missing 7 against B's 1, so A wins.
        SanctumProgress.Room emptiest = rooms.stream()
                .filter(r -> !r.complete())
                .max(Comparator.comparingInt(r -> r.total() - r.shown()))
                .orElse(null);
        // The empty-list check must come first, because an empty list also leaves emptiest null
        // and would otherwise read as advice.complete.
        if (rooms.isEmpty()) {
            out.add(Component.m_237115_(KEY + "advice.no_pedestals"));
        } else if (emptiest == null) {
            out.add(Component.m_237115_(KEY + "advice.complete"));
        } else {
            Component wing = SanctumMessages.wingName(emptiest.wingId());
            int missing = emptiest.total() - emptiest.shown();
            // The room page gets three arguments, wing name, missing count and total, for example
            // Wing 2 with 7 of 10.
            out.add(Component.m_237110_(KEY + "advice.room", wing, missing, emptiest.total()));
            // Where the next missing exhibit comes from.
            EntryDefinition hint = emptiest.nextMissing();
            // A next entry without a trigger gives no source page, and sourceKey maps unknown
            // trigger types to other.
            if (hint != null && hint.trigger() != null) {
                out.add(Component.m_237115_(KEY + "advice.source."
                        + sourceKey(hint.trigger().type())));
            }
        }
        // Codex progress.
        int have = MailboxManager.unlockedCodexIds(player).size();
        int total = EntryRegistry.allCodexSorted().size();
        // With no codex entries registered the count page is skipped, so 0 of 0 is never shown.
        if (total > 0) {
            out.add(Component.m_237110_(KEY + "advice.codex", have, total));
        }
        // One random lore page.
        out.add(Component.m_237115_(KEY + "lore."
                + (1 + player.m_217043_().m_188503_(LORE_LINES))));
        // Pages come out in this order: room status, an optional source hint, an optional codex
        // count, then always one lore line from lore.1 to lore.16, so advice is never empty.
        return out;
    }

    /**
     * Maps a trigger type to one of the {@code advice.source.*} keys. Anything
     * unknown falls back to {@code other}.
     */
    private static String sourceKey(String type) {
        // A null type is answered directly, because switching on a null String would throw.
        if (type == null) {
            return "other";
        }
        return switch (type) {
            // Interaction and observation triggers share the entity_kill key. Example:
            // entity_observe gives entity_kill, while an unlisted type gives other.
            case "entity_kill", "entity_interact", "entity_observe" -> "entity_kill";
            case "structure" -> "structure";
            case "dimension" -> "dimension";
            case "quest" -> "quest";
            case "item_find" -> "item_find";
            case "game_stage" -> "game_stage";
            default -> "other";
        };
    }

    /**
     * Sends the dialogue pages with the menu, opens a {@link #SESSIONS} entry, and
     * plays the voice sound and glyph effect.
     */
    private static void send(ServerPlayer player, CaretakerEntity caretaker, List<Component> pages) {
        // The menu order is About, Advice, optionally Return, then Farewell.
        List<OpenDialogueS2CPacket.Option> opts = new ArrayList<>();
        opts.add(option(OPT_ABOUT));
        opts.add(option(OPT_ADVICE));
        // Return is only offered to a player inside the Sanctum.
        if (SanctumTeleporter.isInSanctum(player)) {
            opts.add(option(OPT_RETURN));
        }
        opts.add(option(OPT_FAREWELL));
        // The session is stamped with this Caretaker's entity id and an expiry 2400 ticks past the
        // player's level time, replacing any earlier session.
        SESSIONS.put(player.m_20148_(), new Session(caretaker.m_19879_(), player.m_9236_().m_46467_() + SESSION_TICKS));
        RadNetwork.sendTo(player, new OpenDialogueS2CPacket(
                caretaker.m_19879_(), caretaker.m_5446_(), pages, opts));
        // The Caretaker's voice as the menu opens.
        if (SanctumConfig.EFFECTS_SOUNDS.get()) {
            // The sound plays at the Caretaker's position for nearby players at volume 0.7 and a
            // pitch between 0.8 and 0.9.
            caretaker.m_9236_().m_6263_(null, caretaker.m_20185_(), caretaker.m_20186_(), caretaker.m_20189_(),
                    SanctumSounds.CARETAKER_VOICE.get(), SoundSource.NEUTRAL,
                    0.7F, 0.8F + player.m_217043_().m_188501_() * 0.1F);
        }
        // Glyphs play even when sounds are turned off.
        SanctumFx.glyphs(caretaker);
    }

    private static OpenDialogueS2CPacket.Option option(String id) {
        // The label key is option.<id>, for example option.advice.
        return new OpenDialogueS2CPacket.Option(id, Component.m_237115_(KEY + "option." + id));
    }
}
