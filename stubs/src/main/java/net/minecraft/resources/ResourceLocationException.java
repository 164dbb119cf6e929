// Stand-in for Minecraft 1.20.1's exception for an invalid ResourceLocation, written for RAD Companion from its calls.
package net.minecraft.resources;

public class ResourceLocationException extends RuntimeException {
    public ResourceLocationException(String message) {
        super(message);
    }
}
