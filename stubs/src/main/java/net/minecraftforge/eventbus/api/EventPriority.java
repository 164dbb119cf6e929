// Stand-in for Forge 1.20.1's net.minecraftforge.eventbus.api.EventPriority, written for RAD Companion from its calls.
package net.minecraftforge.eventbus.api;

/** Listeners run from HIGHEST to LOWEST (the declaration order). */
public enum EventPriority {
    HIGHEST,
    HIGH,
    NORMAL,
    LOW,
    LOWEST
}
