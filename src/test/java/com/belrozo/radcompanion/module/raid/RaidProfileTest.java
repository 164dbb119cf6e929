/*
 * Checks the text printed by /raid status and /raid debug, the raids_cleared counter fired at
 * login, and raid NBT kept through death. Each test writes player NBT with the nbt command, runs
 * commands on one shared game and inspects the output. Tests reset the fields they change so state
 * does not leak between them.
 */
package com.belrozo.radcompanion.module.raid;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrozo.radcompanion.core.trigger.TriggerBus;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** R3 `/raid status` with the rank rules, R5 `/raid debug`, R8 the login counter, R9 raid data through respawn. */
class RaidProfileTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @Test
    void statusPrintsTheProfileAndTheActiveRun() {
        // With no raid data the profile shows rank 0, 1,500 XP needed for Rank 1 and a x1.00
        // bonus, and prints no Active Run line.
        String idle = game.run("/raid status");
        assertTrue(idle.contains("Rank: 0\nTotal XP: 0 (1,500 XP to Rank 1)\nProgress: 0% | 0 / 1,500\nToken Bonus: x1.00")
                && !idle.contains("Active Run"), idle);
        // /rad raid status is the same command under the rad root; the run line lists stage, room,
        // difficulty, kills and chests from the NBT.
        String active = game.run("nbt {inRaid:1b,raidKills:12,raidChests:3,raidRoom:\"Crypt\",raidStage:2}", "/rad raid status");
        assertTrue(active.contains("Active Run: 2 • Crypt • Diff 0 (12 kills, 3 chests)"), active);
        // An empty room and stage 0 fall back to Stage 1 and Dungeon; the trailing nbt resets
        // inRaid for the later tests.
        String fallback = game.run("nbt {raidRoom:\"\",raidStage:0}", "/raid status", "nbt {inRaid:0b}");
        assertTrue(fallback.contains("Active Run: Stage 1 • Dungeon • Diff 0"), fallback);
    }

    @Test
    void rankNeedsBaseTimesRankPlusOneMoreXp() {
        // In these outputs the bonus rises by x0.10 per rank, so rank 3 shows x1.30.
        String mid = game.run("nbt {raidRank:3,raidTotalXP:12000}", "/raid status");
        // rank 3 starts at 1500*(1+2+3) = 9000 XP and needs 1500*4 = 6000 more
        assertTrue(mid.contains("Total XP: 12,000 (3,000 XP to Rank 4)\nProgress: 50% | 3,000 / 6,000\nToken Bonus: x1.30"), mid);
        // raidRank is still 3 from the step above, and 300 XP is below its 9,000 start, so
        // progress clamps at 0 of 6,000 and all 6,000 remain.
        String below = game.run("nbt {raidTotalXP:300}", "/raid status");
        assertTrue(below.contains("(6,000 XP to Rank 4)\nProgress: 0% | 0 / 6,000"), below);
        // At rank 0, 5,000 XP passes the 1,500 threshold, yet status does not raise the rank:
        // progress clamps at 100% with 0 left.
        String over = game.run("nbt {raidRank:0,raidTotalXP:5000}", "/raid status", "nbt {raidTotalXP:0}");
        assertTrue(over.contains("(0 XP to Rank 1)\nProgress: 100% | 1,500 / 1,500"), over);
    }

    @Test
    void debugReportsWhatWasFound() {
        String out = game.run("/raid debug");
        // Neither lookup finds anything in this game, so both report NOT FOUND.
        assertTrue(out.contains("[RAID DEBUG] KubeJS native tag: NOT FOUND\nDungeonController: NOT FOUND\nRun History stored: "), out);
    }

    @Test
    void loginFiresRaidsClearedOnlyForCompletedRuns() {
        List<Integer> fired = new ArrayList<>();
        // Listens on the counter channel and records the value of each raids_cleared event.
        TriggerBus.subscribe("counter", e -> {
            if (e.target().equals("raids_cleared")) fired.add(e.value());
        });
        // Three logins with 4, 0 and -3 total runs fire only for the positive count, so the list
        // ends as [4].
        game.run("nbt {statTotalRuns:4}", "relog", "nbt {statTotalRuns:0}", "relog", "nbt {statTotalRuns:-3}", "relog");
        assertEquals(List.of(4), fired);
    }

    @Test
    void raidDataSurvivesRespawn() {
        // The player dies holding rank 2, a raidFoo key and one history entry; all three must
        // still be readable after respawn.
        game.run("nbt {raidRank:2,raidFoo:7,radRaidRunHistory:[{xp:10}]}", "die");
        assertTrue(game.run("/raid status").contains("Rank: 2\n"));
        // The debug line counts the single stored history entry.
        assertTrue(game.run("/raid debug").contains("Run History stored: 1 / 3"));
        assertEquals(7, game.session().player().getPersistentData().m_128451_("raidFoo"));
        // Resets rank and history for the other tests.
        game.run("nbt {raidRank:0,radRaidRunHistory:[]}");
    }
}
