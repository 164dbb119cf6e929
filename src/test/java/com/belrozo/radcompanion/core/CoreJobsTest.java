/*
 * Runs one Game against a world with a c5 data pack of seven milestones and a c:coins item tag,
 * then checks the packet guard on vault clicks, trigger delivery to milestones, the creative tab,
 * and the milestone screen's motes and shift tooltip. The tests share the game and its player, so
 * they run in method-name order, c04 to c10, and c10 relies on the items that c05 put in the
 * inventory.
 */
package com.belrozo.radcompanion.core;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** C4, C5, C9 and C10 from the start (C1-C3 are in StartTest and RestartTest). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class CoreJobsTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        // milestones in a world data pack: the trigger bus's subscriber that shows what reached it
        Path m = Files.createDirectories(dir.resolve("world/datapacks/c5/data/rad_companion/milestones"));
        // Each row is a milestone name, its trigger type and the rest of the trigger JSON; "#Bad
        // Tag!" is not a valid tag and must never unlock.
        String[][] defs = {{"Hot", "dimension", "\"target\":\"minecraft:the_nether\""},
                {"Stung", "entity_kill", "\"target\":\"minecraft:bee\""},
                {"Rich", "item_find", "\"target\":\"kubejs:gold_coin\""},
                {"Keysmith", "item_find", "\"target\":\"kubejs:key_magic\""},
                {"Bad", "item_find", "\"target\":\"#Bad Tag!\""},
                {"Tagged", "item_find", "\"target\":\"#c:coins\""},
                {"Deep", "y_level", "\"threshold\":16"}};
        for (String[] d : defs) {
            // For example, the first row becomes hot.json holding
            // {"name":"Hot","trigger":{"type":"dimension","target":"minecraft:the_nether"}}.
            Files.writeString(m.resolve(d[0].toLowerCase() + ".json"),
                    "{\"name\":\"" + d[0] + "\",\"trigger\":{\"type\":\"" + d[1] + "\"," + d[2] + "}}");
        }
        Path tags = Files.createDirectories(dir.resolve("world/datapacks/c5/data/c/tags/items"));
        // Puts kubejs:gold_coin in #c:coins, so one coin pickup unlocks both Rich by id and Tagged
        // by tag.
        Files.writeString(tags.resolve("coins.json"), "{\"values\":[\"kubejs:gold_coin\"]}");
        // Started after the files are written, so the data pack is loaded with the world.
        game = Game.start(dir);
    }

    @Test
    void c04_aSecondVaultClickWithinFourTicksIsDropped() throws Exception {
        game.run("/vault");
        // Real-time wait for the vault screen to open before it is dumped.
        Thread.sleep(700);
        // The button's screen position is read from the screen dump instead of being hard-coded.
        Matcher at = Pattern.compile("\\((\\d+),(\\d+)\\) DEPOSIT ALL\n").matcher(game.run("screen"));
        assertTrue(at.find());
        String click = "click " + at.group(1) + " " + at.group(2);
        // The first click passes the guard and reaches the server, which answers that there are no
        // coins to deposit.
        assertTrue(game.run(click, "screen").contains(") No valid coins found in inventory\n"));
        // The second click comes within four ticks of the first and is dropped; tick 4 then lets
        // the window run out before the screen closes.
        game.run(click, "tick 4", "close");
        String doctor = game.run("/rad doctor");
        // Exactly one drop, in one rate-limit slot, for the vault packet with its 4-tick limit.
        assertTrue(doctor.contains("\nguard: 1 drop(s), 1 rate-limit slot(s)\n  1x VaultActionC2SPacket (rate-limit 4t)\n"), doctor);
    }

    @Test
    void c05_gameplayReachesTheSubscriberAsTriggers() {
        assertTrue(game.run("dim minecraft:the_nether").contains("Milestone Unlocked: Hot\n"));
        game.run("dim minecraft:overworld", "spawn minecraft:bee {Health:1f}");
        assertTrue(game.run("attack minecraft:bee").contains("Milestone Unlocked: Stung\n"));
        // Crafting key_magic counts as finding it, so the two commands unlock Rich, Keysmith and
        // Tagged.
        String found = game.run("pickup kubejs:gold_coin 16", "craft kubejs:key_magic");
        assertTrue(found.contains("Milestone Unlocked: Rich\n") && found.contains("Milestone Unlocked: Keysmith\n")
                && found.contains("Milestone Unlocked: Tagged\n"), found);
        // The milestone with the invalid tag target stays locked even though item_find triggers
        // reached it.
        assertFalse(found.contains("Unlocked: Bad"));
        // block_break carries the block's Y: above the threshold nothing, at 12 the milestone
        assertFalse(game.run("place minecraft:lantern 0 20 0", "break 0 20 0").contains("Unlocked: Deep"));
        assertTrue(game.run("place minecraft:lantern 0 12 0", "break 0 12 0").contains("Milestone Unlocked: Deep\n"));
    }

    @Test
    void c09_theCreativeTabListsTheModsItems() {
        String tab = game.run("creative rad_companion:main");
        assertTrue(tab.startsWith("[creative] RAD Companion (icon rad_companion:archive_sigil)\n"
                + "  rad_companion:archive_sigil\n  rad_companion:ore_golem_spawn_egg\n"), tab);
        // The tab ends with the last Tigerclucker armor piece, the boots.
        assertTrue(tab.endsWith("  rad_companion:tigerclucker_boots\n"), tab);
    }

    @Test
    void c10_borderMotesAndTheShiftKey() throws Exception {
        game.run("/milestones");
        // Six polls about 60 ms apart give the animated motes time to appear before the fills are
        // listed.
        for (int i = 0; i < 6; i++) {
            Thread.sleep(60);
            game.run("screen");
        }
        String fills = game.run("screen fills", "close");
        // motes: 1 or 2 px squares in the translucent gold palette, drawn outside the panel
        Matcher mote = Pattern.compile("fill \\((-?\\d+),(-?\\d+)\\)-\\((-?\\d+),(-?\\d+)\\) #([0-9A-E][0-9A-F])(D3AF37|FFE885|FFF6CC|E59E24)\n")
                .matcher(fills);
        int motes = 0;
        while (mote.find()) {
            // Only fills at most 2 px wide are counted, which keeps larger gold fills such as
            // panel parts out of the count.
            if (Integer.parseInt(mote.group(3)) - Integer.parseInt(mote.group(1)) <= 2) motes++;
        }
        assertTrue(motes >= 3, fills);

        // After c05's coin and key, the given helmet lands in slot 2, which hold selects.
        game.run("give rad_companion:tigerclucker_helmet", "hold 2"); // after c5's gold coins and key
        String plain = game.run("tooltip");
        String shift = game.run("tooltip shift");
        assertFalse(plain.contains("Arrows fly straight"), plain);
        // The shift tooltip must add the armor's effect text and be longer than the plain one.
        assertTrue(shift.contains("Arrows fly straight") && shift.split("\n").length > plain.split("\n").length, shift);
    }
}
