// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemCooldowns, written for RAD Companion from its calls.
package net.minecraft.world.item;

import java.util.LinkedHashMap;
import java.util.Map;

/** A player's item cooldowns: ticks left per item, counted down by tick(). */
public class ItemCooldowns {
    private final Map<Item, Integer> remaining = new LinkedHashMap<>();

    /** Puts the item on cooldown for the given number of ticks. */
    public void m_41524_(Item item, int ticks) {
        if (ticks > 0) remaining.put(item, ticks);
        else remaining.remove(item);
    }

    /** Stand-in accessors. */
    public boolean isOnCooldown(Item item) {
        return remaining.containsKey(item);
    }

    public int remaining(Item item) {
        return remaining.getOrDefault(item, 0);
    }

    /** One tick passes. */
    public void tick() {
        remaining.replaceAll((item, ticks) -> ticks - 1);
        remaining.values().removeIf(ticks -> ticks <= 0);
    }
}
