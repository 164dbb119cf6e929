/*
 * Registers the Archive Sigil, which stacks to one and is of uncommon rarity, and adds it to the
 * shared creative tab; init loads the class so that both happen.
 */
package com.belrozo.radcompanion.module.sanctum.registry;

import com.belrozo.radcompanion.core.registry.RadRegistries;
import com.belrozo.radcompanion.module.sanctum.item.ArchiveSigilItem;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.Rarity;
import net.minecraftforge.registries.RegistryObject;

/** The Sanctum module's items. */
public final class SanctumItems {

    public static final RegistryObject<Item> ARCHIVE_SIGIL =
            RadRegistries.ITEMS.register("archive_sigil", () -> new ArchiveSigilItem(
                new Item.Properties().m_41487_(1).m_41497_(Rarity.UNCOMMON)));

    static {
        // Static initializers run in textual order, so ARCHIVE_SIGIL is already assigned here.
        RadRegistries.addToTab(ARCHIVE_SIGIL);
    }

    private SanctumItems() {}

    /** Force class loading; items register when their holders initialize. */
    public static void init() {}
}
