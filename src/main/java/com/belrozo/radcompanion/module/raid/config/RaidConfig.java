/*
 * Declares one Forge config spec in three sections, raid, hud and nbtKeys, and exposes each entry
 * through a static handle. The static initializer pushes a section, defines its entries with
 * defaults and, for numbers, inclusive ranges, then pops back to the root. SPEC is built only
 * after all sections are closed, so every handle is assigned before SPEC exists. String entries
 * carry no bounds or validation here, so any text in the file is accepted as is.
 */
package com.belrozo.radcompanion.module.raid.config;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Configuration for the raid module. Includes the raid block (mirroring
 * values used by {@code raid.js}), the HUD block (anchor, offsets, scale,
 * sync interval, enable flag) and the NBT keys.
 */
public final class RaidConfig {

    /**
     * Nothing in this class registers SPEC with Forge; the handles below only reflect file values
     * once that registration happens elsewhere.
     */
    public static final ForgeConfigSpec SPEC;

    // ── Raid values (mirror raid.js constants) ─────────────────────────────
    public static final ForgeConfigSpec.ConfigValue<String> DUNGEON_DIMENSION;
    public static final ForgeConfigSpec.ConfigValue<String> RAID_COIN_ID;

    public static final ForgeConfigSpec.IntValue KILL_SCORE_WEIGHT;
    public static final ForgeConfigSpec.IntValue MINIBOSS_SCORE_WEIGHT;
    public static final ForgeConfigSpec.IntValue BOSS_SCORE_WEIGHT;
    /**
     * The weights and this divisor go together: with defaults 1, 5 and 10 and 10 score per token,
     * 20 kills plus one boss is 20 + 10 = 30 score, which is 3 tokens, never above
     * MAX_TOKENS_PER_RUN.
     */
    public static final ForgeConfigSpec.IntValue SCORE_PER_TOKEN;
    public static final ForgeConfigSpec.IntValue MAX_TOKENS_PER_RUN;
    public static final ForgeConfigSpec.IntValue BASE_XP_PER_RANK;
    /**
     * The only fractional raid value. At the default 0.1 each rank adds a tenth, and the file may
     * set anything from 0.0 to 10.0.
     */
    public static final ForgeConfigSpec.DoubleValue TOKEN_BONUS_PER_RANK;

    // ── HUD ────────────────────────────────────────────────────────────────
    public static final ForgeConfigSpec.BooleanValue HUD_ENABLED;
    /**
     * A plain string with no validator, so values other than the three named anchors pass config
     * loading unchanged, and the code that reads the value has to cope with them.
     */
    public static final ForgeConfigSpec.ConfigValue<String> HUD_ANCHOR;
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_X;
    /**
     * Unlike offsetX, the vertical offset may be negative, down to -300, which lets the HUD move
     * upward from its anchor.
     */
    public static final ForgeConfigSpec.IntValue HUD_OFFSET_Y;
    public static final ForgeConfigSpec.DoubleValue HUD_SCALE;
    /**
     * The 5 to 200 tick range means 0.25 s to 10 s between pushes at 20 ticks per second.
     */
    public static final ForgeConfigSpec.IntValue HUD_SYNC_INTERVAL_TICKS;

    // ── NBT keys ───────────────────────────────────────────────────────────
    public static final ForgeConfigSpec.ConfigValue<String> KEY_IN_RAID;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_KILLS;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_CHESTS;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_TOTAL_XP;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_RANK;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_RUNS_COMPLETED;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_LIFETIME_KILLS;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_TOKENS_EARNED;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_TOTAL_DEATHS;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_BEST_KILL_RUN;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_ROOM;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_STAGE;
    public static final ForgeConfigSpec.ConfigValue<String> KEY_ACTIVE_EVENTS;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        // Each push must be matched by a pop. Entries defined between them land under that section
        // name in the file, and a missing pop would nest the next section inside this one.
        b.push("raid");
        DUNGEON_DIMENSION = b
                .comment("Dimension ID of the Raid Dungeon.")
                .define("dungeonDimension", "lrdynamicdungeon:dungeon_dimension");
        RAID_COIN_ID = b
                .comment("Item ID of the Raid Coin stored in Cloud Vault.")
                .define("raidCoinId", "kubejs:coin_raid");
        KILL_SCORE_WEIGHT = b
                .comment("Score weight per normal mob kill (matches raid.js killScoreWeight).")
                .defineInRange("killScoreWeight", 1, 1, 1000);
        MINIBOSS_SCORE_WEIGHT = b
                .comment("Score weight per miniboss kill (matches raid.js minibossScoreWeight).")
                .defineInRange("minibossScoreWeight", 5, 1, 1000);
        BOSS_SCORE_WEIGHT = b
                .comment("Score weight per boss kill (matches raid.js bossScoreWeight).")
                .defineInRange("bossScoreWeight", 10, 1, 1000);
        SCORE_PER_TOKEN = b
                .comment("Total score needed for 1 Raid Token (matches raid.js scorePerToken).")
                .defineInRange("scorePerToken", 10, 1, 10000);
        MAX_TOKENS_PER_RUN = b
                .comment("Hard cap on tokens per run (matches raid.js maxTokensPerRun).")
                .defineInRange("maxTokensPerRun", 32, 1, 10000);
        BASE_XP_PER_RANK = b
                .comment("Base XP required for Rank 0 -> Rank 1 (matches raid.js xpRequiredPerRank = 1500).")
                .defineInRange("baseXpPerRank", 1500, 1, 10_000_000);
        TOKEN_BONUS_PER_RANK = b
                .comment("Token multiplier bonus added per rank (matches raid.js rankTokenBonus = 0.1).")
                .defineInRange("tokenBonusPerRank", 0.1, 0.0, 10.0);
        b.pop();

        b.push("hud");
        HUD_ENABLED = b
                .comment("Enable the compact in-raid HUD overlay. Default true.")
                .define("enabled", true);
        HUD_ANCHOR = b
                .comment("Screen anchor for the in-raid HUD: TOP_RIGHT, TOP_LEFT, or MID_RIGHT.")
                .define("anchor", "TOP_RIGHT");
        HUD_OFFSET_X = b
                .comment("Horizontal margin in pixels from the chosen anchor edge.")
                .defineInRange("offsetX", 10, 0, 500);
        HUD_OFFSET_Y = b
                .comment("Vertical margin in pixels from the top edge (added as offset when anchor is MID_RIGHT).")
                .defineInRange("offsetY", 10, -300, 500);
        // Bounded to 0.5–1.5, so the file can never shrink the HUD below half size or grow it past
        // one and a half.
        HUD_SCALE = b
                .comment("Scale factor for the in-raid HUD overlay (0.5 to 1.5). Default 0.75.")
                .defineInRange("scale", 0.75, 0.5, 1.5);
        HUD_SYNC_INTERVAL_TICKS = b
                .comment("How often (in ticks) the server pushes HUD updates to players inside a raid. 20 = 1 second.")
                .defineInRange("syncIntervalTicks", 20, 5, 200);
        b.pop();

        // This section holds tag names, not values. The first argument is the config key and the
        // second the default tag name, so kills maps to raidKills. Editing one makes code that
        // reads these handles look under a different tag. Unlike the sections above, these entries
        // get no comment text.
        b.push("nbtKeys");
        KEY_IN_RAID = b.define("inRaid", "inRaid");
        KEY_KILLS = b.define("kills", "raidKills");
        KEY_CHESTS = b.define("chests", "raidChests");
        KEY_TOTAL_XP = b.define("totalXp", "raidTotalXP");
        KEY_RANK = b.define("rank", "raidRank");
        KEY_RUNS_COMPLETED = b.define("runsCompleted", "statTotalRuns");
        KEY_LIFETIME_KILLS = b.define("lifetimeKills", "statTotalKills");
        KEY_TOKENS_EARNED = b.define("tokensEarned", "statTotalTokens");
        KEY_TOTAL_DEATHS = b.define("totalDeaths", "statTotalDeaths");
        KEY_BEST_KILL_RUN = b.define("bestKillRun", "statBestKills");
        KEY_ROOM = b.define("room", "raidRoom");
        KEY_STAGE = b.define("stage", "raidStage");
        KEY_ACTIVE_EVENTS = b.define("activeEvents", "raidActiveEvents");
        b.pop();

        // Built only after the last pop, so every handle defined above belongs to this spec.
        SPEC = b.build();
    }

    /**
     * Static holder only. The private constructor prevents instances.
     */
    private RaidConfig() {}
}
