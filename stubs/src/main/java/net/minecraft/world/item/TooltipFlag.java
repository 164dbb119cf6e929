// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.TooltipFlag, written for RAD Companion from its calls.
package net.minecraft.world.item;

public interface TooltipFlag {
    /** Whether advanced tooltips are on (stand-in accessor). */
    boolean advanced();
}
