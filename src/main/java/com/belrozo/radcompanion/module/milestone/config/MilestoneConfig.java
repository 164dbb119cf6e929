/*
 * Declares the milestone module's Forge config schema in one static initializer, grouping its
 * values into notifications, gameplay, editor and rewards sections. Each public handle is assigned
 * while its section is pushed, and SPEC is built only after every section has been popped, so all
 * handles exist once the class is initialized. Other code reads the handles through their getters,
 * which return the values from the loaded config file and fall back to the defaults declared here.
 */
package com.belrozo.radcompanion.module.milestone.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Configuration for the Milestone & Rank System: notifications, gameplay perks,
 * editor gating and reward limits.
 */
public final class MilestoneConfig {

    /**
     * Holds the built spec for every value below; it is assigned last in the static block, after
     * all the define calls.
     */
    public static final ForgeConfigSpec SPEC;

    // --- Notifications ---------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue ENABLE_TOAST;
    public static final ForgeConfigSpec.BooleanValue ENABLE_CHAT_NOTIFICATIONS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_GLOBAL_RANK_ANNOUNCE;
    public static final ForgeConfigSpec.BooleanValue ENABLE_SIDEBAR_BADGE;
    public static final ForgeConfigSpec.ConfigValue<String> UNLOCK_SOUND;
    public static final ForgeConfigSpec.ConfigValue<String> RANK_UP_SOUND;

    // --- Gameplay perks --------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue ENABLE_SUBTLE_PERKS;
    public static final ForgeConfigSpec.BooleanValue ENABLE_COSMETICS;
    public static final ForgeConfigSpec.IntValue COSMETIC_INTERVAL_TICKS;

    // --- Editor gating ---------------------------------------------------
    public static final ForgeConfigSpec.BooleanValue EDITOR_REQUIRE_OP;

    // --- Rewards ---------------------------------------------------------
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> REWARD_WHITELIST;
    public static final ForgeConfigSpec.IntValue MAX_REWARD_AMOUNT;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // push nests the following keys under a section, so the toast flag lives at
        // notifications.enableToast; each push must be matched by a pop before the next section
        // starts.
        b.push("notifications");
        ENABLE_TOAST = b.comment(
                "Show a minimalistic dark-and-gold toast popup when a milestone or rank is unlocked.")
                .define("enableToast", true);
        ENABLE_CHAT_NOTIFICATIONS = b.comment(
                "Post a clickable chat message when a milestone is unlocked.")
                .define("enableChatNotifications", true);
        ENABLE_GLOBAL_RANK_ANNOUNCE = b.comment(
                "Broadcast a subtle server-wide announcement when a player reaches a new Rank.")
                .define("enableGlobalRankAnnounce", true);
        ENABLE_SIDEBAR_BADGE = b.comment(
                "Display a [!] badge on the FTB Library Milestone Tracker sidebar icon when rank rewards are unclaimed.")
                .define("enableSidebarBadge", true);
        UNLOCK_SOUND = b.comment("Sound played when unlocking a milestone. Empty to mute.")
                .define("unlockSound", "minecraft:entity.experience_orb.pickup");
        RANK_UP_SOUND = b.comment("Sound played when reaching a new rank. Empty to mute.")
                .define("rankUpSound", "minecraft:entity.player.levelup");
        b.pop();

        b.push("gameplay");
        ENABLE_SUBTLE_PERKS = b.comment(
                "Apply subtle, non-gamebreaking passive micro-perks (e.g. small Luck bonus) from unlocked Ranks.")
                .define("enableSubtlePerks", true);
        ENABLE_COSMETICS = b.comment(
                "Enable toggleable subtle particle auras unlocked through Ranks.")
                .define("enableCosmetics", true);
        // The accepted range is 4 to 60 ticks, and the value read from the file is checked against
        // it.
        COSMETIC_INTERVAL_TICKS = b.comment(
                "Base tick interval between subtle ambient cosmetic particles (higher = subtler). Default 14.")
                .defineInRange("cosmeticIntervalTicks", 14, 4, 60);
        b.pop();

        b.push("editor");
        // The two strings are written as separate comment lines above editorRequireOp in the
        // generated file.
        EDITOR_REQUIRE_OP = b.comment(
                "If true, OPENING the in-game Milestone Editor requires Creative Mode AND OP (level 2). If false, Creative alone can open it to look.",
                "SAVING or DELETING always requires Creative AND OP: definitions pay out rewards to every player.")
                .define("editorRequireOp", true);
        b.pop();

        b.push("rewards");
        // Entries are patterns in which * stands for any run of characters. The element check
        // accepts any String, and defineListAllowEmpty permits an empty list. With the defaults,
        // kubejs:gold_coin matches the first pattern and kubejs:coin_task matches the second.
        REWARD_WHITELIST = b.comment(
                "Item ids that milestones, ranks and masteries may pay out ('*' = any characters). Anything else is not paid and is stripped by the editor.",
                "Default: the pack's coins.")
                .defineListAllowEmpty("rewardWhitelist",
                        List.of("kubejs:*_coin", "kubejs:coin_*"),
                        o -> o instanceof String);
        // The spec bounds a single reward amount to the range 1 to 4096.
        MAX_REWARD_AMOUNT = b.comment(
                "Largest amount a single milestone, rank or mastery reward may pay out. Default 64.")
                .defineInRange("maxRewardAmount", 64, 1, 4096);
        b.pop();

        // Building fixes the schema, so every define call above must run before this line.
        SPEC = b.build();
    }

    private MilestoneConfig() {}
}
