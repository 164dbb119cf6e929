/*
 * Tests the four Tigerclucker armour pieces and their set bonus in one Game whose items.toml sets
 * hoarderChance and jockeyChance to 1.0, so those chance-based perks always happen. Methods run in
 * name order i4, i5, i6, and each adds worn pieces: i4 the helmet, i5 the chestplate and leggings,
 * i6 the boots. Each test therefore depends on the ones before it, including the player's health
 * left by earlier falls. wear gives a piece, finds it in the hotbar by registry path, and uses it
 * to equip it.
 */
package com.belrozo.radcompanion.module.items;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.registries.ForgeRegistries;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;
import org.junit.jupiter.api.io.TempDir;
import standin.Game;

/** I4-I6: the Tigerclucker pieces, their perks one by one, then the Fowl Play set (each test adds pieces). */
@TestMethodOrder(MethodOrderer.MethodName.class)
class TigercluckerTest {
    @TempDir static Path dir;
    static Game game;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(dir.resolve("config/rad_companion"));
        Files.writeString(dir.resolve("config/rad_companion/items.toml"), "[tigerclucker]\nhoarderChance = 1.0\njockeyChance = 1.0\n");
        game = Game.start(dir);
    }

    static ServerPlayer player() {
        return game.session().player();
    }

    /** Gives the piece, holds it and right-clicks: it is worn. */
    static void wear(String piece) {
        game.run("give rad_companion:tigerclucker_" + piece);
        List<ItemStack> items = player().m_150109_().f_35974_;
        for (int slot = 0; slot < 9; slot++) {
            ResourceLocation id = ForgeRegistries.ITEMS.getKey(items.get(slot).m_41720_());
            // Only the key's path is compared, so the namespace is not checked; a null key is
            // skipped, and the method returns after the first match.
            if (id != null && id.m_135815_().equals("tigerclucker_" + piece)) {
                game.run("hold " + slot, "use");
                return;
            }
        }
    }

    static LivingEntity spawn(String line) {
        String out = game.run("spawn " + line);
        // (?s) lets the pattern span lines; the id is the number after "spawned <type> #", and all
        // other text is dropped.
        int id = Integer.parseInt(out.replaceAll("(?s).*spawned \\S+ #(\\d+).*", "$1"));
        for (Entity e : player().m_284548_().entities()) if (e.m_19879_() == id) return (LivingEntity) e;
        throw new AssertionError(out);
    }

    @Test
    void i4_aPieceIsGivenDescribedAndWorn() {
        game.run("give rad_companion:tigerclucker_helmet");
        assertEquals("[tooltip] Tigerclucker Helmet\n[tooltip] Armour for a very proud chicken.\n"
                + "[tooltip] Cocky: arrows hit harder at full health\n[tooltip] Fowl Play set: 0/4 pieces worn\n"
                + "[tooltip] Hold Shift for details\n[tooltip] Model by quillcraft\n", game.run("tooltip"));
        // The shift view adds detail lines after the set-count line.
        assertTrue(game.run("tooltip shift").contains("0/4 pieces worn\n[tooltip] + Arrows fly straight until Panic Mode\n"));
        wear("helmet");
        // The boots are only held, not worn, so their tooltip counts just the worn helmet.
        game.run("give rad_companion:tigerclucker_boots", "hold 0");
        assertTrue(game.run("tooltip").contains("[tooltip] Quick Feet: rolls go further and recharge faster\n"
                + "[tooltip] Fowl Play set: 1/4 pieces worn\n")); // the worn helmet counts
    }

    @Test
    void i5_eachPieceGivesItsPerk() {
        LivingEntity zombie = spawn("minecraft:zombie");
        // replace absorbs float rounding in 20 - 7.2 = 12.8.
        assertEquals("[stand-in] shot minecraft:zombie #" + zombie.m_19879_() + ", health 12.8\n",
                game.run("shoot " + zombie.m_19879_()).replace("12.799999", "12.8")); // helmet at full health: 6 x 1.2
        wear("chestplate");
        assertTrue(game.run("fall 13").contains("took 5.0 damage (fall)")); // 10, halved
        game.run("shoot " + zombie.m_19879_());                              // not at full health: 6
        // 7.2 from the first arrow plus 6 from this one leaves 20 - 7.2 - 6 = 6.8.
        assertEquals(20 - 7.2 - 6, zombie.m_21223_(), 1e-4);
        wear("leggings");
        // Two more 6-damage arrows take 6.8 below zero; the kill returns an arrow.
        game.run("shoot " + zombie.m_19879_(), "shoot " + zombie.m_19879_()); // the kill gives an arrow back
        // Counts stacks of f_42412_, not items in them.
        assertEquals(1, player().m_150109_().f_35974_.stream().filter(s -> s.m_41720_() == Items.f_42412_).count());
    }

    @Test
    void i6_theFullSetPanicsIsImmuneToFallsWeakensMeleeAndDrawsRidersAndFoxes() {
        assertTrue(game.run("fall 13").contains("took 5.0 damage (fall)")); // three pieces: no immunity
        wear("boots");
        // Health stays at 10.0, which is 20 less the two 5-damage falls in i5 and i6.
        assertEquals("[stand-in] fell 30.0 blocks, health 10.0\n", game.run("fall 30"));
        assertTrue(game.run("tick 10").contains("[action bar] Panic Mode!\n"));
        LivingEntity zombie = spawn("minecraft:zombie");
        game.run("attack " + zombie.m_19879_());
        // A 1-damage hit cut by a quarter takes 0.75.
        assertEquals(20 - 0.75, zombie.m_21223_(), 1e-4); // melee -25%
        Mob fox = (Mob) spawn("minecraft:fox");
        LivingEntity baby = spawn("minecraft:zombie {IsBaby:1b}");
        // Gives the baby zombie time to mount and the fox time to target the player.
        String out = game.run("tick 40");
        assertTrue(out.contains("[action bar] A baby zombie jumped on you! Hit it to knock it off.\n"), out);
        assertEquals(player(), baby.m_20202_());
        assertEquals(player(), fox.m_5448_());
        assertTrue(game.run("/rad doctor").contains("baby zombie riders: 1\n"));
        // Waits 12 ticks for charge, then a hit knocks the rider off and the doctor's rider count
        // drops to 0.
        game.run("tick 12", "attack " + baby.m_19879_()); // hit off
        assertTrue(game.run("/rad doctor").contains("baby zombie riders: 0\n"));
    }
}
