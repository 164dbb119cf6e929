// Stand-in for Minecraft 1.20.1's net.minecraft.server.packs.resources.Resource, written for RAD Companion from its calls.
package net.minecraft.server.packs.resources;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

public class Resource {
    private final String sourceName;
    private final Path file;

    public Resource(String sourceName, Path file) {
        this.sourceName = sourceName;
        this.file = file;
    }

    /** Opens the resource's bytes. */
    public InputStream m_215507_() throws IOException {
        return Files.newInputStream(file);
    }

    /** Stand-in accessors. */
    public BufferedReader openAsReader() throws IOException {
        return Files.newBufferedReader(file, StandardCharsets.UTF_8);
    }

    /**
     * Gives the constructor's name, a pack root's path here, where Minecraft gives the pack's id.
     */
    public String sourceName() {
        return sourceName;
    }

    public Path file() {
        return file;
    }
}
