/*
 * Drives one game, started once in a temporary world folder, through console lines and checks what
 * it prints for the cloud vault: its screen and buttons, the deposit, withdraw and balance
 * commands, the legacy raid token move at login, balances kept across death, dimension change and
 * restart, and a milestone coin reward. All tests share the static game and run in method-name
 * order, so inventory items carry from one test to the next; emptyVault resets only balances and
 * inventory coins before each.
 */
package com.belrozo.radcompanion.module.vault;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** V1-V8 from the start. Each test begins with an empty vault; v1 leaves the trigger key in hotbar slot 0. */
@TestMethodOrder(MethodOrderer.MethodName.class)
class VaultJobsTest {
    /**
     * Shared by the whole class: the world folder the game runs in, where start writes the
     * datapack before starting it.
     */
    @TempDir static Path dir;
    static Game game;
    /**
     * Every coin id, without its kubejs: prefix, that emptyVault zeroes.
     */
    static final String[] COINS = {"copper_coin", "iron_coin", "gold_coin", "diamond_coin", "coin_aether",
            "coin_undergarden", "coin_twilight", "coin_bumblezone", "coin_icaria", "coin_end", "coin_nether",
            "coin_task", "coin_dungeon", "coin_raid"};

    @BeforeAll
    static void start() throws Exception {
        // V8's caller: a milestone whose coin reward goes into the vault
        Path m = Files.createDirectories(dir.resolve("world/datapacks/v8/data/rad_companion/milestones"));
        // Crafting kubejs:key_magic in v8 fires this item_find trigger, which pays 5
        // kubejs:coin_task into the vault.
        Files.writeString(m.resolve("v8_key.json"), "{\"name\":\"Keysmith\",\"trigger\":{\"type\":\"item_find\","
                + "\"target\":\"kubejs:key_magic\"},\"rewardCoinId\":\"kubejs:coin_task\",\"rewardCoinAmount\":5}");
        // Game.start discards everything printed while the game starts up.
        game = Game.start(dir);
    }

    @BeforeEach
    void emptyVault() {
        StringBuilder zero = new StringBuilder("nbt {cloudVault:{");
        for (String c : COINS) zero.append("\"kubejs:").append(c).append("\":0L,");
        // Gives nbt {cloudVault:{"kubejs:copper_coin":0L, … ,"kubejs:coin_raid":0L,}}, with a
        // comma before the closing braces.
        String zeroAll = zero.append("}}").toString();
        // Closes any screen a test left open, zeroes every balance, deposits the inventory's coins
        // so none carry over, then zeroes again to drop what that deposit added.
        game.run("close", zeroAll, "/vault deposit all", zeroAll, "tick 4");
    }

    /** Clicks the open screen where it drew the label, then returns what it draws. */
    static String clickOn(String label, String button) {
        // Finds a screen line such as "(120,64) COPPER" and takes its two numbers as the click
        // point; the label is quoted so spaces match literally, and the first match wins.
        Matcher at = Pattern.compile("\\((\\d+),(\\d+)\\) " + Pattern.quote(label) + "\n").matcher(game.run("screen"));
        assertTrue(at.find(), label);
        return game.run("click " + at.group(1) + " " + at.group(2) + " " + button, "screen", "tick 4");
    }

    @Test
    void v1_vaultOpensFromEachCommandAndFromTheTriggerItem() {
        String out = game.run("/vault", "screen", "close");
        assertTrue(out.startsWith("[screen] opened VaultScreen: The Cloud Vault System\n"), out);
        assertTrue(out.contains(") COPPER\n") && out.contains(") NETHER\n") && out.contains(") RAID\n"), out);
        // emptyVault left every balance at zero.
        assertTrue(out.contains(") Total Net Worth: 0 c\n"), out);
        for (String command : new String[]{"/vault gui", "/rad vault", "/rad vault gui"}) {
            assertTrue(game.run(command, "close").startsWith("[screen] opened VaultScreen"), command);
        }
        assertTrue(game.run("give kubejs:key_magic", "hold 0", "use", "close").contains("[screen] opened VaultScreen"));
        game.run("give kubejs:gold_coin");
        // Using a held gold coin prints nothing, so a coin is no trigger.
        assertEquals("", game.run("hold 1", "use"));
    }

    @Test
    void v2_buttonsAndCoinCardsActThroughThePackets() throws Exception {
        game.run("give kubejs:copper_coin 40", "/vault");
        Thread.sleep(700); // the opening animation, so the labels are drawn where they stay
        // The screen deposits all 40 copper, worth 1 c each.
        String out = clickOn("DEPOSIT ALL", "0");
        assertTrue(out.contains(") Deposited 40 coins\n") && out.contains(") Total Net Worth: 40 c\n"), out);
        // From 40: left click takes 1, right click 16, shift-left the 23 left, then left finds
        // none; shift-right puts all 40 back.
        assertTrue(clickOn("COPPER", "0").contains(") Withdrew 1x COPPER COIN\n"));
        assertTrue(clickOn("COPPER", "1").contains(") Withdrew 16x COPPER COIN\n"));
        assertTrue(clickOn("COPPER", "0 shift").contains(") Withdrew 23x COPPER COIN\n"));
        assertTrue(clickOn("COPPER", "0").contains(") No COPPER coins stored\n"));
        assertTrue(clickOn("COPPER", "1 shift").contains(") Deposited 40x COPPER COIN\n"));
        out = clickOn("WITHDRAW ALL", "0");
        assertTrue(out.contains(") Withdrew all 40 coins\n") && out.contains(") Total Net Worth: 0 c\n"), out);
    }

    @Test
    void v3_balanceListsTheStoredCoinsAndTheirWorth() {
        assertTrue(game.run("/vault balance").contains("\n  Your vault is currently empty...\n"));
        game.run("give kubejs:gold_coin 3", "give kubejs:copper_coin 10", "/vault deposit all");
        String out = game.run("/rad vault balance");
        // Copper is listed before gold though gold was given first; 22 = 10 × 1 + 3 × 4, so gold
        // is worth 4 copper.
        assertTrue(out.contains("\n • COPPER COIN: 10\n • GOLD COIN: 3\n \n  Total Net Worth: 22 (Coin Value)\n"), out);
    }

    @Test
    void v4_depositTakesTheHeldCoinOrEveryCoin() {
        game.run("give kubejs:gold_coin 16", "hold 1");
        // Deposit takes the whole held stack, leaving the hand empty.
        assertEquals("Deposited 16x GOLD COIN\n", game.run("/vault deposit"));
        assertEquals("You are not holding a valid coin!\n", game.run("/vault deposit"));
        // Slot 0 holds the trigger key from v1, which is no coin.
        assertEquals("You are not holding a valid coin!\n", game.run("hold 0", "/vault deposit"));
        game.run("give kubejs:iron_coin 5", "give kubejs:copper_coin 7");
        // Counts items, not worth: 5 iron plus 7 copper make 12.
        assertEquals("VAULT: Successfully deposited 12 coins.\n", game.run("/vault deposit all"));
        assertEquals("No coins found in inventory.\n", game.run("/vault deposit all"));
    }

    @Test
    void v4_depositStopsAtTheMaximumBalance() {
        // Ten short of the cap of 1,000,000,000,000 per coin, so only 10 of the 50 held fit; the
        // other 40 stay in hand.
        game.run("nbt {cloudVault:{\"kubejs:gold_coin\":999999999990L}}", "give kubejs:gold_coin 50", "hold 1");
        assertEquals("Deposited 10x GOLD COIN\n", game.run("/vault deposit"));
        assertEquals("That vault slot is full.\n", game.run("/vault deposit"));
        assertTrue(game.run("/vault balance").contains(" • GOLD COIN: 1000000000000\n"));
    }

    @Test
    void v5_withdrawByNicknameAndAll() {
        game.run("nbt {cloudVault:{\"kubejs:gold_coin\":30L}}");
        // Coin nicknames ignore case: GOLD here, gold below.
        assertEquals("Withdrew 10x GOLD COIN\n", game.run("/vault withdraw GOLD 10"));
        assertEquals("Invalid coin: platinum\n", game.run("/vault withdraw platinum 5"));
        // The amount is an integer argument with minimum 1, so 0 fails while parsing.
        assertTrue(game.run("/vault withdraw gold 0").startsWith("Integer must not be less than 1, found 0"));
        assertEquals("VAULT: Withdrew all 20 coins\n", game.run("/vault withdraw all"));
        assertEquals("ERROR: Your vault is already empty\n", game.run("/vault withdraw all"));
        assertEquals("ERROR: No GOLD coins stored\n", game.run("/vault withdraw gold 1"));
    }

    @Test
    void v5_withdrawalsStayUnderTheCapOrTakeNothing() {
        game.run("nbt {cloudVault:{\"kubejs:copper_coin\":800L}}");
        // Withdraw-all refuses a total over 500 and takes nothing; a single-coin withdrawal clamps
        // 1000 down to 500, leaving 300.
        assertEquals("ERROR: Exceeds cap (800/500) — withdraw individually\n", game.run("/vault withdraw all"));
        assertEquals("Withdrew 500x COPPER COIN\n", game.run("/vault withdraw copper 1000"));
        assertTrue(game.run("/vault balance").contains(" • COPPER COIN: 300\n"));
    }

    @Test
    void v5_withdrawalsNeedFreeSlots() {
        game.run("nbt {cloudVault:{\"kubejs:gold_coin\":10L}}");
        // A different n tag on each coin keeps them from stacking, so they fill the inventory slot
        // by slot.
        for (int i = 0; i < 36; i++) game.run("give kubejs:copper_coin 1 {n:" + i + "}");
        // Ten gold need one slot; both commands refuse and the balance stays at 10.
        assertEquals("ERROR: Not enough space! Need 1 empty slot(s)\n", game.run("/vault withdraw gold 10"));
        assertEquals("ERROR: Not enough space! Need 1 empty slot(s)\n", game.run("/vault withdraw all"));
        assertTrue(game.run("/vault balance").contains(" • GOLD COIN: 10\n"));
    }

    @Test
    void v6_legacyRaidTokensMoveInAtLogin() {
        game.run("nbt {raidVault:{raidTokens:25}}");
        // The 25 legacy tokens become raid coins once; a second login moves nothing.
        assertTrue(game.run("relog").contains("✦ 25 Raid Tokens were moved into your Vault. (/vault)\n"));
        assertFalse(game.run("relog").contains("Raid Tokens"));
        assertTrue(game.run("/vault balance").contains(" • RAID COIN: 25\n"));
    }

    @Test
    void v6_raidTokensTheFullVaultRefusesStayForALaterLogin() {
        // Only 10 tokens fit under the cap; the other 15 stay in raidVault, and the next login,
        // with the vault still full, says nothing.
        game.run("nbt {cloudVault:{\"kubejs:coin_raid\":999999999990L},raidVault:{raidTokens:25}}");
        assertTrue(game.run("relog").contains("✦ 10 Raid Tokens were moved into your Vault. (/vault)\n"));
        assertFalse(game.run("relog").contains("Raid Tokens"));
        game.run("nbt {cloudVault:{\"kubejs:coin_raid\":0L}}");
        // With the raid balance zeroed, the kept 15 move in.
        assertTrue(game.run("relog").contains("✦ 15 Raid Tokens were moved into your Vault. (/vault)\n"));
    }

    @Test
    void v7_balancesSurviveDeathAndTheEndExit() {
        game.run("give kubejs:copper_coin 10", "/vault deposit all", "die");
        assertTrue(game.run("/vault balance").contains(" • COPPER COIN: 10\n"));
        game.run("dim minecraft:the_end", "dim minecraft:overworld");
        assertTrue(game.run("/vault balance").contains(" • COPPER COIN: 10\n"));
    }

    @Test
    void v7_balancesSurviveARestart(@TempDir Path other) throws Exception {
        // Each runProcess starts a new JVM on the same world folder and "stop" ends it, so the
        // second run sees only what the first saved.
        Game.runProcess(other, "give kubejs:copper_coin 10", "/vault deposit all", "stop");
        assertTrue(Game.runProcess(other, "/vault balance", "stop").contains(" • COPPER COIN: 10\n"));
    }

    @Test
    void v8_aMilestoneCoinRewardLandsInTheVault() {
        // Crafting the key fires the milestone written in start.
        assertTrue(game.run("craft kubejs:key_magic").contains("Milestone Unlocked: Keysmith"));
        assertTrue(game.run("/vault balance").contains(" • TASK COIN: 5\n"));
    }
}
