/*
 * Spawns a deepslate crab in boss form and checks its boss bar, its raised health, its stronger
 * pinch and the shorter cooldown of its second wind. One game is shared by all tests. It is
 * started over a temp directory whose mobs.toml is written first, so the threshold of 1.0 is in
 * place when the game reads it. warnings reads the telegraph count from /rad doctor, and
 * untilWarned ticks until that count rises; each test times the pinch cycle that way. After each
 * test the crab is killed and 30 ticks run, so no crab or boss bar carries into the next test.
 */
package com.belrozo.radcompanion.module.mobs;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.belrozo.radcompanion.module.mobs.entity.DeepslateCrab;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** The boss form ({DRBoss:1b}) of an elite from the start, and its second wind, tuned in mobs.toml. */
class MobBossTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        // The folder must exist before mobs.toml can be written into it.
        Files.createDirectories(dir.resolve("config/rad_companion"));
        // any hit puts a boss into its second wind
        Files.writeString(dir.resolve("config/rad_companion/mobs.toml"), "[boss]\nsecond_wind_threshold = 1.0\n");
        game = Game.start(dir);
    }

    @AfterEach
    void killTheCrab() {
        game.run("kill rad_companion:deepslate_crab", "tick 30");
    }

    private static int warnings() {
        // Fails the test if the doctor output has no telegraph line. The count only grows, so
        // callers compare it with an earlier reading.
        Matcher m = Pattern.compile("telegraphs sent: (\\d+)").matcher(game.run("/rad doctor"));
        assertTrue(m.find());
        return Integer.parseInt(m.group(1));
    }

    /** Ticks (at most 100) until the next pinch warns; returns how many ticks that took. */
    private static int untilWarned() {
        int warned = warnings();
        // Returns 1 when the very next tick warns. The 100-tick limit turns a crab that never
        // pinches into a failure instead of an endless loop.
        for (int t = 1; t <= 100; t++) {
            game.run("tick");
            if (warnings() > warned) return t;
        }
        throw new AssertionError("no warning in 100 ticks");
    }

    @Test
    void aBossCrabShowsItsBarHasMoreHealthAndPinchesHarder() {
        String out = game.run("die", "spawn rad_companion:deepslate_crab {DRBoss:1b}", "tick");
        assertTrue(out.contains("[boss bar] Deepslate Crab (RED, NOTCHED_10)"), out);
        DeepslateCrab crab = (DeepslateCrab) game.session().player().m_284548_().entities().stream()
                .filter(e -> e instanceof DeepslateCrab c && c.m_6084_()).findFirst().orElseThrow();
        // Both readings must already be the boosted 315.0 straight after spawning, before any hit.
        assertEquals(315.0f, crab.m_21233_());
        assertEquals(315.0f, crab.m_21223_());
        // Syncs to the start of the first pinch; the tick count it returns is not needed here.
        untilWarned();
        // The pinch lands ten ticks after its warning. 11.25 is 1.25 times the 9.0 a normal crab
        // deals in MobFightsTest.
        assertTrue(game.run("tick 10").contains("Dev took 11.25 damage (mob, rad_companion:deepslate_crab)"));
        // Ten of those ticks were already spent by the tick 10 above, so 16 + 40 = 56, and 56 - 10
        // = 46.
        assertEquals(46, untilWarned(), "the next pinch, 16 ticks after the last began plus its 40-tick cooldown");
        assertTrue(game.run("kill rad_companion:deepslate_crab", "tick 30").contains("[boss bar] Deepslate Crab gone"));
    }

    @Test
    void aHitBossCrabGetsItsSecondWindAndPinchesSooner() {
        game.run("die", "spawn rad_companion:deepslate_crab {DRBoss:1b}");
        untilWarned();
        // hit during the pinch (a crab never hunkers then): below full health, the second wind
        game.run("attack rad_companion:deepslate_crab", "tick 10", "die");
        // 0.7 x 40 = 28 and 28 + 16 = 44. The tick 10 above already used ten ticks, so 44 - 10 =
        // 34.
        assertEquals(34, untilWarned(), "the second wind's cooldown, 0.7 x 40, after the 16-tick pinch");
    }
}
