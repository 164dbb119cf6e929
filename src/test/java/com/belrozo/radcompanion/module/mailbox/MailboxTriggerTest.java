/*
 * Checks how triggers deliver entries. start() writes a pack of test letters covering a wrapping
 * date range, a malformed date, playtime, an item tag, quests by code and by tag, a game stage and
 * command rewards, plus a config that caps the inbox at 10. Tests run in method-name order on one
 * shared game, so the ml03, ml10 and rule_ prefixes fix their sequence; each begins by clearing
 * the player's records. delivered() turns chat output into the titles just delivered, and count()
 * totals an item the player holds.
 */
package com.belrozo.radcompanion.module.mailbox;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrozo.radcompanion.core.trigger.TriggerBus;
import com.belrozo.radcompanion.module.mailbox.data.MailboxStorage;

import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** ML3 and ML10 from the start, and the delivery rules: matching, thresholds, prerequisites, inbox size, command rewards. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class MailboxTriggerTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path config = Files.createDirectories(dir.resolve("config/rad_companion"));
        // The cap of 10 is what the inbox pruning test reaches with twelve sends.
        Files.writeString(config.resolve("mailbox.toml"), "[general]\nmaxInboxSize = 10\n");
        Path pack = dir.resolve("world/datapacks/test/data");
        Path mail = Files.createDirectories(pack.resolve("rad_companion/mail"));
        // Date triggers take MM-dd values, joined with ".." to form a range.
        DateTimeFormatter mmdd = DateTimeFormatter.ofPattern("MM-dd");
        LocalDate today = LocalDate.now();
        // from tomorrow round the year end to today: a wrapping range that holds every day
        letter(mail, "t_wrap", "{\"type\":\"date\",\"target\":\"" + today.plusDays(1).format(mmdd) + ".." + today.format(mmdd) + "\"}", "");
        // The month-name target does not fit the MM-dd form, so this letter never matches: ml03
        // sees only t_wrap among the date letters.
        letter(mail, "t_bad_date", "{\"type\":\"date\",\"target\":\"Dec 25\"}", "");
        // Threshold in seconds: ml10's 19-second test delivers nothing.
        letter(mail, "t_playtime", "{\"type\":\"playtime\",\"threshold\":20}", "");
        letter(mail, "t_gems", "{\"type\":\"item_find\",\"target\":\"#forge:gems\"}", "");
        letter(mail, "t_note", "{\"type\":\"manual\"}", "");
        letter(mail, "t_quest", "{\"type\":\"quest\",\"target\":\"000000000A1B2C3D\"}", "");
        // The same trigger type, keyed by a tag instead of a code; rule_quests shows that only the
        // code form is delivered at login.
        letter(mail, "t_quest_tag", "{\"type\":\"quest\",\"target\":\"chapter_one\"}", "");
        letter(mail, "t_stage", "{\"type\":\"game_stage\",\"target\":\"nether_access\"}", "");
        // The first command is not allowlisted and gets dropped; the second, leading slash
        // included, still runs, as the rule test's two extra diamonds show.
        letter(mail, "t_commands", "{\"type\":\"manual\"}", "{\"type\":\"command\",\"command\":\"kill @a\"},"
                + "{\"type\":\"command\",\"command\":\"/give @p minecraft:diamond 2\"}");
        // Puts minecraft:diamond in forge:gems, so picking up a diamond matches t_gems.
        Path tags = Files.createDirectories(pack.resolve("forge/tags/items"));
        Files.writeString(tags.resolve("gems.json"), "{\"values\":[\"minecraft:diamond\"]}");
        game = Game.start(dir);
    }

    /**
     * The title is the file name, so delivered() reports these letters as t_wrap, t_gems and so
     * on.
     */
    static void letter(Path folder, String name, String trigger, String rewards) throws Exception {
        Files.writeString(folder.resolve(name + ".json"), "{\"title\":\"" + name + "\",\"trigger\":" + trigger
                + ",\"rewards\":[" + rewards + "]}");
    }

    /** The titles of the mail and codex entries the lines' deliveries announced in chat. */
    static String delivered(String... lines) {
        StringBuilder out = new StringBuilder();
        // Mail and codex announcements are matched alike; titles are joined with ", " in chat
        // order, e.g. "A Lucky Find, t_gems".
        Matcher m = Pattern.compile("New (?:mail has arrived in your Mailbox|entry unlocked in your Lore Codex): (.*)\n")
                .matcher(game.run(lines));
        while (m.find()) out.append(out.length() > 0 ? ", " : "").append(m.group(1));
        return out.toString();
    }

    static int count(String item) {
        int n = 0;
        // Adds up the amounts of the stacks in the list read from the session player whose
        // registry key equals the given id.
        for (ItemStack s : game.session().player().m_150109_().f_35974_) {
            if (!s.m_41619_() && ForgeRegistries.ITEMS.getKey(s.m_41720_()).toString().equals(item)) n += s.m_41613_();
        }
        return n;
    }

    @Test
    void ml03_eachTriggerDeliversFromWhatThePlayerDoes() {
        // Clearing and relogging restarts the login triggers for this player.
        game.run("/rad mailbox clear @s", "relog");
        // login: login_once and the date letters after the delay; the malformed date never matches
        assertEquals("", delivered("tick 59"));
        // 59 plus 2 ticks passes the 60-tick delay, so the login letters arrive only now.
        assertEquals("Welcome to the Post Office, t_wrap", delivered("tick 2"));
        // the_far_end requires ember_of_the_nether
        assertEquals("", delivered("dim minecraft:the_end", "tick 1"));
        assertEquals("Ember of the Nether", delivered("dim minecraft:the_nether", "tick 1"));
        // Returns to the overworld so the later steps happen there.
        assertEquals("The Far End", delivered("dim minecraft:the_end", "tick 1", "dim minecraft:overworld"));
        assertEquals("A Friendly Buzz", delivered("spawn minecraft:bee", "useon minecraft:bee", "tick 1"));
        game.run("spawn minecraft:zombie");
        String kill = "";
        // Attacks up to 30 times, stopping as soon as a kill delivers something.
        for (int i = 0; i < 30 && kill.isEmpty(); i++) kill = delivered("attack minecraft:zombie", "tick 1");
        assertEquals("First Blood", kill);
        // Three deaths in one run are enough for the deaths letter.
        assertEquals("Second Wind", delivered("die", "die", "die", "tick 1"));
        assertEquals("A Lucky Find, t_gems", delivered("pickup minecraft:diamond", "tick 1"));
        // playtime (20 s) and structure are polled every 60 ticks
        assertEquals("A Village on the Map, t_playtime", delivered("structure minecraft:village_plains", "tick 400"));
        // The stat is set through the kjs command, and the relog lets the counter be checked at
        // login.
        assertEquals("Back From the Deep", delivered("kjs {statTotalRuns:1}", "relog", "tick 1"));
    }

    @Test
    void ml10_triggerSmokeTestsMatchExactlyAndHonourThresholdsAndPrerequisites() {
        game.run("/rad mailbox clear @s", "tick 1");
        // Two deaths are below the threshold, so nothing matches.
        assertEquals("[RAD Mailbox Test] Trigger 'deaths' (2) -> delivered 0 entry/entries.\n",
                game.run("/rad mailbox test trigger deaths 2"));
        assertEquals("[RAD Mailbox Test] Trigger 'deaths' (5) -> delivered 1 entry/entries.\n",
                game.run("/rad mailbox test trigger deaths 5"));
        // The deaths letter is now recorded, so the same test delivers nothing.
        assertTrue(game.run("/rad mailbox test trigger deaths 5").contains("delivered 0"));
        // The amount argument has a minimum of 1, checked by the command parser.
        assertEquals("Integer must not be less than 1, found 0\n", game.run("/rad mailbox test trigger deaths 0"));
        // 19 seconds is just under t_playtime's 20.
        assertTrue(game.run("/rad mailbox test trigger playtime 19").contains("(19s) -> delivered 0"));
        // hunters_guild requires the welcome letter; matching ignores case; an item does not match a tag (t_gems)
        assertTrue(game.run("/rad mailbox test trigger entity_kill minecraft:zombie").contains("delivered 0"));
        assertTrue(game.run("/rad mailbox test trigger login_once").contains("delivered 2"));
        // After the login letters, the welcome prerequisite holds, and the mixed-case id still
        // matches.
        assertTrue(game.run("/rad mailbox test trigger Entity_Kill MINECRAFT:ZOMBIE").contains("delivered 1"));
        assertTrue(game.run("/rad mailbox test trigger item_find minecraft:diamond").contains("delivered 1"));
        assertTrue(game.run("/rad mailbox test trigger date 12-24..12-26").contains("delivered 1"));
        assertTrue(game.run("/rad mailbox test trigger counter raids_cleared").contains("delivered 1"));
        // Lets the deliveries from these tests land before the next test clears the records.
        game.run("tick 1");
    }

    @Test
    void rule_questsAndGameStagesDeliverThroughTheTriggerBus() {
        game.run("/rad mailbox clear @s");
        // One quest event carries both a code and a tag, so both quest letters arrive in the same
        // tick.
        assertEquals("t_quest, t_quest_tag", delivered("quest 0A1B2C3D chapter_one", "tick 1"));
        // at login, quests already completed deliver by their code (not by tag)
        game.run("/rad mailbox clear @s", "relog", "tick 61");
        assertTrue(MailboxStorage.hasDelivered(game.session().player(), "rad_companion:t_quest"));
        assertFalse(MailboxStorage.hasDelivered(game.session().player(), "rad_companion:t_quest_tag"));
        // Fires the trigger bus directly; the delivery shows on the next tick.
        TriggerBus.fire(game.session().player(), "game_stage", "nether_access");
        assertEquals("t_stage", delivered("tick 1"));
    }

    @Test
    void rule_theInboxPrunesItsOldestClaimedLetterAtTheLimitButNeverAnUnclaimedOne() {
        game.run("/rad mailbox clear @s");
        // Twelve t_note sends leave 10 of 10, the configured cap, because older claimed letters
        // are pruned.
        for (int i = 0; i < 12; i++) game.run("/rad mailbox send @s rad_companion:t_note true");
        assertTrue(game.run("tick 1", "/mail", "screen", "close").contains(") 10 / 10\n"));
        game.run("/rad mailbox clear @s");
        for (int i = 0; i < 12; i++) game.run("/rad mailbox send @s rad_companion:welcome true");
        // Twelve welcome letters stay at 12 of 12, past the cap, since pruning never removes an
        // unclaimed letter.
        assertTrue(game.run("tick 1", "/mail", "screen", "close").contains(") 12 / 12\n"));
    }

    @Test
    void rule_commandRewardsRunOnlyAllowlistedRootsAtTheConfiguredLevel() {
        // The player is de-opped before claiming, so the diamonds can only come from the reward
        // running at the configured level.
        game.run("/rad mailbox clear @s", "/rad mailbox send @s rad_companion:t_commands", "tick 1", "op 0");
        int diamonds = count("minecraft:diamond");
        // The click claims the letter's rewards; op 4 is restored before /rad doctor reads the log
        // of the dropped command.
        String drops = game.run("/rad mailbox", "click 210 233", "tick 3", "close", "op 4", "/rad doctor");
        assertEquals(diamonds + 2, count("minecraft:diamond"));
        assertTrue(drops.contains("Dev -> command reward: not allowlisted: kill @a"), drops);
        assertEquals(1, game.session().server().m_6846_().m_11314_().size());
    }
}
