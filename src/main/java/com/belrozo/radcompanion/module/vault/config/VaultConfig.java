/*
 * Declares the vault's Forge config and turns its raw coin strings into CoinDef records. The
 * static block builds SPEC with the trigger item, the withdrawal cap and the coin list. getCoins
 * and byId reparse the list in a synchronized refresh whenever COINS.get() returns a different
 * list instance, and byNick searches the parsed list. Callers receive immutable snapshots.
 */
package com.belrozo.radcompanion.module.vault.config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.ForgeConfigSpec;

/**
 * Forge spec for the Vault module.
 * Coins are configurable via the {@code coins} list.
 */
public final class VaultConfig {

    public static final ForgeConfigSpec SPEC;

    public static final ForgeConfigSpec.ConfigValue<String> TRIGGER_ITEM;
    public static final ForgeConfigSpec.IntValue MAX_WITHDRAW;

    /** Raw coin definitions. Format: "item_id|nickname|RRGGBB|value" */
    public static final ForgeConfigSpec.ConfigValue<List<? extends String>> COINS;

    private static final List<String> DEFAULT_COINS = List.of(
            "kubejs:copper_coin|copper|FFAA00|1",
            "kubejs:iron_coin|iron|FFFFFF|3",
            "kubejs:gold_coin|gold|FFFF55|4",
            "kubejs:diamond_coin|diamond|55FFFF|5",
            "kubejs:coin_aether|aether|00AAAA|3",
            "kubejs:coin_undergarden|undergarden|00AA00|3",
            "kubejs:coin_twilight|twilight|FF55FF|3",
            "kubejs:coin_bumblezone|bumblezone|FFAA00|3",
            "kubejs:coin_icaria|icaria|FFFF55|3",
            "kubejs:coin_end|end|AA00AA|5",
            "kubejs:coin_nether|nether|FF5555|3",
            "kubejs:coin_task|task|55FF55|3",
            "kubejs:coin_dungeon|dungeon|AAAAAA|2",
            "kubejs:coin_raid|raid|5555FF|3"
    );

    static {
        ForgeConfigSpec.Builder b = new ForgeConfigSpec.Builder();
        b.push("vault");

        TRIGGER_ITEM = b.comment("Item ID that opens the Vault GUI on right-click (leave empty to disable).")
                .define("triggerItem", "kubejs:key_magic");

        MAX_WITHDRAW = b.comment("Maximum coins allowed per single withdrawal or Withdraw All.")
                .defineInRange("maxWithdraw", 500, 1, 64000);

        // The validator checks only for exactly four pipe-separated fields; bad ids, colors or
        // values pass here and are handled while parsing.
        COINS = b.comment("Coin definitions in format: item_id|nickname|RRGGBB|net_worth_value")
                .defineListAllowEmpty("coins", DEFAULT_COINS,
                        o -> o instanceof String s && s.split("\\|").length == 4);

        b.pop();
        SPEC = b.build();
    }

    private VaultConfig() {}

    /**
     * Parsed coin definition.
     *
     * @param id       item resource id string (e.g. {@code kubejs:coin_dungeon})
     * @param itemId   parsed resource location
     * @param nick     lowercase nickname for commands
     * @param colorRgb hex color (RRGGBB)
     * @param value    net-worth contribution per coin unit
     */
    public record CoinDef(String id, ResourceLocation itemId, String nick, int colorRgb, int value) {

        /** Display name derived from item id (e.g. "coin_dungeon" → "DUNGEON"). */
        public String displayName() {
            String item = itemId.m_135815_();
            // Both prefix and suffix forms are stripped, so kubejs:copper_coin gives COPPER and
            // kubejs:coin_nether gives NETHER; leftover underscores become spaces.
            return item.replace("coin_", "").replace("_coin", "").replace('_', ' ').toUpperCase();
        }
    }

    // Cache with identity check: rebuilds only when the raw config list instance changes.
    private static volatile List<? extends String> parsedFrom;
    /**
     * The views start empty rather than null, and parsedFrom starts null, so the first refresh
     * parses any non-null list.
     */
    private static volatile List<CoinDef> parsedCoins = List.of();
    private static volatile Map<String, CoinDef> parsedById = Map.of();

    /** Immutable list of coin definitions parsed from config. Cached per list identity. */
    public static List<CoinDef> getCoins() {
        refreshCache();
        return parsedCoins;
    }

    /** Immutable id → CoinDef map. Cached per list identity. */
    public static Map<String, CoinDef> byId() {
        refreshCache();
        return parsedById;
    }

    private static synchronized void refreshCache() {
        List<? extends String> raw = COINS.get();
        // The check is by reference, not equals: a reloaded list with identical content is
        // reparsed, while calls between reloads cost only this comparison.
        if (raw == parsedFrom) return;

        List<CoinDef> parsed = parseCoins(raw);
        Map<String, CoinDef> map = new LinkedHashMap<>();
        // If two entries share an id, the map keeps the first one's position but the later one's
        // value, while the list keeps both.
        for (CoinDef c : parsed) map.put(c.id(), c);

        parsedCoins = List.copyOf(parsed);
        parsedById = Collections.unmodifiableMap(map);
        // The source list is recorded last, so the cache counts as current only after both views
        // are published.
        parsedFrom = raw;
    }

    private static List<CoinDef> parseCoins(List<? extends String> raw) {
        List<CoinDef> result = new ArrayList<>();
        for (String entry : raw) {
            String[] parts = entry.split("\\|");
            if (parts.length != 4) continue;
            ResourceLocation rl = ResourceLocation.m_135820_(parts[0].trim());
            // When the id cannot become a location this is null and only that entry is dropped,
            // not the whole list.
            if (rl == null) continue;
            String nick = parts[1].trim().toLowerCase();
            // Bad fields fall back instead of dropping the coin: a color of zz becomes white
            // 0xFFFFFF and a value of x becomes 1.
            int color = parseHex(parts[2].trim(), 0xFFFFFF);
            int value = parseInt(parts[3].trim(), 1);
            result.add(new CoinDef(rl.toString(), rl, nick, color, value));
        }
        return result;
    }

    public static CoinDef byNick(String nick) {
        // The lowercased input is matched against nicknames stored in lowercase; with duplicate
        // nicknames the first coin in config order wins, and no match returns null.
        String lower = nick.toLowerCase();
        for (CoinDef c : getCoins()) {
            if (c.nick().equals(lower)) return c;
        }
        return null;
    }

    private static int parseHex(String s, int fallback) {
        try {
            // A # anywhere is removed first, so #55FFFF and 55FFFF both give 0x55FFFF.
            return Integer.parseInt(s.replace("#", ""), 16);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static int parseInt(String s, int fallback) {
        try {
            return Integer.parseInt(s);
        } catch (NumberFormatException e) {
            return fallback;
        }
    }
}
