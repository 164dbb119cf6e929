/*
 * Runs the /rad sanctum commands in the order a player meets them, with @Order carrying state
 * through one game. Test 1 creates plot 0 on first entry, test 2 waits out painting, and test 3
 * leaves. Test 4 drops to op level 0 and restores level 4, and test 6 enters again. The where
 * helper gives the server player's dimension and floored block position.
 */
package com.belrozo.radcompanion.module.sanctum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** The /rad sanctum commands (S1-S6), staged painting (S11) and cleanup (S19), in the order a player meets them. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class SanctumCommandTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    /**
     * Formats as dimension id, then floored x, y and z.
     */
    private static String where() {
        ServerPlayer p = game.session().player();
        return p.m_9236_().m_46472_().m_135782_() + " " + (int) Math.floor(p.m_20185_()) + " "
                + (int) Math.floor(p.m_20186_()) + " " + (int) Math.floor(p.m_20189_());
    }

    @Test @Order(1)
    void infoShowsNoPlotUntilTheFirstEntryThenPlotZero() {
        // Before the first entry, info reports that no plot exists.
        assertEquals("[Sanctum] Dev has no plot yet (created on first entry)\n", game.run("/rad sanctum info"));
        // Teleporting from 100 70 100 stores that point for leave; the regex cuts off the screen
        // output the first entry opens.
        assertEquals("[Sanctum] Sent Dev to the Sanctum.\n", game.run("tp 100 70 100", "/rad sanctum tp").replaceAll("(?s)\\[screen].*", ""));
        // First entry creates plot #0 at 0 64 0 and marks the player as inside.
        assertEquals("--- Sanctum: Dev ---\nPlot: #0 (origin 0, 64, 0)\nIntro seen: false | In Sanctum now: true\n"
                + "Wings: 4 (details: /rad sanctum wings)\nTrophies: 0\n", game.run("/rad sanctum info"));
        assertEquals("rad_companion:sanctum 0 64 0", where());
    }

    @Test @Order(2)
    void theHubPaintsOverTicksAndRebuildRepaintsOneWing() {
        // Just after entry, painting is under way: slot 3 has 0 of its 3468 blocks.
        String early = game.run("/rad sanctum wings");
        assertTrue(early.startsWith("--- Wings: Dev ---\n[slot 0] archive | painted "), early);
        assertTrue(early.contains("[slot 3] wing_3 | painted 0/3468 (not painted at v1 yet) "), early);
        // close dismisses the intro screen, and 40 ticks finish all four rooms.
        game.run("close", "tick 40");
        String done = game.run("/rad sanctum wings");
        assertTrue(done.contains("[slot 0] archive | painted 3468/3468 | trophies 0/0 (0 relic entries) placeholder\n")
                && done.contains("[slot 3] wing_3 | painted 3468/3468 |"), done);

        // Rebuilding one wing resets only its cursor to 0, and 10 ticks repaint it in full.
        assertEquals("[Sanctum] Repainting 1 room(s) for Dev (runs while they are inside the Sanctum)\n",
                game.run("/rad sanctum rebuild Dev wing_1"));
        assertTrue(game.run("/rad sanctum wings").contains("wing_1 | painted 0/3468 |"));
        game.run("tick 10");
        assertTrue(game.run("/rad sanctum wings").contains("wing_1 | painted 3468/3468 |"));
        // With no wing name all 4 rooms are queued, while an unknown name is refused with a
        // message.
        assertEquals("[Sanctum] Repainting 4 room(s) for Dev (runs while they are inside the Sanctum)\n"
                + "[Sanctum] Unknown wing 'nope'.\n", game.run("/rad sanctum rebuild Dev", "/rad sanctum rebuild Dev nope"));
        game.run("tick 40");
    }

    @Test @Order(3)
    void leaveReturnsToTheStoredPointOrElseToTheWorldSpawn() {
        // Leave returns to the point stored at entry, 100 70 100, and a second leave from outside
        // is refused.
        assertEquals("[Sanctum] Returned from the Sanctum.\n", game.run("/rad sanctum leave"));
        assertEquals("minecraft:overworld 100 70 100", where());
        assertEquals("[Sanctum] You are not in the Sanctum.\n", game.run("/rad sanctum leave"));
        // Entering through dim stores no return point, so leave sends the player to an overworld
        // spawn; only the dimension is checked.
        game.run("dim rad_companion:sanctum", "/rad sanctum leave");
        assertTrue(where().startsWith("minecraft:overworld "), where());
    }

    @Test @Order(4)
    void debugTogglesAndTheCommandsNeedAnOperator() {
        // Each call flips the debug flag.
        assertEquals("[Sanctum] debug logging ON (until restart)\n[Sanctum] debug logging OFF (until restart)\n",
                game.run("/rad sanctum debug", "/rad sanctum debug"));
        // At op level 0 these subcommands do not parse, yet info still answers.
        assertEquals("Unknown or incomplete command\nUnknown or incomplete command\n",
                game.run("op 0", "/rad sanctum tp", "/rad sanctum debug"));
        assertTrue(game.run("/rad sanctum info").contains("Plot: #0"));
        // Restores op level 4 for the later tests.
        game.run("op 4");
    }

    @Test @Order(5)
    void theEditorIsRefusedWhileItsConfigIsOff() {
        // The default config keeps the editor off, and the reply names the toml key and file to
        // change.
        assertEquals("[Sanctum] The room editor is a dev tool and is off. Set [editor] enabled = true in "
                + "config/rad_companion/sanctum.toml and restart.\n", game.run("/rad sanctum editor"));
    }

    @Test @Order(6)
    void logoutDropsPaintJobsButKeepsTheCursor() {
        // Queues an archive repaint, lets one tick paint part of it, then leaves; the doctor
        // report still lists one job.
        game.run("/rad sanctum tp", "close", "/rad sanctum rebuild Dev archive", "tick 1", "/rad sanctum leave");
        String painting = game.run("/rad doctor");
        assertTrue(painting.contains("  reveal jobs: 1, plots: 1\n"), painting);
        // The regex pulls the archive's painted count, which must lie strictly between 0 and 3468.
        String cursor = game.run("/rad sanctum wings").replaceAll("(?s).*archive \\| painted (\\d+)/.*", "$1");
        assertTrue(Integer.parseInt(cursor) > 0 && Integer.parseInt(cursor) < 3468, cursor);

        // After relog the job list is empty but the plot remains, and the saved cursor is
        // unchanged.
        game.run("relog");
        assertTrue(game.run("/rad doctor").contains("  reveal jobs: 0, plots: 1\n"));
        assertTrue(game.run("/rad sanctum wings").contains("archive | painted " + cursor + "/3468"));
    }
}
