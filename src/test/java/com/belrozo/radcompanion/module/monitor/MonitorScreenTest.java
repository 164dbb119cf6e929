/*
 * Opens the monitor screen on one shared game and checks its tabs, its live subscription and the
 * Markdown snapshot it copies to the clipboard. Operator level decides what is shown: at op 4 the
 * ADMIN tab and the admin entity split appear, and at op 0 they do not. Each test ends back at op
 * 4. The "active subscribers" count in /rad doctor shows whether an open screen is subscribed.
 */
package com.belrozo.radcompanion.module.monitor;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** M1 the monitor screen, M2 its live subscription and push, M3 the Markdown report. */
class MonitorScreenTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @Test
    void monitorOpensWithAnAdminTabOnlyForOperators() {
        String op = game.run("/rad monitor", "screen");
        assertTrue(op.contains("[screen] opened MonitorScreen") && op.contains(" SERVER TICK HEALTH\n")
                && op.contains(" ADMIN\n"), op);
        // These two clicks switch to another tab and set its sort order to NAME.
        assertTrue(game.run("click 212 23", "click 139 240", "screen").contains(" SORT: NAME\n"));
        // Three ticks pass before each close so that the close is not dropped by the 2-tick rate
        // limit shown below. The same click spot that opens ADMIN for an operator opens a
        // different tab here.
        String player = game.run("tick 3", "close", "op 0", "/rad monitor", "click 369 23", "screen");
        assertTrue(!player.contains(" ADMIN\n") && player.contains(" FRAME & RENDER\n"), player);
        game.run("tick 3", "close", "op 4");
    }

    @Test
    void theOpenScreenSubscribesAndIsPushedEverySecond() {
        game.run("/rad monitor", "tick 3");
        assertTrue(game.run("/rad doctor").contains("active subscribers: 1,"));
        // Right after the spawn the screen still shows the old figures. Only after 20 ticks does a
        // push bring the zombie in, so the screen updates once per second, not at once.
        assertTrue(game.run("spawn minecraft:zombie", "screen").contains("Entities: 1  |  Hostiles: 0"));
        assertTrue(game.run("tick 20", "screen").contains("Entities: 2  |  Hostiles: 1"));
        game.run("kill minecraft:zombie", "close");
        assertTrue(game.run("/rad doctor").contains("active subscribers: 0,"));
        // closed within 2 ticks of opening: the unsubscribe is dropped and the player stays subscribed
        String quick = game.run("tick 3", "/rad monitor", "close", "/rad doctor");
        assertTrue(quick.contains("active subscribers: 1,") && quick.contains("MonitorToggleC2SPacket (rate-limit 2t)"), quick);
        // Relogging clears the subscription that the dropped close left behind.
        assertTrue(game.run("relog", "/rad doctor").contains("active subscribers: 0,"));
    }

    @Test
    void copyPutsTheReportOnTheClipboard() {
        String op = game.run("/rad monitor copy");
        assertTrue(op.startsWith("[clipboard] ### RAD 3 Performance Monitor Snapshot\n- **Frame & Render:** ")
                && op.contains("\n- **Admin Entity Split:** ")
                && op.endsWith("[action bar] RAD Monitor: Diagnostic report copied to clipboard!\n"), op);
        // Without operator rights the copied report leaves out the admin entity split.
        assertFalse(game.run("op 0", "/rad monitor copy", "op 4").contains("Admin Entity Split"));
        String button = game.run("/rad monitor", "click 34 240", "screen");
        assertTrue(button.contains("[clipboard] ### RAD 3 Performance Monitor Snapshot") && button.contains("Copied Markdown snapshot to clipboard!"), button);
        game.run("tick 3", "close");
    }
}
