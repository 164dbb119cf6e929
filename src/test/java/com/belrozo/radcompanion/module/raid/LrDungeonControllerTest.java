/*
 * Checks how /raid debug and /raid status report a dungeon run. With only the player's raid NBT
 * set, no controller is found, and status shows the stored stage and room with difficulty 0. Once
 * a dungeon controller exists, both commands show its stage, its biome (as a readable name) and
 * its difficulty.
 */
package com.belrozo.radcompanion.module.raid;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class LrDungeonControllerTest {
    @TempDir Path dir;

    @Test
    void theRunningDungeonsStageBiomeAndDifficultyAreShown() {
        Game game = Game.start(dir);
        String out = game.run("nbt {inRaid:1b,raidStage:2,raidRoom:\"Crypt\"}", "/raid debug", "/raid status");
        assertTrue(out.contains("DungeonController: NOT FOUND") && out.contains("Active Run: 2 • Crypt • Diff 0"), out);
        out = game.run("dungeon 3 lrdynamicdungeon:frozen_caves 4", "/raid debug", "/raid status");
        assertTrue(out.contains("DungeonController: FOUND (stage=3 biome=lrdynamicdungeon:frozen_caves diff=4)"), out);
        assertTrue(out.contains("Active Run: Stage 3 • Frozen Caves • Diff 4"), out);
    }
}
