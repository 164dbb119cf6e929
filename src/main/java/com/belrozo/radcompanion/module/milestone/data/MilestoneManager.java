/*
 * Server-side logic for milestones. It computes a player's points from unlocked milestones and
 * turns each unlock into stored progress, rank changes, category mastery, payouts and
 * notifications, then pushes snapshots, definitions and cosmetic state to clients through
 * RadNetwork. Every operation loads the player's data from MilestoneStorage, changes it, saves it
 * and only then runs side effects; nothing is cached here. Points are always recomputed against
 * the live MilestoneRegistry, so editing or deleting definitions changes totals, ranks and
 * cosmetic eligibility at once. Editor handlers check and normalise incoming definitions, update
 * the registry live, export them to a datapack and then resync every listed player.
 */
package com.belrozo.radcompanion.module.milestone.data;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.command.RadCommand;
import com.belrozo.radcompanion.core.compat.FtbQuestsHook;
import com.belrozo.radcompanion.core.compat.GameStagesHook;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.milestone.config.MilestoneConfig;
import com.belrozo.radcompanion.module.milestone.network.MilestoneCosmeticS2CPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneDefsS2CPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneOpenEditorS2CPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneSyncS2CPacket;
import com.belrozo.radcompanion.module.milestone.network.MilestoneToastS2CPacket;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.registries.ForgeRegistries;

public final class MilestoneManager {
    /**
     * A fixed modifier id lets applySubtlePerks remove the previous bonus by id before adding a
     * new one, so repeated calls never stack modifiers.
     */
    private static final UUID LUCK_MODIFIER_UUID = UUID.fromString("8d2b6f41-7e5c-4c3a-9e94-1c2b3a4d5e6f");
    private static final String LUCK_MODIFIER_NAME = "rad_companion.milestone_rank_luck";

    /**
     * Compared with m_20280_ between two players in the cosmetic sync loops; the <= test includes
     * the boundary value 9216 (96 × 96).
     */
    private static final double COSMETIC_SYNC_RADIUS_SQ = 96.0D * 96.0D;

    /**
     * All members are static; the private constructor keeps the class from being instantiated.
     */
    private MilestoneManager() {}

    // ── Permission helpers ────────────────────────────────────────────────────

    public static boolean canEdit(ServerPlayer player) {
        // Null players, and players for whom m_7500_ is false, are refused first; the OP
        // requirement is an extra gate that config controls.
        if (player == null || !player.m_7500_()) return false;
        if (MilestoneConfig.EDITOR_REQUIRE_OP.get()) {
            return RadCommand.isOp(player.m_20203_());
        }
        return true;
    }

    public static boolean canSave(ServerPlayer player) {
        // Saving is stricter than opening the editor: OP is required whatever EDITOR_REQUIRE_OP
        // says, so a player allowed into the editor without OP can browse, but every save handler
        // sends refuseSave.
        return player != null && player.m_7500_() && RadCommand.isOp(player.m_20203_());
    }

    /**
     * Whitelist check used for every coin payout and for every reward id saved from the editor.
     */
    public static boolean isAllowedReward(String itemId) {
        if (itemId == null || itemId.isBlank()) return false;
        // Matching ignores case because the id and each pattern are both trimmed and lowercased
        // with Locale.ROOT.
        String id = itemId.trim().toLowerCase(Locale.ROOT);
        for (String pattern : MilestoneConfig.REWARD_WHITELIST.get()) {
            String p = pattern.trim().toLowerCase(Locale.ROOT);
            // Blank patterns are skipped; with no usable pattern the loop ends and false is
            // returned, so an empty whitelist rejects every reward.
            if (p.isEmpty()) continue;
            // Everything is quoted literally with \Q…\E except '*', which closes the quote,
            // inserts .* and reopens it. Example: 'kubejs:*_coin' becomes \Qkubejs:\E.*\Q_coin\E,
            // and since String.matches needs the whole id to match, 'kubejs:gold_coin' passes
            // while 'kubejs:gold_coin_bag' does not.
            String regex = "\\Q" + p.replace("*", "\\E.*\\Q") + "\\E";
            if (id.matches(regex)) return true;
        }
        return false;
    }

    private static int capReward(int amount) {
        // Clamps into 0..MAX_REWARD_AMOUNT; with a configured maximum of 64, an amount of 100
        // becomes 64 and -5 becomes 0.
        return Math.max(0, Math.min(amount, MilestoneConfig.MAX_REWARD_AMOUNT.get()));
    }

    // ── Snapshot & sync ───────────────────────────────────────────────────────

    public static int calculatePoints(MilestoneStorage.PlayerMilestoneData data) {
        int total = 0;
        // Only milestones still in the registry count, so an id left in unlockedMilestones after
        // its definition is deleted adds nothing, and a changed points value applies to past
        // unlocks too.
        for (MilestoneDefinition m : MilestoneRegistry.allMilestones()) {
            if (data.unlockedMilestones.contains(m.id())) total += m.points();
        }
        return total;
    }

    public static MilestoneSnapshot buildSnapshot(ServerPlayer player) {
        // Loads fresh storage on every call; the snapshot pairs the registry's definitions with
        // this player's progress and cosmetic settings.
        MilestoneStorage.PlayerMilestoneData data = MilestoneStorage.load(player);
        int pts = calculatePoints(data);
        return new MilestoneSnapshot(
                MilestoneRegistry.milestoneList(), MilestoneRegistry.allRanks(),
                MilestoneRegistry.allMasteries(),
                data.unlockedMilestones, data.unlockedTimestamps, data.claimedRanks,
                data.masteredCategories,
                pts, data.activeCosmetic, data.cosmeticEnabled, data.cosmeticSubtle);
    }

    /** Definitions only; does not open the tracker. */
    public static void sendDefs(ServerPlayer player) {
        // Progress fields are filled with empty sets, an empty map, zero points, cosmetic 'none'
        // and both flags true, so the client gets definitions without any player state.
        RadNetwork.sendTo(player, new MilestoneDefsS2CPacket(
                new MilestoneSnapshot(
                        MilestoneRegistry.milestoneList(), MilestoneRegistry.allRanks(),
                        MilestoneRegistry.allMasteries(), Set.of(), Map.of(), Set.of(), Set.of(), 0, "none", true, true)));
    }

    public static void syncToPlayer(ServerPlayer player, int initialTab, boolean openScreen) {
        // Only openScreen passes true; every other caller here refreshes the client without
        // opening anything.
        RadNetwork.sendTo(player, new MilestoneSyncS2CPacket(buildSnapshot(player), initialTab, openScreen));
    }

    public static void openScreen(ServerPlayer player, int initialTab) {
        // Quest-based unlocks run first, so milestones completed in FTB Quests since the last
        // check are already in storage when the snapshot is built.
        syncCompletedQuests(player);
        syncToPlayer(player, initialTab, true);
    }

    /** Auto-unlocks quest-triggered milestones already completed in FTB Quests. */
    public static void syncCompletedQuests(ServerPlayer player) {
        // Does nothing when the quest integration is absent.
        if (player == null || !FtbQuestsHook.present()) return;
        for (MilestoneDefinition m : MilestoneRegistry.byTrigger("quest")) {
            // Milestones already unlocked are skipped; each new one goes through the full unlock
            // flow, so every catch-up unlock fires its own chat line, toast and sound.
            if (MilestoneStorage.hasUnlocked(player, m.id())) continue;
            if (FtbQuestsHook.isCompleted(player, m.triggerTarget())) {
                unlock(player, m.id());
            }
        }
    }

    public static void openEditor(ServerPlayer player, String selectedId) {
        // Opens the editor on tab 0.
        openEditor(player, selectedId, 0);
    }

    public static void openEditor(ServerPlayer player, String selectedId, int initialTab) {
        // The refusal text mirrors canEdit: it mentions OP only when EDITOR_REQUIRE_OP is on.
        if (!canEdit(player)) {
            player.m_213846_(Component.m_237113_(
                    "Milestone Editor requires Creative Mode"
                    + (MilestoneConfig.EDITOR_REQUIRE_OP.get() ? " and OP." : ".")
            ).m_130940_(ChatFormatting.RED));
            return;
        }
        // A null selection is sent as an empty string, and the status text is empty because
        // nothing has been saved yet.
        RadNetwork.sendTo(player, new MilestoneOpenEditorS2CPacket(
                MilestoneRegistry.milestoneList(), MilestoneRegistry.allRanks(),
                MilestoneRegistry.allMasteries(),
                selectedId != null ? selectedId : "", true, initialTab, ""));
    }

    // ── Progression / sync ────────────────────────────────────────────────────

    /** Re-grants all earned milestone GameStages. */
    public static void syncUnlockedGameStages(ServerPlayer player) {
        // Stages are granted again only for milestones that are unlocked and still defined with a
        // non-blank stage; stages are never revoked here.
        MilestoneStorage.PlayerMilestoneData data = MilestoneStorage.load(player);
        for (MilestoneDefinition def : MilestoneRegistry.allMilestones()) {
            if (data.unlockedMilestones.contains(def.id())
                    && def.grantGameStage() != null && !def.grantGameStage().isBlank()) {
                GameStagesHook.grant(player, def.grantGameStage());
            }
        }
    }

    /** Tell {@code viewer} which cosmetic {@code target} is wearing. */
    public static void sendCosmeticToViewer(ServerPlayer target, ServerPlayer viewer) {
        // The player is never sent to itself; the owner learns its own cosmetic through the
        // snapshot sync instead.
        if (target == null || viewer == null || target == viewer) return;
        MilestoneStorage.PlayerMilestoneData data = MilestoneStorage.load(target);
        int pts = calculatePoints(data);
        CosmeticStyle style = CosmeticStyle.fromId(data.activeCosmetic);
        // The stored cosmetic is sent only if it is still unlocked at the current points and
        // masteries; otherwise viewers get NONE, which covers a cosmetic that stopped qualifying
        // after ranks were edited. The enabled and subtle flags are sent unchanged.
        String wireId = (style != CosmeticStyle.NONE && style.isUnlocked(pts, data.masteredCategories))
                ? style.id() : CosmeticStyle.NONE.id();
        RadNetwork.sendTo(viewer, new MilestoneCosmeticS2CPacket(
                target.m_20148_(), wireId, data.cosmeticEnabled, data.cosmeticSubtle));
    }

    public static void broadcastCosmeticToNearby(ServerPlayer player) {
        if (player == null) return;
        MilestoneStorage.PlayerMilestoneData data = MilestoneStorage.load(player);
        int pts = calculatePoints(data);
        CosmeticStyle style = CosmeticStyle.fromId(data.activeCosmetic);
        String wireId = (style != CosmeticStyle.NONE && style.isUnlocked(pts, data.masteredCategories))
                ? style.id() : CosmeticStyle.NONE.id();
        // One packet is built and reused for every recipient.
        MilestoneCosmeticS2CPacket pkt = new MilestoneCosmeticS2CPacket(
                player.m_20148_(), wireId, data.cosmeticEnabled, data.cosmeticSubtle);

        // Only players from m_284548_().m_6907_() within the sync radius receive it; the player
        // itself is skipped, as in sendCosmeticToViewer.
        for (ServerPlayer other : player.m_284548_().m_6907_()) {
            if (other == player) continue;
            if (other.m_20280_(player) <= COSMETIC_SYNC_RADIUS_SQ) {
                RadNetwork.sendTo(other, pkt);
            }
        }
    }

    /**
     * Works in the opposite direction to broadcastCosmeticToNearby: each nearby player's cosmetic
     * is sent to the viewer, and sendCosmeticToViewer checks each one's eligibility again.
     */
    public static void syncNearbyCosmeticsTo(ServerPlayer viewer) {
        if (viewer == null) return;
        for (ServerPlayer other : viewer.m_284548_().m_6907_()) {
            if (other == viewer) continue;
            if (other.m_20280_(viewer) <= COSMETIC_SYNC_RADIUS_SQ) {
                sendCosmeticToViewer(other, viewer);
            }
        }
    }

    // ── Unlock flow ───────────────────────────────────────────────────────────

    public static boolean unlock(ServerPlayer player, String rawId) {
        // rawId is resolved through the registry and def.id() is used from here on, so callers may
        // pass a non-canonical id.
        MilestoneDefinition def = MilestoneRegistry.getMilestone(rawId);
        // Unknown or already unlocked milestones return false with no side effects and no sync.
        if (def == null || MilestoneStorage.hasUnlocked(player, def.id())) return false;

        MilestoneStorage.PlayerMilestoneData data = MilestoneStorage.load(player);
        // Second guard on the loaded set; a false from add means nothing changed, so nothing is
        // saved.
        if (!data.unlockedMilestones.add(def.id())) return false;

        data.unlockedTimestamps.put(def.id(), System.currentTimeMillis());
        int pts = calculatePoints(data);
        // The rank is recomputed from the new total. Example: with ranks at 0, 50 and 100 points,
        // a player at 45 whose lastKnownRank is the 0 rank unlocks a 15-point milestone, reaches
        // 60, gets the 50 rank, and rankedUp is true.
        RankDefinition newRank = MilestoneRegistry.rankForPoints(pts);
        RankDefinition oldRank = MilestoneRegistry.getRankById(data.lastKnownRank);
        // A lastKnownRank id the registry no longer knows counts as a rank-up and gets
        // overwritten. A drop in points never lowers lastKnownRank, because it is only updated
        // when rankedUp is true.
        boolean rankedUp = oldRank == null || newRank.minPoints() > oldRank.minPoints();

        boolean cosmeticChanged = false;
        if (rankedUp) {
            data.lastKnownRank = newRank.id();
            // The rank's cosmetic is equipped automatically only when nothing is equipped; an
            // explicit choice is never overwritten.
            if (CosmeticStyle.NONE.id().equals(data.activeCosmetic)) {
                if (newRank.cosmeticUnlockId() != null && !newRank.cosmeticUnlockId().isBlank()) {
                    data.activeCosmetic = newRank.cosmeticUnlockId();
                    cosmeticChanged = true;
                }
            }
        }

        // Mastery is checked before the save because checkCategoryMastery adds to
        // masteredCategories on this same data object, so the mastery is stored with the unlock
        // and cannot be granted twice.
        CategoryMasteryDefinition newlyMastered = checkCategoryMastery(data, def.category());
        // Storage is written before any reward or message, so a later failure in payouts or
        // network sends does not lose the unlock.
        MilestoneStorage.save(player, data);
        // Perks are reapplied on every unlock, not only on a rank-up.
        applySubtlePerks(player, newRank);

        if (def.grantGameStage() != null && !def.grantGameStage().isBlank()) {
            GameStagesHook.grant(player, def.grantGameStage());
        }

        // The delivery result drives the wording of both the chat suffix and the toast; NONE
        // leaves the coin parts out.
        CoinDelivery coinDelivery = CoinDelivery.NONE;
        if (def.hasCoinReward()) {
            coinDelivery = giveCoinOrFallback(player, def.rewardCoinId(), def.rewardCoinAmount());
        }

        if (def.blessingMessage() != null && !def.blessingMessage().isBlank()) {
            player.m_213846_(
                    Component.m_237113_(def.blessingMessage())
                            .m_130944_(ChatFormatting.GOLD, ChatFormatting.ITALIC));
        }

        if (MilestoneConfig.ENABLE_CHAT_NOTIFICATIONS.get()) {
            Component msg = Component.m_237113_("+" + def.points() + " pts ")
                    .m_130944_(ChatFormatting.AQUA, ChatFormatting.BOLD)
                    .m_7220_(Component.m_237113_("Milestone Unlocked: ").m_130940_(ChatFormatting.GRAY))
                    .m_7220_(Component.m_237113_(def.name()).m_130940_(ChatFormatting.GOLD));
            if (coinDelivery != CoinDelivery.NONE) {
                String where = coinDelivery == CoinDelivery.VAULT ? "Cloud Vault" : "Inventory";
                msg = msg.m_6881_().m_7220_(
                        Component.m_237113_(" (+" + def.rewardCoinAmount() + "x "
                                + resolveCoinDisplayName(def.rewardCoinId()) + " -> " + where + ")")
                                .m_130940_(ChatFormatting.YELLOW));
            }
            // The whole line becomes clickable, running /rank and showing a hover hint.
            msg = msg.m_6881_().m_130938_(s -> s
                    .m_131142_(new ClickEvent(ClickEvent.Action.RUN_COMMAND, "/rank"))
                    .m_131144_(new HoverEvent(HoverEvent.Action.f_130831_,
                            Component.m_237113_("Click to open Milestone Tracker").m_130940_(ChatFormatting.AQUA))));
            player.m_213846_(msg);
        }

        if (MilestoneConfig.ENABLE_TOAST.get()) {
            // Example: a 10-point milestone with a coin reward of 3 gives '+10 pts • <category
            // label> • +3 Coin'.
            String sub = "+" + def.points() + " pts \u2022 " + def.category().displayLabel();
            if (coinDelivery != CoinDelivery.NONE) sub += " \u2022 +" + def.rewardCoinAmount() + " Coin";
            RadNetwork.sendTo(player, new MilestoneToastS2CPacket(false, def.name(), sub, def.icon()));
        }

        // The unlock sound plays on every unlock, whatever the notification toggles say.
        playConfiguredSound(player, MilestoneConfig.UNLOCK_SOUND.get(), 0.75f, 1.15f);

        // The announcement, rank toast and rank sound need a rank-up to a rank above 0 points, so
        // reaching a 0-point rank after an unknown lastKnownRank stays quiet.
        if (rankedUp && newRank.minPoints() > 0) {
            // The announcement is skipped when the config disables it or the server reference is
            // null; the toast and sound below do not depend on it.
            if (MilestoneConfig.ENABLE_GLOBAL_RANK_ANNOUNCE.get() && player.m_20194_() != null) {
                Component announce = Component.m_237113_("\u2605 ").m_130940_(ChatFormatting.GOLD)
                        .m_7220_(Component.m_237113_(player.m_6302_()).m_130940_(ChatFormatting.WHITE))
                        .m_7220_(Component.m_237113_(" reached Milestone Rank ").m_130940_(ChatFormatting.GRAY))
                        .m_7220_(Component.m_237113_(newRank.name())
                                .m_130938_(s -> s.m_178520_(newRank.colorRgb()).m_131136_(true)))
                        .m_7220_(Component.m_237113_("!").m_130940_(ChatFormatting.GRAY));
                player.m_20194_().m_6846_().m_240416_(announce, false);
            }
            if (MilestoneConfig.ENABLE_TOAST.get()) {
                // A blank perkSummary falls back to a generic subtitle.
                RadNetwork.sendTo(player, new MilestoneToastS2CPacket(
                        true, "Rank: " + newRank.name(),
                        newRank.perkSummary().isBlank() ? "New rank unlocked!" : newRank.perkSummary(),
                        newRank.icon()));
            }
            playConfiguredSound(player, MilestoneConfig.RANK_UP_SOUND.get(), 0.9f, 1.0f);
        }

        // Mastery rewards come after the unlock messages, so the mastery notice follows them in
        // chat.
        if (newlyMastered != null) {
            grantCategoryMasteryRewards(player, newlyMastered);
        }

        // Nearby players are updated only when the equipped cosmetic changed; the unlocking player
        // always gets a silent snapshot refresh last, after all state is saved.
        if (cosmeticChanged) broadcastCosmeticToNearby(player);
        syncToPlayer(player, 0, false);
        return true;
    }

    /**
     * Marks a category mastered when every registry milestone in it is unlocked; it changes data
     * but does not save it. Returns null when the category is null, already mastered or
     * incomplete, so mastery fires once. Example: a category with 4 milestones and 4 unlocked
     * gives done 4 >= total 4; an empty category (total 0) never counts.
     */
    private static CategoryMasteryDefinition checkCategoryMastery(MilestoneStorage.PlayerMilestoneData data,
                                                                   MilestoneCategory cat) {
        if (cat == null) return null;
        if (data.masteredCategories.contains(cat.serializedName())) return null;
        int total = 0, done = 0;
        for (MilestoneDefinition m : MilestoneRegistry.allMilestones()) {
            if (m.category() == cat) {
                total++;
                if (data.unlockedMilestones.contains(m.id())) done++;
            }
        }
        if (total > 0 && done >= total) {
            data.masteredCategories.add(cat.serializedName());
            // The category stays marked mastered even if the registry returns null here; unlock
            // then skips the rewards.
            return MilestoneRegistry.getMastery(cat);
        }
        return null;
    }

    private static void grantCategoryMasteryRewards(ServerPlayer player, CategoryMasteryDefinition mastery) {
        // Coin payment goes through the same whitelist, cap and vault-then-item order as every
        // other reward; bonusXp is passed to m_6756_ only when positive.
        CoinDelivery delivery = giveCoinOrFallback(player, mastery.bonusCoinId(), mastery.bonusCoinAmount());
        if (mastery.bonusXp() > 0) player.m_6756_(mastery.bonusXp());

        String where = delivery == CoinDelivery.VAULT ? "Cloud Vault" : "Inventory";
        String coinPart = delivery == CoinDelivery.NONE ? "" : "+" + mastery.bonusCoinAmount() + "x "
                + resolveCoinDisplayName(mastery.bonusCoinId()) + " (" + where + ") & ";
        Component msg = Component.m_237113_("\u2605 Category Mastery: ")
                .m_130944_(ChatFormatting.GOLD, ChatFormatting.BOLD)
                .m_7220_(Component.m_237113_(mastery.title()).m_130938_(s ->
                        s.m_178520_(mastery.accentColorRgb()).m_131136_(true)))
                .m_7220_(Component.m_237113_(" (" + mastery.category().shortLabel() + " 100%) \u2014 "
                        + coinPart + "+" + mastery.bonusXp() + " XP").m_130940_(ChatFormatting.GRAY));
        player.m_213846_(msg);

        if (MilestoneConfig.ENABLE_TOAST.get()) {
            // The toast highlights the cosmetic when the mastery defines one, otherwise it lists
            // the coins paid and the XP.
            String sub = (mastery.cosmeticUnlockId() != null && !mastery.cosmeticUnlockId().isBlank())
                    ? "Badge + Aura Unlocked!"
                    : (delivery == CoinDelivery.NONE ? "" : "+" + mastery.bonusCoinAmount() + " Coins \u2022 ")
                            + "+" + mastery.bonusXp() + " XP";
            RadNetwork.sendTo(player, new MilestoneToastS2CPacket(
                    true, "Mastery: " + mastery.title(), sub, mastery.icon()));
        }
        // Reuses the rank-up sound at a higher pitch.
        playConfiguredSound(player, MilestoneConfig.RANK_UP_SOUND.get(), 0.9f, 1.15f);
    }

    // ── Rank reward claim ─────────────────────────────────────────────────────

    public static void claimRankReward(ServerPlayer player, String rankId) {
        RankDefinition rank = MilestoneRegistry.getRankById(rankId);
        // Unknown ranks and ranks without a claimable reward are ignored without any reply.
        if (rank == null || !rank.hasClaimableReward()) return;

        MilestoneStorage.PlayerMilestoneData data = MilestoneStorage.load(player);
        int pts = calculatePoints(data);
        // With too few points or an earlier claim, nothing is paid, but the player is resynced so
        // a client that showed the claim as available is corrected.
        if (pts < rank.minPoints() || data.claimedRanks.contains(rank.id())) {
            syncToPlayer(player, 0, false);
            return;
        }

        // The claim is recorded and saved before paying, so a repeated request cannot pay twice,
        // and the claim stays recorded even when the payment returns NONE.
        data.claimedRanks.add(rank.id());
        MilestoneStorage.save(player, data);

        CoinDelivery delivery = giveCoinOrFallback(player, rank.rewardCoinId(), rank.rewardCoinAmount());
        if (rank.rewardXpPoints() > 0) player.m_6756_(rank.rewardXpPoints());

        playConfiguredSound(player, MilestoneConfig.UNLOCK_SOUND.get(), 0.85f, 1.25f);
        List<String> parts = new ArrayList<>();
        if (delivery != CoinDelivery.NONE) {
            String where = delivery == CoinDelivery.VAULT ? "Cloud Vault" : "Inventory";
            parts.add("+" + rank.rewardCoinAmount() + "x "
                    + resolveCoinDisplayName(rank.rewardCoinId()) + " (" + where + ")");
        }
        if (rank.rewardXpPoints() > 0) parts.add("+" + rank.rewardXpPoints() + " XP");
        // Example: 5 coins to the vault plus 20 XP gives ': +5x <coin name> (Cloud Vault) & +20
        // XP'; with nothing paid the suffix is just '!'.
        String suffix = parts.isEmpty() ? "!" : ": " + String.join(" & ", parts);

        player.m_213846_(Component.m_237113_("Claimed ").m_130940_(ChatFormatting.GRAY)
                .m_7220_(Component.m_237113_(rank.name())
                        .m_130938_(s -> s.m_178520_(rank.colorRgb()).m_131136_(true)))
                .m_7220_(Component.m_237113_(" rank reward" + suffix).m_130940_(ChatFormatting.GOLD)));
        syncToPlayer(player, 0, false);
    }

    // ── Internal helpers ──────────────────────────────────────────────────────

    private enum CoinDelivery { NONE, VAULT, INVENTORY }

    /**
     * Rewrites thermal coin ids to the kubejs namespace and keeps the path, so 'thermal:gold_coin'
     * becomes 'kubejs:gold_coin'. Other ids are only trimmed, and null becomes an empty string.
     * Whitelist checks always run on this normalized id.
     */
    public static String normalizeCoinId(String coinId) {
        if (coinId == null) return "";
        String clean = coinId.trim();
        if (clean.startsWith("thermal:") && clean.endsWith("_coin")) {
            return "kubejs:" + clean.substring("thermal:".length());
        }
        return clean;
    }

    private static String resolveCoinDisplayName(String coinId) {
        String norm = normalizeCoinId(coinId);
        // The registered item's display name is used when the id parses and resolves to an item
        // other than Items.f_41852_; otherwise the normalized id itself is shown.
        ResourceLocation rl = ResourceLocation.m_135820_(norm);
        if (rl != null) {
            Item item = ForgeRegistries.ITEMS.getValue(rl);
            if (item != null && item != Items.f_41852_) return new ItemStack(item).m_41786_().getString();
        }
        return norm;
    }

    /**
     * Pays a reward in this order: skip on a non-positive amount or blank id, reject ids outside
     * the whitelist with a warning, cap the amount, try the vault, then fall back to an item
     * stack. The result tells callers where the coins went.
     */
    private static CoinDelivery giveCoinOrFallback(ServerPlayer player, String rawCoinId, int amount) {
        if (amount <= 0 || rawCoinId == null || rawCoinId.isBlank()) return CoinDelivery.NONE;
        String coinId = normalizeCoinId(rawCoinId);
        if (!isAllowedReward(coinId)) {
            RadCompanion.LOGGER.warn("[RAD Milestone] Reward '{}' is not in milestone.toml rewardWhitelist; not paid.", coinId);
            return CoinDelivery.NONE;
        }
        amount = capReward(amount);
        // A successful vault deposit ends the method, so coins are never given twice.
        if (MilestoneStorage.depositVaultCoin(player, coinId, amount)) return CoinDelivery.VAULT;

        ResourceLocation rl = ResourceLocation.m_135820_(coinId);
        Item item = rl != null ? ForgeRegistries.ITEMS.getValue(rl) : null;
        if (item != null && item != Items.f_41852_) {
            ItemStack stack = new ItemStack(item, amount);
            // If m_150109_().m_36054_ does not take the stack, it goes to m_36176_ instead; either
            // way INVENTORY is reported.
            if (!player.m_150109_().m_36054_(stack)) player.m_36176_(stack, false);
            return CoinDelivery.INVENTORY;
        }
        // Reached when the vault refuses the id and no registered item matches it.
        RadCompanion.LOGGER.warn("[RAD Milestone] Could not grant coin reward '{}' x{} (not in Cloud Vault or Item Registry).", coinId, amount);
        return CoinDelivery.NONE;
    }

    public static void setCosmetic(ServerPlayer player, String cosmeticId, boolean enabled, boolean subtle) {
        MilestoneStorage.PlayerMilestoneData data = MilestoneStorage.load(player);
        int pts = calculatePoints(data);
        CosmeticStyle style = CosmeticStyle.fromId(cosmeticId);
        // A requested style that is not unlocked at the current points and masteries is ignored
        // and the previous cosmetic kept, but the enabled and subtle flags are still applied and
        // saved.
        if (style.isUnlocked(pts, data.masteredCategories)) data.activeCosmetic = style.id();
        data.cosmeticEnabled = enabled;
        data.cosmeticSubtle = subtle;
        MilestoneStorage.save(player, data);
        broadcastCosmeticToNearby(player);
        // Refreshes the client on tab 2 after nearby players have been told.
        syncToPlayer(player, 2, false);
    }

    /** Hide/show the rank aura for yourself and everyone nearby. */
    public static void toggleCosmeticEnabled(ServerPlayer player) {
        MilestoneStorage.PlayerMilestoneData data = MilestoneStorage.load(player);
        // Flips only the enabled flag; the chosen cosmetic is kept for when it is turned back on.
        data.cosmeticEnabled = !data.cosmeticEnabled;
        MilestoneStorage.save(player, data);
        broadcastCosmeticToNearby(player);
        syncToPlayer(player, 0, false);
    }

    public static void refreshPlayerPerks(ServerPlayer player) {
        MilestoneStorage.PlayerMilestoneData data = MilestoneStorage.load(player);
        // The rank is recomputed from current points, so perks follow edited thresholds and
        // deleted milestones.
        int pts = calculatePoints(data);
        applySubtlePerks(player, MilestoneRegistry.rankForPoints(pts));
    }

    public static void applySubtlePerks(ServerPlayer player, RankDefinition rank) {
        AttributeInstance luckAttr = player.m_21051_(Attributes.f_22286_);
        if (luckAttr == null) return;

        // The old modifier is always removed first, so with ENABLE_SUBTLE_PERKS off, a null rank
        // or a rank without a bonus, the player ends up with none, and a rank change swaps the
        // amount instead of stacking it.
        luckAttr.m_22120_(LUCK_MODIFIER_UUID);
        if (!MilestoneConfig.ENABLE_SUBTLE_PERKS.get() || rank == null || rank.luckBonus() <= 0.0D) return;

        // Adds luckBonus as a flat ADDITION to the attribute named by Attributes.f_22286_.
        luckAttr.m_22118_(new AttributeModifier(
                LUCK_MODIFIER_UUID, LUCK_MODIFIER_NAME,
                rank.luckBonus(), AttributeModifier.Operation.ADDITION));
    }

    // ── Editor save / delete handlers ─────────────────────────────────────────

    public static void handleSaveMilestone(ServerPlayer player, MilestoneDefinition incoming, boolean unlockForSelf) {
        // Players who fail canSave get the refusal message and nothing changes.
        if (!canSave(player)) {
            refuseSave(player);
            return;
        }
        String canon = MilestoneIds.canonical(incoming.id());
        // An id that canonical rejects ends the save without any status reply to the editor.
        if (canon == null) return;

        List<String> rejected = new ArrayList<>();
        // Disallowed reward ids and invalid stage names are stripped and listed in the status text
        // instead of failing the save.
        String rewardId = cleanRewardId(incoming.rewardCoinId(), rejected);
        String stage = incoming.grantGameStage() == null ? "" : incoming.grantGameStage().trim();
        if (!stage.isEmpty() && !GameStagesHook.isValidName(stage)) {
            rejected.add("stage '" + stage + "'");
            stage = "";
        }

        // Normalisation fills defaults: a blank name becomes the id, a blank icon the nether star,
        // a blank trigger 'manual'. Negative points become 0, and the coin amount is zeroed when
        // no reward id survives, otherwise capped.
        MilestoneDefinition normalized = new MilestoneDefinition(
                canon, incoming.name().isBlank() ? canon : incoming.name().trim(),
                incoming.category(), Math.max(0, incoming.points()),
                incoming.icon().isBlank() ? "minecraft:nether_star" : incoming.icon().trim(),
                incoming.description().trim(),
                incoming.triggerType().isBlank() ? "manual" : incoming.triggerType().trim().toLowerCase(),
                incoming.triggerTarget().trim(), incoming.triggerThreshold(),
                incoming.blessingMessage().trim(), stage, rewardId,
                rewardId.isEmpty() ? 0 : capReward(incoming.rewardCoinAmount()), incoming.sortOrder());

        // The registry is updated before export, so the milestone is live even if writing the
        // datapack file fails; the status text then reports the failure.
        MilestoneRegistry.putLive(normalized);
        String status;
        try {
            Path p = MilestoneDatapackWriter.saveToDatapack(player.m_20194_(), normalized);
            status = "Saved & exported to " + p.getFileName();
        } catch (IOException ex) {
            RadCompanion.LOGGER.error("[RAD Milestone] Failed saving datapack file: {}", ex.getMessage());
            status = "Saved live (export failed: " + ex.getMessage() + ")";
        }
        if (!rejected.isEmpty()) status += " | removed (not allowed): " + String.join(", ", rejected);

        // Every listed player is resynced with the new definitions; with unlockForSelf set, the
        // saver then also unlocks it through the normal unlock flow.
        syncToAllPlayers(player);
        if (unlockForSelf) unlock(player, normalized.id());

        // The editor reopens on the saved milestone and shows the status line.
        RadNetwork.sendTo(player, new MilestoneOpenEditorS2CPacket(
                MilestoneRegistry.milestoneList(), MilestoneRegistry.allRanks(),
                MilestoneRegistry.allMasteries(), normalized.id(), false, 0, status));
    }

    public static void handleSaveRanks(ServerPlayer player, List<RankDefinition> incoming) {
        if (!canSave(player)) {
            refuseSave(player);
            return;
        }
        // A null or empty list is ignored, so this handler cannot clear all ranks.
        if (incoming == null || incoming.isEmpty()) return;

        List<RankDefinition> cleaned = new ArrayList<>(incoming.size());
        List<String> rejected = new ArrayList<>();
        // Ids of the current ranks, used to spot entries whose id changed.
        Set<String> existingIds = new HashSet<>();
        for (RankDefinition old : MilestoneRegistry.allRanks()) existingIds.add(old.id());

        for (RankDefinition r : incoming) {
            // Blank ids become 'rank_' plus the count already cleaned (third entry → 'rank_2').
            // Other ids are lowercased, and every character outside a-z, 0-9, '_' and '-' becomes
            // '_', so 'Gold Tier!' becomes 'gold_tier_'.
            String rid = r.id() == null || r.id().isBlank()
                    ? "rank_" + cleaned.size()
                    : r.id().trim().toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
            // Unknown id: reuse the existing rank with the same point threshold
            if (!existingIds.contains(rid)) {
                // Reusing the old id keeps ids stored in player data, such as claimedRanks and
                // lastKnownRank, pointing at the same rank. The threshold compared is the clamped
                // minPoints, matching what is stored below.
                for (RankDefinition old : MilestoneRegistry.allRanks()) {
                    if (old.minPoints() == Math.max(0, r.minPoints())) {
                        rid = old.id();
                        break;
                    }
                }
            }
            String rankReward = cleanRewardId(r.rewardCoinId(), rejected);
            String rname = r.name() == null || r.name().isBlank() ? rid : r.name().trim();
            // Colour is masked to 24 bits (0xFF336699 → 0x336699); negative thresholds, luck and
            // XP become 0; missing text fields become empty strings; the coin amount is zeroed
            // when the reward id was rejected.
            cleaned.add(new RankDefinition(
                    rid, rname, Math.max(0, r.minPoints()), r.colorRgb() & 0xFFFFFF,
                    r.icon() == null || r.icon().isBlank() ? "minecraft:iron_sword" : r.icon().trim(),
                    Math.max(0.0, r.luckBonus()),
                    r.cosmeticUnlockId() == null ? "" : r.cosmeticUnlockId().trim(),
                    rankReward, rankReward.isEmpty() ? 0 : capReward(r.rewardCoinAmount()),
                    Math.max(0, r.rewardXpPoints()),
                    r.perkSummary() == null ? "" : r.perkSummary().trim()));
        }

        // Replaces the whole rank list live; the file written below is built from the registry's
        // resulting list, not from cleaned directly.
        MilestoneRegistry.replaceAllRanksLive(cleaned);
        String status;
        try {
            Path p = MilestoneDatapackWriter.saveRanksToDatapack(player.m_20194_(), MilestoneRegistry.allRanks());
            status = "Saved " + MilestoneRegistry.allRanks().size() + " ranks to " + p.getFileName();
        } catch (IOException ex) {
            RadCompanion.LOGGER.error("[RAD Milestone] Failed saving ranks.json: {}", ex.getMessage());
            status = "Saved live (export failed)";
        }
        if (!rejected.isEmpty()) status += " | rewards removed: " + String.join(", ", rejected);

        syncToAllPlayers(player);
        // The editor reopens on tab 1 with the first rank selected, or with no selection when the
        // list is empty.
        String firstRankId = MilestoneRegistry.allRanks().isEmpty() ? "" : MilestoneRegistry.allRanks().get(0).id();
        RadNetwork.sendTo(player, new MilestoneOpenEditorS2CPacket(
                MilestoneRegistry.milestoneList(), MilestoneRegistry.allRanks(),
                MilestoneRegistry.allMasteries(), firstRankId, false, 1, status));
    }

    public static void handleSaveMasteries(ServerPlayer player, List<CategoryMasteryDefinition> incoming) {
        if (!canSave(player)) {
            refuseSave(player);
            return;
        }
        if (incoming == null || incoming.isEmpty()) return;

        List<CategoryMasteryDefinition> cleaned = new ArrayList<>(incoming.size());
        List<String> rejected = new ArrayList<>();
        for (CategoryMasteryDefinition cm : incoming) {
            // Entries without a category are dropped without a warning.
            if (cm == null || cm.category() == null) continue;
            String bonusId = cleanRewardId(cm.bonusCoinId(), rejected);
            // Defaults: a blank title becomes the category's display label plus ' Master' and a
            // blank icon the nether star; colour is masked to 24 bits and negative XP becomes 0.
            cleaned.add(new CategoryMasteryDefinition(
                    cm.category(),
                    cm.title() == null || cm.title().isBlank() ? cm.category().displayLabel() + " Master" : cm.title().trim(),
                    cm.subtitle() == null ? "" : cm.subtitle().trim(),
                    cm.icon() == null || cm.icon().isBlank() ? "minecraft:nether_star" : cm.icon().trim(),
                    cm.accentColorRgb() & 0xFFFFFF,
                    bonusId, bonusId.isEmpty() ? 0 : capReward(cm.bonusCoinAmount()), Math.max(0, cm.bonusXp()),
                    cm.cosmeticUnlockId() == null ? "" : cm.cosmeticUnlockId().trim()));
        }
        MilestoneRegistry.replaceAllMasteriesLive(cleaned);
        String status;
        try {
            Path p = MilestoneDatapackWriter.saveMasteryToDatapack(player.m_20194_(), MilestoneRegistry.allMasteries());
            status = "Saved masteries to " + p.getFileName();
        } catch (IOException ex) {
            RadCompanion.LOGGER.error("[RAD Milestone] Failed saving category_mastery.json: {}", ex.getMessage());
            status = "Saved live (export failed)";
        }
        if (!rejected.isEmpty()) status += " | rewards removed: " + String.join(", ", rejected);

        syncToAllPlayers(player);
        // Reopens the editor on tab 2 with no selection.
        RadNetwork.sendTo(player, new MilestoneOpenEditorS2CPacket(
                MilestoneRegistry.milestoneList(), MilestoneRegistry.allRanks(),
                MilestoneRegistry.allMasteries(), "", false, 2, status));
    }

    private static void refuseSave(ServerPlayer player) {
        player.m_213846_(Component.m_237113_(
                "Saving milestones, ranks or masteries requires Creative Mode and OP.").m_130940_(ChatFormatting.RED));
    }

    /**
     * Returns the normalized id when the whitelist allows it; otherwise it adds the id to warnings
     * for the status text and returns an empty string, which callers treat as no reward and pair
     * with a zero amount. Blank input returns empty without a warning.
     */
    private static String cleanRewardId(String raw, List<String> warnings) {
        if (raw == null || raw.isBlank()) return "";
        String id = normalizeCoinId(raw);
        if (isAllowedReward(id)) return id;
        warnings.add(id);
        return "";
    }

    public static void handleDeleteMilestone(ServerPlayer player, String rawId) {
        if (!canSave(player)) {
            refuseSave(player);
            return;
        }
        String canon = MilestoneIds.canonical(rawId);
        if (canon == null) return;
        // Removal from the registry comes first, so the milestone disappears even when the file
        // deletion throws. Players keep the id in storage, but calculatePoints ignores it from now
        // on.
        MilestoneRegistry.removeLive(canon);
        String status = "Removed from live registry";
        try {
            // The status text changes only when deleteFromDatapack returns true; otherwise the
            // live-removal text stays.
            if (MilestoneDatapackWriter.deleteFromDatapack(player.m_20194_(), canon)) {
                status = "Deleted custom JSON & removed live";
            }
        } catch (IOException ex) {
            status = "Removed live (file delete failed)";
        }
        syncToAllPlayers(player);
        List<MilestoneDefinition> list = MilestoneRegistry.milestoneList();
        // The next selection is the first remaining milestone, or none when the list is empty.
        String nextSel = list.isEmpty() ? "" : list.get(0).id();
        RadNetwork.sendTo(player, new MilestoneOpenEditorS2CPacket(
                list, MilestoneRegistry.allRanks(), MilestoneRegistry.allMasteries(),
                nextSel, false, 0, status));
    }

    public static void resetPlayer(ServerPlayer player) {
        // Replaces all stored progress with empty collections, lastKnownRank 'wanderer', cosmetic
        // 'none' and both flags true.
        MilestoneStorage.PlayerMilestoneData fresh = new MilestoneStorage.PlayerMilestoneData(
                new LinkedHashSet<>(), new LinkedHashMap<>(), new LinkedHashSet<>(), new LinkedHashSet<>(),
                "wanderer", "none", true, true);
        MilestoneStorage.save(player, fresh);
        // Perks fall back to the rank for 0 points, and nearby players are told the cosmetic is
        // gone.
        applySubtlePerks(player, MilestoneRegistry.rankForPoints(0));
        broadcastCosmeticToNearby(player);
        syncToPlayer(player, 0, false);
    }

    private static void syncToAllPlayers(ServerPlayer source) {
        // Without a server there is no player list, so nothing is sent.
        if (source.m_20194_() == null) return;
        // Each player from m_6846_().m_11314_() gets perks recomputed for possibly changed
        // thresholds, then the definitions, then a silent snapshot, in that order.
        for (ServerPlayer sp : source.m_20194_().m_6846_().m_11314_()) {
            refreshPlayerPerks(sp);
            sendDefs(sp);
            syncToPlayer(sp, 0, false);
        }
    }

    private static void playConfiguredSound(ServerPlayer player, String soundId, float volume, float pitch) {
        // Blank, unparseable or unregistered sound ids are ignored, so a bad config value only
        // means no sound.
        if (soundId == null || soundId.isBlank()) return;
        ResourceLocation rl = ResourceLocation.m_135820_(soundId);
        if (rl == null) return;
        SoundEvent sound = ForgeRegistries.SOUND_EVENTS.getValue(rl);
        if (sound != null) {
            // Played at the player's coordinates in SoundSource.PLAYERS with the given volume and
            // pitch.
            player.m_9236_().m_6263_(null, player.m_20185_(), player.m_20186_(), player.m_20189_(),
                    sound, SoundSource.PLAYERS, volume, pitch);
        }
    }
}
