/*
 * Checks the FTB Quests hook with a data pack holding a milestone triggered by a quest code and a
 * mail item triggered by a quest tag. Completing quests through the Game must unlock the milestone
 * and deliver the mail, and FtbQuestsHook.isCompleted must answer for completed, open and badly
 * formed codes.
 */
package com.belrozo.radcompanion.core.compat;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

class FtbQuestsHookTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path data = Files.createDirectories(dir.resolve("world/datapacks/quests/data/rad_companion"));
        Files.createDirectories(data.resolve("milestones"));
        Files.createDirectories(data.resolve("mail"));
        // The milestone's target is a 16-digit quest code.
        Files.writeString(data.resolve("milestones/boss_quest.json"), "{\"name\": \"Boss Slayer\", \"category\": \"quest\", "
                + "\"points\": 10, \"trigger\": {\"type\": \"quest\", \"target\": \"000000000000ABCD\"}}");
        // The mail's target is the tag nether rather than a code.
        Files.writeString(data.resolve("mail/nether_quest.json"), "{\"sender\": \"The Guild\", \"title\": \"Quest Done\", "
                + "\"body\": [\"Done.\"], \"trigger\": {\"type\": \"quest\", \"target\": \"nether\"}}");
        game = Game.start(dir);
    }

    @Test
    void aCompletedQuestReachesTheMilestoneByCodeAndTheMailboxByTag() {
        // The first quest is given as 0000ABCD and still reaches the milestone whose target is
        // 000000000000ABCD. The second quest carries the tag Nether, which must reach the mail
        // targeting nether despite the case. tick 40 gives the mailbox time to deliver.
        String out = game.run("quest 0000ABCD", "quest 00000000000000FF Nether", "tick 40");
        assertTrue(out.contains("Milestone Unlocked: Boss Slayer"), out);
        assertTrue(out.contains("New mail has arrived in your Mailbox: Quest Done"), out);
        // Completing the same quest again is reported as already completed.
        assertTrue(game.run("quest 0000ABCD").contains("was already completed"));
    }

    @Test
    void isCompletedAnswersForCompletedAndOpenQuestsAndRefusesAMalformedCode() {
        game.run("quest 00000000000000AA");
        // The quest was completed under its 16-digit code and is found by the 8-digit 000000AA.
        assertTrue(FtbQuestsHook.isCompleted(game.session().player(), "000000AA"));
        assertFalse(FtbQuestsHook.isCompleted(game.session().player(), "000000BB"));
        // Seven digits give false, even though the same digits padded would name the completed
        // quest.
        assertFalse(FtbQuestsHook.isCompleted(game.session().player(), "00000AA"));
    }
}
