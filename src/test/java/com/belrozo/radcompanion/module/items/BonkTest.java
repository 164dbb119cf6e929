/*
 * Tests the item-effects loader and BONK using one Game over a temporary world whose data pack
 * adds three effect files and a letter sent on a counter. The setup puts a plain stick in slot 0
 * and a stick carrying CustomModelData 7 in slot 1, and tests choose between them with hold 0 or
 * hold 1. Methods run in name order, so aChargedBigStickHit… runs first and its two bonks reach
 * the letter's threshold of 2. bonksSent reads the running total from /rad doctor, so each test
 * compares changes rather than absolute counts.
 */
package com.belrozo.radcompanion.module.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** I1 (item effects from data packs), I2 (BONK on a charged hit) with the shipped Big Stick, and I3 (its animation). */
@TestMethodOrder(MethodOrderer.MethodName.class) // the first two BONKs reach the mailbox counter in the first test
class BonkTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path pack = dir.resolve("world/datapacks/test/data");
        Files.createDirectories(pack.resolve("bonk/rad_item_effects"));
        Files.createDirectories(pack.resolve("test/mail"));
        // Sorted before the Big Stick: a stick carrying CustomModelData 7 always knocks out.
        Files.writeString(pack.resolve("bonk/rad_item_effects/knockout.json"),
                "{\"item\":\"minecraft:stick\",\"nbt\":{\"CustomModelData\":7},\"stun_chance\":1,\"stun_ticks\":40}");
        // broken's nbt is unterminated SNBT text and ghost names an unregistered item; the
        // doctor's count of 2 shows both were skipped.
        Files.writeString(pack.resolve("bonk/rad_item_effects/broken.json"), "{\"item\":\"minecraft:stick\",\"nbt\":\"{CustomModelData:\"}");
        Files.writeString(pack.resolve("bonk/rad_item_effects/ghost.json"), "{\"item\":\"minecraft:no_such_item\"}");
        // The letter is sent once the bonks counter reaches 2.
        Files.writeString(pack.resolve("test/mail/bonker.json"), "{\"sender\":\"Test\",\"title\":\"Bonker\",\"body\":[\"b\"],"
                + "\"trigger\":{\"type\":\"counter\",\"target\":\"bonks\",\"threshold\":2}}");
        game = Game.start(dir);
        // The plain stick lands in slot 0 and the CustomModelData 7 stick in slot 1.
        game.run("give minecraft:stick", "give minecraft:stick 1 {CustomModelData:7}", "tick 100");
    }

    @BeforeEach
    void rest() {
        game.run("tick 30"); // full charge, target cooldowns over
    }

    static LivingEntity spawn(String type) {
        String out = game.run("spawn " + type);
        // The id starts after the type, a space and '#', which is why type.length() + 2 is added.
        int id = Integer.parseInt(out.substring(out.indexOf(type + " #") + type.length() + 2).strip());
        for (Entity e : game.session().player().m_284548_().entities()) if (e.m_19879_() == id) return (LivingEntity) e;
        throw new AssertionError(out);
    }

    static long bonksSent() {
        String doctor = game.run("/rad doctor");
        // (?s) lets .* span line breaks, so the whole doctor output is replaced by the digits that
        // follow "bonks sent: ".
        return Long.parseLong(doctor.replaceAll("(?s).*bonks sent: (\\d+).*", "$1"));
    }

    @Test
    void theAnimationShowsTheTextFromTheImpactAndTheStarsWhileTheStunLasts() {
        LivingEntity zombie = spawn("minecraft:zombie");
        // hold 1 selects the knockout stick, which stuns on every bonk for 40 ticks.
        game.run("tick 60", "hold 1", "attack " + zombie.m_19879_());
        assertEquals("", game.run("tick 7", "frame"));                    // wind-up and swing
        assertEquals("[world] BONK!\n[world] \u2605\n[world] \u2605\n[world] \u2605\n",
                game.run("tick", "frame"));                                // the impact
        assertEquals("[world] \u2605\n[world] \u2605\n[world] \u2605\n", game.run("tick 30", "frame")); // text gone, stunned
        // 48 ticks after the hit, past the 40-tick stun, nothing is drawn.
        assertEquals("", game.run("tick 10", "frame"));
    }

    @Test
    void theBigStickShipsAndBadOrUnknownEffectFilesAreSkipped() {
        // The count of 2 is the knockout file plus the shipped Big Stick.
        assertTrue(game.run("/rad doctor").contains("items: enabled\n  item effects: 2, bonks sent: "));
    }

    @Test
    void aChargedBigStickHitBonksOncePerCooldownAndCountsTowardsTheMailboxCounter() {
        LivingEntity zombie = spawn("minecraft:zombie");
        long sent = bonksSent();
        // hold 0 selects the plain stick; the second hit comes 12 ticks after the first.
        game.run("hold 0", "attack " + zombie.m_19879_(), "tick 12", "attack " + zombie.m_19879_());
        assertEquals(sent + 1, bonksSent()); // the second hit came within the 20-tick cooldown
        game.run("tick 5", "attack " + zombie.m_19879_());
        assertEquals(sent + 1, bonksSent()); // half charged
        // This hit lands 12 + 5 + 20 = 37 ticks after the first bonk, past the 20-tick cooldown;
        // the extra tick lets the mail notice print.
        String out = game.run("tick 20", "attack " + zombie.m_19879_(), "tick");
        assertEquals(sent + 2, bonksSent());
        assertTrue(out.contains("New mail has arrived in your Mailbox: Bonker"), out); // radBonks reached 2
        // The persisted counter is at least 2; bonks from other tests in the same game can make it
        // larger.
        assertTrue(game.session().player().getPersistentData().m_128469_("PlayerPersisted").m_128451_("radBonks") >= 2);
    }

    @Test
    void aKnockoutStunsAMobButABossIsOnlyTapped() {
        LivingEntity zombie = spawn("minecraft:zombie");
        LivingEntity wither = spawn("minecraft:wither");
        long sent = bonksSent();
        // Both hits use the knockout stick, and the wither is hit 12 ticks after the zombie.
        game.run("hold 1", "attack " + zombie.m_19879_(), "tick 12", "attack " + wither.m_19879_());
        assertEquals(sent + 2, bonksSent());
        assertEquals(9, zombie.getEffect(MobEffects.f_19597_).getAmplifier());
        // The stun started at the first hit, so 12 of its 40 ticks have passed when this is
        // checked.
        assertEquals(40 - 12, zombie.getEffect(MobEffects.f_19613_).getDuration());
        // The wither counts as a bonk above but does not get the effect the zombie got.
        assertFalse(wither.hasEffect(MobEffects.f_19597_));
    }
}
