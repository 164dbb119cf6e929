/*
 * Checks that editing modules.toml between two runs takes effect at the next start: a separate
 * process writes the config and player data and stops, vault is then switched off in the file, and
 * a fresh Game must list vault as disabled, reject both vault commands and leave raid enabled.
 */
package com.belrozo.radcompanion;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class RestartTest {
    @TempDir Path dir;

    @Test
    void aModuleTurnedOffInTheFileLosesItsCommandsAtTheNextStart() throws Exception {
        // runProcess runs a full game in dir with the single command stop, leaving the config file
        // and the saved world behind for the second start.
        assertTrue(Game.runProcess(dir, "stop").endsWith("[stand-in] server stopped\n"));
        Path toml = dir.resolve("config/rad_companion/modules.toml");
        // Dev's player data on disk shows the first run saved the world before the config is
        // edited.
        assertTrue(Files.exists(dir.resolve("world/playerdata/Dev.dat")));
        // A plain text replace, so it only works while the written file contains exactly "vault =
        // true".
        Files.writeString(toml, Files.readString(toml).replace("vault = true", "vault = false"));

        Game game = Game.start(dir);
        assertTrue(game.run("/rad modules").contains("raid: enabled\n"));
        assertTrue(game.run("/rad modules").contains("vault: disabled\n"));
        // Both the short /vault and the /rad vault subcommand disappear, which is what the parser
        // reports as unknown.
        assertEquals("Unknown or incomplete command\nUnknown or incomplete command\n", game.run("/vault", "/rad vault"));
        assertTrue(game.run("/rad doctor").contains("vault: disabled\nraid: enabled"));
    }
}
