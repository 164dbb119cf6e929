// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.Font, written for RAD Companion from its calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import org.joml.Matrix4f;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.FormattedText;
import net.minecraft.util.FormattedCharSequence;

/**
 * Measures text plainly: every character is 6 pixels wide, formatting codes (a section sign and
 * the character after it) take no width, and a line is 9 pixels high. Drawing into the world draws
 * nothing but records the text.
 */
public class Font {

    public static final int CHAR_WIDTH = 6;
    public static final int LINE_HEIGHT = 9;

    /** width of a string */
    public int m_92895_(String text) {
        if (text == null) return 0;
        int n = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            n++;
        }
        return n * CHAR_WIDTH;
    }

    /** width of a component or other formatted text */
    public int m_92852_(FormattedText text) {
        return m_92895_(plain(text));
    }

    /** width of a formatted character sequence */
    public int m_92724_(FormattedCharSequence text) {
        return m_92895_(plain(text));
    }

    /** plainSubstrByWidth: the longest start of the text that fits in the width. */
    public String m_92834_(String text, int maxWidth) {
        if (text == null) return "";
        int w = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
                continue;
            }
            w += CHAR_WIDTH;
            if (w > maxWidth) return text.substring(0, i);
        }
        return text;
    }

    /** split: word-wraps the text into lines no wider than the width (line breaks are kept). */
    public List<FormattedCharSequence> m_92923_(FormattedText text, int maxWidth) {
        List<FormattedCharSequence> out = new ArrayList<>();
        for (String line : wrap(plain(text), maxWidth)) out.add(sequence(line));
        return out;
    }

    private final List<String> worldTexts = new ArrayList<>();

    /** Stand-in: the texts drawn into the world since the last call (the start prints them after a frame). */
    public List<String> takeWorldTexts() {
        List<String> out = new ArrayList<>(worldTexts);
        worldTexts.clear();
        return out;
    }

    /** Draws a string into the world (used for labels over entities): nothing is drawn, the text is recorded. */
    public int m_271703_(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
                         MultiBufferSource buffers, DisplayMode mode, int background, int light) {
        worldTexts.add(text);
        return (int) x + m_92895_(text);
    }

    /** Draws outlined text into the world: nothing is drawn, the text is recorded. */
    public void m_168645_(FormattedCharSequence text, float x, float y, int color, int outlineColor,
                          Matrix4f matrix, MultiBufferSource buffers, int light) {
        worldTexts.add(plain(text));
    }

    /** Word-wraps plain text into lines of at most maxWidth pixels. */
    public List<String> wrap(String text, int maxWidth) {
        List<String> lines = new ArrayList<>();
        int maxChars = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (m_92895_(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) {
                    lines.add(line.toString());
                    line.setLength(0);
                }
                // A word longer than the whole line is cut into pieces.
                while (m_92895_(word) > maxWidth && word.length() > maxChars) {
                    String piece = m_92834_(word, maxWidth);
                    if (piece.isEmpty()) piece = word.substring(0, 1);
                    lines.add(piece);
                    word = word.substring(piece.length());
                }
                line.append(word);
            }
            lines.add(line.toString());
        }
        return lines;
    }

    /** The plain text of a component or other formatted text. */
    public static String plain(FormattedText text) {
        if (text == null) return "";
        if (text instanceof Component c) return c.getString();
        return text.getString();
    }

    /** The plain text of a formatted character sequence. */
    public static String plain(FormattedCharSequence text) {
        if (text == null || text == FormattedCharSequence.f_13691_) return "";
        if (text instanceof Line line) return line.text();
        return text.toString();
    }

    /** A formatted character sequence holding one line of plain text. */
    public static FormattedCharSequence sequence(String text) {
        return new Line(text);
    }

    private record Line(String text) implements FormattedCharSequence {
        @Override
        public String toString() {
            return text;
        }
    }

    /** How text drawn into the world is layered. */
    public enum DisplayMode {
        NORMAL
    }
}
