// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.entity.SignText, written for RAD Companion from its calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;

/** The four lines of one side of a sign. Immutable: setting a line returns a new text. */
public final class SignText {
    private final Component[] messages;

    public SignText() {
        this(new Component[] { Component.m_237119_(), Component.m_237119_(), Component.m_237119_(), Component.m_237119_() });
    }

    private SignText(Component[] messages) {
        this.messages = messages;
    }

    public Component m_277138_(int line, boolean filtered) {
        return messages[line];
    }

    public SignText m_276913_(int line, Component message) {
        Component[] next = messages.clone();
        next[line] = message;
        return new SignText(next);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (Component c : messages) {
            if (sb.length() > 0) sb.append(" | ");
            sb.append(c.getString());
        }
        return sb.toString();
    }
}
