/*
 * Checks the client raid HUD by driving one shared game with console commands and reading the HUD
 * text back. Player NBT set with nbt reaches the HUD only after a tick, which lets the periodic
 * sync run. An active room event adds a titled section with a countdown. Both tests use the same
 * static game, so each ends with inRaid back at 0, and the opening "not in a raid" checks rely on
 * that reset.
 */
package com.belrozo.radcompanion.module.raid;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.common.MinecraftForge;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** R6: the in-raid HUD, fed by the periodic sync and cleared on logout. */
class RaidHudTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @Test
    void hudShowsTheRunAndItsEventsWhileInARaid() {
        assertFalse(game.run("hud").contains(" RAID\n"));
        // With only inRaid and raidKills set, stage and biome fall back to Stage 1 and Dungeon,
        // and no event section is drawn.
        String run = game.run("nbt {inRaid:1b,raidKills:25}", "tick 100", "hud");
        assertTrue(run.contains(" RAID\n") && run.contains(" Stage 1\n") && run.contains(" Biome: Dungeon\n")
                && run.contains(" Kills: 25  •  Est: 2c\n") && !run.contains("ACTIVE EVENTS"), run);
        // The id blood_surge is shown title-cased as Blood Surge, with its countdown starting at
        // 01:00.
        String event = game.run("nbt {activeRoomEvent:\"blood_surge\"}", "tick 20", "hud");
        assertTrue(event.contains(" ACTIVE EVENTS\n") && event.contains(" Blood Surge\n") && event.contains(" 01:00\n"), event);
        // Twenty more ticks are one second, which takes the countdown from 01:00 to 00:59.
        assertTrue(game.run("tick 20", "hud").contains(" 00:59\n"));
        // An id with no known entry is still shown, title-cased from its underscores, and a new
        // event restarts the countdown at 01:00.
        String unknown = game.run("nbt {activeRoomEvent:\"foo_bar\"}", "tick 20", "hud");
        assertTrue(unknown.contains(" Foo Bar\n") && unknown.contains(" 01:00\n"), unknown);
        // leaving the raid: one last sync hides the HUD
        assertFalse(game.run("nbt {inRaid:0b,activeRoomEvent:\"\"}", "tick 20", "hud").contains(" RAID\n"));
    }

    @Test
    void logoutClearsTheClientRaidState() {
        assertTrue(game.run("nbt {inRaid:1b}", "tick 100", "hud").contains(" RAID\n"));
        // Posting the logout event straight to the Forge bus, with no sync, must drop the client
        // raid state so the HUD hides at once.
        MinecraftForge.EVENT_BUS.post(new ClientPlayerNetworkEvent.LoggingOut());
        assertFalse(game.run("hud").contains(" RAID\n"));
        // Clears the server-side flag and syncs it, so the shared game is left outside a raid.
        game.run("nbt {inRaid:0b}", "tick 100");
    }
}
