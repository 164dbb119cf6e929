// Stand-in for Forge 1.20.1's net.minecraftforge.fml.event.lifecycle.FMLClientSetupEvent, written for RAD Companion from its calls.
package net.minecraftforge.fml.event.lifecycle;

/** Client setup, posted on the mod bus after common setup. */
public class FMLClientSetupEvent extends ParallelDispatchEvent {
    public FMLClientSetupEvent() {
    }
}
