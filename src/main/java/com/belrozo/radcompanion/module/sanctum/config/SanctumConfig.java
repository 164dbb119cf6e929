/*
 * Declares every Sanctum setting in one static initializer. The builder opens a named section with
 * push, defines each value with its default and, for numbers, an allowed range, then closes the
 * section with pop. SPEC is built only after all sections are closed, so it holds every handle
 * declared above it. Other code reads a setting through the public handle's get().
 */
package com.belrozo.radcompanion.module.sanctum.config;

import java.util.List;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Tuning options for the player Sanctum.
 *
 * <p>IMPORTANT: changing {@code plotSpacing} or {@code baseY} after players already have plots moves existing
 * rooms.
 */
public final class SanctumConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.BooleanValue DEBUG;
    public static final ForgeConfigSpec.IntValue PAINT_BLOCKS_PER_TICK;
    public static final ForgeConfigSpec.IntValue VOID_RESCUE_Y;

    public static final ForgeConfigSpec.BooleanValue EDITOR_ENABLED;
    public static final ForgeConfigSpec.ConfigValue<String> EDITOR_REPO_DIR;
    public static final ForgeConfigSpec.IntValue EDITOR_CELL_SIZE;

    public static final ForgeConfigSpec.IntValue PLOT_SPACING;
    public static final ForgeConfigSpec.IntValue BASE_Y;

    public static final ForgeConfigSpec.IntValue SIGIL_COOLDOWN_SECONDS;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SIGIL_ALLOW_FROM;
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> SIGIL_BLOCK_FROM;

    public static final ForgeConfigSpec.BooleanValue PROTECTION_ENABLED;

    public static final ForgeConfigSpec.BooleanValue CARETAKER_ENABLED;
    public static final ForgeConfigSpec.BooleanValue CARETAKER_INTRO;
    public static final ForgeConfigSpec.IntValue CARETAKER_TALK_RANGE;
    public static final ForgeConfigSpec.IntValue CARETAKER_ABSENCE_DAYS;
    public static final ForgeConfigSpec.BooleanValue CARETAKER_REACTIONS;
    public static final ForgeConfigSpec.BooleanValue CARETAKER_MURMURS;

    public static final ForgeConfigSpec.BooleanValue EFFECTS_SOUNDS;
    public static final ForgeConfigSpec.BooleanValue EFFECTS_PARTICLES;

    static {
        // Each push must be matched by a pop before the next section opens. Values defined in
        // between sit under that section's name, for example plots.plotSpacing.
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();

        b.push("general");
        DEBUG = b.comment("Verbose [Sanctum] logging in latest.log. Default false.")
                .define("debug", false);
        b.pop();

        b.push("plots");
        // The default is 1024 and any value from 256 to 1,000,000 is allowed. Adjacent plots are
        // never closer than 256 blocks, which is more than five times the 48-block MAX_SIZE of a
        // WingDefinition room.
        PLOT_SPACING = b.comment("Distance between player plots along the X axis, in blocks.",
                        "DO NOT change once players have plots: existing plots would move.")
                .defineInRange("plotSpacing", 1024, 256, 1_000_000);
        // Accepted range is -48..300, default 64. With the default voidRescueY of -32, the floor
        // sits 96 blocks above the rescue line.
        BASE_Y = b.comment("Floor level of every plot, as block Y (players stand on this Y).",
                        "DO NOT change once players have plots.")
                .defineInRange("baseY", 64, -48, 300);
        b.pop();

        b.push("paint");
        // The lower bound of 1 means painting always advances by at least one block per tick and
        // never stalls at zero. The upper bound caps the per-tick cost at 8192 placements per
        // room.
        PAINT_BLOCKS_PER_TICK = b.comment("Blocks placed per server tick, per room, while a room is painted for the first time (or after a template update).",
                        "512 = a 30k-block hub in about a second. Lower it if painting causes tick lag.")
                .defineInRange("blocksPerTick", 512, 1, 8192);
        b.pop();

        b.push("safety");
        // Allowed range is -64..256. The default of -32 sits 96 blocks below the default floor of
        // 64, so a player falls that far before being moved back.
        VOID_RESCUE_Y = b.comment("Players inside the Sanctum who fall below this block Y are put back at their hub.",
                        "The dimension's void starts at -64; 64 = default floor level.")
                .defineInRange("voidRescueY", -32, -64, 256);
        b.pop();

        b.push("editor");
        EDITOR_ENABLED = b.comment("DEV ONLY. Enables /rad sanctum editor (permission level 4): load, edit and save room templates in-game.",
                        "Leave false on servers. Default false.")
                .define("enabled", false);
        // The value is a plain String with no validation here. Any text, including a relative
        // path, is accepted as is.
        EDITOR_REPO_DIR = b.comment("Absolute path of the mod's src/main/resources folder so Save can write straight into the repo.",
                        "Empty = auto-detect by walking up from the game folder (works for runClient / a ./run folder).")
                .define("repoResourcesDir", "");
        EDITOR_CELL_SIZE = b.comment("Grid cell size in blocks drawn on the editor floor outline.")
                .defineInRange("cellSize", 16, 4, 64);
        b.pop();

        b.push("sigil");
        // Allowed range is 0..3600, so the longest cooldown is one hour.
        SIGIL_COOLDOWN_SECONDS = b.comment("Archive Sigil cooldown after a successful use, in seconds. 0 = none.")
                .defineInRange("cooldownSeconds", 10, 0, 3600);
        // The validator accepts only String elements, so a list with a number or table in it fails
        // validation for this key. Either list may be empty.
        SIGIL_ALLOW_FROM = b.comment("Dimension ids the sigil may be used from. Empty list = all dimensions.")
                .defineListAllowEmpty("allowFromDimensions", List.<String>of(), o -> o instanceof String);
        SIGIL_BLOCK_FROM = b.comment("Dimension ids where the sigil never works (checked after allowFromDimensions).",
                        "The raid dungeon is blocked by default: leaving it with the sigil would fire the raid exit payout.")
                .defineListAllowEmpty("blockedFromDimensions",
                        List.<String>of("lrdynamicdungeon:dungeon_dimension"), o -> o instanceof String);
        b.pop();

        b.push("protection");
        // The key "enabled" is also used in the editor and caretaker sections. They stay distinct
        // only because each is defined inside a different push/pop pair, so moving one out of its
        // section would make the keys clash.
        PROTECTION_ENABLED = b.comment("Survival/adventure players cannot break, place, blow up or change blocks inside the Sanctum.",
                        "They can still use the blocks in the tag #rad_companion:sanctum_usable (doors, trapdoors, gates, buttons, levers).",
                        "Creative players are never restricted. Default true.")
                .define("enabled", true);
        b.pop();

        b.push("caretaker");
        CARETAKER_ENABLED = b.comment("Place the Forgotten Scholar (Caretaker of Souls) in every hub, at the hub JSON's \"caretaker\" spot. Default true.")
                .define("enabled", true);
        CARETAKER_INTRO = b.comment("He speaks first: his introduction opens by itself on a player's first visit to their own Sanctum. Default true.")
                .define("introOnFirstEntry", true);
        CARETAKER_TALK_RANGE = b.comment("How close (blocks) a player must stay for dialogue choices to count.")
                .defineInRange("talkRange", 8, 2, 32);
        // Allowed range is 0..365, default 3. Zero is the value that switches the greeting off.
        CARETAKER_ABSENCE_DAYS = b.comment("In-game days without talking to him before he greets the owner as a long-lost visitor. 0 = never.")
                .defineInRange("absenceDays", 3, 0, 365);
        CARETAKER_REACTIONS = b.comment("He remarks once on each completed room and on known milestones (Ignis, Icaria, the End, ...). Default true.")
                .define("reactions", true);
        CARETAKER_MURMURS = b.comment("He mutters to himself (action bar) when a player stands near him, and hints that he has news. Default true.")
                .define("ambientMurmurs", true);
        b.pop();

        b.push("effects");
        EFFECTS_SOUNDS = b.comment("Arrival / departure / relic sounds. Default true.")
                .define("sounds", true);
        EFFECTS_PARTICLES = b.comment("Arrival / departure / relic particle bursts. Default true.")
                .define("particles", true);
        b.pop();

        SPEC = b.build();
    }

    /**
     * Private and empty, because the class is only a holder of static handles and is never
     * instantiated.
     */
    private SanctumConfig() {
    }
}
