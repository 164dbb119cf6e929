// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.ItemLike, written for RAD Companion from its calls.
package net.minecraft.world.level;

import net.minecraft.world.item.Item;

public interface ItemLike {
    /** The item this stands for (stand-in accessor; the mod itself does not call it). */
    Item item();
}
