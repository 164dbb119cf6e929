/*
 * Starts one Game with the default config and checks the /rad modules listing and the /rad doctor
 * report, including that doctor is unavailable without operator level.
 */
package com.belrozo.radcompanion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class StartTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @Test
    void modulesListsAllNineEnabled() {
        // Exact match, so the order of the nine modules and the trailing newline are part of what
        // is checked.
        assertEquals("sanctum: enabled\nvault: enabled\nraid: enabled\nmonitor: enabled\nmailbox: enabled\n"
                + "combospell: enabled\nmobs: enabled\nmilestone: enabled\nitems: enabled\n", game.run("/rad modules"));
        assertEquals("Unknown or incomplete command\n", game.run("/rad modulez"));
    }

    @Test
    void doctorPrintsEachPartAndIsRefusedBelowOperators() {
        String out = game.run("/rad doctor");
        // (?s) lets .* run across the remaining lines; only the header with any tick number and
        // one player online is fixed.
        assertTrue(out.matches("(?s)\\[RAD doctor] tick \\d+, 1 player\\(s\\) online\n.*"), out);
        // 14 is the number of coins in the default vault configuration.
        assertTrue(out.contains("vault: enabled\n  coins configured: 14"), out);
        assertTrue(out.contains("\nreflection: ") && out.contains("\ntriggers: ") && out.contains("\nguard: 0 drop(s)"), out);
        // op 0 lowers the player's permission level, so the doctor command is not even known to
        // the parser.
        assertEquals("Unknown or incomplete command\n", game.run("op 0", "/rad doctor"));
        // Restores operator level 4, since the Game and its player are shared by every test in the
        // class.
        game.run("op 4");
    }
}
