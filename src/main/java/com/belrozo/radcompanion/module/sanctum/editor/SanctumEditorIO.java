/*
 * Locates, reads and writes the NBT file behind a room's template. One template id yields three
 * candidate locations: the world's generated folder, a source-tree resources folder found from
 * config or by searching upward from the game directory, and the server's loaded resources. Reads
 * and the source label check these locations in that order, and the first hit wins. Writes go to
 * the source-tree copy with a .bak backup, then to the generated copy, each through a temporary
 * sibling file.
 */
package com.belrozo.radcompanion.module.sanctum.editor;

import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.config.WingDefinition;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.Optional;

import javax.annotation.Nullable;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.world.level.storage.LevelResource;
import net.minecraftforge.fml.loading.FMLPaths;

/**
 * Resolves and writes a room's template NBT — the one place that knows where the file
 * lives (generated-world path, repo source path, or the bundled jar).
 */
public final class SanctumEditorIO {
    private SanctumEditorIO() {}

    /** The template's resource file location: {@code namespace:structures/path.nbt}. */
    @Nullable
    public static ResourceLocation resourceFile(WingDefinition def) {
        // Worked example: template "rad_companion:wings/hall" becomes
        // rad_companion:structures/wings/hall.nbt. When the parse yields null, every path built
        // from this method is absent too.
        ResourceLocation rl = ResourceLocation.m_135820_(def.template());
        if (rl == null) return null;
        return new ResourceLocation(rl.m_135827_(), "structures/" + rl.m_135815_() + ".nbt");
    }

    /** The game's writable copy of a room's template ({@code <world>/generated/...}). */
    @Nullable
    public static Path generatedFile(MinecraftServer server, WingDefinition def) {
        ResourceLocation file = resourceFile(def);
        if (file == null) return null;
        // This yields <world>/generated/<namespace>/structures/<path>.nbt.
        return server.m_129843_(LevelResource.f_78179_)
                .resolve(file.m_135827_()).resolve(file.m_135815_());
    }

    /**
     * The in-repo source resources folder ({@code .../src/main/resources}), so a save
     * overwrites the real template. Override via {@code editor.repoResourcesDir};
     * otherwise found by walking up to five levels from the game dir.
     */
    public static Optional<Path> repoResources() {
        String configured = SanctumConfig.EDITOR_REPO_DIR.get().trim();
        // A configured value always wins. If it is not a directory the result is empty, and no
        // search of the game directory's ancestors happens.
        if (!configured.isEmpty()) {
            Path p = Path.of(configured);
            return Files.isDirectory(p) ? Optional.of(p) : Optional.empty();
        }
        Path dir = FMLPaths.GAMEDIR.get().toAbsolutePath();
        // Checks the game directory and up to four of its parents, five directories in all. It
        // stops early at the filesystem root.
        for (int i = 0; i < 5 && dir != null; i++, dir = dir.getParent()) {
            if (Files.isDirectory(dir.resolve("src/main/resources/data/rad_companion"))) {
                return Optional.of(dir.resolve("src/main/resources"));
            }
        }
        return Optional.empty();
    }

    /** The repo source copy of a room's template, when the repo folder is known. */
    public static Optional<Path> repoFile(WingDefinition def) {
        ResourceLocation file = resourceFile(def);
        if (file == null) return Optional.empty();
        return repoResources().map(root -> root.resolve("data")
                .resolve(file.m_135827_()).resolve(file.m_135815_()));
    }

    /** Read only the generated-world copy. Empty when there is none. */
    public static Optional<CompoundTag> readGenerated(MinecraftServer server, WingDefinition def) {
        return readFile(generatedFile(server, def));
    }

    /**
     * Read the persisted stack: generated-world copy, then the repo source, then the
     * bundled jar resource. Empty when no copy exists at any of those.
     */
    public static Optional<CompoundTag> read(MinecraftServer server, WingDefinition def) {
        Optional<CompoundTag> tag = readGenerated(server, def);
        // A generated file that fails to parse reads as empty, so the lookup falls through to the
        // repo copy and then the jar.
        if (tag.isPresent()) return tag;
        tag = readFile(repoFile(def).orElse(null));
        if (tag.isPresent()) return tag;
        ResourceLocation file = resourceFile(def);
        if (file == null) return Optional.empty();
        Optional<Resource> resource = server.m_177941_().m_213713_(file);
        // Read errors from the loaded resource also count as "no template", which makes the editor
        // place the placeholder room.
        if (resource.isEmpty()) return Optional.empty();
        try (InputStream in = resource.get().m_215507_()) {
            return Optional.of(NbtIo.m_128939_(in));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /** Where the room's persisted template lives: {@code generated}/{@code repo}/{@code jar}/{@code none}. */
    public static String source(MinecraftServer server, WingDefinition def) {
        // Uses the same order as read but checks only that a file exists. An unreadable generated
        // file is still labelled "generated".
        Path generated = generatedFile(server, def);
        if (generated != null && Files.isRegularFile(generated)) return "generated";
        Optional<Path> repo = repoFile(def);
        if (repo.isPresent() && Files.isRegularFile(repo.get())) return "repo";
        ResourceLocation file = resourceFile(def);
        if (file != null && server.m_177941_().m_213713_(file).isPresent()) return "jar";
        return "none";
    }

    private static Optional<CompoundTag> readFile(@Nullable Path path) {
        // A missing path, a directory, or an I/O error while reading all give an empty result
        // instead of an exception.
        if (path == null || !Files.isRegularFile(path)) return Optional.empty();
        try (InputStream in = Files.newInputStream(path)) {
            return Optional.of(NbtIo.m_128939_(in));
        } catch (IOException e) {
            return Optional.empty();
        }
    }

    /** Where a save landed: the repo source (+ whether it replaced an older file) and the generated copy (may be null). */
    public record WriteResult(@Nullable Path repoPath, boolean repoBackup, @Nullable Path generatedPath) {}

    /**
     * Write a room's stack: backed up + overwritten into the repo source when the repo
     * folder is known, and stored under generated/ when that path resolves.
     *
     * @throws IOException when either write fails
     */
    public static WriteResult write(MinecraftServer server, WingDefinition def, CompoundTag tag) throws IOException {
        Path repo = repoFile(def).orElse(null);
        boolean backedUp = false;
        // The repo copy is written first, so if it throws, the generated copy is not written at
        // all.
        if (repo != null) {
            // This records whether an older repo file existed before this write. writeAtomic backs
            // up exactly that case.
            backedUp = Files.isRegularFile(repo);
            writeAtomic(repo, tag, true);
        }
        Path generated = generatedFile(server, def);
        // The generated copy never keeps a backup and is simply replaced.
        if (generated != null) writeAtomic(generated, tag, false);
        return new WriteResult(repo, backedUp, generated);
    }

    /** Write via a sibling temp file + rename, optionally backing up the previous contents first. */
    private static void writeAtomic(Path target, CompoundTag tag, boolean keepBackup) throws IOException {
        // Creates missing parent folders, so the first save of a new room works.
        Files.createDirectories(target.getParent());
        if (keepBackup && Files.isRegularFile(target)) {
            // The backup is overwritten on each save, so only the contents from just before the
            // latest save are kept.
            Files.copy(target, target.resolveSibling(target.getFileName() + ".bak"),
                    StandardCopyOption.REPLACE_EXISTING);
        }
        // The temporary file sits in the same directory, so the final move stays within one
        // folder. The target is replaced only after the whole tag has been written out.
        Path tmp = target.resolveSibling(target.getFileName() + ".tmp");
        try (OutputStream out = Files.newOutputStream(tmp)) {
            NbtIo.m_128947_(tag, out);
        }
        Files.move(tmp, target, StandardCopyOption.REPLACE_EXISTING);
    }
}
