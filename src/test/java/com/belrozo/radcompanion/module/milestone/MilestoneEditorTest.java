/*
 * Drives the milestone editor by clicking fixed screen coordinates, and checks that its save and
 * delete actions write or remove JSON in the world's rad_companion_custom pack, which a reload
 * then reads back. One game is shared; before each test the screen is closed, op 4 and creative
 * mode are set, ten ticks pass and the editor is opened, so each test starts from the same screen.
 */
package com.belrozo.radcompanion.module.milestone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** The in-game editor: its packets write the world's data pack, which `reload` reads back. */
class MilestoneEditorTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @BeforeEach
    void creativeEditor() {
        game.run("close", "op 4", "mode creative", "tick 10", "/rad milestone editor");
    }

    static Path packFile(String path) {
        // Paths are relative to the custom pack's rad_companion data folder, e.g.
        // "milestones/deep_cave.json".
        return dir.resolve("world/datapacks/rad_companion_custom/data/rad_companion/" + path);
    }

    @Test
    void theEditorNeedsCreativeAndSavingNeedsOp() {
        // In survival the editor will not open even with op 4, and the refusal follows the closed
        // screen.
        assertEquals("[screen] closed\nMilestone Editor requires Creative Mode and OP.\n",
                game.run("close", "mode survival", "/rad milestone editor"));
        // In creative but at op 0 the editor opens, yet the save click is refused and the pack
        // file checked for stays absent.
        String refused = game.run("mode creative", "/rad milestone editor", "op 0", "click 40 60", "click 220 240");
        assertTrue(refused.endsWith("Saving milestones, ranks or masteries requires Creative Mode and OP.\n"), refused);
        assertFalse(Files.exists(packFile("milestones/milestone_custom_9.json")));
    }

    @Test
    void saveAndGoWithABlankIdKeepsTheDraft() {
        // a new milestone, its id cleared, then Icaria picked in the list and Save & Go in the prompt
        String kept = game.run("click 40 60", "click 210 68", "key ctrl+a", "key backspace", "click 46 109", "click 143 159", "screen");
        // The error stays on screen together with the Save & Export button, so the draft was not
        // left.
        assertTrue(kept.contains("Invalid milestone ID") && kept.contains(") Save & Export*\n"), kept);
    }

    @Test
    void saveTestUnlockAndDeleteAMilestone() throws Exception {
        // "Deep Cave" replaces the id, and the file is named deep_cave.json; the test unlock
        // awards the default title's 20 points.
        String saved = game.run("click 40 60", "click 210 68", "key ctrl+a", "type Deep Cave", "click 341 240", "screen");
        assertTrue(saved.contains("+20 pts Milestone Unlocked: New Milestone\n"), saved);
        assertTrue(saved.contains("Saved & exported to deep_cave.json"), saved);
        assertTrue(Files.readString(packFile("milestones/deep_cave.json")).contains("\"id\": \"rad_companion:deep_cave\""));
        String tracker = game.run("close", "/milestones", "screen");
        // 1 of 9: the 8 shipped milestones plus the one just saved.
        assertTrue(tracker.contains(") 1/9\n") && tracker.contains("New Milestone"), tracker);

        game.run("close", "reload");
        assertEquals("Loaded 9 milestones (8 ranks).\n", game.run("/rad milestone list"));
        // The same spot is clicked twice: once to delete and once to confirm.
        String deleted = game.run("/rad milestone editor rad_companion:deep_cave", "click 146 58", "click 146 58", "screen");
        assertTrue(deleted.contains("Deleted custom JSON & removed live"), deleted);
        assertFalse(Files.exists(packFile("milestones/deep_cave.json")));
        game.run("close", "reload");
        assertEquals("Loaded 8 milestones (8 ranks).\n", game.run("/rad milestone list"));
    }

    @Test
    void savedRanksAreExportedAndReadBack() throws Exception {
        // Sets the first rank's minPoints to 50; all 8 ranks are saved together to ranks.json.
        String saved = game.run("click 164 39", "click 60 107", "click 210 100", "key ctrl+a", "type 50", "click 250 240", "screen");
        assertTrue(saved.contains("Saved 8 ranks to ranks.json"), saved);
        assertTrue(Files.readString(packFile("milestone_ranks/ranks.json")).contains("\"minPoints\": 50"));
        // After the reload the rank screen shows 0 / 50 instead of the 35 the tracker test sees.
        assertTrue(game.run("close", "reload", "/rank", "screen").contains("0 / 50 pts"));
    }

    @Test
    void savedMasteriesAreExportedAndReadBack() throws Exception {
        String saved = game.run("click 314 39", "click 60 107", "click 210 70", "key ctrl+a", "type Bosshunter", "click 250 240", "screen");
        assertTrue(saved.contains("Saved masteries to category_mastery"), saved);
        assertTrue(Files.readString(packFile("milestone_mastery/category_mastery.json")).contains("\"title\": \"Bosshunter\""));
        // The mastery tab is reopened after the reload to show the saved title read back.
        assertTrue(game.run("close", "reload", "/rad milestone editor", "click 314 39", "screen").contains("Bosses — Bosshunter"));
    }
}
