/*
 * Tests the mailbox book screen, its action packets and its delivery notices in one Game whose
 * config makes a compass the trigger item. Before each test the mailbox and inventory are cleared
 * and the welcome letter is sent again, so every test starts with one unread, unclaimed welcome
 * letter. Screens are driven through text: screen prints each drawn label with its position, and
 * clickOn finds a label there and clicks inside it. Packets are sent through RadNetwork as a
 * client would send them, and printed captures what a call writes to System.out.
 */
package com.belrozo.radcompanion.module.mailbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.mailbox.network.MailboxActionC2SPacket;
import com.belrozo.radcompanion.module.mailbox.network.MailboxActionC2SPacket.Action;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.entity.animal.Bee;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** ML1, ML2, ML4, ML9 from the start: the book, its actions, the delivery notice, the notice smoke tests. */
class MailboxBookTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/rad_companion"));
        Files.writeString(config.resolve("mailbox.toml"), "[general]\ntriggerItem = \"minecraft:compass\"\n");
        game = Game.start(dir);
        game.run("tick 61");
    }

    /** Each test starts with an empty mailbox and inventory, the welcome letter then delivered at login. */
    @BeforeEach
    void freshMailbox() {
        // Closes any open book and clears the mailbox, then sets every slot of f_35974_ to
        // ItemStack.f_41583_.
        game.run("close", "/rad mailbox clear @s", "tick 3");
        game.session().player().m_150109_().f_35974_.replaceAll(s -> ItemStack.f_41583_);
        // Sends the welcome letter again and gives it 3 ticks to arrive.
        game.run("/rad mailbox send @s rad_companion:welcome", "tick 3");
    }

    static int count(String item) {
        int n = 0;
        for (ItemStack s : game.session().player().m_150109_().f_35974_) {
            // Empty stacks are skipped before the registry lookup, and amounts are added across
            // stacks.
            if (!s.m_41619_() && ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString().equals(item)) n += s.m_41613_();
        }
        return n;
    }

    /** Clicks the open screen where it drew the label, waits out the action packet's rate limit, and renders it. */
    static String clickOn(String label) {
        // Pattern.quote keeps characters such as & and [ literal, and the required line end stops
        // "Post Office" from matching "Post Office [1]".
        Matcher at = Pattern.compile("\\((\\d+),(\\d+)\\) " + Pattern.quote(label) + "\n").matcher(game.run("screen"));
        assertTrue(at.find(), label);
        // Clicks 2 below the printed y so the point falls inside the label; a label printed at
        // (40,60) is clicked at 40 62.
        return game.run("click " + at.group(1) + " " + (Integer.parseInt(at.group(2)) + 2), "tick 3", "screen");
    }

    static long courierBees() {
        return game.session().player().m_284548_().entities().stream().filter(e -> e instanceof Bee).count();
    }

    @Test
    void ml1_bookOpensFromCommandsAndTheTriggerItem() {
        String out = game.run("/mail", "screen", "close");
        assertTrue(out.startsWith("[screen] opened MailboxScreen: Post Office & Lore Codex\n"), out);
        assertTrue(out.contains(") Welcome to the Post\n") && out.contains(") Post Office [1]\n")
                && out.contains(") Claim Reward\n"), out);
        out = game.run("/rad mailbox codex", "screen", "close");
        // Nothing is unlocked yet, so the codex shows 0 of 3 and draws a locked entry as ???.
        assertTrue(out.contains(") 0 / 3 UNLOCKED\n") && out.contains(") ???\n"), out);
        // Each command must open the book; close after each one keeps screens from stacking.
        for (String command : new String[]{"/codex", "/rad mailbox", "/mail rad_companion:welcome"}) {
            assertTrue(game.run(command, "close").startsWith("[screen] opened MailboxScreen"), command);
        }
        // the focus id marks the letter read: its row no longer counts as unread
        assertTrue(game.run("tick 3", "/mail", "screen").contains(") Post Office\n"));
        var server = game.session().server();
        // Runs "mail" from the server's own command source, which has no player, so the command
        // refuses; the refusal goes to System.out, where printed captures it.
        assertEquals("A player is required to run this command here\n",
                printed(() -> server.m_129892_().m_230957_(server.m_129893_(), "mail")));
        // The cleared inventory puts the configured compass in slot 0, and using it opens the
        // book.
        game.run("close", "give minecraft:compass", "hold 0");
        assertTrue(game.run("use").startsWith("[screen] opened MailboxScreen"));
    }

    @Test
    void ml2_claimClaimAllDeleteAndArchiveWingActThroughThePackets() {
        game.run("/mail rad_companion:welcome", "tick 3");
        // Claiming the welcome letter unlocks First Steps and pays 3 bread.
        String out = clickOn("Claim Reward");
        assertTrue(out.contains("New entry unlocked in your Lore Codex: First Steps\n") && out.contains(") Claimed\n"), out);
        assertEquals(3, count("minecraft:bread"));
        // Delete works once the reward has been claimed, which leaves the inbox empty.
        out = clickOn("Delete");
        assertTrue(out.contains(") Inbox is empty.\n"), out);

        game.run("close", "/rad mailbox send @s rad_companion:second_wind", "/rad mailbox send @s rad_companion:hunters_guild",
                "tick 1", "/mail");
        // One of these letters pays gold coins into the cloudVault data, not the inventory, so the
        // balance is read before Claim All to check the change of 5.
        int gold = (int) game.session().player().getPersistentData().m_128469_("cloudVault").m_128454_("kubejs:gold_coin");
        out = clickOn("Claim All");
        assertTrue(out.contains(") 2 LETTERS\n"), out);
        assertEquals(1, count("minecraft:golden_apple"));
        assertEquals(16, count("minecraft:arrow"));
        assertEquals(gold + 5, game.session().player().getPersistentData().m_128469_("cloudVault").m_128454_("kubejs:gold_coin"));

        // Opens the codex on the First Steps entry unlocked above; its page has the archive
        // button.
        game.run("close", "/codex rad_companion:first_steps", "tick 3");
        clickOn("View Archive Wing");
        // The click moves the player to the sanctum dimension, and dim brings them back so later
        // tests run in the overworld.
        assertEquals("rad_companion:sanctum", game.session().player().m_9236_().m_46472_().m_135782_().toString());
        game.run("dim minecraft:overworld");
    }

    /** What the work printed. */
    static String printed(Runnable work) {
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        java.io.PrintStream old = System.out;
        // The auto-flushing stream writes straight into the buffer, and finally restores
        // System.out even if the work throws.
        System.setOut(new java.io.PrintStream(bytes, true));
        try {
            work.run();
        } finally {
            System.setOut(old);
        }
        return bytes.toString();
    }

    /** Sends the action packet as a client would (also one whose button is disabled) and returns what it printed. */
    static String send(Action action, String id) {
        // Goes through the same path a client packet takes, so the server-side checks run; the 3
        // ticks let the action finish.
        String out = printed(() -> RadNetwork.sendToServer(new MailboxActionC2SPacket(action, id)));
        game.run("tick 3");
        return out;
    }

    @Test
    void ml2_aForgedDeleteOfAnUnclaimedLetterIsRefusedAndAClaimPaysOnce() {
        int xp = game.session().player().getTotalExperience();
        // The server refuses deleting an unclaimed letter even when the packet bypasses the
        // screen.
        assertEquals("[action bar] Claim attached rewards before deleting this letter.\n",
                send(Action.DELETE, "rad_companion:welcome"));
        send(Action.CLAIM_REWARD, "rad_companion:welcome");
        // A second claim of the same letter pays nothing more, so the bread stays at 3 and the
        // experience at +50.
        send(Action.CLAIM_REWARD, "rad_companion:welcome");
        assertEquals(3, count("minecraft:bread"));
        assertEquals(xp + 50, game.session().player().getTotalExperience());
    }

    @Test
    void ml4_aDeliveryShowsAToastChatAndTheCourierBeeAndRefreshesTheOpenBook() {
        // The book stays open, and 100 ticks let the welcome letter's notices and bee expire
        // first.
        game.run("/mail", "tick 100");
        String out = game.run("/rad mailbox send @s rad_companion:bee_union", "tick 1");
        assertTrue(out.endsWith("[toast] BookToast: A Friendly Buzz | The Bee Union\n"
                + "New mail has arrived in your Mailbox: A Friendly Buzz\n"), out);
        // One courier bee appears for the delivery and is gone 100 ticks later.
        assertEquals(1, courierBees());
        assertTrue(game.run("screen").contains(") A Friendly Buzz\n"));
        game.run("tick 100");
        assertEquals(0, courierBees());

        // Nine entries at once fold into one summary toast, while chat names three of them and
        // then "...and 6 more".
        out = game.run("/rad mailbox sendall @s mail", "tick 1");
        assertTrue(out.contains("[toast] BookToast: 9 new entries | Mailbox & Lore Codex\n")
                && out.contains("...and 6 more. Open /mail or /codex.\n"), out);
        game.run("tick 100");
    }

    @Test
    void ml9_noticeSmokeTests() {
        assertEquals("[toast] BookToast: The Great Hunt | Test Dispatch\n", game.run("/rad mailbox test toast codex"));
        assertEquals("[toast] BookToast: A parcel | Test Dispatch\n", game.run("/rad mailbox test toast parcel A parcel"));
        assertEquals("New entry unlocked in your Lore Codex: Test Codex Entry\n", game.run("/rad mailbox test chat codex"));
        assertEquals("[RAD Mailbox] Spawned Post-Courier Bee.\n", game.run("/rad mailbox test bee"));
        assertEquals(1, courierBees());
        // At op level 1 the test bee command is refused; op 4 restores the level afterwards.
        assertFalse(game.run("op 1", "/rad mailbox test bee", "op 4").contains("Spawned"));
        // Lets the spawned bee leave before the next test counts bees.
        game.run("tick 100");
    }
}
