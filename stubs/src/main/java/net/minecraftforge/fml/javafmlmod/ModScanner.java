// Stand-in for Forge 1.20.1's mod discovery (net.minecraftforge.fml.javafmlmod), written for RAD Companion from its calls.
package net.minecraftforge.fml.javafmlmod;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Constructor;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.List;
import java.util.TreeSet;
import java.util.jar.JarEntry;
import java.util.jar.JarFile;
import java.util.stream.Stream;

import org.tomlj.Toml;
import org.tomlj.TomlArray;
import org.tomlj.TomlParseResult;
import org.tomlj.TomlTable;

import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.loading.FMLEnvironment;

/**
 * Does Forge's part of loading the mod: finds the mod's code (the folder or jar that holds
 * META-INF/mods.toml, or else every folder on the class path), the mod id mods.toml names, the
 * {@link Mod} class with that id and the {@link Mod.EventBusSubscriber} classes. Classes are picked by
 * the annotation named in their class file, then loaded (not initialised) and checked.
 */
public final class ModScanner {
    private static final String MODS_TOML = "META-INF/mods.toml";

    private ModScanner() {
    }

    /** The first modId of META-INF/mods.toml, or null when there is no such file. */
    public static String modId() {
        URL url = loader().getResource(MODS_TOML);
        if (url == null) {
            return null;
        }
        try (InputStream in = url.openStream()) {
            TomlParseResult toml = Toml.parse(in);
            TomlArray mods = toml.getArray("mods");
            if (mods != null && mods.size() > 0 && mods.get(0) instanceof TomlTable first) {
                return first.getString("modId");
            }
            return null;
        } catch (IOException e) {
            throw new IllegalStateException("Cannot read " + url, e);
        }
    }

    /** Constructs the @Mod class whose value is the mod id (the one mods.toml names, or the only @Mod class). */
    public static Object constructMod() {
        String id = modId();
        List<Class<?>> candidates = new ArrayList<>();
        for (Class<?> cls : annotatedClasses(Mod.class)) {
            if (id == null || cls.getAnnotation(Mod.class).value().equals(id)) {
                candidates.add(cls);
            }
        }
        if (candidates.size() != 1) {
            throw new IllegalStateException("Expected one @Mod class" + (id == null ? "" : " for " + id) + ", found " + candidates);
        }
        try {
            Constructor<?> ctor = candidates.get(0).getDeclaredConstructor();
            ctor.setAccessible(true);
            return ctor.newInstance();
        } catch (ReflectiveOperationException e) {
            Throwable cause = e.getCause() != null ? e.getCause() : e;
            if (cause instanceof RuntimeException re) {
                throw re;
            }
            if (cause instanceof Error err) {
                throw err;
            }
            throw new IllegalStateException("Cannot construct " + candidates.get(0), cause);
        }
    }

    /**
     * Registers each @Mod.EventBusSubscriber class of the mod (modid empty or the mod's id) whose dists
     * include this one (the client) on its bus; returns the classes registered.
     */
    public static List<Class<?>> registerSubscribers() {
        String id = modId();
        List<Class<?>> done = new ArrayList<>();
        for (Class<?> cls : annotatedClasses(Mod.EventBusSubscriber.class)) {
            Mod.EventBusSubscriber sub = cls.getAnnotation(Mod.EventBusSubscriber.class);
            if (!sub.modid().isEmpty() && id != null && !sub.modid().equals(id)) {
                continue;
            }
            if (!Arrays.asList(sub.value()).contains(FMLEnvironment.dist)) {
                continue;
            }
            sub.bus().bus().register(cls);
            done.add(cls);
        }
        return done;
    }

    /** The mod's classes that carry the annotation, by name. */
    public static List<Class<?>> annotatedClasses(Class<? extends Annotation> annotation) {
        byte[] descriptor = ("L" + annotation.getName().replace('.', '/') + ";").getBytes(StandardCharsets.UTF_8);
        TreeSet<String> names = new TreeSet<>();
        for (Path root : roots()) {
            try {
                if (Files.isDirectory(root)) {
                    try (Stream<Path> files = Files.walk(root)) {
                        for (Path f : (Iterable<Path>) files::iterator) {
                            String rel = root.relativize(f).toString().replace('\\', '/');
                            if (rel.endsWith(".class") && contains(Files.readAllBytes(f), descriptor)) {
                                names.add(className(rel));
                            }
                        }
                    }
                } else if (Files.isRegularFile(root)) {
                    try (JarFile jar = new JarFile(root.toFile())) {
                        Enumeration<JarEntry> entries = jar.entries();
                        while (entries.hasMoreElements()) {
                            JarEntry e = entries.nextElement();
                            if (e.getName().endsWith(".class")) {
                                try (InputStream in = jar.getInputStream(e)) {
                                    if (contains(in.readAllBytes(), descriptor)) {
                                        names.add(className(e.getName()));
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException e) {
                throw new IllegalStateException("Cannot scan " + root, e);
            }
        }
        List<Class<?>> found = new ArrayList<>();
        for (String name : names) {
            try {
                Class<?> cls = Class.forName(name, false, loader());
                if (cls.isAnnotationPresent(annotation)) {
                    found.add(cls);
                }
            } catch (ClassNotFoundException | LinkageError e) {
                // A class file that names the annotation but does not load is not one of the mod's classes.
            }
        }
        return found;
    }

    /** The folder or jar holding META-INF/mods.toml; without one, every folder on the class path. */
    public static List<Path> roots() {
        List<Path> roots = new ArrayList<>();
        try {
            Enumeration<URL> urls = loader().getResources(MODS_TOML);
            while (urls.hasMoreElements()) {
                URL url = urls.nextElement();
                String s = url.toString();
                if (s.startsWith("jar:file:")) {
                    roots.add(Paths.get(new URL(s.substring(4, s.indexOf("!/"))).toURI()));
                } else if (url.getProtocol().equals("file")) {
                    roots.add(Paths.get(url.toURI()).getParent().getParent());
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot find " + MODS_TOML, e);
        }
        if (roots.isEmpty()) {
            for (String entry : System.getProperty("java.class.path").split(java.io.File.pathSeparator)) {
                Path p = Paths.get(entry);
                if (!entry.isEmpty() && Files.isDirectory(p)) {
                    roots.add(p);
                }
            }
        }
        return roots;
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : ModScanner.class.getClassLoader();
    }

    private static String className(String path) {
        return path.substring(0, path.length() - ".class".length()).replace('/', '.');
    }

    private static boolean contains(byte[] data, byte[] needle) {
        outer:
        for (int i = 0; i <= data.length - needle.length; i++) {
            for (int j = 0; j < needle.length; j++) {
                if (data[i + j] != needle[j]) {
                    continue outer;
                }
            }
            return true;
        }
        return false;
    }
}
