// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.ItemDisplayContext, written for RAD Companion from its calls.
package net.minecraft.world.item;

public enum ItemDisplayContext {
    NONE
}
