/*
 * Button drawn as flat layered rectangles in place of the stock look. Its colors follow three
 * states, inactive, lit (hovered or selected while active) and idle, and its label is centred.
 */
package com.belrozo.radcompanion.module.milestone.client;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Small framed Slate action button used in place of vanilla gray buttons.
 * A double-bezel with a flat fill, bright-gold border on hover/selected
 * states, dim border otherwise.
 */
@OnlyIn(Dist.CLIENT)
public final class SlateActionButton extends Button {
    public static final int FRAME_OUTER    = 0xFF101218;
    public static final int FRAME_BEVEL_LIGHT = 0xFF3F4657;
    public static final int GOLD_BRIGHT    = 0xFFE5C158;
    public static final int GOLD_DARK      = 0xFF6B521A;
    public static final int TRAY_BG        = 0xFF13161C;
    public static final int CARD_BG        = 0xFF21252E;
    public static final int CARD_HOVER     = 0xFF2B313E;
    public static final int CARD_SELECTED_BG = 0xFF1A4F5C;
    public static final int TEXT_PRIMARY   = 0xFFE6E1D8;
    public static final int TEXT_MUTED     = 0xFF7B818E;

    /**
     * Fixed at construction, it keeps the button lit without hover.
     */
    private final boolean selected;

    public SlateActionButton(int x, int y, int width, int height, Component message, OnPress onPress) {
        // Delegates with selected false.
        this(x, y, width, height, message, onPress, false);
    }

    public SlateActionButton(int x, int y, int width, int height, Component message, OnPress onPress, boolean selected) {
        super(x, y, width, height, message, onPress, f_252438_);
        this.selected = selected;
    }

    @Override
    public void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = this.m_252754_();
        int y = this.m_252907_();
        int w = this.m_5711_();
        int h = this.m_93694_();
        // Selection lights only an active button; an inactive one always uses the muted colors
        // whatever its hover or selection.
        boolean lit = this.f_93623_ && (this.m_198029_() || selected);

        int trimColor = !this.f_93623_ ? 0xFF2B2F3A
                : lit ? GOLD_BRIGHT
                : GOLD_DARK;
        // The fill gives selection priority over hover, while the trim and the highlight treat
        // both alike.
        int fillColor = !this.f_93623_ ? TRAY_BG
                : selected ? CARD_SELECTED_BG
                : this.m_198029_() ? CARD_HOVER
                : CARD_BG;
        int topHighlight = !this.f_93623_ ? 0xFF1A1E26
                : lit ? FRAME_BEVEL_LIGHT
                : 0xFF2D3340;

        g.m_280509_(x, y, x + w, y + h, FRAME_OUTER);
        g.m_280509_(x + 1, y + 1, x + w - 1, y + h - 1, trimColor);
        g.m_280509_(x + 2, y + 2, x + w - 2, y + h - 2, fillColor);
        // A one-pixel strip along the top of the fill; it is drawn after the fill so it covers the
        // fill's first row.
        g.m_280509_(x + 2, y + 2, x + w - 2, y + 3, topHighlight);

        Font font = Minecraft.m_91087_().f_91062_;
        int textColor = this.f_93623_ ? TEXT_PRIMARY : TEXT_MUTED;
        // (h - 8) / 2 centres text about eight pixels tall, so a height of 20 puts it at y + 6.
        g.m_280653_(font, this.m_6035_(), x + w / 2, y + (h - 8) / 2, textColor);
    }
}
