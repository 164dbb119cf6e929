// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.components.EditBox, written for RAD Companion from its calls.
package net.minecraft.client.gui.components;

import java.util.function.Consumer;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;

/**
 * A one-line text field: it holds its value (cut to the max length), a cursor and a selection,
 * edits them plainly on typed characters and editing keys while focused and editable, and tells
 * its responder every time the value changes.
 */
public class EditBox extends AbstractWidget {

    private final Font font;
    private String value = "";
    private int maxLength = 32;
    private boolean editable = true;
    private int cursor;
    private int anchor;
    private Consumer<String> responder;
    private Component hint;

    public EditBox(Font font, int x, int y, int width, int height, Component message) {
        super(x, y, width, height, message);
        this.font = font;
    }

    /** getValue */
    public String m_94155_() {
        return value;
    }

    /** setValue: cut to the max length; the cursor goes to the end. */
    public void m_94144_(String text) {
        String v = text == null ? "" : text;
        if (v.length() > maxLength) v = v.substring(0, maxLength);
        value = v;
        cursor = anchor = value.length();
        changed();
    }

    /** setMaxLength: a longer value is cut. */
    public void m_94199_(int length) {
        maxLength = length;
        if (value.length() > length) {
            value = value.substring(0, length);
            cursor = anchor = Math.min(cursor, length);
            changed();
        }
    }

    /** setResponder */
    public void m_94151_(Consumer<String> responder) {
        this.responder = responder;
    }

    /** setEditable */
    public void m_94186_(boolean editable) {
        this.editable = editable;
    }

    /** setHint: shown while the value is empty. */
    public void m_257771_(Component hint) {
        this.hint = hint;
    }

    private void changed() {
        if (responder != null) responder.accept(value);
    }

    private String selected() {
        return value.substring(Math.min(cursor, anchor), Math.max(cursor, anchor));
    }

    /** Replaces the selection (or inserts at the cursor), keeping to the max length. */
    private void insert(String text) {
        StringBuilder clean = new StringBuilder();
        for (char c : text.toCharArray()) if (allowed(c)) clean.append(c);
        int from = Math.min(cursor, anchor);
        int to = Math.max(cursor, anchor);
        int room = maxLength - (value.length() - (to - from));
        String add = clean.length() > room ? clean.substring(0, Math.max(0, room)) : clean.toString();
        value = value.substring(0, from) + add + value.substring(to);
        cursor = anchor = from + add.length();
        changed();
    }

    private void delete(int direction) {
        if (cursor != anchor) {
            insert("");
            return;
        }
        int from = direction < 0 ? Math.max(0, cursor - 1) : cursor;
        int to = direction < 0 ? cursor : Math.min(value.length(), cursor + 1);
        if (from == to) return;
        value = value.substring(0, from) + value.substring(to);
        cursor = anchor = from;
        changed();
    }

    private static boolean allowed(char c) {
        return c >= ' ' && c != 127 && c != '\u00a7';
    }

    private void moveCursor(int pos, boolean select) {
        cursor = Math.max(0, Math.min(value.length(), pos));
        if (!select) anchor = cursor;
    }

    /** A click inside focuses the box and puts the cursor at the end. */
    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // A click always puts the cursor at the end of the value in this stub, unlike Minecraft's
        // EditBox, which places it at the clicked character.
        if (!f_93624_ || button != 0 || !inside(mouseX, mouseY)) return false;
        m_93692_(true);
        moveCursor(value.length(), false);
        return true;
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!m_93696_() || !editable || !f_93624_ || !f_93623_ || !allowed(codePoint)) return false;
        insert(String.valueOf(codePoint));
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !f_93624_ || !f_93623_) return false;
        boolean shift = Screen.m_96638_();
        if (Screen.m_96634_(keyCode)) {
            anchor = 0;
            cursor = value.length();
            return true;
        }
        if (Screen.m_96632_(keyCode)) {
            Minecraft.m_91087_().f_91068_.m_90911_(selected());
            return true;
        }
        if (Screen.m_96630_(keyCode)) {
            if (editable) insert(Minecraft.m_91087_().f_91068_.m_90876_());
            return true;
        }
        if (Screen.m_96628_(keyCode)) {
            Minecraft.m_91087_().f_91068_.m_90911_(selected());
            if (editable) insert("");
            return true;
        }
        switch (keyCode) {
            // Backspace and Delete always remove one character here, while Minecraft's EditBox
            // removes a whole word when Control is held.
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (editable) delete(-1);
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (editable) delete(1);
                return true;
            }
            // The arrow keys always move one character in this stub, unlike Minecraft's EditBox,
            // which jumps by word with Control held.
            case GLFW.GLFW_KEY_LEFT -> {
                moveCursor(cursor - 1, shift);
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                moveCursor(cursor + 1, shift);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                moveCursor(0, shift);
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                moveCursor(value.length(), shift);
                return true;
            }
            default -> {
                return false;
            }
        }
    }

    /** Records the value (or the hint while empty) where the text would be drawn. */
    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Only the text is recorded, cut from its start to fit the width, whereas Minecraft's
        // EditBox also draws the cursor and selection highlight and scrolls to keep the cursor
        // visible.
        int tx = m_252754_() + 4;
        int ty = m_252907_() + (m_93694_() - 8) / 2;
        if (value.isEmpty() && hint != null) {
            g.m_280614_(font, hint, tx, ty, 0x707070, false);
        } else {
            g.m_280056_(font, font.m_92834_(value, m_5711_() - 8), tx, ty, editable ? 0xE0E0E0 : 0x707070, true);
        }
    }

    /**
     * The empty body gives no narration, unlike Minecraft's EditBox, which narrates its message.
     */
    @Override
    protected void m_168797_(NarrationElementOutput output) {
    }
}
