// Stand-in for Minecraft 1.20.1's net.minecraft.server.MinecraftServer, written for RAD Companion from its calls.
package net.minecraft.server;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import javax.annotation.Nullable;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.resources.FolderResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.storage.LevelResource;

/**
 * The integrated server: its levels by dimension key, the player list, the command dispatcher,
 * the data-pack resource manager, a tick counter and the run and world folders. The start
 * creates it, adds levels and players, calls tick() and saveAll() at stop.
 */
public class MinecraftServer {
    private final Path runDir;
    private final Path worldDir;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList(this);
    private final Commands commands = new Commands();
    private ResourceManager resourceManager;
    private final RegistryAccess registryAccess;
    private int tickCount;

    /** Durations of the last 100 ticks in nanoseconds. */
    public final long[] f_129748_ = new long[100];

    public MinecraftServer(Path runDir) {
        this.runDir = runDir;
        this.worldDir = runDir.resolve("world");
        this.resourceManager = new FolderResourceManager("data", List.of());
        List<Registry<?>> registries = new ArrayList<>(BuiltInRegistries.all());
        // No structures are generated here, so the structure registry stays empty.
        registries.add(new Registry<>(Registries.f_256944_));
        this.registryAccess = RegistryAccess.of(registries.toArray(new Registry<?>[0]));
    }

    /** Stand-in: the registries of this server (the built-in ones and an empty structure registry). */
    public RegistryAccess registryAccess() {
        return registryAccess;
    }

    // ---- set-up by the start ----------------------------------------------------------------

    /** Adds (or returns) the level of a dimension. */
    public ServerLevel addLevel(ResourceKey<Level> dimension) {
        return levels.computeIfAbsent(dimension, d -> new ServerLevel(this, d, dataDir(d)));
    }

    private Path dataDir(ResourceKey<Level> dimension) {
        ResourceLocation id = dimension.m_135782_();
        if (id.m_135827_().equals("minecraft") && id.m_135815_().equals("overworld")) {
            return worldDir.resolve("data");
        }
        return worldDir.resolve("dimensions").resolve(id.m_135827_()).resolve(id.m_135815_()).resolve("data");
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    /**
     * Builds the data-pack resource manager over the given pack roots (e.g. the mod's resources)
     * followed by every folder or zip under {@code <world>/datapacks}, sets it as this server's
     * and returns it. The start runs the reload listeners on it at start and on /reload.
     */
    public ResourceManager reloadResources(List<Path> baseRoots) {
        List<Path> roots = new ArrayList<>(baseRoots);
        Path packs = m_129843_(LevelResource.f_78180_);
        if (Files.isDirectory(packs)) {
            try (Stream<Path> list = Files.list(packs)) {
                list.sorted().forEach(roots::add);
            } catch (IOException e) {
                // An unreadable datapacks folder adds no packs.
            }
        }
        this.resourceManager = new FolderResourceManager("data", roots);
        return resourceManager;
    }

    /** One server tick: counts it, advances every level's time, runs the work and records its duration. */
    public void tick(Runnable work) {
        long start = System.nanoTime();
        tickCount++;
        for (ServerLevel level : levels.values()) level.tickTime();
        work.run();
        f_129748_[tickCount % f_129748_.length] = System.nanoTime() - start;
    }

    public void tick() {
        tick(() -> { });
    }

    /** Writes every level's dirty saved data under the world folder. */
    public void saveAll() {
        for (ServerLevel level : levels.values()) level.m_8895_().save();
    }

    public Path runDir() {
        return runDir;
    }

    public Path worldDir() {
        return worldDir;
    }

    // ---- called by the mod ------------------------------------------------------------------

    public int m_129921_() {
        return tickCount;
    }

    public PlayerList m_6846_() {
        return playerList;
    }

    public int m_7416_() {
        return playerList.m_11314_().size();
    }

    @Nullable
    public ServerLevel m_129880_(ResourceKey<Level> dimension) {
        return levels.get(dimension);
    }

    /** The overworld: the level of minecraft:overworld, else the first level added. */
    public ServerLevel m_129783_() {
        for (Map.Entry<ResourceKey<Level>, ServerLevel> e : levels.entrySet()) {
            ResourceLocation id = e.getKey().m_135782_();
            if (id.m_135827_().equals("minecraft") && id.m_135815_().equals("overworld")) return e.getValue();
        }
        return levels.isEmpty() ? null : levels.values().iterator().next();
    }

    public Iterable<ServerLevel> m_129785_() {
        return new ArrayList<>(levels.values());
    }

    /** A folder of the world (datapacks, generated ...). */
    public Path m_129843_(LevelResource resource) {
        return worldDir.resolve(resource.id());
    }

    /** The server's run folder. */
    public File m_6237_() {
        return runDir.toFile();
    }

    public Commands m_129892_() {
        return commands;
    }

    /** A console source: no entity, permission level 4. */
    public CommandSourceStack m_129893_() {
        return new CommandSourceStack(this, null, "Server", 4, false);
    }

    public ResourceManager m_177941_() {
        return resourceManager;
    }

    /** Runs the task now (the stand-in has a single thread). */
    public void execute(Runnable task) {
        task.run();
    }
}
