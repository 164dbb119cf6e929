// Stand-in for Forge 1.20.1's net.minecraftforge.eventbus.api.IEventBus, written for RAD Companion from its calls.
package net.minecraftforge.eventbus.api;

import java.util.function.Consumer;

public interface IEventBus {
    /** Adds a listener for the event type the consumer takes (resolved from the lambda or method reference). */
    <T extends Event> void addListener(Consumer<T> consumer);

    <T extends Event> void addListener(EventPriority priority, boolean receiveCancelled, Class<T> eventType, Consumer<T> consumer);

    /** A Class registers its static @SubscribeEvent methods, any other object its instance ones. */
    void register(Object target);

    /** Runs the listeners of the event; true when the event ends up cancelled. */
    boolean post(Event event);
}
