package com.belrozo.radcompanion.module.sanctum;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** A trophy placed by a codex unlock alone (the rooms already painted) is still counted after a restart (S12). */
class TrophyRestartTest {
    @TempDir Path dir;

    @Test
    void aTrophyAddedInALaterSessionIsSaved() throws Exception {
        SanctumExhibitTest.writeRoomPack(dir);
        Game.runProcess(dir, "/rad sanctum tp", "tick 60", "close", "stop");
        String unlock = Game.runProcess(dir, "/rad mailbox send Dev rad_companion:first_steps", "tick 20", "/rad sanctum info", "stop");
        assertTrue(unlock.contains("Trophies: 1 [wing_1#1]"), unlock);
        String info = Game.start(dir).run("/rad sanctum info");
        assertTrue(info.contains("Trophies: 1 [wing_1#1]"), info);
    }
}
