package com.belrozo.radcompanion.module.combospell;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** CS1-CS4 and the rules they rest on, on the fallback combo counter (no Better Combat weapon); the blood school pays LP. */
class ComboFinisherTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Path gems = dir.resolve("world/datapacks/test/data/test/gems");
        Files.createDirectories(gems);
        // An Ars school gem (Ars absent) and a blood gem with two tiers, for the rarity fallback.
        Files.writeString(gems.resolve("harm.json"), gem("\"spell_school\":\"ars_nouveau\",\"spell_name\":\"Harm\","
                + "\"glyphs\":[\"ars_nouveau:glyph_harm\"]", "\"apotheosis:rare\":{}"));
        Files.writeString(gems.resolve("tiers.json"), gem("\"spell_school\":\"blood_magic\",\"spell_name\":\"Tiers\",\"vfx_style\":\"crater\"",
                "\"apotheosis:common\":{\"bonus_damage\":1},\"apotheosis:rare\":{\"amplify\":1,\"bonus_damage\":6}"));
        game = Game.start(dir);
        assertEquals("[RAD ComboSpell] Debug HUD: ON\n", game.run("/rad combospell debug", "lp 10000"));
    }

    static String gem(String bonus, String values) {
        return "{\"weight\":1,\"bonuses\":[{\"type\":\"rad_companion:combo_spell\",\"gem_class\":{\"key\":\"melee\",\"types\":[\"sword\"]},"
                + bonus + ",\"values\":{" + values + "}}]}";
    }

    @BeforeEach
    void idle() {
        game.run("tick 100"); // combos and cooldowns of an earlier test run out
    }

    /** Gives a sword with that gem and holds the hotbar slot it went to. */
    static void wield(String gem, String rarity) {
        String snbt = "{affix_data:{sockets:1,gems:[{gem:\"" + gem + "\",rarity:\"" + rarity + "\"}]}}";
        game.run("give minecraft:netherite_sword 1 " + snbt);
        List<ItemStack> items = game.session().player().m_150109_().f_35974_;
        for (int slot = 0; slot < 9; slot++) {
            if (String.valueOf(items.get(slot).m_41783_()).equals(snbt)) game.run("hold " + slot);
        }
    }

    static LivingEntity spawnZombie() {
        String out = game.run("spawn minecraft:zombie");
        int id = Integer.parseInt(out.substring(out.indexOf("zombie #") + 8).strip());
        for (Entity e : game.session().player().m_284548_().entities()) if (e.m_19879_() == id) return (LivingEntity) e;
        throw new AssertionError(out);
    }

    /** Three full-charge hits, 12 ticks apart; the finisher casts at the end of the tick of the last hit. */
    static String combo(LivingEntity target) {
        return game.run("attack " + target.m_19879_(), "tick 12", "attack " + target.m_19879_(), "tick 12",
                "attack " + target.m_19879_(), "tick");
    }

    static int particles() {
        return ((ClientLevel) Minecraft.m_91087_().f_91073_).particles();
    }

    @Test
    void theThirdFullChargeHitCastsTheBloodTitheAndSendsTheCooldownAndTheBurst() {
        wield("rad_companion:sanguine_tithe", "apotheosis:rare");
        LivingEntity zombie = spawnZombie();
        game.session().player().m_21153_(10);
        int before = particles();
        assertEquals("[action bar] [ComboSpell] Swing 1/3 (Fallback)\n[action bar] [ComboSpell] Swing 2/3 (Fallback)\n"
                + "[action bar] [ComboSpell] FINISHER 3/3 -> Sanguine Tithe [OK, -150 LP]\n", combo(zombie));
        assertEquals(20 - 3 - 4, zombie.m_21223_(), 1e-4);                  // three 1-damage hits, then 4 bonus damage
        assertEquals(10 + 2, game.session().player().m_21223_(), 1e-4); // LP paid, 2 healed
        assertEquals(18 + 1, particles() - before);                          // the burst's ring and its top particle
        // The HUD: the sanguine pips turn grey under the 80-tick cooldown, and its bar runs.
        String hud = game.run("tick 40", "hud fills");
        assertTrue(hud.contains("#772A2A2A") && hud.contains("fill (231,162)-(250,163) #88141414")
                && hud.contains("fill (231,162)-(241,163) #CCDD3344"), hud);
        String ready = game.run("tick 40", "hud fills");
        assertTrue(ready.startsWith("fill (229,155)-(252,162) #"), ready); // ready again: the glow over the pips
    }

    @Test
    void theCasterIsShieldedFromTheirOwnHitsForFortyTicksAfterACast() {
        wield("rad_companion:sanguine_tithe", "apotheosis:rare");
        combo(spawnZombie());
        String self = "attack " + game.session().player().m_19879_();
        float health = game.session().player().m_21223_();
        game.run("tick 40", self);
        assertEquals(health, game.session().player().m_21223_(), 1e-4);
        game.run("tick 1", self);
        assertEquals(health - 1, game.session().player().m_21223_(), 1e-4);
    }

    @Test
    void fullChargeHitsCountOncePerTickAndTheComboResetsAfterFiftyIdleTicks() {
        wield("rad_companion:sanguine_tithe", "apotheosis:rare");
        LivingEntity zombie = spawnZombie();
        int id = zombie.m_19879_();
        assertEquals("[action bar] [ComboSpell] Swing 1/3 (Fallback)\n", game.run("attack " + id, "attack " + id));
        assertEquals("", game.run("tick 5", "attack " + id)); // half charged: no step shown
        assertEquals("[action bar] [ComboSpell] Swing 1/3 (Fallback)\n", game.run("tick 51", "attack " + id));
        assertEquals("[action bar] [ComboSpell] Swing 2/3 (Fallback)\n", game.run("tick 50", "attack " + id));
    }

    @Test
    void aHitDuringTheCooldownIsRefusedAndAFailedCastGivesTheCooldownBack() {
        wield("rad_companion:sanguine_tithe", "apotheosis:rare");
        LivingEntity zombie = spawnZombie();
        combo(zombie);
        game.run("tick 11");
        String out = combo(zombie);
        assertTrue(out.endsWith("[action bar] [ComboSpell] Finisher 3/3 — Sanguine Tithe on CD (2.2s)\n"), out);

        wield("test:harm", "apotheosis:rare"); // the player has no mana: the cast fails and no cooldown is kept
        zombie = spawnZombie();
        assertTrue(combo(zombie).endsWith("FINISHER 3/3 -> Harm [Insufficient Mana (0/15)]\n"));
        game.run("tick 11");
        assertTrue(combo(zombie).endsWith("FINISHER 3/3 -> Harm [Insufficient Mana (0/15)]\n"));
    }

    @Test
    void aGemOfARarityWithoutValuesCastsItsStrongestTier() {
        LivingEntity zombie = spawnZombie();
        wield("test:tiers", "apotheosis:common");
        combo(zombie);
        assertEquals(20 - 3 - 1, zombie.m_21223_(), 1e-4);
        game.run("tick 100");
        wield("test:tiers", "apotheosis:epic"); // no epic entry: the amplify 1 tier
        int before = particles();
        combo(zombie);
        assertEquals(16 - 3 - 6, zombie.m_21223_(), 1e-4);
        assertEquals(6 + 1, particles() - before); // the crater style's smaller burst
    }
}
