/*
 * Drives a whole game through text commands to check the operator side of the mailbox: sending
 * single entries and whole kinds, listing the loaded entries, clearing delivery records, the
 * in-game editor's save, test and delete buttons, and loading entries from data packs. All tests
 * share one game, started once in start() with a test data pack that holds a malformed letter. No
 * method order is set, so ml5 and ml7 clear the player's records before relying on them, and ml11
 * removes the file it adds. clickOn finds a widget in the screen dump by its label and clicks
 * inside it.
 */
package com.belrozo.radcompanion.module.mailbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.mailbox.data.EntryDefinition;
import com.belrozo.radcompanion.module.mailbox.data.EntryKind;
import com.belrozo.radcompanion.module.mailbox.data.MailReward;
import com.belrozo.radcompanion.module.mailbox.data.TriggerDefinition;
import com.belrozo.radcompanion.module.mailbox.network.MailboxSaveEntryC2SPacket;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** ML5-ML8 and ML11 from the start: operator send, sendall, list, clear, the editor, entries loaded from data packs. */
class MailboxOperatorTest {
    /**
     * Shared by every test; the world and its datapacks folder live under it, so files written
     * here are what the game loads.
     */
    @TempDir static Path dir;
    static Game game;
    /**
     * The test pack's mail folder; ml11 writes and later deletes a letter here between reloads.
     */
    static Path pack;

    @BeforeAll
    static void start() throws Exception {
        // Files under data/rad_companion/mail become entries in the rad_companion namespace, named
        // after the file, as ml11's rad_companion:late shows.
        pack = Files.createDirectories(dir.resolve("world/datapacks/test/data/rad_companion/mail"));
        // The body holds an object where a line of text is expected, so the loader leaves this
        // entry out: ml11 finds no "broken" and still counts 9 mail entries.
        Files.writeString(pack.resolve("broken.json"), "{\"body\":[\"fine\",{\"not\":\"a line\"}]}");
        game = Game.start(dir);
        // Lets the 60-tick login delay pass, so the login letters are already delivered when the
        // tests start.
        game.run("tick 61");
    }

    /**
     * The screen dump prints each widget as "(x,y) label" on its own line; the click goes 2 pixels
     * below that corner so it lands inside the widget, e.g. "(120,40) Save" clicks at 120 42.
     * Returns the click's output plus one tick, which is when the server's reply shows up.
     */
    static String clickOn(String label) {
        // Pattern.quote keeps labels such as "Sure?" and "4. Graph" from being read as regex.
        Matcher at = Pattern.compile("\\((\\d+),(\\d+)\\) " + Pattern.quote(label) + "\n").matcher(game.run("screen"));
        assertTrue(at.find(), label);
        return game.run("click " + at.group(1) + " " + (Integer.parseInt(at.group(2)) + 2), "tick 1");
    }

    @Test
    void ml5_sendAndSendallDeliverToTheTargets() {
        game.run("/rad mailbox clear @s");
        // The welcome letter was just cleared and hunters_guild requires it, so this send reaches
        // 0 of 1 player.
        assertEquals("[RAD Mailbox] Delivered 'First Blood' (MAIL) to 0/1 player(s).\n",
                game.run("/rad mailbox send @p rad_companion:hunters_guild"));
        // The extra tick lets the delivery land, so its toast is printed in the same output.
        String out = game.run("/rad mailbox send @p rad_companion:welcome", "tick 1");
        assertTrue(out.startsWith("[RAD Mailbox] Delivered '&6Welcome to the Post Office' (MAIL) to 1/1 player(s).\n"
                + "[toast] BookToast: Welcome to the Post Office | The Caretaker\n"), out);
        // With the welcome letter delivered, the prerequisite holds and the same send now reaches
        // 1 of 1.
        assertTrue(game.run("/rad mailbox send @p rad_companion:hunters_guild", "tick 1").contains("to 1/1 player(s)"));
        assertEquals("Unknown Mailbox/Codex entry ID: rad_companion:nope\n", game.run("/rad mailbox send @p rad_companion:nope"));
        // All 3 codex entries arrive at once and share a single toast that counts them.
        out = game.run("/rad mailbox sendall @a codex", "tick 1");
        assertTrue(out.startsWith("[RAD Mailbox] Delivered 3 total 'codex' entries to 1 player(s).\n"
                + "[toast] BookToast: 3 new entries | Mailbox & Lore Codex\n"), out);
        // Each codex entry is already recorded, so a second sendall delivers none.
        assertTrue(game.run("/rad mailbox sendall @a codex").contains("Delivered 0 total"));
    }

    @Test
    void ml6_listShowsTheLoadedEntriesToOperatorsOnly() {
        String out = game.run("/rad mailbox list");
        // 12 entries in all: the 9 mail entries ml11 counts plus the 3 codex ones; each line gives
        // kind, id, title and trigger in brackets.
        assertTrue(out.startsWith("[RAD Mailbox] Loaded entries (12):\n - [MAIL] "), out);
        assertTrue(out.contains(" - [CODEX] rad_companion:the_far_end (The Far End) [dimension:minecraft:the_end]\n"), out);
        assertTrue(out.contains(" - [MAIL] rad_companion:second_wind (Second Wind) [deaths]\n"), out);
        assertEquals("[RAD Mailbox] Loaded entries (3):\n"
                + " - [CODEX] rad_companion:first_steps (First Steps) [manual]\n"
                + " - [CODEX] rad_companion:ember_of_the_nether (Ember of the Nether) [dimension:minecraft:the_nether]\n"
                + " - [CODEX] rad_companion:the_far_end (The Far End) [dimension:minecraft:the_end]\n",
                game.run("/rad mailbox list codex"));
        // At op level 0 the command does not parse at all; op 4 is restored in the same run so
        // later tests keep operator rights.
        assertEquals("Unknown or incomplete command\n", game.run("op 0", "/rad mailbox list", "op 4"));
    }

    @Test
    void ml7_clearLetsEntriesBeDeliveredAgain() {
        game.run("/rad mailbox send @s rad_companion:bee_union", "tick 1");
        // The delivery is recorded, so sending the same id again reaches nobody.
        assertTrue(game.run("/rad mailbox send @s rad_companion:bee_union").contains("to 0/1"));
        // Only the 'mail' records are cleared, which is enough to let bee_union arrive again.
        assertEquals("[RAD Mailbox] Cleared 'mail' data for 1 player(s).\n", game.run("/rad mailbox clear @s mail"));
        assertTrue(game.run("/rad mailbox send @s rad_companion:bee_union", "tick 1").contains("to 1/1"));
        // The selector itself fails on an unknown name, before the mailbox command runs.
        assertEquals("No player was found\n", game.run("/rad mailbox clear Nobody"));
    }

    @Test
    void ml8_theEditorSavesToAndDeletesFromTheWorldsDataPack() throws Exception {
        // The editor saves into its own rad_companion_custom pack, not the test pack.
        Path saved = dir.resolve("world/datapacks/rad_companion_custom/data/rad_companion/mail/my_letter.json");
        game.run("/rad mailbox editor");
        clickOn("rad_companion:custom_let");
        // Selects and erases the whole entry id so the save below meets a blank id.
        game.run("key ctrl+a", "key backspace");
        clickOn("Save to Datapack");
        // the banner "Entry ID cannot be empty!" is cut to the footer's width
        assertTrue(game.run("screen").contains(") Entry ID can\n"));
        // Save & Go with the id still blank sends nothing and keeps the draft open
        clickOn("First Blood");
        clickOn("Save & Go");
        assertFalse(game.run("screen").contains("rad_companion:hunters_guild"));
        clickOn("rad_companion:my_letter");
        game.run("type my_letter");
        // One more tick after Save & Test lets the test send's chat line arrive.
        String out = clickOn("Save & Test") + game.run("tick 1");
        assertTrue(out.startsWith("[RAD Mailbox] Saved 'rad_companion:my_letter' to "
                + "datapacks/rad_companion_custom/data/rad_companion/mail/my_letter.json [Copy Path] [Test Send]\n"), out);
        assertTrue(out.contains("New mail has arrived in your Mailbox: New Letter\n"), out);
        assertTrue(Files.readString(saved).contains("\"title\": \"New Letter\""));
        // After a reload the saved file is read back, and its default title shows in the list.
        assertTrue(game.run("close", "reload", "/rad mailbox list mail").contains("rad_companion:my_letter (New Letter)"));

        game.run("/rad mailbox editor rad_companion:my_letter");
        clickOn("Del");
        // Deletion needs the Sure? confirmation; the click's own output carries the reply.
        out = clickOn("Sure?");
        assertEquals("[RAD Mailbox] Deleted 'rad_companion:my_letter' from custom datapack & live registry.\n", out);
        assertFalse(Files.exists(saved));
        // the delete packet's rate limit is 10 ticks
        game.run("close", "tick 10", "/rad mailbox editor rad_companion:welcome");
        clickOn("4. Graph");
        // the graph: one node per entry, the links being unlock rewards and prerequisites
        assertTrue(game.run("screen").contains(") 12 nodes \u2022 3 links \u2022 \u2713 Valid\n"));
        clickOn("Del");
        assertEquals("[RAD Mailbox] Removed 'rad_companion:welcome' from live memory (built-in JAR file returns on /reload).\n",
                clickOn("Sure?"));
        assertFalse(game.run("close", "/rad mailbox list").contains("rad_companion:welcome"));
        assertTrue(game.run("reload", "/rad mailbox list").contains("rad_companion:welcome"));
    }

    @Test
    void ml8_aSaveWithANonAllowlistedCommandRewardIsRefused() {
        // A mail entry whose only reward runs a command outside the allowlist.
        EntryDefinition entry = new EntryDefinition("Evil", EntryKind.MAIL, "x", "caretaker", "Evil", "minecraft:paper",
                "general", 0, 0, "", "", "", "", List.of(), TriggerDefinition.MANUAL,
                List.of(new MailReward("command", "kill @a", 1, "")));
        // The packet is sent straight to the server, without the editor screen, so the server's
        // own check is what is tested.
        RadNetwork.sendToServer(new MailboxSaveEntryC2SPacket(entry, false));
        // The refusal is only logged; /rad doctor prints that log.
        assertTrue(game.run("/rad doctor").contains("Dev -> MailboxSaveEntry: reward guard: Command reward 'kill @a'"));
        assertFalse(game.run("/rad mailbox list").contains("evil"));
    }

    @Test
    void ml11_entriesLoadFromDataPacksAtStartAndOnReload() throws Exception {
        String out = game.run("/rad mailbox list mail");
        // 9 mail entries: the broken file contributes none.
        assertTrue(out.startsWith("[RAD Mailbox] Loaded entries (9):\n"), out);
        assertFalse(out.contains("broken"));
        // A letter with only a title and a trigger is enough to load; its id comes from the file
        // name.
        Files.writeString(pack.resolve("late.json"), "{\"title\":\"Late\",\"trigger\":{\"type\":\"login_once\"}}");
        assertTrue(game.run("reload", "/rad mailbox list mail").contains(" - [MAIL] rad_companion:late (Late) [login_once]\n"));
        // Removing the file and reloading puts the shared game back to its usual entries for the
        // other tests.
        Files.delete(pack.resolve("late.json"));
        game.run("reload");
    }
}
