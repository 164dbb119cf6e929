// Stand-in for Forge 1.20.1's net.minecraftforge.common.MinecraftForge, written for RAD Companion from its calls.
package net.minecraftforge.common;

import net.minecraftforge.eventbus.EventBus;
import net.minecraftforge.eventbus.api.IEventBus;

public class MinecraftForge {
    /** The game ("FORGE") bus: gameplay, server and client events. */
    public static final IEventBus EVENT_BUS = new EventBus("forge");

    private MinecraftForge() {
    }
}
