/*
 * Runs the combo finisher through each spell-mod bridge, with one Game started once over a
 * temporary world. The setup gives the netherite sword a weapon_attributes file with two attacks,
 * so the combo follows that attack count and the finisher lands on the second hit. It also writes
 * four gems, each with values only for the rare rarity. Each test wields a socketed sword, spawns
 * a target, runs combo and compares the action-bar lines and the bridges' printed lines. Before
 * each test, 100 idle ticks let an earlier test's cooldowns expire, and each test sets the LP or
 * mana it needs by command.
 */
package com.belrozo.radcompanion.module.combospell;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/**
 * CS1, CS2 and CS4 through the spell mods' stand-ins, one test per bridge: the sword is a Better Combat weapon of
 * two attacks here, so every finisher falls on the second hit.
 */
class SpellModBridgesTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path data = dir.resolve("world/datapacks/test/data");
        Files.createDirectories(data.resolve("test/gems"));
        Files.createDirectories(data.resolve("minecraft/weapon_attributes"));
        // Two empty attack objects: only their count matters, which gives the 2 in "Swing 1/2" and
        // "FINISHER 2/2".
        Files.writeString(data.resolve("minecraft/weapon_attributes/netherite_sword.json"), "{\"attacks\":[{},{}]}");
        // harm also lists glyph_nope, but the resolved glyphs expected in the Ars test leave it
        // out, so an unknown glyph is dropped when valid ones remain.
        gem("harm", "\"spell_school\":\"ars_nouveau\",\"spell_name\":\"Harm\",\"glyphs\":[\"ars_nouveau:glyph_harm\","
                + "\"ars_nouveau:glyph_amplify\",\"ars_nouveau:glyph_nope\"]", "\"amplify\":1");
        // nope has only the unknown glyph, so no valid effect glyph remains and the cast is
        // refused. Its values are empty.
        gem("nope", "\"spell_school\":\"ars_nouveau\",\"spell_name\":\"Nope\",\"glyphs\":[\"ars_nouveau:glyph_nope\"]", "");
        // spark names an Iron's spell with amplify 2; the expected cast reports level 3.
        gem("spark", "\"spell_school\":\"irons_spellbooks\",\"spell_name\":\"Spark\",\"irons_spell_id\":\"irons_spellbooks:spark\"", "\"amplify\":2");
        // lost names an Iron's spell id the bridge does not cast, plus a harm glyph, so the
        // finisher goes through Ars instead.
        gem("lost", "\"spell_school\":\"irons_spellbooks\",\"spell_name\":\"Lost\",\"irons_spell_id\":\"irons_spellbooks:lost\","
                + "\"glyphs\":[\"ars_nouveau:glyph_harm\"]", "");
        game = Game.start(dir);
        // Turns the debug readout on once for the whole class; every test compares its action-bar
        // lines.
        game.run("/rad combospell debug");
    }

    static void gem(String name, String bonus, String values) throws Exception {
        // Values sit only under apotheosis:rare, the one rarity wield ever puts in the socket.
        Files.writeString(dir.resolve("world/datapacks/test/data/test/gems/" + name + ".json"),
                "{\"weight\":1,\"bonuses\":[{\"type\":\"rad_companion:combo_spell\",\"gem_class\":{\"key\":\"melee\",\"types\":[\"sword\"]},"
                + bonus + ",\"values\":{\"apotheosis:rare\":{" + values + "}}}]}");
    }

    @BeforeEach
    void idle() {
        game.run("tick 100"); // cooldowns of an earlier test run out
    }

    static void wield(String gem) {
        // One socket holding the gem at rare, written as SNBT text.
        String snbt = "{affix_data:{sockets:1,gems:[{gem:\"" + gem + "\",rarity:\"apotheosis:rare\"}]}}";
        game.run("give minecraft:netherite_sword 1 " + snbt);
        List<ItemStack> items = game.session().player().m_150109_().f_35974_;
        for (int slot = 0; slot < 9; slot++) {
            // Finds the given sword by comparing the text of each slot's m_41783_ with the same
            // SNBT string. If no hotbar slot matches, nothing is held.
            if (String.valueOf(items.get(slot).m_41783_()).equals(snbt)) game.run("hold " + slot);
        }
    }

    static LivingEntity spawn(String line) {
        String out = game.run("spawn " + line);
        // The entity id is read after the first '#' in the spawn reply and then looked up among
        // the level's entities; if no entity matches, the test fails with the reply.
        int id = Integer.parseInt(out.substring(out.indexOf('#') + 1).strip());
        for (Entity e : game.session().player().m_284548_().entities()) if (e.m_19879_() == id) return (LivingEntity) e;
        throw new AssertionError(out);
    }

    /** Two hits, the second a tick later than 12 ticks after the first; the finisher casts at the end of that tick. */
    static String combo(LivingEntity target) {
        return game.run("attack " + target.m_19879_(), "tick 12", "attack " + target.m_19879_(), "tick");
    }

    @Test
    void betterCombatPutsTheFinisherOnTheWeaponsOwnAttackCountAndTheHudShowsAsManyPips() {
        wield("rad_companion:sanguine_tithe");
        // 150 LP pays for exactly one tithe.
        game.run("lp 150");
        String hud = game.run("hud fills");
        // Counts how often the empty-pip colour appears. Splitting with limit -1 keeps trailing
        // empty pieces, so the number of pieces minus one equals the number of matches, even when
        // a match ends the string.
        assertEquals(2, hud.split("#88383838", -1).length - 1, hud); // two empty pips
        assertEquals("[action bar] [ComboSpell] Swing 1/2 (BetterCombat)\n"
                + "[action bar] [ComboSpell] FINISHER 2/2 -> Sanguine Tithe [OK, -150 LP]\n", combo(spawn("minecraft:zombie")));
    }

    @Test
    void arsChecksTheManaCostBeforeTheTouchSpellAndPaysItAfterAndRefusesUnknownGlyphs() {
        wield("test:harm");
        LivingEntity zombie = spawn("minecraft:zombie");
        // With 40 mana, the first cast costs 30 (4 × 10 = 40, less a quarter = 30) and leaves 10,
        // too little for the second cast.
        game.run("mana 40");
        // touch, harm, the configured amplify and one per amplify level: 4 glyphs of 10, a quarter off
        assertEquals("[action bar] [ComboSpell] Swing 1/2 (BetterCombat)\n[stand-in] Ars Nouveau resolved glyph_touch, glyph_harm,"
                + " glyph_amplify, glyph_amplify on minecraft:zombie #" + zombie.m_19879_() + "\n"
                + "[action bar] [ComboSpell] FINISHER 2/2 -> Harm [OK, -30 Mana]\n", combo(zombie));
        // Lets the finisher cooldown expire, so the second combo is refused for mana and not for
        // cooldown.
        game.run("tick 100");
        assertEquals("[action bar] [ComboSpell] Swing 1/2 (BetterCombat)\n"
                + "[action bar] [ComboSpell] FINISHER 2/2 -> Harm [Insufficient Mana (10/30)]\n", combo(zombie));
        // A new sword hits the same zombie; the nope cast is refused for its glyphs.
        wield("test:nope");
        assertEquals("[action bar] [ComboSpell] Swing 1/2 (BetterCombat)\n"
                + "[action bar] [ComboSpell] FINISHER 2/2 -> Nope [No valid effect glyphs found in GlyphRegistry]\n", combo(zombie));
    }

    @Test
    void bloodMagicPaysTheTitheInLpNotHealthAndRefusesItWithoutEnough() {
        wield("rad_companion:sanguine_tithe");
        LivingEntity zombie = spawn("minecraft:zombie");
        // 200 LP pays one 150 tithe and leaves 50, the amount the refusal below reports.
        game.run("lp 200");
        game.session().player().m_21153_(10);
        assertEquals("[action bar] [ComboSpell] Swing 1/2 (BetterCombat)\n"
                + "[action bar] [ComboSpell] FINISHER 2/2 -> Sanguine Tithe [OK, -150 LP]\n", combo(zombie));
        assertEquals(10 + 2, game.session().player().m_21223_(), 1e-4);
        // Two 1-damage hits plus the tithe's 4 bonus: 20 - 2 - 4 = 14.
        assertEquals(20 - 2 - 4, zombie.m_21223_(), 1e-4);
        game.run("tick 100");
        assertEquals("[action bar] [ComboSpell] Swing 1/2 (BetterCombat)\n"
                + "[action bar] [ComboSpell] FINISHER 2/2 -> Sanguine Tithe [Insufficient LP (50/150)]\n", combo(zombie));
        assertEquals(14 - 2, zombie.m_21223_(), 1e-4); // the two hits only
    }

    @Test
    void ironsCastsTheGemsSpellAndAnUnknownSpellFallsBackToArs() {
        wield("test:spark");
        LivingEntity zombie = spawn("minecraft:zombie");
        assertEquals("[action bar] [ComboSpell] Swing 1/2 (BetterCombat)\n[stand-in] Iron's Spells: Dev casts spark (level 3, from SCROLL)\n"
                + "[action bar] [ComboSpell] FINISHER 2/2 -> Spark [Iron's Spells cast]\n", combo(zombie));
        wield("test:lost");
        // 15 mana exactly covers touch and harm: 2 × 10 = 20, less a quarter = 15. The OK line
        // shows no cost.
        game.run("mana 15");
        assertEquals("[action bar] [ComboSpell] Swing 1/2 (BetterCombat)\n[stand-in] Ars Nouveau resolved glyph_touch, glyph_harm on "
                + "minecraft:zombie #" + zombie.m_19879_() + "\n[action bar] [ComboSpell] FINISHER 2/2 -> Lost [OK]\n", combo(zombie));
    }

    @Test
    void theTitheSparesAPetOfTheCastersFtbTeammateOnly() {
        wield("rad_companion:sanguine_tithe");
        game.run("lp 300");
        String owner = "[I;1,2,3,4]"; // 00000001-0000-0002-0000-000300000004
        LivingEntity stranger = spawn("minecraft:wolf {Owner:" + owner + ",Tame:1b}");
        combo(stranger);
        // A stranger's tamed wolf takes both hits and the tithe: 20 - 2 - 4.
        assertEquals(20 - 2 - 4, stranger.m_21223_(), 1e-4);
        // Kills the first wolf, joins the owner's team by that id, and waits out the cooldown
        // before the second combo.
        game.run("kill " + stranger.m_19879_(), "team 00000001-0000-0002-0000-000300000004", "tick 100");
        LivingEntity teammates = spawn("minecraft:wolf {Owner:" + owner + ",Tame:1b}");
        combo(teammates);
        // The teammate's wolf takes the two hits but not the tithe's 4.
        assertEquals(20 - 2, teammates.m_21223_(), 1e-4);
    }
}
