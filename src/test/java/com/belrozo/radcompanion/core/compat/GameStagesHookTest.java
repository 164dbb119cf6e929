/*
 * Checks the Game Stages hook with a data pack holding two milestones that grant stages and a mail
 * item triggered by a stage. Unlocking a milestone must grant its stage, and the mailbox must hear
 * of it, while a stage name with a space is not granted.
 */
package com.belrozo.radcompanion.core.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.darkhax.gamestages.GameStageHelper;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class GameStagesHookTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path data = Files.createDirectories(dir.resolve("world/datapacks/stages/data/rad_companion"));
        Files.createDirectories(data.resolve("milestones"));
        Files.createDirectories(data.resolve("mail"));
        // The stage name is padded with spaces; the test expects the trimmed h14:tier_2 to be
        // granted.
        Files.writeString(data.resolve("milestones/staged.json"), "{\"name\": \"Staged\", \"grantGameStage\": \" h14:tier_2 \"}");
        // The space makes this stage name invalid.
        Files.writeString(data.resolve("milestones/bad_stage.json"), "{\"name\": \"Bad\", \"grantGameStage\": \"bad stage\"}");
        Files.writeString(data.resolve("mail/tier_2.json"), "{\"sender\": \"The Guild\", \"title\": \"Tier Two\", "
                + "\"body\": [\"Up.\"], \"trigger\": {\"type\": \"game_stage\", \"target\": \"h14:tier_2\"}}");
        game = Game.start(dir);
    }

    @Test
    void aMilestoneStageRewardGrantsTheStageAndTheMailboxHearsIt() {
        // tick 40 gives the mailbox time to react to the stage grant.
        String out = game.run("/rad milestone unlock Dev rad_companion:staged", "tick 40");
        assertTrue(GameStageHelper.hasStage(game.session().player(), "h14:tier_2"));
        assertTrue(out.contains("New mail has arrived in your Mailbox: Tier Two"), out);
    }

    @Test
    void anInvalidStageNameIsRefused() {
        String out = game.run("/rad milestone unlock Dev rad_companion:bad_stage");
        // The milestone itself still unlocks; only its stage reward is skipped.
        assertTrue(out.contains("Milestone Unlocked: Bad"), out);
        assertFalse(GameStageHelper.hasStage(game.session().player(), "bad stage"));
    }
}
