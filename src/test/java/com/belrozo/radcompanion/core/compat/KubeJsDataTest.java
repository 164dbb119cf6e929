/*
 * Starts one Game and checks that the raid and the vault read KubeJS persistent data: raid status
 * must prefer it over the player's NBT, and a KubeJS cloud vault must be moved into the mod's
 * vault at login.
 */
package com.belrozo.radcompanion.core.compat;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class KubeJsDataTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @Test
    void theRaidReadsTheKubeJsDataFirst() {
        // The NBT says room Root while the KubeJS data says Crypt, stage 2 and 12 kills, so the
        // status line shows which source won.
        game.run("nbt {inRaid:1b,raidRoom:\"Root\"}", "kjs {inRaid:1b,raidKills:12,raidRoom:\"Crypt\",raidStage:2}");
        String out = game.run("/raid status");
        assertTrue(out.contains("Active Run: 2 • Crypt • Diff 0 (12 kills, 0 chests)"), out);
    }

    @Test
    void theVaultMovesTheKubeJsVaultInAtLogin() {
        // relog triggers the login move, after which the balance shows the 30 moved coins.
        String out = game.run("kjs {cloudVault:{\"kubejs:gold_coin\":30L}}", "relog", "/vault balance");
        assertTrue(out.contains("30 coins from your old Vault were moved into the Cloud Vault."), out);
        assertTrue(out.contains("GOLD COIN: 30"), out);
    }
}
