// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.Component, written for RAD Companion from its calls.
package net.minecraft.network.chat;

import java.util.List;
import net.minecraft.util.FormattedCharSequence;

public interface Component extends FormattedText {
    /** literal */
    static MutableComponent m_237113_(String text) {
        return new MutableComponent(text, null, new Object[0]);
    }

    /** translatable: shows its language entry, or its key where no language file has one. */
    static MutableComponent m_237115_(String key) {
        return new MutableComponent(null, key, new Object[0]);
    }

    /** translatable with arguments: its language entry with the arguments put in, or its key followed by them. */
    static MutableComponent m_237110_(String key, Object... args) {
        return new MutableComponent(null, key, args);
    }

    /** empty */
    static MutableComponent m_237119_() {
        return new MutableComponent("", null, new Object[0]);
    }

    /** Stand-in helper: this component's own text, without siblings. */
    String ownText();

    /** Stand-in helper: the style of this component. */
    Style style();

    /** Stand-in helper: the appended components. */
    List<Component> siblings();

    /** copy: a new mutable component with the same content, style and siblings. */
    MutableComponent m_6881_();

    /** getVisualOrderText: the text as a sequence to draw (its toString is the plain text). */
    default FormattedCharSequence m_7532_() {
        String text = getString();
        return new FormattedCharSequence() {
            @Override
            public String toString() {
                return text;
            }
        };
    }

    /** The plain text of this component and its siblings. */
    @Override
    default String getString() {
        StringBuilder b = new StringBuilder(ownText());
        for (Component c : siblings()) b.append(c.getString());
        return b.toString();
    }
}
