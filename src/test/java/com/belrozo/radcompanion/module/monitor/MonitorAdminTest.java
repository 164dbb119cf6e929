/*
 * Drives the monitor's admin features on one shared game: purging items and hostiles, writing
 * spike dumps as Markdown under logs/rad_companion/spikes, and the ADMIN tab's buttons for
 * teleport, raid reset, purge and dump. saved takes the relative path from a "Saved ..." message
 * and reads that file from the temp directory, and every dump check goes through it. The tests
 * share one world, so each one removes what it spawns and puts back any folder it replaced.
 */
package com.belrozo.radcompanion.module.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** M4 the safe purge, M5 the manual spike dump, M6 the ADMIN tab's actions. */
class MonitorAdminTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    /**
     * Cuts from just after "Saved " to the end of ".md" (the + 3). It resolves that path under the
     * temp directory, the folder the game was started in, and fails with the whole output if no
     * save message is found.
     */
    private static String saved(String out) throws IOException {
        int at = out.indexOf("Saved logs/rad_companion/spikes/spike-");
        assertTrue(at >= 0, out);
        return Files.readString(dir.resolve(out.substring(at + "Saved ".length(), out.indexOf(".md", at) + 3)));
    }

    @Test
    void purgeRemovesOldItemsAndFarUnprotectedHostiles() {
        // The three items aged 1300 count as old and the one aged 100 does not, so exactly three
        // are purged.
        game.run("tp 1000 64 1000", "spawn minecraft:item {Age:1300}", "spawn minecraft:item {Age:1300}",
                "spawn minecraft:item {Age:1300}", "spawn minecraft:item {Age:100}");
        assertEquals("[RAD Monitor] Safely purged 3 dropped items.\n", game.run("/rad monitor purge items"));
        game.run("spawn minecraft:zombie", "spawn minecraft:zombie {CustomName:Bob}", "spawn minecraft:zombie {Tags:[\"raid_guard\"]}");
        // No zombie is removed while the player stands beside them. After moving 40 blocks away
        // exactly one goes, so the one with a custom name and the raid_guard one are both kept.
        assertEquals("[RAD Monitor] Safely purged 0 unnamed hostiles.\n", game.run("/rad monitor purge hostiles"));
        assertEquals("[RAD Monitor] Safely purged 1 unnamed hostiles.\n", game.run("tp 1040 64 1000", "/rad monitor purge hostiles"));
        // At op level 0 each command prints one unknown-command line, and op 4 then restores
        // operator rights for the later tests.
        assertEquals("Unknown or incomplete command\nUnknown or incomplete command\n",
                game.run("op 0", "/rad monitor purge items", "/rad monitor dump", "op 4"));
    }

    @Test
    void dumpWritesTheSpikeReportUnderTheRunFolder() throws IOException {
        String report = saved(game.run("/rad monitor dump"));
        assertTrue(report.startsWith("# RAD Companion Server Spike Dump\n") && report.contains("- **Trigger:** Command /rad monitor dump (0.0 ms tick)\n")
                && report.contains("- `minecraft:overworld`: 1 players, ") && report.endsWith("## Top Global Hot Chunks\n"), report);
        game.run("tp 5000 64 5000");
        for (int i = 0; i < 20; i++) game.run("spawn minecraft:item");
        String hot = saved(game.run("/rad monitor dump"));
        // 5000 / 16 = 312.5, floored to chunk 312 on both axes. The 20 spawned items make up 20 of
        // the 21 entities.
        assertTrue(hot.contains("- `minecraft:overworld` chunk [312, 312] (block 5000, 5000): 21 entities (0 hostiles, 20 items)\n"), hot);
        for (int i = 0; i < 20; i++) game.run("kill minecraft:item");
        Path spikes = dir.resolve("logs/rad_companion/spikes");
        // Putting a plain file where the spikes folder was makes the next dump fail. The real
        // folder is moved back afterwards so later dumps can still be written.
        Path blocked = Files.move(spikes, dir.resolve("spikes-moved"));
        Files.writeString(spikes, "");
        assertEquals("[RAD Monitor] Failed to write spike dump.\n", game.run("/rad monitor dump"));
        Files.delete(spikes);
        Files.move(blocked, spikes);
    }

    @Test
    void adminTabActionsActOnTheWorld() throws IOException {
        game.run("tp 0.5 64 0.5");
        for (int i = 0; i < 5; i++) game.run("spawn minecraft:zombie");
        // Five zombies are spawned near the player and the raid flag is set, so the ADMIN tab has
        // hostiles and an active raid to act on. click 369 23 opens that tab.
        game.run("nbt {inRaid:1b}", "tick 100", "/rad monitor", "click 369 23");
        String admin = game.run("screen");
        assertTrue(admin.contains(" overworld [8, 8]  ") && admin.contains(" RESET\n"), admin);
        assertEquals("[RAD Admin] Teleported to minecraft:overworld [8, 65, 8]\n", game.run("tp 300 64 300", "click 220 98"));
        // The teleport to block 8 puts the player at the block centre, x = 8.5.
        assertEquals(8.5, game.session().player().m_20185_());
        game.run("tick 11", "screen");
        // Resetting prints two lines: one for the player whose raid was reset and one for the
        // admin who did it.
        assertEquals("[RAD Admin] Your active raid state has been reset by an admin.\n[RAD Admin] Reset raid state for Dev\n",
                game.run("click 400 98"));
        // After the reset, the raid status no longer lists an active run.
        assertFalse(game.run("/raid status").contains("Active Run"));
        game.run("tick 11", "screen");
        assertEquals("[RAD Admin] Teleported to Dev\n", game.run("click 440 98"));
        assertEquals("[RAD Admin] Safely purged 0 unnamed hostiles (bosses/pets/raid protected).\n", game.run("tick 11", "click 230 240"));
        assertTrue(saved(game.run("tick 11", "click 335 240")).contains("- **Trigger:** Manual Admin Dump (Dev) (0.0 ms tick)\n"));
        // a stale ADMIN screen clicked after losing operator: the server ignores it
        assertEquals("", game.run("tick 11", "op 0", "click 230 240", "op 4"));
        game.run("tick 3", "close");
        // Removes the five zombies so later tests see no leftover hostiles.
        for (int i = 0; i < 5; i++) game.run("kill minecraft:zombie");
    }
}
