/*
 * Checks the Caretaker in the Sanctum hub: he appears once the hub is painted, takes no damage,
 * and has a paged dialogue with choices bound by range and session time. Between dialogues he
 * murmurs. Tests run in @Order on one game and build on each other. Test 1 enters the Sanctum,
 * test 2 reads the intro dialogue that first entry opened, and test 4 starts from the dialogue
 * test 3 left open. Helpers read entities from the player's server level and match action bar
 * output against the mod's English language file.
 */
package com.belrozo.radcompanion.module.sanctum;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;

import com.belrozo.radcompanion.module.sanctum.entity.CaretakerEntity;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** The Caretaker: placed in the painted hub (S13), his dialogue (S14) with its session rules, his murmurs (S15). */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class CaretakerTest {
    @TempDir static Path dir;
    static Game game;

    // The option buttons on the dialogue's last page (480x270 screen).
    static final String ADVICE = "click 190 145";
    static final String RETURN = "click 290 145";
    static final String FAREWELL = "click 380 145";

    @BeforeAll
    static void start() {
        game = Game.start(dir);
    }

    /**
     * Collects every CaretakerEntity in the player's current level, so its size shows whether he
     * spawned and whether a second copy appeared.
     */
    private static List<CaretakerEntity> caretakers() {
        return game.session().player().m_284548_().entities().stream()
                .filter(e -> e instanceof CaretakerEntity).map(e -> (CaretakerEntity) e).toList();
    }

    /** Whether the output shows on the action bar one of the Caretaker's lines whose keys start so (their English text). */
    private static boolean saysOneOf(String out, String keyStart) {
        // Reads the language file from the classpath on each call. A match needs any key under the
        // given prefix whose English text appears as a whole action bar line.
        JsonObject lang = JsonParser.parseReader(new InputStreamReader(
                CaretakerTest.class.getResourceAsStream("/assets/rad_companion/lang/en_us.json"), StandardCharsets.UTF_8)).getAsJsonObject();
        return lang.entrySet().stream().anyMatch(e -> e.getKey().startsWith("rad_companion.sanctum.caretaker." + keyStart)
                && out.contains("[action bar] " + e.getValue().getAsString() + "\n"));
    }

    private static String clicks(int n) {
        // Sends the same click at 200,200 n times in one run.
        return game.run(java.util.Collections.nCopies(n, "click 200 200").toArray(String[]::new));
    }

    @Test @Order(1)
    void heStandsAtTheHubSpotOncePaintedAndTakesNoDamage() {
        // Right after the teleport the hub is not painted and no Caretaker exists; 40 ticks later
        // there is exactly one.
        game.run("/rad sanctum tp");
        assertTrue(caretakers().isEmpty());
        game.run("tick 40");
        assertEquals(1, caretakers().size());
        CaretakerEntity him = caretakers().get(0);
        // Positions are floored to blocks, and he stands at 2 64 0.
        assertEquals("2 64 0", (int) Math.floor(him.m_20185_()) + " " + (int) Math.floor(him.m_20186_()) + " " + (int) Math.floor(him.m_20189_()));
        float health = him.m_21223_();
        // An attack leaves his health unchanged.
        game.run("attack rad_companion:caretaker");
        assertEquals(health, him.m_21223_());
        // Rebuilding the archive must not spawn a second Caretaker: the list holds the same single
        // entity.
        game.run("/rad sanctum rebuild Dev archive", "tick 20");
        assertEquals(List.of(him), caretakers());
    }

    @Test @Order(2)
    void theFirstVisitOpensTheIntroAndReturnLeavesTheSanctum() {
        // The first entry in test 1 opened the intro, whose page 1 of 5 greets the player by name.
        String page = game.run("screen");
        assertTrue(page.contains("Ah, Dev. Welcome to your Sanctum.") && page.contains("1/5"), page);
        clicks(4);
        // After four clicks the extra enter and space presses leave the dialogue on its last page,
        // 5/5.
        game.run("key enter", "key space", "key enter", "key space", "key enter", "key space");
        String last = game.run("screen");
        assertTrue(last.contains("Talk to me whenever you like.") && last.contains("5/5") && last.contains(") About\n")
                && last.contains(") Advice\n") && last.contains(") Return\n") && last.contains(") Farewell\n"), last);
        // Return says a farewell line, closes the screen and takes the player out; info then shows
        // the intro as seen.
        String out = game.run(RETURN, "tick 2");
        assertTrue(saysOneOf(out, "farewell.") && out.contains("[screen] closed"), out);
        assertTrue(game.run("/rad sanctum info").contains("Intro seen: true | In Sanctum now: false"));
    }

    @Test @Order(3)
    void aChoiceCountsOnlyWithinRangeAndBeforeTheSessionExpires() {
        // A later visit opens through using the entity, with a single greeting page instead of the
        // intro.
        game.run("/rad sanctum tp", "tick 10", "useon rad_companion:caretaker");
        assertTrue(game.run("screen").contains("1/1"));
        // One click reaches the options, and Advice opens a multi-page reply.
        game.run("click 200 200", ADVICE, "tick 2");
        assertTrue(game.run("screen").contains("/3"), "advice pages");

        // Moving to 20 64 0, 18 blocks from him, before choosing makes the choice count for
        // nothing, so the screen stays on 1/1.
        game.run("close", "useon rad_companion:caretaker", "click 200 200", "tick 10", "tp 20 64 0", ADVICE, "tick 2");
        assertTrue(game.run("screen").contains("1/1"), "out of range: no reply");
        // Waiting 2401 ticks before choosing also leaves the choice unanswered.
        game.run("close", "tp 0 64 0", "useon rad_companion:caretaker", "click 200 200", "tick 2401", ADVICE, "tick 2");
        assertTrue(game.run("screen").contains("1/1"), "expired: no reply");
    }

    @Test @Order(4)
    void heMurmursToNearbyPlayersNotInADialogue() {
        // While his dialogue is open, 3000 ticks bring no murmur.
        game.run("close", "useon rad_companion:caretaker");
        assertFalse(saysOneOf(game.run("tick 3000"), "murmur."));
        // Farewell ends the dialogue, after which at least one murmur arrives within 6000 ticks.
        String out = game.run("click 200 200", FAREWELL, "tick 6000");
        assertTrue(saysOneOf(out, "murmur."), out);
    }
}
