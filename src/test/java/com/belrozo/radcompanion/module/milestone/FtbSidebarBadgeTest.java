package com.belrozo.radcompanion.module.milestone;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class FtbSidebarBadgeTest {
    @TempDir Path dir;

    @Test
    void theSidebarButtonShowsTheBadgeWhileARankRewardIsUnclaimed() throws Exception {
        Path milestones = Files.createDirectories(dir.resolve("world/datapacks/badge/data/rad_companion/milestones"));
        Files.writeString(milestones.resolve("big.json"), "{\"name\": \"Big\", \"points\": 40}");
        Game game = Game.start(dir);
        assertEquals("[sidebar] rad_companion:milestone\n", game.run("sidebar"));
        game.run("/rad milestone unlock Dev rad_companion:big");
        assertEquals("[sidebar] rad_companion:milestone [!]\n", game.run("sidebar"));
    }
}
