/*
 * Shows a dialogue packet one page at a time in a panel at the bottom of the screen. Text is
 * revealed at a fixed rate per tick, and the page advances on a click inside the panel or a key
 * press. The tick grows the revealed count. Advance either finishes the current page or moves to
 * the next one. rebuildOptions recreates the option buttons whenever the page or packet changes,
 * and shows them only on the last page. The layout fields are set in init and are read by both the
 * button layout and rendering. Choosing an option sends its id to the server.
 */
package com.belrozo.radcompanion.module.sanctum.client;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.sanctum.network.DialogueChoiceC2SPacket;
import com.belrozo.radcompanion.module.sanctum.network.OpenDialogueS2CPacket;
import com.belrozo.radcompanion.module.sanctum.registry.SanctumSounds;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.resources.sounds.SimpleSoundInstance;
import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * Dialogue box for the caretaker: the speaker as a portrait in a side strip, following the
 * cursor, the spoken text typing out char by char, and a click / space / enter to advance.
 * Pages arrive via {@link OpenDialogueS2CPacket}; the option buttons appear on the last page
 * and answer back via {@link DialogueChoiceC2SPacket}.
 */
@OnlyIn(Dist.CLIENT)
public class DialogueScreen extends Screen {

    /**
     * Panel height; rendering, click hit-testing and option placement all derive from it.
     */
    private static final int PANEL_H = 96;
    private static final int PORTRAIT_W = 72;
    /** Typewriter speed in chars per tick. */
    private static final float CHARS_PER_TICK = 1.6F;

    private static final int BG = 0xE6100E16;
    private static final int BORDER = 0xFFB08A3E;
    private static final int BORDER_DIM = 0xFF4A3A22;
    private static final int NAME = 0xFFE8C46A;
    private static final int TEXT = 0xFFE8E0D0;
    private static final int HINT = 0xFF8A8070;

    /**
     * Current packet; replace swaps it while the screen stays open, so nothing else caches its
     * pages.
     */
    private OpenDialogueS2CPacket data;
    /**
     * Index into data.pages(); lastPage and fullText still work if it is past the end.
     */
    private int page;
    /**
     * Revealed character count, kept fractional so 1.6 per tick adds up: after 5 ticks it is 8.0.
     */
    private float shown;
    /**
     * Ticks since the screen opened, never reset by replace; only the blinking advance prompt
     * reads it.
     */
    private int ticks;

    /**
     * Panel position and width are set in init from the screen size.
     */
    private int left;
    private int top;
    private int panelW;

    public DialogueScreen(OpenDialogueS2CPacket data) {
        super(data.speaker());
        this.data = data;
    }

    /** Swaps in a new packet while the screen is open and restarts at its first page. */
    public void replace(OpenDialogueS2CPacket next) {
        this.data = next;
        this.page = 0;
        this.shown = 0.0F;
        // Buttons depend on whether the new packet's first page is also its last.
        rebuildOptions();
    }

    @Override
    protected void m_7856_() {
        // At most 380 wide, leaving 16 pixels each side on narrow screens: a 300-wide screen gives
        // 268.
        panelW = Math.min(380, f_96543_ - 32);
        left = (f_96543_ - panelW) / 2;
        top = f_96544_ - PANEL_H - 14;
        // Rebuilding here restores the option buttons after a resize, once panelW and top are
        // known.
        rebuildOptions();
    }

    private boolean lastPage() {
        // True on the last page and beyond; with a single page, page 0 is already last.
        return page >= data.pages().size() - 1;
    }

    private String fullText() {
        // Clamps page to the last index so the text read is always a real page.
        return data.pages().get(Math.min(page, data.pages().size() - 1)).getString();
    }

    private boolean pageDone() {
        return shown >= fullText().length();
    }

    private void rebuildOptions() {
        // Clears every widget first, so buttons from an earlier page or packet never linger.
        m_169413_();
        if (!lastPage()) return;
        List<OpenDialogueS2CPacket.Option> options = data.options();
        int n = options.size();
        if (n == 0) return;
        int gap = 6;
        // Equal shares of the panel width minus the gaps, capped at 118: with panelW 380 and 4
        // options, (380 - 18) / 4 = 90.
        int w = Math.min(118, (panelW - gap * (n - 1)) / n);
        int total = w * n + gap * (n - 1);
        // The row is centred on the screen, which is also the panel's centre.
        int x = (f_96543_ - total) / 2;
        // Buttons sit 26 pixels above the panel, so their 20-pixel height leaves a 6-pixel gap.
        int y = top - 26;
        for (OpenDialogueS2CPacket.Option option : options) {
            String id = option.id();
            m_142416_(Button.m_253074_(option.label(), b -> choose(id))
                    .m_252987_(x, y, w, 20)
                    .m_253136_());
            x += w + gap;
        }
    }

    private void choose(String id) {
        RadNetwork.sendToServer(new DialogueChoiceC2SPacket(id));
        // Only these two ids close the screen; after any other choice it stays open, and a later
        // dialogue packet lands in replace.
        if ("farewell".equals(id) || "return".equals(id)) m_7379_();
    }

    private void advance() {
        // The first press on an unfinished page reveals all of it rather than turning the page.
        if (!pageDone()) {
            shown = fullText().length();
            return;
        }
        // On a finished last page a press does nothing; only the option buttons lead on.
        if (!lastPage()) {
            page++;
            shown = 0.0F;
            playUi(SanctumSounds.DIALOGUE_PAGE.get(), 1.0F);
            rebuildOptions();
        }
    }

    private void playUi(SoundEvent sound, float pitch) {
        Minecraft.m_91087_().m_91106_()
                .m_120367_(SimpleSoundInstance.m_119755_(sound, pitch, 0.6F));
    }

    @Override
    public void m_86600_() {
        ticks++;
        if (!pageDone()) {
            int before = (int) shown;
            // Capped at the text length, so pageDone becomes true exactly when the whole page is
            // out.
            shown = Math.min(fullText().length(), shown + CHARS_PER_TICK);
            // A blip every 12 revealed characters.
            if ((int) shown / 12 != before / 12) {
                playUi(SoundEvents.f_11713_, 1.6F + Minecraft.m_91087_().f_91073_.f_46441_.m_188501_() * 0.3F);
            }
        }
    }

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Widgets get the click first; a click on an option button never also advances the page.
        if (super.m_6375_(mouseX, mouseY, button)) return true;
        // Any other click inside the panel, edges included, advances the page; clicks elsewhere
        // are reported as unhandled.
        if (mouseX >= left && mouseX <= left + panelW && mouseY >= top && mouseY <= top + PANEL_H) {
            advance();
            return true;
        }
        return false;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        // Space, Enter and numpad Enter advance the dialogue.
        if (keyCode == 32
                || keyCode == 257
                || keyCode == 335) {
            advance();
            return true;
        }
        // Other keys keep the base screen's handling.
        return super.m_7933_(keyCode, scanCode, modifiers);
    }

    // The game keeps running while the dialogue is open.
    @Override
    public boolean m_7043_() {
        return false;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        // Soft vignette at the bottom, then the panel on top of it.
        g.m_280024_(0, f_96544_ - PANEL_H - 60, f_96543_, f_96544_, 0x00000000, 0xA0000000);
        g.m_280509_(left, top, left + panelW, top + PANEL_H, BG);
        g.m_280637_(left, top, panelW, PANEL_H, BORDER);
        g.m_280637_(left + 2, top + 2, panelW - 4, PANEL_H - 4, BORDER_DIM);

        // Portrait: the speaker, following the cursor.
        g.m_280509_(left + 5, top + 5, left + PORTRAIT_W, top + PANEL_H - 5, 0xFF1C1824);
        g.m_280637_(left + 5, top + 5, PORTRAIT_W - 5, PANEL_H - 10, BORDER_DIM);
        // The speaker is looked up by entity id each frame; if it isn't found or isn't living, the
        // portrait frame stays empty.
        Entity speaker = Minecraft.m_91087_().f_91073_ == null ? null
                : Minecraft.m_91087_().f_91073_.m_6815_(data.entityId());
        if (speaker instanceof LivingEntity living) {
            // px is the centre of the strip's inner width; py lies 34 pixels below the panel's
            // bottom edge.
            int px = left + 5 + (PORTRAIT_W - 5) / 2;
            int py = top + PANEL_H + 34;
            g.m_280588_(left + 6, top + 6, left + PORTRAIT_W - 1, top + PANEL_H - 6);
            InventoryScreen.m_274545_(g, px, py, 48,
                    px - mouseX, py - 100 - mouseY, living);
            g.m_280618_();
        }

        // Text column.
        int textX = left + PORTRAIT_W + 8;
        // The column runs from 8 pixels right of the strip to 10 pixels short of the panel's right
        // edge.
        int textW = panelW - PORTRAIT_W - 18;
        g.m_280614_(f_96547_, data.speaker(), textX, top + 8, NAME, false);

        String full = fullText();
        // Only the revealed prefix is wrapped, so lines reflow as characters appear; shown is
        // truncated toward zero.
        String visible = full.substring(0, Math.min(full.length(), (int) shown));
        List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(visible), textW);
        int y = top + 22;
        for (FormattedCharSequence line : lines) {
            // Keeps the bottom 18 pixels for the counter, so at most six lines show, at offsets 22
            // through 72.
            if (y > top + PANEL_H - 18) break;
            g.m_280649_(f_96547_, line, textX, y, TEXT, false);
            y += 10;
        }

        // Page hint and advance prompt.
        String counter = (page + 1) + "/" + data.pages().size();
        g.m_280056_(f_96547_, counter, left + panelW - 8 - f_96547_.m_92895_(counter), top + PANEL_H - 13, HINT, false);
        // Blinks on a 20-tick cycle, visible for the first 10 ticks, and only when a finished page
        // has a next one.
        if (pageDone() && !lastPage() && (ticks / 10) % 2 == 0) {
            g.m_280056_(f_96547_, "\u25bc", left + panelW - 20 - f_96547_.m_92895_(counter), top + PANEL_H - 13, NAME, false);
        }

        super.m_88315_(g, mouseX, mouseY, partialTick);
    }
}
