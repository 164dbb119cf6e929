/*
 * Checks that mailbox and codex state persists: one game process sends a codex entry, dies, opens
 * the mailbox, relogs, opens the codex and stops, then a second game started on the same directory
 * must show the same state without delivering the welcome letter again.
 */
package com.belrozo.radcompanion.module.mailbox;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** ML12 from the start: the mailbox is kept through death, logout and a restart. */
class MailboxStorageTest {
    @TempDir Path dir;

    @Test
    void ml12_entriesSurviveDeathLogoutAndARestart() throws Exception {
        String out = Game.runProcess(dir, "tick 61", "/rad mailbox send @s rad_companion:first_steps", "tick 1",
                "die", "/mail", "screen", "close", "relog", "/codex", "screen", "stop");
        // The output is cut after the respawn line and then at the first screen-closed line, so
        // each half is checked against the screen it belongs to; a missing marker makes the index
        // fail.
        String[] parts = out.split("\\[stand-in] respawned\n", 2)[1].split("\\[screen] closed\n", 2);
        assertTrue(parts[0].contains(") Welcome to the Post\n") && parts[0].contains(") Post Office [1]\n"), out);
        assertTrue(parts[1].contains(") 1 / 3 UNLOCKED\n") && parts[1].contains(") Lore Codex [!]\n"), out);

        Game game = Game.start(dir);
        String after = game.run("/mail", "screen", "/codex", "screen", "tick 61");
        assertTrue(after.contains(") Post Office [1]\n") && after.contains(") Welcome to the Post\n"), after);
        assertTrue(after.contains(") First Steps\n") && after.contains(") 1 / 3 UNLOCKED\n"), after);
        // delivered once: the welcome letter does not come again at this login
        assertTrue(!after.contains("New mail has arrived"), after);
    }
}
