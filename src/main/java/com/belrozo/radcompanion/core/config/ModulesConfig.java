/*
 * Builds one boolean toggle per module into a single Forge config spec and answers whether a given
 * module id is switched on. The static block defines every toggle and builds SPEC at class load,
 * register() hands that spec to ConfigHelper under the name "modules", and isEnabled() looks a
 * toggle up by id. The toggle map is the only record of which ids exist, so adding a module means
 * adding a define line here with the same id the module reports.
 */
package com.belrozo.radcompanion.core.config;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Which modules are enabled ({@code config/rad_companion/modules.toml}). Everything is always
 * registered; a disabled module keeps its content registered but won't
 * {@link com.belrozo.radcompanion.core.module.RadModule#onEnable() enable} behaviour.
 *
 * <p>Before the config has loaded, reading a toggle throws {@code IllegalStateException};
 * {@link #isEnabled} treats that as {@code true}.</p>
 */
public final class ModulesConfig {

    /** module id -> toggle. Defined once; register + lookups derive from it. */
    private static final Map<String, ForgeConfigSpec.BooleanValue> TOGGLES = new LinkedHashMap<>();
    /**
     * Built once in the static block below; it is final, so no toggles can be added after class
     * initialisation.
     */
    public static final ForgeConfigSpec SPEC;

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        // Each map key repeats the config key passed to define, so the id a module reports is the
        // same string used both for lookup and in the file.
        TOGGLES.put("sanctum", b.comment("Lore Sanctum: personal pocket dimension, restoration, trophies, the Caretaker. Default true.").define("sanctum", true));
        TOGGLES.put("vault", b.comment("Cloud Vault: persistent coin storage GUI, /vault and /rad vault commands. Default true.").define("vault", true));
        TOGGLES.put("raid", b.comment("Raid Dungeon: Raider Profile GUI, Guide tab, in-raid HUD overlay, /raid and /rad raid commands. Default true.").define("raid", true));
        TOGGLES.put("monitor", b.comment("Performance Monitor: tabbed fullscreen diagnostic GUI (Overview / Metrics / Dimensions) via /rad monitor. Default true.").define("monitor", true));
        TOGGLES.put("mailbox", b.comment("Mailbox & Lore Codex: diegetic letters, claimable rewards, Lore Codex, Courier Bee, toasts, /mail and /codex. Default true.").define("mailbox", true));
        TOGGLES.put("combospell", b.comment("Combo Spell gems: Apotheosis gems that cast a spell (Ars Nouveau / Blood Magic / Iron's Spells) on the last swing of a Better Combat combo, with the crosshair combo HUD. Needs Apotheosis. Default true.").define("combospell", true));
        TOGGLES.put("mobs", b.comment("Mobs: Dungeon Raid's elites (Ore Golem, Steam-Fit Tinker, Temple Guardian, ...) with a boss form (DRBoss:1b) for LR's Dynamic Dungeon. The mobs always register and keep working; tune them in mobs.toml. Default true.").define("mobs", true));
        TOGGLES.put("milestone", b.comment("Milestone & Rank Tracker: timeline progression GUI, subtle perks & cosmetics, Creative editor, /rank. Default true.").define("milestone", true));
        TOGGLES.put("items", b.comment("Items: the Tigerclucker Set and data-driven item effects (BONK for the Big Stick). Items always register; this turns their effects off. Default true.").define("items", true));
        SPEC = b.build();
    }

    private ModulesConfig() {}

    public static void register() {
        ConfigHelper.register(SPEC, "modules");
    }

    /** {@code true} when the module's toggle is on. Unknown ids fail CLOSED (returns {@code false}).
     *  Before the config file loads it falls open to {@code true}; after load it reads the real value. */
    public static boolean isEnabled(String moduleId) {
        // Example: isEnabled("vault") finds a toggle; isEnabled("Vault") or any id not defined
        // above gets null and returns false, even before the file loads.
        ForgeConfigSpec.BooleanValue toggle = TOGGLES.get(moduleId);
        if (toggle == null) return false;
        try {
            return toggle.get();
        } catch (IllegalStateException notLoadedYet) {
            return true; // config not loaded yet: default on
        }
    }
}
