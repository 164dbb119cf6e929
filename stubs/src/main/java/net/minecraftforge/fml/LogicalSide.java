// Stand-in for Forge 1.20.1's net.minecraftforge.fml.LogicalSide, written for RAD Companion from its calls.
package net.minecraftforge.fml;

/** The logical side an event happens on: the client, or the (integrated) server. */
public enum LogicalSide {
    CLIENT,
    SERVER;

    public boolean isClient() {
        return this == CLIENT;
    }
}
