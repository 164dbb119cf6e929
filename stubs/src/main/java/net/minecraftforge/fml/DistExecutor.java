// Stand-in for Forge 1.20.1's net.minecraftforge.fml.DistExecutor, written for RAD Companion from its calls.
package net.minecraftforge.fml;

import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.FMLEnvironment;

/** Runs code only on the given side. The stand-in is a client, so CLIENT work runs and DEDICATED_SERVER work doesn't. */
public final class DistExecutor {
    private DistExecutor() {
    }

    public static void unsafeRunWhenOn(Dist dist, Supplier<Runnable> toRun) {
        if (dist == FMLEnvironment.dist) {
            toRun.get().run();
        }
    }
}
