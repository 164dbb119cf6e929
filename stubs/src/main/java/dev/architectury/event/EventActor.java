// Stand-in for Architectury's dev.architectury.event.EventActor, written for RAD Companion from its reflective
// lookups (the listener interface of an event, answering a result that has a static pass()). Not the real library.
package dev.architectury.event;

/** A listener that acts on an event and answers whether later listeners still run. */
public interface EventActor<T> {
    EventResult act(T event);
}
