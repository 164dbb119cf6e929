// Stand-in for Architectury's dev.architectury.event.Event, written for RAD Companion from its reflective
// lookups (a static event object with register(listener)). Not the real library.
package dev.architectury.event;

import java.util.ArrayList;
import java.util.List;

/** An event other mods listen to: it holds its listeners; the mod that owns it calls them. */
public final class Event<T> {
    private final List<T> listeners = new ArrayList<>();

    public void register(T listener) {
        listeners.add(listener);
    }

    /** The registered listeners, in registration order (for the owning stand-in to call). */
    public List<T> listeners() {
        return List.copyOf(listeners);
    }
}
