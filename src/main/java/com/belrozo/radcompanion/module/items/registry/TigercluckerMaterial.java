/*
 * Supplies the armor material values for every Tigerclucker piece as one shared singleton:
 * per-piece durability and defense, plus fixed values for the other material properties.
 */
package com.belrozo.radcompanion.module.items.registry;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.ArmorMaterial;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;

/**
 * Armor material shared by all Tigerclucker pieces, with its own per-piece defense
 * (helmet 2, chest 6, legs 5, boots 2) and no toughness or knockback resistance.
 */
public final class TigercluckerMaterial implements ArmorMaterial {

    public static final TigercluckerMaterial INSTANCE = new TigercluckerMaterial();

    /**
     * The private constructor keeps INSTANCE the sole material object.
     */
    private TigercluckerMaterial() {}

    /** Per-slot base durability, indexed by equipment slot index (feet, legs, chest, head), multiplied by 14. */
    private static final int[] DURABILITY = { 13, 15, 16, 11 };

    /**
     * Looks up the entry for the piece's slot index and multiplies it by 14; for the entry 13 that
     * gives 182.
     */
    @Override public int m_266425_(ArmorItem.Type type) { return DURABILITY[type.m_266308_().m_20749_()] * 14; }
    @Override public int m_7366_(ArmorItem.Type type) {
        return switch (type) {
            // The switch lists every type, so it needs no default branch.
            case HELMET, BOOTS -> 2;
            case CHESTPLATE -> 6;
            case LEGGINGS -> 5;
        };
    }
    @Override public int m_6646_() { return 12; }
    @Override public SoundEvent m_7344_() { return SoundEvents.f_11678_; }
    @Override public Ingredient m_6230_() { return Ingredient.m_43929_(Items.f_42402_); }
    @Override public String m_6082_() { return "rad_companion:tigerclucker"; }
    @Override public float m_6651_() { return 0.0f; }
    @Override public float m_6649_() { return 0.0f; }
}
