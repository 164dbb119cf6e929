// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.FormattedText, written for RAD Companion from its calls.
package net.minecraft.network.chat;

/** Text that can be measured and drawn; the stand-in's texts give their plain string. */
public interface FormattedText {
    String getString();
}
