/*
 * Starts a game once and stops it so sanctum.toml exists, turns the editor on and protection off
 * in that file, then starts again to load the changed config. Tests work the editor screen by
 * clicks. An 11-tick wait goes before each click after the first.
 */
package com.belrozo.radcompanion.module.sanctum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** sanctum.toml with the room editor on and protection off: the editor (S7) and the protection gate (S16). */
class SanctumEditorTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        // This first run writes the default config that the edits below rewrite.
        Game.runProcess(dir, "stop");
        Path toml = dir.resolve("config/rad_companion/sanctum.toml");
        String config = Files.readString(toml);
        // Each regex takes the first enabled = after its section header without crossing into the
        // next [section], then swaps its value.
        config = config.replaceFirst("(\\[editor][^\\[]*?enabled = )false", "$1true")
                .replaceFirst("(\\[protection][^\\[]*?enabled = )true", "$1false");
        Files.writeString(toml, config);
        game = Game.start(dir);
    }

    @Test
    void loadSaveAndClearARoom() {
        String list = game.run("/rad sanctum editor", "screen");
        assertTrue(list.contains("(102,74) wing_1\n(294,74) 17x12x17  none\n"), list);
        // Selecting wing_1 and pressing load, with no template file, places the placeholder room
        // and moves the player into the sanctum dimension.
        String loaded = game.run("click 110 76", "tick 11", "click 130 224", "screen");
        assertTrue(loaded.contains("No template file yet, placed the placeholder\n(98,209) room 'wing_1'."), loaded);
        assertTrue(game.session().player().m_9236_().m_46472_().m_135782_().toString().equals("rad_companion:sanctum"));

        Path generated = dir.resolve("world/generated/rad_companion/structures/sanctum/wing_1.nbt");
        // Save writes the room to the world's generated structures folder; no repo path is found
        // here, so that side prints null.
        String saved = game.run("tick 11", "click 200 224", "screen");
        assertTrue(saved.contains("[Sanctum editor] wing_1 -> repo: null | generated: " + generated.toAbsolutePath()), saved);
        assertTrue(saved.contains("(264,74) 17x12x17  generated") && saved.contains("Saved 'wing_1' (3468 blocks, 17x12x17)."), saved);
        assertTrue(Files.isRegularFile(generated));
        String wings = game.run("/rad sanctum wings");
        // After the save, the wings report gives slot 1 one relic entry.
        assertTrue(wings.matches("(?s).*\\[slot 1] wing_1 \\| painted \\d+/3468[^\n]*\\(1 relic entries\\)\n.*"), wings);

        // Clear empties the room, and doctor confirms editor on and protection off.
        assertTrue(game.run("tick 11", "click 270 224", "screen").contains("Cleared 'wing_1'."));
        assertTrue(game.run("/rad doctor").contains("  editor: ENABLED (dev), repo: not found\n  protection: OFF, caretaker: on"));
    }

    @Test
    void withProtectionOffSurvivalPlayersMayBreak() {
        // With protection off, a survival break at 8 64 3 goes through, unlike in SanctumPlayTest.
        game.run("close", "/rad sanctum tp", "tick 40", "close", "mode survival");
        assertTrue(game.run("break 8 64 3").startsWith("[stand-in] broke "));
    }
}
