/*
 * Checks the monitor report's shader line: with no pack in use it reads Off and names the loaded
 * shader mod, and after "shaders on" it reads Active.
 */
package com.belrozo.radcompanion.module.monitor;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class IrisShaderStatusTest {
    @TempDir Path dir;

    @Test
    void theMonitorShowsWhetherAShaderPackIsInUse() {
        Game game = Game.start(dir);
        String out = game.run("/rad monitor copy");
        assertTrue(out.contains("| Shaders: Off (Oculus loaded)\n"), out);
        out = game.run("shaders on", "/rad monitor copy");
        assertTrue(out.contains("| Shaders: Active (Oculus/Iris)\n"), out);
    }
}
