// Stand-in for Minecraft 1.20.1's net.minecraft.client.Options, written for RAD Companion from its calls.
package net.minecraft.client;

/** The client options the mod reads. */
public class Options {

    /** hideGui (F1) */
    public boolean f_92062_;
    /** renderDebug (F3) */
    public boolean f_92063_;
}
