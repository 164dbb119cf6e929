/*
 * Checks that combo-spell gem files load, and checks the /rad combospell commands, using one
 * shared Game started once over a temporary world. The setup writes two gem files that loading
 * must refuse. The first test rewrites one of them into a valid gem and reloads, so the doctor's
 * gem count goes from 1 to 2. All tests share the game and its player, so gems given in one test
 * stay in the inventory for later ones. For that reason the tooltip test searches the hotbar for
 * its gem instead of assuming a slot.
 */
package com.belrozo.radcompanion.module.combospell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.IntStream;

import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** CS5 (the combo_spell gem bonus in gem data, its tooltip), CS6 (the gem models) and the /rad combospell commands CS7-CS10. */
class ComboSpellCommandsTest {
    @TempDir static Path dir;
    static Game game;
    static Path gems;

    @BeforeAll
    static void start() throws Exception {
        gems = dir.resolve("world/datapacks/test/data/test/gems");
        Files.createDirectories(gems);
        // Shared text of a gem file up to the inside of the bonus object. Each file adds its own
        // fields, then closes the values map, the bonus, the list and the root.
        String bonus = "{\"weight\":1,\"bonuses\":[{\"type\":\"rad_companion:combo_spell\",\"gem_class\":{\"key\":\"melee\",\"types\":[\"sword\"]},";
        // Both bad files are already in the pack when the game starts, so loading at start must
        // skip them without failing the other gems.
        Files.writeString(gems.resolve("empty.json"), bonus + "\"spell_school\":\"blood_magic\",\"values\":{}}]}");
        Files.writeString(gems.resolve("schoolless.json"), bonus + "\"values\":{\"apotheosis:rare\":{}}}]}");
        game = Game.start(dir);
    }

    @Test
    void gemFilesAreDecodedThroughTheBonusCodecAtStartAndOnReload() throws Exception {
        assertTrue(game.run("/rad doctor").contains("combospell: enabled\n  gems: 1 combo gem(s) loaded\n"));
        // An empty values map is refused by the bonus's validate, a missing spell_school by its codec.
        assertEquals("Gem not found in GemRegistry (did you /reload?): test:empty\n"
                + "Gem not found in GemRegistry (did you /reload?): test:schoolless\n",
                game.run("/rad combospell give test:empty", "/rad combospell give test:schoolless"));
        // Inserts a spell_school just before values by plain text replacement. This makes the
        // schoolless gem valid, but only the reload below picks up the change.
        Files.writeString(gems.resolve("schoolless.json"), Files.readString(gems.resolve("schoolless.json"))
                .replace("\"values\"", "\"spell_school\":\"irons_spellbooks\",\"values\""));
        // The count reaches 2 only if the reload decoded the rewritten file; the empty gem is
        // still refused.
        assertTrue(game.run("reload", "/rad doctor").contains("gems: 2 combo gem(s) loaded\n"));
        // With no rarity argument, give uses the gem's locked rarity, as the reply says.
        assertEquals("[RAD ComboSpell] Gave test:schoolless (locked rarity)\n", game.run("/rad combospell give test:schoolless"));
    }

    @Test
    void debugTogglesTheReadoutAndStatusListsTheBridges() {
        // debug is a toggle, so two runs in a row print ON then OFF and leave the state as it was
        // before this test.
        assertEquals("[RAD ComboSpell] Debug HUD: ON\n[RAD ComboSpell] Debug HUD: OFF\n",
                game.run("/rad combospell debug", "/rad combospell debug"));
        assertEquals("[RAD ComboSpell] Bridges — Apotheosis: true | BetterCombat: true | ArsNouveau: true"
                + " | BloodMagic: true | IronsSpells: true\n", game.run("/rad combospell status"));
    }

    @Test
    void kitGivesTheSwordAndEveryComboGemAtTheRequestedRarity() {
        assertEquals("[RAD ComboSpell] Gave 2-socketed Netherite Sword, Smithing Table, and 1 gems (each gem's locked rarity)."
                + " Enable /rad combospell debug to watch triggers live!\n", game.run("/rad combospell kit"));
        // A valid rarity id replaces the "each gem's locked rarity" wording with that id.
        assertTrue(game.run("/rad combospell kit apotheosis:epic").contains("and 1 gems (apotheosis:epic)."));
        // An id that is not a known Apotheosis rarity makes the kit command refuse with this
        // message.
        assertEquals("Unknown Apotheosis rarity: apotheosis:legendary\n", game.run("/rad combospell kit apotheosis:legendary"));
        // At permission level 1 the kit command is not available, so the dispatcher reports an
        // incomplete command; op 4 then restores the level for later tests.
        assertEquals("Unknown or incomplete command\n", game.run("op 1", "/rad combospell kit"));
        game.run("op 4");
    }

    @Test
    void giveTakesTheGemIdAsSuggestedAndAnOptionalRarity() {
        assertEquals("[RAD ComboSpell] Gave rad_companion:sanguine_tithe (locked rarity)\n"
                + "[RAD ComboSpell] Gave rad_companion:sanguine_tithe (apotheosis:common)\n"
                + "Gem not found in GemRegistry (did you /reload?): rad_companion:ember\n",
                game.run("/rad combospell give rad_companion:sanguine_tithe",
                        "/rad combospell give rad_companion:sanguine_tithe apotheosis:common",
                        "/rad combospell give rad_companion:ember"));
        // The rarity must include its namespace, so a bare "rare" is rejected.
        assertEquals("Unknown Apotheosis rarity: rare\n", game.run("/rad combospell give rad_companion:sanguine_tithe rare"));
    }

    @Test
    void theGivenGemsTooltipCarriesItsComboFinisherLine() {
        game.run("/rad combospell give rad_companion:sanguine_tithe");
        List<ItemStack> hotbar = game.session().player().m_150109_().f_35974_.subList(0, 9);
        // Picks the first hotbar slot whose gem entry equals the given id. Stacks whose m_41783_
        // is null are skipped before m_128461_ is called on them, and orElseThrow fails the test
        // if no slot matches.
        int slot = IntStream.range(0, 9).filter(i -> hotbar.get(i).m_41783_() != null
                && hotbar.get(i).m_41783_().m_128461_("gem").equals("rad_companion:sanguine_tithe")).findFirst().orElseThrow();
        // hold selects the found slot and tooltip prints the held item's lines; only the final
        // line, built from the gem's values, is checked.
        assertTrue(game.run("hold " + slot, "tooltip").endsWith(
                "\n[tooltip] Combo Finisher: Sanguine Tithe (+4.0 true dmg, +1.0\u2764, 150 LP, 4.0s CD)\n"));
    }

    @Test
    void theStartRegistersTheShippedGemModel(@TempDir Path other) throws Exception {
        // Starts a second game in a fresh empty directory and stops it at once, then searches that
        // run's output for the shipped gem model's registration; the shared game is not involved.
        assertTrue(Game.runProcess(other, "stop").contains("[stand-in] additional model rad_companion:item/gems/combat/sanguine_tithe\n"));
    }
}
