// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.state.properties.DirectionProperty, written for RAD Companion from its calls.
package net.minecraft.world.level.block.state.properties;

import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.Direction;

public class DirectionProperty extends Property<Direction> {
    public DirectionProperty(String name) {
        super(name, Direction.class);
    }

    @Override
    public Optional<Direction> parse(String value) {
        // Any direction, any case; Minecraft matches exact names of allowed values only.
        for (Direction d : Direction.values()) {
            if (d.name().equalsIgnoreCase(value)) return Optional.of(d);
        }
        return Optional.empty();
    }

    @Override
    public String nameOf(Direction value) {
        return value.name().toLowerCase(Locale.ROOT);
    }
}
