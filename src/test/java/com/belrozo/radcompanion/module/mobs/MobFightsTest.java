package com.belrozo.radcompanion.module.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.client.Minecraft;
import net.minecraft.world.effect.MobEffects;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** Each elite's special move from the start: it starts, warns, lands, and is on cooldown after. */
class MobFightsTest {
    @TempDir static Path dir;
    static Game game;
    static String elite;

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    @AfterEach
    void killTheElite() {
        game.run("kill rad_companion:" + elite, "tick 30");
    }

    private static int warnings() {
        Matcher m = Pattern.compile("telegraphs sent: (\\d+)").matcher(game.run("/rad doctor"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** A fresh player at 0.5 64 0.5, the elite spawned two blocks east of it (x 2.5), then the line {@code at}. */
    private static void meet(String id, String at) {
        elite = id;
        game.run("die", "spawn rad_companion:" + id, at);
    }

    /**
     * Ticks until the elite's warning goes out (the move starts on that tick; a ThemeMob also takes
     * its first step then, so its hit lands landTick-1 ticks later). During the next windUp-1 ticks
     * nothing lands while the client draws the warning; the {@code landing} lines run the tick it
     * lands (what they print is returned). Then a fresh player stands at {@code at} again for 30
     * ticks without a new warning.
     */
    private static String fight(String elite, String at, int windUp, String... landing) {
        game.run(at);
        int warned = warnings();
        for (int t = 0; t < 100 && warnings() == warned; t++) game.run("tick");
        assertTrue(warnings() > warned, elite + " never warned");
        int drawn = Minecraft.m_91087_().f_91073_.particles();
        String windingUp = game.run("tick " + (windUp - 1));
        assertFalse(windingUp.contains(" took "), windingUp);
        assertTrue(Minecraft.m_91087_().f_91073_.particles() > drawn, "no warning drawn on the client");
        String landed = game.run(landing.length == 0 ? new String[]{"tick"} : landing);
        game.run("die", at);
        int after = warnings();
        game.run("tick 30");
        assertEquals(after, warnings(), elite + " warned again within its cooldown");
        return landed;
    }

    @Test
    void oreGolemSlamsOnlyWhenItsSlamCanReach() {
        meet("ore_golem", "tp 6.5 64 0.5");
        int warned = warnings();
        game.run("tick 90");
        assertEquals(warned, warnings(), "a slam started 4 blocks away, out of its 3.6 reach");
        assertTrue(fight("ore_golem", "tp 0.5 64 0.5", 19).contains("Dev took 9.0 damage (mob, rad_companion:ore_golem)"));
    }

    @Test
    void oreGolemFacingItsTargetTakesAThirdOfAFrontHitButAllOfAShot() {
        meet("ore_golem", "tp 2.5 64 -3.5");
        game.run("tick");
        // it has turned to face the player north of it: the hit lands in front, the arrow on its vein
        assertTrue(game.run("attack rad_companion:ore_golem", "shoot rad_companion:ore_golem").contains("health 83.7\n"));
    }

    @Test
    void steamTinkerBlastsItsLane() {
        meet("steam_tinker", "tp 5.5 64 0.5");
        assertTrue(fight("steam_tinker", "tp 5.5 64 0.5", 17).contains("Dev took 11.2 damage (mob, rad_companion:steam_tinker)"));
    }

    @Test
    void mireCaimanDashesDownItsLine() {
        meet("mire_caiman", "tp 7.5 64 0.5");
        assertTrue(fight("mire_caiman", "tp 7.5 64 0.5", 13).contains("Dev took 11.2 damage (mob, rad_companion:mire_caiman)"));
    }

    @Test
    void slagbackSalamanderLobsFireWhereThePlayerStood() {
        meet("slagback_salamander", "tp 7.5 64 0.5");
        String landed = fight("slagback_salamander", "tp 7.5 64 0.5", 19, "tick", "tick 10");
        assertTrue(landed.contains("Dev took 8.4"), landed);
        assertTrue(landed.contains("Dev took 1.5 damage (inFire)"), "no burning patch: " + landed);
    }

    @Test
    void templeGuardianLungesAlongItsMarks() {
        meet("temple_guardian", "tp 7.5 64 0.5");
        // no physics here: the guardian dashes on the spot, so the player steps into its lane
        String landed = fight("temple_guardian", "tp 7.5 64 0.5", 16, "tp 4 64 0.5", "tick");
        assertTrue(landed.matches("(?s).*Dev took 8\\.4\\d* damage \\(mob, rad_companion:temple_guardian\\).*"), landed);
    }

    @Test
    void foundryBruteSmashesAhead() {
        meet("foundry_brute", "tp 5.5 64 0.5");
        assertTrue(fight("foundry_brute", "tp 5.5 64 0.5", 24).contains("Dev took 10.4 damage (mob, rad_companion:foundry_brute)"));
    }

    @Test
    void shrineGuardianThrustsAtRange() {
        meet("shrine_guardian", "tp 7.5 64 0.5");
        assertTrue(fight("shrine_guardian", "tp 7.5 64 0.5", 16).contains("Dev took 10.8 damage (mob, rad_companion:shrine_guardian)"));
    }

    @Test
    void deepslateSentinelThrustsItsHalberd() {
        meet("deepslate_sentinel", "tp 7.5 64 0.5");
        assertTrue(fight("deepslate_sentinel", "tp 7.5 64 0.5", 18).contains("Dev took 14.4"));
    }

    @Test
    void deepslateSentinelSweepsWhatStandsClose() {
        meet("deepslate_sentinel", "tp 0.5 64 0.5");
        assertTrue(fight("deepslate_sentinel", "tp 0.5 64 0.5", 18).contains("Dev took 12.0 damage (mob, rad_companion:deepslate_sentinel)"));
    }

    @Test
    void deepslateCrabPinchesInFront() {
        meet("deepslate_crab", "tp 0.5 64 0.5");
        assertTrue(fight("deepslate_crab", "tp 0.5 64 0.5", 10).contains("Dev took 9.0 damage (mob, rad_companion:deepslate_crab)"));
    }

    @Test
    void shardKnightTollsAroundItself() {
        meet("shard_knight", "tp 0.5 64 0.5");
        assertTrue(fight("shard_knight", "tp 0.5 64 0.5", 12).contains("Dev took 4.2 damage (mob, rad_companion:shard_knight)"));
    }

    @Test
    void sporeBruteSmashesAndPoisons() {
        meet("spore_brute", "tp 0.5 64 0.5");
        assertTrue(fight("spore_brute", "tp 0.5 64 0.5", 14).contains("Dev took 9.0 damage (mob, rad_companion:spore_brute)"));
    }

    @Test
    void aSlainSporeBruteBurstsOnTheDelayedTaskTwentyTicksLater() {
        meet("spore_brute", "tp 0.5 64 0.5");
        assertTrue(game.run("kill rad_companion:spore_brute", "/rad doctor").contains("delayed tasks: 1"));
        game.run("tick 19");
        assertFalse(game.session().player().hasEffect(MobEffects.f_19604_));
        assertTrue(game.run("tick", "/rad doctor").contains("delayed tasks: 0"));
        assertTrue(game.session().player().hasEffect(MobEffects.f_19604_) && game.session().player().hasEffect(MobEffects.f_19614_));
    }

    @Test
    void frostSentinelSweepsSlowsAndFreezesWithoutWarning() {
        meet("frost_sentinel", "tp 0.5 64 0.5");
        int warned = warnings();
        assertFalse(game.run("tick 14").contains(" took "));
        assertTrue(game.run("tick").contains("Dev took 7.0 damage (mob, rad_companion:frost_sentinel)"));
        assertTrue(game.session().player().hasEffect(MobEffects.f_19597_));
        assertTrue(game.session().player().m_146888_() > 140);
        assertFalse(game.run("tick 30").contains(" took "), "swept again within its cooldown");
        assertEquals(warned, warnings());
    }
}
