/*
 * Enters the Sanctum once in start() and lets 40 ticks paint it. Three tests then cover block
 * protection, rescue from below the floor, and the Archive Sigil's enter and leave with cooldown.
 * Each test teleports in again or leaves as it needs, so none depends on another's position.
 */
package com.belrozo.radcompanion.module.sanctum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import net.minecraft.server.level.ServerPlayer;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** Inside the Sanctum as a player: protection (S16), void rescue (S17), the Archive Sigil (S8). */
class SanctumPlayTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
        game.run("/rad sanctum tp", "tick 40", "close");
    }

    private static String where() {
        ServerPlayer p = game.session().player();
        return p.m_9236_().m_46472_().m_135782_() + " " + (int) Math.floor(p.m_20185_()) + " "
                + (int) Math.floor(p.m_20186_()) + " " + (int) Math.floor(p.m_20189_());
    }

    @Test
    void survivalPlayersMayOnlyUseTaggedBlocksWhileCreativeIsExempt() {
        game.run("/rad sanctum tp", "mode survival");
        StringBuilder tries = new StringBuilder();
        // Ten rounds of breaking and placing in survival, each followed by a tick: none goes
        // through, and the protection message appears.
        for (int i = 0; i < 10; i++) tries.append(game.run("break 8 64 3", "place lever 0 64 3", "tick 1"));
        assertFalse(tries.toString().contains("[stand-in]"), tries.toString());
        assertTrue(tries.toString().contains("[action bar] The Sanctum is protected."), tries.toString());

        // A creative placement goes through; back in survival, using the lever works while using
        // the block at 8 64 3 prints nothing.
        assertEquals("[stand-in] placed lever\n", game.run("mode creative", "place lever 0 64 3", "mode survival"));
        assertEquals("[stand-in] used minecraft:lever\n", game.run("useblock 0 64 3"));
        assertEquals("", game.run("useblock 8 64 3"));
        // Creative breaking goes through, and the mode is set back to survival afterwards.
        assertTrue(game.run("mode creative", "break 8 64 3", "mode survival").startsWith("[stand-in] broke "));
    }

    @Test
    void fallingBelowTheFloorBringsThePlayerBackToTheHub() {
        game.run("/rad sanctum tp");
        // A teleport to y -40 below the floor, followed by ticks, brings the player back to the
        // hub at 0 64 0 with a message.
        assertTrue(game.run("tp 30 -40 30", "tick 10").contains("[action bar] You were pulled back from the void.\n"));
        assertEquals("rad_companion:sanctum 0 64 0", where());
    }

    @Test
    void theSigilEntersAndLeavesAfterItsCooldownButNotFromABlockedDimension() {
        game.run("/rad sanctum leave", "give rad_companion:archive_sigil");
        // Used in the overworld, the sigil enters; the regex drops screen output opened on entry.
        assertEquals("[action bar] Entering your Sanctum\n", game.run("use").replaceAll("(?s)\\[screen].*", ""));
        assertEquals("rad_companion:sanctum 0 64 0", where());
        // A second use right away gives no output, and 200 ticks later the sigil leaves.
        assertEquals("", game.run("close", "use"));
        assertTrue(game.run("tick 200", "use").endsWith("[action bar] Leaving the Sanctum\n"));
        assertTrue(where().startsWith("minecraft:overworld"));
        // In the dungeon dimension the sigil refuses, and the last output line says so.
        assertTrue(game.run("tick 200", "dim lrdynamicdungeon:dungeon_dimension", "use").endsWith("[action bar] The Sanctum can't be reached from this dimension.\n"));
        // Goes back to the overworld so the game is not left in the blocked dimension.
        game.run("dim minecraft:overworld");
    }
}
