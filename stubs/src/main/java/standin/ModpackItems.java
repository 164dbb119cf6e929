// Stand-in for the modpack's KubeJS startup scripts, written for RAD Companion: they register the
// items the mod's default configs name but does not register itself (the vault's coins and trigger key).
package standin;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.ForgeRegistries;

/** Registered by BuiltInRegistries.bootstrap, as the pack's items are before the mods' content. */
public final class ModpackItems {
    private ModpackItems() {
    }

    static {
        for (String path : new String[]{"copper_coin", "iron_coin", "gold_coin", "diamond_coin", "coin_aether",
                "coin_undergarden", "coin_twilight", "coin_bumblezone", "coin_icaria", "coin_end", "coin_nether",
                "coin_task", "coin_dungeon", "coin_raid", "key_magic"}) {
            ForgeRegistries.ITEMS.register(new ResourceLocation("kubejs", path), new Item(new Item.Properties()));
        }
    }
}
