/*
 * Client menu for the dev room editor. It lists the wings from the latest state snapshot, lets a
 * row be picked by clicking, and sends Load, Save or Clear for the selected wing's id to the
 * server. SanctumClientHandler either opens it or feeds later snapshots into update. update
 * replaces the list but keeps the selection on the same id. The list scrolls by wheel within
 * VISIBLE_ROWS rows. The status line under it keeps its last non-empty message.
 */
package com.belrozo.radcompanion.module.sanctum.client;

import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.sanctum.network.EditorActionC2SPacket;
import com.belrozo.radcompanion.module.sanctum.network.EditorStateS2CPacket;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;

/**
 * The room editor (dev): lists the wings and sends {@link EditorActionC2SPacket}s for the
 * selected wing. The 3D box + grid are drawn in-world by {@link SanctumClientEvents}; this is
 * just the buttons and status.
 */
@OnlyIn(Dist.CLIENT)
public final class EditorScreen extends Screen {

    private static final int PANEL_W = 300;
    private static final int ROW_H = 14;
    /**
     * Click mapping, scroll limits and the button row position all derive from this row count.
     */
    private static final int VISIBLE_ROWS = 9;

    /**
     * The screen's own copy of the list; update refills it in place.
     */
    private final List<EditorStateS2CPacket.WingInfo> wings = new ArrayList<>();
    private String status;
    private int statusColor;

    /**
     * Index into wings; selectedId checks it against the list size before use.
     */
    private int selected;
    /**
     * Index of the wing shown in the first visible row.
     */
    private int scroll;
    private int left;
    private int top;

    public EditorScreen(List<EditorStateS2CPacket.WingInfo> wings, String status, int statusColor) {
        super(Component.m_237113_("Sanctum room editor"));
        this.wings.addAll(wings);
        this.status = status;
        this.statusColor = statusColor;
    }

    /** Merge a fresh state snapshot (keeps the selected wing selected by id). */
    public void update(List<EditorStateS2CPacket.WingInfo> newWings, String newStatus, int newColor) {
        // The id is read before the list is cleared, so the selection can be found again in the
        // new list.
        String keep = selectedId();
        wings.clear();
        wings.addAll(newWings);
        scroll = Math.max(0, Math.min(scroll, wings.size() - VISIBLE_ROWS));
        selected = 0;
        // If the old id is gone, the selection falls back to the first row; with duplicate ids,
        // the last match wins.
        for (int i = 0; i < wings.size(); i++) {
            if (wings.get(i).id().equals(keep)) {
                selected = i;
            }
        }
        // A null or empty status leaves the previous message and its colour in place.
        if (newStatus != null && !newStatus.isEmpty()) {
            this.status = newStatus;
            this.statusColor = newColor;
        }
    }

    private String selectedId() {
        // Gives an empty id when the index is out of range, e.g. on an empty list, and send then
        // skips sending.
        return selected >= 0 && selected < wings.size() ? wings.get(selected).id() : "";
    }

    @Override
    protected void m_7856_() {
        left = (f_96543_ - PANEL_W) / 2;
        // The panel is 200 pixels tall and centred vertically.
        top = (f_96544_ - 200) / 2;
        // Below the 22-pixel title band, nine 14-pixel rows (126) and 30 pixels for hint and
        // status: top + 178, so the 20-pixel buttons end at 198, inside the panel.
        int y = top + 22 + VISIBLE_ROWS * ROW_H + 30;
        // Four 66-pixel buttons with 6-pixel gaps span 282 pixels from left + 8, ending at left +
        // 290 in the 300-wide panel.
        int bw = 66;
        m_142416_(Button.m_253074_(Component.m_237113_("Load"), b -> send(EditorActionC2SPacket.Action.LOAD))
                .m_252987_(left + 8, y, bw, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Save"), b -> send(EditorActionC2SPacket.Action.SAVE))
                .m_252987_(left + 8 + bw + 6, y, bw, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Clear"), b -> send(EditorActionC2SPacket.Action.CLEAR))
                .m_252987_(left + 8 + 2 * (bw + 6), y, bw, 20).m_253136_());
        m_142416_(Button.m_253074_(Component.m_237113_("Close"), b -> m_7379_())
                .m_252987_(left + 8 + 3 * (bw + 6), y, bw, 20).m_253136_());
    }

    private void send(EditorActionC2SPacket.Action action) {
        String id = selectedId();
        if (!id.isEmpty()) {
            RadNetwork.sendToServer(new EditorActionC2SPacket(action, id));
        }
    }

    @Override
    public boolean m_6375_(double mx, double my, int button) {
        int rowsTop = top + 22;
        // Rows are hit-tested across the panel's inner width; the exclusive lower bound matches
        // the nine drawn rows.
        if (mx >= left + 8 && mx <= left + PANEL_W - 8 && my >= rowsTop && my < rowsTop + VISIBLE_ROWS * ROW_H) {
            // A click 30 pixels below rowsTop is row 2, so with scroll 3 it selects wings[5].
            int row = (int) ((my - rowsTop) / ROW_H);
            int index = scroll + row;
            // Clicks on empty rows below the last wing fall through to the buttons.
            if (index >= 0 && index < wings.size()) {
                selected = index;
                return true;
            }
        }
        return super.m_6375_(mx, my, button);
    }

    @Override
    public boolean m_6050_(double mx, double my, double delta) {
        // The largest scroll keeps the last wing in the bottom row: 12 wings give 3, and nine or
        // fewer give 0.
        int max = Math.max(0, wings.size() - VISIBLE_ROWS);
        // Moves one row per wheel event whatever the delta's size; a positive delta scrolls up.
        // The event is always consumed.
        scroll = Math.max(0, Math.min(max, scroll - (int) Math.signum(delta)));
        return true;
    }

    @Override
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        m_280273_(g);
        g.m_280509_(left, top, left + PANEL_W, top + 200, 0xE0101018);
        g.m_280056_(f_96547_, "Sanctum room editor (dev)", left + 8, top + 7, 0xFFFFFF, false);

        int rowsTop = top + 22;
        for (int i = 0; i < VISIBLE_ROWS; i++) {
            int index = scroll + i;
            // Stops early when fewer wings remain than rows fit.
            if (index >= wings.size()) break;
            EditorStateS2CPacket.WingInfo w = wings.get(index);
            int y = rowsTop + i * ROW_H;
            if (index == selected) {
                g.m_280509_(left + 8, y, left + PANEL_W - 8, y + ROW_H - 1, 0x80405090);
            }
            String tag = w.id();
            if (!w.enabled()) tag += " (disabled)";
            g.m_280056_(f_96547_, tag, left + 12, y + 3, w.enabled() ? 0xFFFFFF : 0x888888, false);
            // Size as w x h x d and then the source, right-aligned using the measured text width.
            String meta = w.w() + "x" + w.h() + "x" + w.d() + "  " + w.source();
            g.m_280056_(f_96547_, meta, left + PANEL_W - 12 - f_96547_.m_92895_(meta), y + 3, 0xAAAAAA, false);
        }

        // Usage hint under the list.
        int infoY = rowsTop + VISIBLE_ROWS * ROW_H + 4;
        g.m_280056_(f_96547_, "Load places the room at its editor spot and outlines it. Save writes"
                + " exactly that box.", left + 8, infoY, 0x888888, false);

        if (status != null && !status.isEmpty()) {
            List<FormattedCharSequence> lines = f_96547_.m_92923_(Component.m_237113_(status), PANEL_W - 16);
            // At most two wrapped status lines are drawn; the rest is cut off.
            for (int i = 0; i < lines.size() && i < 2; i++) {
                g.m_280649_(f_96547_, lines.get(i), left + 8, infoY + 12 + i * 10, statusColor, false);
            }
        }
        super.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** Doesn't pause the game; editing happens in the world behind the menu. */
    @Override
    public boolean m_7043_() {
        return false;
    }
}
