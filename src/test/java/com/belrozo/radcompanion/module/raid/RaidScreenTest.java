/*
 * Opens the Raid Dungeon screen and presses its buttons by screen coordinates, then reads the
 * screen text back. Also checks the last-run summary screen and the HUD toggle from both the
 * command and the screen. Rank, bonus and progress on the screen come from the same NBT fields
 * that /raid status reads. Each test closes its screen at the end, so the next test on the shared
 * game starts with none open.
 */
package com.belrozo.radcompanion.module.raid;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** R1 the Raid Dungeon screen and its buttons, R2 the last run summary, R4 the HUD toggle. */
class RaidScreenTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @Test
    void raidOpensTheProfileAndItsButtonsWork() {
        // An empty profile shows Standby, rank 0 and 1,500 XP to go.
        String empty = game.run("/raid", "screen");
        assertTrue(empty.contains("Status: Standby") && empty.contains("Rank 0  •  Bonus x1.00")
                && empty.contains("1,500 XP to Rank 1") && empty.contains("0%  |  0 / 1,500 XP"), empty);
        // Rank 1 starts at 1,500 XP and needs 3,000 more, so 2,000 XP is 500 in: 500/3,000 shows
        // as 16% (rounded down) with 2,500 left.
        String ranked = game.run("close", "nbt {raidTotalXP:2000,raidRank:1}", "/rad raid gui", "screen");
        assertTrue(ranked.contains("Rank 1  •  Bonus x1.10") && ranked.contains("2,500 XP to Rank 2")
                && ranked.contains("16%  |  500 / 3,000 XP"), ranked);
        // REFRESH twice within 10 ticks: the second is dropped by the guard
        assertTrue(game.run("click 120 237", "click 120 237", "/rad doctor").contains("1x RaidActionC2SPacket (rate-limit 10t)"));
        // The button at 210,53 opens the run history, which shows the empty message when no runs
        // are stored.
        String history = game.run("click 210 53", "screen");
        assertTrue(history.contains("No completed runs recorded yet."), history);
        // Waiting 11 ticks clears the 10-tick guard, so the click at 215,237 is accepted and opens
        // the vault screen.
        assertTrue(game.run("tick 11", "click 215 237").contains("[screen] opened VaultScreen"));
        game.run("close");
    }

    @Test
    void summaryOpensTheSavedRunOrSaysThereIsNone() {
        // With no saved summary, the command only writes an action bar line.
        assertTrue(game.run("/raid summary").contains("[action bar] No completed raid summary available yet."));
        // A duration of 754 seconds prints as 12:34 (12*60+34), and newRank above oldRank adds the
        // ascension line with rankMult.
        String shown = game.run("nbt {radLastRaidSummary:{duration:754,kills:42,oldRank:1,newRank:2,tokensEarned:5,"
                + "rankMult:1.2d,xpIntoRank:300,xpForNextRank:4500}}", "/raid summary", "screen");
        assertTrue(shown.contains("Time: 12:34") && shown.contains("RANK ASCENSION! Rank 2 (x1.2 bonus)")
                && shown.contains("+5 Raid Tokens deposited into Cloud Vault"), shown);
        // The nbt command merges, so duration and oldRank 1 stay; newRank 1 equals oldRank, so the
        // ascension line disappears.
        String noRankUp = game.run("close", "nbt {radLastRaidSummary:{newRank:1}}", "/rad raid summary", "screen");
        assertTrue(noRankUp.contains("Time: 12:34") && !noRankUp.contains("RANK ASCENSION"), noRankUp);
        game.run("close");
    }

    @Test
    void hudTogglesFromTheCommandAndTheScreen() {
        // The HUD starts ON, so the first toggle turns it off and /rad raid hud turns it back on.
        assertTrue(game.run("/raid hud").contains("[action bar] Raid HUD: OFF"));
        assertTrue(game.run("/rad raid hud").contains("[action bar] Raid HUD: ON"));
        // The button at 350,22 on the raid screen flips the same setting.
        String off = game.run("/raid", "click 350 22", "screen");
        assertTrue(off.contains("HUD: OFF"), off);
        // A second click restores HUD ON for whatever runs next.
        game.run("click 350 22", "close");
    }
}
