/*
 * Leaves the dungeon dimension with given raid counters and checks the summary screen, the token
 * reward and the stored run history, all on one shared game. exitRun zeroes the counters, sets a
 * start time five minutes back plus the given counters, enters and leaves the dungeon dimension,
 * and waits two ticks before printing the screen. That is why each run lasts about 05:0x. The
 * history and the token rules are read back through /raid, /raid debug and /raid summary.
 */
package com.belrozo.radcompanion.module.raid;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** R7: leaving the dungeon dimension builds, saves and shows the run summary and keeps the last three runs. */
class RaidExitSummaryTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    /** A run started five minutes ago with these counters (the others 0), two ticks after leaving the dungeon. */
    private static String exitRun(String counters) {
        // 300_000 ms is five minutes. The checks only match "05:0" so that a few seconds of real
        // time passing still fits.
        long start = System.currentTimeMillis() - 300_000L;
        // The first nbt line zeroes every counter so that values from an earlier run in the shared
        // game do not carry into this one.
        return game.run("nbt {raidKills:0,raidBossKills:0,raidTotalXP:0,raidRank:0}",
                "nbt {raidStartTime:" + start + "L," + counters + "}", "dim lrdynamicdungeon:dungeon_dimension",
                "dim minecraft:overworld", "tick 2", "screen", "close");
    }

    @Test
    void leavingTheDungeonShowsTheSummaryAndRecordsTheRun() {
        String out = exitRun("raidKills:30,raidBossKills:1,raidTotalXP:300");
        // 300 of the 1,500 XP is the 20% shown on the progress line.
        assertTrue(out.contains("[screen] opened RaidSummaryScreen") && out.contains("Time: 05:0")
                && out.contains(" MOBS SLAIN\n") && out.contains(" 30\n") && out.contains(" 1 / 0\n") && out.contains(" +300\n")
                && out.contains(" TOKENS x1.0\n") && out.contains(" +4\n") && out.contains("20%  |  300 / 1,500 XP")
                && out.contains("+4 Raid Tokens deposited into Cloud Vault"), out);
        String history = game.run("/raid", "click 210 53", "screen", "close");
        assertTrue(history.contains("Kills: 30 · Boss: 1") && history.contains("+300 XP  ·  +4 Tokens"), history);
        assertTrue(game.run("/raid summary", "screen", "close").contains("Time: 05:0"));
    }

    @Test
    void tokensFollowScoreAndStopAtTheCap() {
        // 3 kills score 3, under one token, and five kills or fewer earn no minimum token
        assertTrue(exitRun("raidKills:3").contains("No Raid Tokens earned this run."));
        // 6 kills: the minimum token
        assertTrue(exitRun("raidKills:6").contains(" +1\n"));
        // 400 kills at rank 2 score 40 tokens, x1.2 = 48, capped at 32
        String capped = exitRun("raidKills:400,raidRank:2");
        assertTrue(capped.contains(" TOKENS x1.2\n") && capped.contains(" +32 (CAP)\n"), capped);
    }

    @Test
    void historyKeepsTheLastThreeRuns() {
        // Four runs, with 11 to 14 kills, are made in turn. Only the last three may stay in the
        // history, listed newest first.
        for (int kills = 11; kills <= 14; kills++) exitRun("raidKills:" + kills);
        assertTrue(game.run("/raid debug").contains("Run History stored: 3 / 3"));
        String history = game.run("/raid", "click 210 53", "screen", "close");
        assertTrue(history.indexOf("Kills: 14") < history.indexOf("Kills: 13") && history.contains("Kills: 12")
                && !history.contains("Kills: 11"), history);
    }

    @Test
    void summaryIsTakenFromAFreshScriptSummaryOrNotBuiltWithoutAStart() {
        // With no start time, the summary comes from the scripted lastRaidSummary instead:
        // durationSec 95 is shown as 01:35.
        String scripted = game.run("nbt {raidStartTime:0L,lastRaidSummary:{timestamp:0L,durationSec:95,kills:7,xpEarned:70,tokens:2}}",
                "dim lrdynamicdungeon:dungeon_dimension", "dim minecraft:overworld", "tick 2", "screen", "close");
        assertTrue(scripted.contains("Time: 01:35") && scripted.contains("+2 Raid Tokens"), scripted);
        // No start time and a summary holding only a timestamp: no summary is built and no screen
        // opens.
        String none = game.run("nbt {lastRaidSummary:{timestamp:1L}}",
                "dim lrdynamicdungeon:dungeon_dimension", "dim minecraft:overworld", "tick 2");
        assertFalse(none.contains("RaidSummaryScreen"), none);
    }
}
