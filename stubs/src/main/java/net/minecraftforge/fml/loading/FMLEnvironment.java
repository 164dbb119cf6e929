// Stand-in for Forge 1.20.1's net.minecraftforge.fml.loading.FMLEnvironment, written for RAD Companion from its calls.
package net.minecraftforge.fml.loading;

import net.minecraftforge.api.distmarker.Dist;

public class FMLEnvironment {
    /** The stand-in is a single-player client with its integrated server in the same process. */
    public static final Dist dist = Dist.CLIENT;

    private FMLEnvironment() {
    }
}
