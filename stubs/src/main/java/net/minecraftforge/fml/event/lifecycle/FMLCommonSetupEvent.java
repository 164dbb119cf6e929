// Stand-in for Forge 1.20.1's net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent, written for RAD Companion from its calls.
package net.minecraftforge.fml.event.lifecycle;

/** Common setup, posted on the mod bus after the configs are loaded. */
public class FMLCommonSetupEvent extends ParallelDispatchEvent {
    public FMLCommonSetupEvent() {
    }
}
