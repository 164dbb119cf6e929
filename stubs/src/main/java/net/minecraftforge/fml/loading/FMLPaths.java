// Stand-in for Forge 1.20.1's net.minecraftforge.fml.loading.FMLPaths, written for RAD Companion from its calls.
package net.minecraftforge.fml.loading;

import java.nio.file.Path;
import java.nio.file.Paths;

/** The run folder is the current working directory; config files live in its config/ folder. */
public enum FMLPaths {
    GAMEDIR(""),
    CONFIGDIR("config");

    private final String relative;

    FMLPaths(String relative) {
        this.relative = relative;
    }

    public Path get() {
        Path game = Paths.get(System.getProperty("user.dir")).toAbsolutePath();
        return relative.isEmpty() ? game : game.resolve(relative);
    }
}
