/*
 * Registers the four Tigerclucker armor items and the bonk sound through RadRegistries when the
 * class is first initialised. It also collects the pieces in a list in helmet-to-boots order.
 */
package com.belrozo.radcompanion.module.items.registry;

import com.belrozo.radcompanion.core.RadIds;
import com.belrozo.radcompanion.core.registry.RadRegistries;
import com.belrozo.radcompanion.module.items.item.TigercluckerArmorItem;

import java.util.List;

import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.RegistryObject;

public final class ItemsRegistry {

    /**
     * Static initialisers run top to bottom, so each piece is registered before the list below
     * refers to it.
     */
    public static final RegistryObject<Item> TIGERCLUCKER_HELMET =
            armor("tigerclucker_helmet", ArmorItem.Type.HELMET);
    public static final RegistryObject<Item> TIGERCLUCKER_CHESTPLATE =
            armor("tigerclucker_chestplate", ArmorItem.Type.CHESTPLATE);
    public static final RegistryObject<Item> TIGERCLUCKER_LEGGINGS =
            armor("tigerclucker_leggings", ArmorItem.Type.LEGGINGS);
    public static final RegistryObject<Item> TIGERCLUCKER_BOOTS =
            armor("tigerclucker_boots", ArmorItem.Type.BOOTS);

    /** All four Tigerclucker armor pieces. */
    public static final List<RegistryObject<Item>> TIGERCLUCKER = List.of(
            TIGERCLUCKER_HELMET, TIGERCLUCKER_CHESTPLATE, TIGERCLUCKER_LEGGINGS, TIGERCLUCKER_BOOTS);

    /** The bonk sound. */
    public static final RegistryObject<SoundEvent> BONK =
            RadRegistries.SOUNDS.register("items.bonk",
                    () -> SoundEvent.m_262824_(RadIds.id("items.bonk")));

    /**
     * Registers a rare-rarity TigercluckerArmorItem through a supplier that defers building the
     * item, passes the handle to RadRegistries.addToTab, and returns it.
     */
    private static RegistryObject<Item> armor(String name, ArmorItem.Type type) {
        RegistryObject<Item> item = RadRegistries.ITEMS.register(name,
                () -> new TigercluckerArmorItem(type, new Item.Properties().m_41497_(Rarity.RARE)));
        RadRegistries.addToTab(item);
        return item;
    }

    private ItemsRegistry() {}
    /**
     * Has no body; calling it initialises the class, and its static initialisers then perform the
     * registrations above in declaration order.
     */
    public static void init() {}
}
