/*
 * Plays the milestone feature end to end: the tracker screen, unlocks from entering dimensions,
 * breaking blocks and killing bosses, rank rewards paid into the vault, aura cosmetics, admin
 * commands, persistence of progress and luck, and the sidebar badge. Before each test the player
 * is set to survival, op 4 and the overworld and their milestone progress is reset, so points
 * start at zero. The helpers read copper from the vault screen, particle counts from the client
 * level and the summed luck modifiers.
 */
package com.belrozo.radcompanion.module.milestone;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.ai.attributes.AttributeModifier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** The tracker, gameplay unlocks, rank rewards, cosmetics, admin commands and player upkeep, from the start. */
class MilestoneTrackerTest {
    @TempDir static Path dir;
    static Game game;

    /**
     * Printed once points reach the first rank's 35: Into the Nether's 15 alone is not enough,
     * with the End added it is.
     */
    static final String NOVICE = "★ Dev reached Milestone Rank Novice!";

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @BeforeEach
    void fresh() {
        // The reset makes each test independent of the milestones earlier tests unlocked.
        game.run("close", "mode survival", "op 4", "dim minecraft:overworld", "/rad milestone reset @s", "tick 10");
    }

    static String unlock(String path) {
        return game.run("/rad milestone unlock @s rad_companion:" + path);
    }

    /** The copper coins the vault screen shows. */
    static int copper() {
        // The vault dump prints the COPPER label and then the amount on the next line, at its own
        // position.
        Matcher m = Pattern.compile("COPPER\n\\(\\d+,\\d+\\) (\\d+)\n")
                .matcher(game.run("close", "/vault", "screen", "close"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    static int particles() {
        return ((ClientLevel) Minecraft.m_91087_().f_91073_).particles();
    }

    /**
     * Sums every modifier on the luck attribute; four boss milestones bring it to 0.25.
     */
    static double luck() {
        return game.session().player().m_21051_(Attributes.f_22286_).getModifiers().stream()
                .mapToDouble(AttributeModifier::getAmount).sum();
    }

    @Test
    void trackerShowsRanksAndTheShippedMilestones() {
        String timeline = game.run("/rank", "screen");
        assertTrue(timeline.contains("[screen] opened MilestoneScreen: Milestone Tracker"), timeline);
        assertTrue(timeline.contains("0 / 35 pts") && timeline.contains("Wanderer") && timeline.contains("Champion"), timeline);
        String list = game.run("close", "/milestones", "click 80 71", "click 100 190", "screen");
        assertTrue(list.contains(") 0/8\n") && list.contains("Wither Slayer"), list);
        assertTrue(list.contains("Defeat: minecraft:wither"), list);
        assertTrue(game.run("close", "/rad milestone").contains("[screen] opened MilestoneScreen"));
    }

    @Test
    void gameplayUnlocksRankUpAndMastery() {
        String nether = game.run("dim minecraft:the_nether");
        assertTrue(nether.contains("+15 pts Milestone Unlocked: Into the Nether\n"), nether);
        // 15 points is still under Novice's 35.
        assertFalse(nether.contains("reached Milestone Rank"), nether);
        assertTrue(game.run("dim minecraft:the_end").contains(NOVICE));
        // Going back to the Nether unlocks nothing, since the milestone is already held.
        assertFalse(game.run("dim minecraft:the_nether").contains("Milestone Unlocked"));
        // A lantern broken at y 20 does not count; the one at y -40 unlocks The Deep.
        assertFalse(game.run("place minecraft:lantern 0 20 0", "break 0 20 0").contains("Milestone Unlocked"));
        String deep = game.run("place minecraft:lantern 0 -40 0", "break 0 -40 0");
        assertTrue(deep.contains("+10 pts Milestone Unlocked: The Deep\n"), deep);
        // The Deep alone takes the Misc category to 100%.
        assertTrue(deep.contains("★ Category Mastery: Delver (Misc 100%)"), deep);
        // The Wither spawns with 1 health, so a single attack kills it.
        String wither = game.run("dim minecraft:overworld", "spawn minecraft:wither {Health:1.0f}", "attack minecraft:wither");
        assertTrue(wither.contains("+30 pts Milestone Unlocked: Wither Slayer\n"), wither);
    }

    @Test
    void aRankRewardIsPaidToTheVaultOnce() {
        int before = copper();
        unlock("milestone_nether");
        unlock("milestone_end");
        String claim = game.run("/rank", "click 370 200");
        assertTrue(claim.contains("Claimed Novice rank reward: +4x item.kubejs.copper_coin (Cloud Vault) & +80 XP\n"), claim);
        // The second click finds the reward claimed, so no more copper is paid, which the 4-coin
        // difference confirms.
        String again = game.run("tick 10", "click 370 200", "screen");
        assertFalse(again.contains("Claimed"), again);
        assertTrue(again.contains("CLAIMED"), again);
        assertEquals(4, copper() - before);
    }

    @Test
    void anAuraIsEquippedAtItsRankAndLockedAboveIt() {
        unlock("milestone_nether");
        unlock("milestone_end");
        String cosmetics = game.run("/rank", "click 360 46", "screen");
        assertTrue(cosmetics.contains("Equipped") && cosmetics.contains("Intensity: Subtle"), cosmetics);
        String normal = game.run("click 122 71", "tick 20", "screen");
        assertTrue(normal.contains("Intensity: Normal") && normal.contains("Equipped"), normal);
        // The aura above the player's rank shows its 220-point cost and stays unequipped; the
        // equipped one keeps its label.
        String locked = game.run("click 179 155", "tick 10", "screen");
        assertTrue(locked.contains("(179,155) 220 pts") && locked.contains("(393,107) Equipped"), locked);
        int before = particles();
        game.run("tick 30");
        // With the aura on, particles build up over 30 ticks.
        assertTrue(particles() > before, "no aura particles");
        assertTrue(game.run("click 46 71", "tick 10", "screen").contains("Aura: OFF"));
        before = particles();
        game.run("tick 30");
        // With the aura off, the count stays the same.
        assertEquals(before, particles());
    }

    @Test
    void adminCommandsUnlockListAndReset() {
        assertEquals("Loaded 8 milestones (8 ranks).\n", game.run("/rad milestone list"));
        assertTrue(unlock("milestone_ignis").endsWith("Unlocked 'rad_companion:milestone_ignis' for 1 player(s).\n"));
        assertEquals("Unknown milestone ID: rad_companion:nope\n", unlock("nope"));
        assertEquals("Reset milestone progress for 1 player(s).\n", game.run("/rad milestone reset @s"));
        assertTrue(game.run("/rank", "screen").contains("0 / 35 pts"));
        // At op 0 the command does not parse, and the error follows the closed screen.
        assertTrue(game.run("close", "op 0", "/rad milestone list").endsWith("\nUnknown or incomplete command\n"));
    }

    @Test
    void progressAndLuckSurviveDeathAndRelog() {
        unlock("milestone_ignis");
        unlock("milestone_the_leviathan");
        unlock("milestone_the_harbinger");
        unlock("milestone_icaria");
        // Checked again after death and after relog, so both the bonus and the points are kept.
        assertEquals(0.25, luck());
        game.run("die");
        assertEquals(0.25, luck());
        game.run("relog");
        assertEquals(0.25, luck());
        // 110 of the 220 needed for the next rank.
        assertTrue(game.run("/rank", "screen").contains("110 / 220 pts"));
    }

    @Test
    void sidebarBadgeShowsWhileARankRewardIsUnclaimed() {
        assertEquals("[sidebar] rad_companion:milestone\n", game.run("sidebar"));
        unlock("milestone_ignis");
        unlock("milestone_nether");
        // The badge appears once a rank's reward waits to be claimed, and goes away once it is.
        assertEquals("[sidebar] rad_companion:milestone [!]\n", game.run("sidebar"));
        game.run("/rank", "click 370 200");
        assertEquals("[sidebar] rad_companion:milestone\n", game.run("sidebar"));
    }
}
