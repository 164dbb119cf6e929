// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.Property, written for RAD Companion from its calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Optional;

public abstract class Property<T> {
    private final String name;
    private final Class<T> type;

    protected Property(String name, Class<T> type) {
        this.name = name;
        this.type = type;
    }

    public String name() {
        return name;
    }

    public Class<T> type() {
        return type;
    }

    /** The value named by the string, or empty when it names none. */
    public abstract Optional<T> parse(String value);

    /** The value's name as written in NBT. */
    public abstract String nameOf(T value);

    @Override
    public String toString() {
        return name;
    }
}
