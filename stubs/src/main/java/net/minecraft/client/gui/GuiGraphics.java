// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.GuiGraphics, written for RAD Companion from its calls.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.joml.Vector3f;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;

/**
 * GUI drawing target. Nothing is drawn: every text drawn (strings, centred strings, tooltips) is
 * recorded with its position (moved by the pose's translation and scale) so the start can print
 * what a screen shows and tests can read it. Fills are recorded too (printed on demand); items and
 * scissors do nothing.
 */
public class GuiGraphics {

    /** One text drawn at a GUI position. */
    public record DrawnText(String text, int x, int y, int color) {
        @Override
        public String toString() {
            return "(" + x + "," + y + ") " + text;
        }
    }

    private final PoseStack pose = new PoseStack();
    private final List<DrawnText> drawn = new ArrayList<>();

    public GuiGraphics() {
    }

    /** Every text drawn so far, in drawing order. */
    public List<DrawnText> drawn() {
        return Collections.unmodifiableList(drawn);
    }

    /** The texts drawn so far, one per line. */
    public String dump() {
        StringBuilder sb = new StringBuilder();
        for (DrawnText t : drawn) sb.append(t).append('\n');
        return sb.toString();
    }

    private void record(String text, int x, int y, int color) {
        if (text == null || text.isEmpty()) return;
        Vector3f p = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x, y, 0));
        drawn.add(new DrawnText(text, Math.round(p.x), Math.round(p.y), color));
    }

    /** pose */
    public PoseStack m_280168_() {
        return pose;
    }

    /** One filled rectangle at GUI positions (recorded; nothing is drawn). */
    public record Fill(int x1, int y1, int x2, int y2, int color) {
        @Override
        public String toString() {
            return String.format("fill (%d,%d)-(%d,%d) #%08X", x1, y1, x2, y2, color);
        }
    }

    private final List<Fill> fills = new ArrayList<>();

    /** Stand-in: the rectangles filled so far, one per line. */
    public String dumpFills() {
        StringBuilder sb = new StringBuilder();
        for (Fill f : fills) sb.append(f).append('\n');
        return sb.toString();
    }

    /** fill: recorded with its position (moved by the pose) and colour */
    public void m_280509_(int x1, int y1, int x2, int y2, int color) {
        Vector3f a = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x1, y1, 0));
        Vector3f b = pose.m_85850_().m_252922_().transformPosition(new Vector3f(x2, y2, 0));
        fills.add(new Fill(Math.round(a.x), Math.round(a.y), Math.round(b.x), Math.round(b.y), color));
    }

    /** fillGradient */
    public void m_280024_(int x1, int y1, int x2, int y2, int colorTop, int colorBottom) {
    }

    /** renderOutline */
    public void m_280637_(int x, int y, int width, int height, int color) {
    }

    /** enableScissor */
    public void m_280588_(int x1, int y1, int x2, int y2) {
    }

    /** disableScissor */
    public void m_280618_() {
    }

    /** drawString of a plain string; returns the x after the text. */
    public int m_280056_(Font font, String text, int x, int y, int color, boolean shadow) {
        record(text, x, y, color);
        return x + font.m_92895_(text);
    }

    /** drawString of a component; returns the x after the text. */
    public int m_280614_(Font font, Component text, int x, int y, int color, boolean shadow) {
        String s = Font.plain(text);
        record(s, x, y, color);
        return x + font.m_92895_(s);
    }

    /** drawString of a formatted character sequence; returns the x after the text. */
    public int m_280649_(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) {
        String s = Font.plain(text);
        record(s, x, y, color);
        return x + font.m_92895_(s);
    }

    /** drawCenteredString of a plain string. */
    public void m_280137_(Font font, String text, int centerX, int y, int color) {
        record(text, centerX - font.m_92895_(text) / 2, y, color);
    }

    /** drawCenteredString of a component. */
    public void m_280653_(Font font, Component text, int centerX, int y, int color) {
        String s = Font.plain(text);
        record(s, centerX - font.m_92895_(s) / 2, y, color);
    }

    /** renderTooltip of one component (recorded like any text). */
    public void m_280557_(Font font, Component text, int x, int y) {
        record(Font.plain(text), x, y, -1);
    }

    /** renderComponentTooltip: one recorded text per line. */
    public void m_280666_(Font font, List<Component> lines, int x, int y) {
        for (int i = 0; i < lines.size(); i++) record(Font.plain(lines.get(i)), x, y + i * Font.LINE_HEIGHT, -1);
    }

    /** renderItem: items are art, nothing is drawn. */
    public void m_280480_(ItemStack stack, int x, int y) {
    }

    /** renderItemDecorations with a count text (recorded, as it is text). */
    public void m_280302_(Font font, ItemStack stack, int x, int y, String countText) {
        record(countText, x, y, -1);
    }
}
