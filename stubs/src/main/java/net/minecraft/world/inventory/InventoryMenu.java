// Stand-in for Minecraft 1.20.1's net.minecraft.world.inventory.InventoryMenu, written for RAD Companion from its calls.
package net.minecraft.world.inventory;

import net.minecraft.world.entity.player.Inventory;

/** The player's own inventory menu. There is no client to sync, so broadcasting changes does nothing. */
public class InventoryMenu {
    private final Inventory inventory;

    public InventoryMenu(Inventory inventory) {
        this.inventory = inventory;
    }

    public void m_38946_() {
    }
}
