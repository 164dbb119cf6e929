// Stand-in for Architectury's dev.architectury.event.EventResult, written for RAD Companion from its reflective
// lookups (a static pass()). Not the real library.
package dev.architectury.event;

/** What a listener answers; pass lets the next listener run (the only answer the mod gives). */
public final class EventResult {
    private static final EventResult PASS = new EventResult();

    private EventResult() {
    }

    public static EventResult pass() {
        return PASS;
    }
}
