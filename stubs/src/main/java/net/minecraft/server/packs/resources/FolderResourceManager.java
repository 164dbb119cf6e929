// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.FolderResourceManager, written for RAD Companion from its calls.
package net.minecraft.server.packs.resources;

import java.io.IOException;
import java.nio.file.FileSystem;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.TreeMap;
import java.util.function.Predicate;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

/**
 * Stand-in only: a plain resource manager over a list of pack roots (folders or zip/jar files),
 * each holding {@code <type>/<namespace>/<path>} (type is "data" or "assets"). Later roots sit on
 * top of earlier ones.
 */
public class FolderResourceManager implements ResourceManager {
    private final String type;
    private final List<Path> roots = new ArrayList<>();

    public FolderResourceManager(String type, List<Path> roots) {
        this.type = type;
        for (Path root : roots) {
            Path opened = open(root);
            if (opened != null) this.roots.add(opened);
        }
    }

    private static Path open(Path root) {
        if (Files.isDirectory(root)) return root;
        if (Files.isRegularFile(root)) {
            try {
                FileSystem fs = FileSystems.newFileSystem(root, (ClassLoader) null);
                return fs.getPath("/");
            } catch (IOException e) {
                return null;
            }
        }
        return null;
    }

    public List<Path> roots() {
        return Collections.unmodifiableList(roots);
    }

    @Override
    public Optional<Resource> m_213713_(ResourceLocation id) {
        for (int i = roots.size() - 1; i >= 0; i--) {
            Path file = roots.get(i).resolve(type).resolve(id.m_135827_()).resolve(id.m_135815_());
            if (Files.isRegularFile(file)) return Optional.of(new Resource(roots.get(i).toString(), file));
        }
        return Optional.empty();
    }

    @Override
    public Map<ResourceLocation, Resource> m_214159_(String path, Predicate<ResourceLocation> filter) {
        // No pack.mcmeta is read, so a pack's filter section, which in Minecraft hides matching
        // files of the packs below it, has no effect here; a later root hides an earlier root's
        // file only by holding a file with the same id.
        Map<ResourceLocation, Resource> found = new TreeMap<>();
        for (Path root : roots) {
            Path typeDir = root.resolve(type);
            if (!Files.isDirectory(typeDir)) continue;
            try (Stream<Path> namespaces = Files.list(typeDir)) {
                for (Path nsDir : namespaces.sorted().toList()) {
                    if (!Files.isDirectory(nsDir)) continue;
                    String ns = name(nsDir);
                    Path dir = nsDir.resolve(path);
                    if (!Files.isDirectory(dir)) continue;
                    try (Stream<Path> files = Files.walk(dir)) {
                        for (Path file : files.filter(Files::isRegularFile).sorted().toList()) {
                            String rel = nsDir.relativize(file).toString().replace('\\', '/');
                            ResourceLocation id = ResourceLocation.m_135820_(ns + ":" + rel);
                            if (id == null || !filter.test(id)) continue;
                            found.put(id, new Resource(root.toString(), file));
                        }
                    }
                }
            } catch (IOException e) {
                // An unreadable pack folder contributes nothing.
            }
        }
        return found;
    }

    private static String name(Path p) {
        String s = p.getFileName().toString();
        return s.endsWith("/") ? s.substring(0, s.length() - 1) : s;
    }
}
