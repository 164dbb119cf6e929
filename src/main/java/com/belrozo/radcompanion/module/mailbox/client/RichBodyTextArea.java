/*
 * Keeps an editable body string together with a caret, a selection anchor and a pixel scroll
 * offset. After every edit it re-wraps the string into visual lines and keeps the caret on screen.
 * Mouse and key handlers map screen points to string indices through those visual lines and move
 * the caret and anchor. Edits go through a single range-replacement path, which enforces the
 * length limit, rebuilds the layout and notifies the listener. Formatting pairs of the form "&X"
 * are stored in the text as-is and drawn in a separate tint. A bounded undo/redo history holds
 * snapshots of text, caret and anchor.
 */
package com.belrozo.radcompanion.module.mailbox.client;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.Consumer;
import java.util.regex.Pattern;

import net.minecraft.SharedConstants;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import org.lwjgl.glfw.GLFW;

/**
 * Multi-line, word-wrapping editable text area for the mail body.
 *
 *  1. Selectable text. Click places the cursor, shift-click/drag extends the
 *     selection, double-click selects a word, triple-click selects a whole
 *     paragraph, Ctrl+A selects everything. Keyboard movement supports
 *     arrows, Home/End, Ctrl+Home / Ctrl+End, Ctrl+Left/Right for word
 *     jumping, and Shift variants for extending the selection.
 *  2. Format-code toolbar integration. {@link #applyFormatting(String)}
 *     wraps the current selection with the given code (e.g. "&c") and
 *     appends the reset code "&r" after the selection. If nothing is
 *     selected, the code is inserted at the caret.
 *
 * Visual lines are rebuilt by simulating word-wrapping against the inner
 * width on every edit; the stored text itself keeps only explicit newlines.
 */
@OnlyIn(Dist.CLIENT)
public class RichBodyTextArea extends AbstractWidget {

    // --- Visual metrics ---
    private static final int PAD_X = 5;
    private static final int PAD_Y = 4;
    /**
     * Each visual line takes this many pixels in layout, hit testing, caret placement and scroll
     * limits, so changing it shifts all of them together.
     */
    private static final int LINE_H = 10;
    private static final int SCROLLBAR_W = 4;
    /**
     * Number of snapshots kept. When a new snapshot goes over this limit, the oldest one is
     * dropped.
     */
    private static final int MAX_UNDO = 60;

    // --- Colors ---
    private static final int BG_COLOR = -15855594;
    private static final int BORDER_UNFOCUSED = -12630441;
    private static final int BORDER_FOCUSED = -1719976;
    private static final int SEL_FOCUSED = -1440322686;
    private static final int SEL_UNFOCUSED = 1713793922;
    private static final int TEXT_COLOR = -1646120;
    private static final int CODE_COLOR = -3826888;      // format-code tint
    private static final int PLACEHOLDER_COLOR = -10262413;
    private static final int CURSOR_COLOR = -2602;

    /**
     * Matches the same "&" pairs that isFormatCodeChar accepts; it is used only when stripping
     * codes for a reset.
     */
    private static final Pattern FORMAT_CODE_PATTERN = Pattern.compile("&[0-9a-fk-orA-FK-OR]");

    private final Font font;
    private final String placeholder;

    private String value = "";
    private int maxLength = 4000;
    /**
     * Caret and anchor are both kept within 0..value.length(); when they are equal there is no
     * selection.
     */
    private int cursor = 0;            // caret (moving end)
    private int selectionAnchor = 0;   // anchor (stationary end during shift selection)
    /**
     * Vertical scroll in pixels, clamped to 0..(visual line count × LINE_H − innerHeight()).
     */
    private double scrollY = 0;
    private boolean dragging = false;
    private long lastClickTimeMs = 0;
    /**
     * -1 before the first click. Clicks are compared against this index and time to count double
     * and triple clicks.
     */
    private int lastClickIndex = -1;
    private int clickStreak = 0;

    private Consumer<String> valueListener;

    /**
     * Rebuilt from value on every change and never empty, so lookups by caret position always find
     * a line.
     */
    private final List<VisualLine> visualLines = new ArrayList<>();
    /**
     * Both deques are used as stacks with push/pop at the head, so the oldest snapshot sits at the
     * tail.
     */
    private final Deque<UndoState> undoStack = new ArrayDeque<>();
    private final Deque<UndoState> redoStack = new ArrayDeque<>();

    public RichBodyTextArea(Font font, int x, int y, int width, int height, String placeholder) {
        super(x, y, width, height, Component.m_237113_("Body"));
        this.font = font;
        this.placeholder = placeholder == null ? "" : placeholder;
        // Builds the initial single empty line so rendering and caret lookups work before any text
        // is set.
        rebuildVisualLines();
    }

    // --- Public API ---

    public void setCharacterLimit(int limit) {
        // Raising the limit has no effect on existing text; setValue and later edits enforce the
        // new value.
        this.maxLength = Math.max(1, limit);
    }

    public void setValueListener(Consumer<String> listener) {
        this.valueListener = listener;
    }

    public String getValue() { return value; }

    public void setValue(String newValue) {
        // Replaces the text without touching the history path: both stacks are cleared, the
        // listener is not called, and the caret keeps its old index clamped to the new length,
        // with the selection collapsed.
        String clean = sanitize(newValue);
        if (clean.length() > maxLength) {
            clean = clean.substring(0, maxLength);
        }
        this.value = clean;
        this.cursor = Mth.m_14045_(this.cursor, 0, value.length());
        this.selectionAnchor = this.cursor;
        undoStack.clear();
        redoStack.clear();
        rebuildVisualLines();
        clampScroll();
    }

    public boolean hasSelection() {
        return cursor != selectionAnchor;
    }

    public int getSelectionStart() {
        return Math.min(cursor, selectionAnchor);
    }

    public int getSelectionEnd() {
        return Math.max(cursor, selectionAnchor);
    }

    public String getSelectedText() {
        if (!hasSelection()) return "";
        return value.substring(getSelectionStart(), getSelectionEnd());
    }

    /**
     * Wrap the current selection with {@code code} (e.g. {@code "&c"}) and
     * append the reset code {@code "&r"} right after the wrapped segment,
     * unless an {@code "&r"} already follows it. Applying {@code "&r"} strips
     * all format codes from the selection instead. When there is no
     * selection, the code is inserted at the caret.
     */
    public void applyFormatting(String code) {
        // The undo snapshot is taken before branching, so every formatting path, including a plain
        // insertion at the caret, can be undone in one step.
        if (code == null || code.isEmpty()) return;
        pushUndo();
        if (!hasSelection()) {
            insertAtCursorInternal(code);
            return;
        }
        int rawStart = getSelectionStart();
        int rawEnd = getSelectionEnd();

        if ("&r".equalsIgnoreCase(code)) {
            // "&r" means "reset" — strip every existing &-code from the
            // selected range so the result is plain text.
            String selected = value.substring(rawStart, rawEnd);
            // Removes every "&X" pair in the range. The new selection covers the stripped text,
            // for example selecting "&cred&r" gives "red", selected.
            String stripped = FORMAT_CODE_PATTERN.matcher(selected).replaceAll("");
            replaceRangeInternal(rawStart, rawEnd, stripped,
                    rawStart, rawStart + stripped.length());
            return;
        }

        // Trim surrounding whitespace from the wrapped range, unless the
        // selection is whitespace only.
        int wrapStart = rawStart;
        int wrapEnd = rawEnd;
        while (wrapStart < wrapEnd && Character.isWhitespace(value.charAt(wrapStart))) wrapStart++;
        while (wrapEnd > wrapStart && Character.isWhitespace(value.charAt(wrapEnd - 1))) wrapEnd--;
        if (wrapStart == wrapEnd) {
            wrapStart = rawStart;
            wrapEnd = rawEnd;
        }
        String inner = value.substring(wrapStart, wrapEnd);
        // Case-insensitive check so an existing "&r" or "&R" right after the range is reused
        // rather than doubled.
        boolean alreadyResetAfter = wrapEnd + 2 <= value.length()
                && value.regionMatches(true, wrapEnd, "&r", 0, 2);
        String replacement = alreadyResetAfter
                ? code + inner
                : code + inner + "&r";
        int newSelStart = wrapStart + code.length();
        int newSelEnd = newSelStart + inner.length();
        // Goes through replaceRangeInternal, so if the added codes would push the text past
        // maxLength, nothing changes apart from the undo snapshot already pushed.
        replaceRangeInternal(wrapStart, wrapEnd, replacement, newSelStart, newSelEnd);
    }

    public void insertText(String text) {
        if (text == null || text.isEmpty()) return;
        insertAtCursor(text);
    }

    // --- Edit operations with undo ---

    private void pushUndo() {
        // Snapshot of the state before an edit. An identical snapshot on top of the stack is not
        // pushed twice, because records compare by value.
        UndoState snap = new UndoState(value, cursor, selectionAnchor);
        if (!undoStack.isEmpty() && undoStack.peek().equals(snap)) return;
        undoStack.push(snap);
        while (undoStack.size() > MAX_UNDO) {
            undoStack.removeLast();
        }
        // Any new edit discards the redo branch.
        redoStack.clear();
    }

    private void undo() {
        if (undoStack.isEmpty()) return;
        // The current state moves to the redo stack before restoring, so redo can return to it.
        // Restored indices are clamped against the restored text.
        redoStack.push(new UndoState(value, cursor, selectionAnchor));
        UndoState prev = undoStack.pop();
        value = prev.text();
        cursor = Mth.m_14045_(prev.cursor(), 0, value.length());
        selectionAnchor = Mth.m_14045_(prev.anchor(), 0, value.length());
        onValueChanged();
    }

    private void redo() {
        if (redoStack.isEmpty()) return;
        undoStack.push(new UndoState(value, cursor, selectionAnchor));
        UndoState next = redoStack.pop();
        value = next.text();
        cursor = Mth.m_14045_(next.cursor(), 0, value.length());
        selectionAnchor = Mth.m_14045_(next.anchor(), 0, value.length());
        onValueChanged();
    }

    private void insertAtCursor(String text) {
        pushUndo();
        insertAtCursorInternal(text);
    }

    /**
     * Replaces the selection (or inserts at the caret) with sanitized text and leaves the caret
     * collapsed after it.
     */
    private void insertAtCursorInternal(String text) {
        String clean = sanitize(text);
        int start = getSelectionStart();
        int end = getSelectionEnd();
        // Room left once the selection is removed. Example: limit 10, text length 8, 2 chars
        // selected gives 10 − 6 = 4, so a longer paste is cut to 4 chars.
        int available = maxLength - (value.length() - (end - start));
        // When the text is already full, typing over nothing is ignored; an empty replacement of a
        // selection still has room, because removing the selection frees space.
        if (available <= 0) return;
        if (clean.length() > available) clean = clean.substring(0, available);
        int nextPos = start + clean.length();
        replaceRangeInternal(start, end, clean, nextPos, nextPos);
    }

    /**
     * The single mutation point. It rebuilds the layout, scrolls to the caret and calls the
     * listener. An edit that would grow the text past maxLength is dropped whole, and the caret
     * and anchor stay as they were.
     */
    private void replaceRangeInternal(int start, int end, String replacement,
                                    int newAnchor, int newCursor) {
        int newLen = value.length() - (end - start) + replacement.length();
        if (newLen > maxLength && newLen > value.length()) return;
        value = value.substring(0, start) + replacement + value.substring(end);
        selectionAnchor = Mth.m_14045_(newAnchor, 0, value.length());
        cursor = Mth.m_14045_(newCursor, 0, value.length());
        onValueChanged();
    }

    private void onValueChanged() {
        rebuildVisualLines();
        ensureCursorVisible();
        if (valueListener != null) valueListener.accept(value);
    }

    private static String sanitize(String raw) {
        if (raw == null) return "";
        // CRLF is converted before lone CR so a Windows line break becomes one newline, not two.
        String normalized = raw.replace("\r\n", "\n").replace("\r", "\n");
        // Keep only newlines and characters allowed in chat.
        StringBuilder sb = new StringBuilder(normalized.length());
        for (int i = 0; i < normalized.length(); i++) {
            char c = normalized.charAt(i);
            // Any character the game's chat check rejects is dropped, except newline, which is
            // kept as the paragraph separator.
            if (c == '\n' || SharedConstants.m_136188_(c)) {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    // --- Visual line rebuilding / hit testing ---

    private int innerWidth() {
        // Width available to text: the widget width minus padding on both sides, the scrollbar and
        // 2 more pixels, with a floor of 20. A 200-wide widget wraps at 184.
        return Math.max(20, f_93618_ - PAD_X * 2 - SCROLLBAR_W - 2);
    }

    private int innerHeight() {
        return Math.max(LINE_H, f_93619_ - PAD_Y * 2);
    }

    /**
     * Splits value at each newline into paragraphs and breaks each paragraph into half-open
     * [start,end) ranges that fit innerWidth(). The newline itself never belongs to any range.
     */
    private void rebuildVisualLines() {
        visualLines.clear();
        int maxW = innerWidth();
        int len = value.length();
        int paraStart = 0;
        while (true) {
            int nl = value.indexOf('\n', paraStart);
            int paraEnd = nl == -1 ? len : nl;
            // An empty paragraph, for example between two consecutive newlines or after a trailing
            // newline, still gets a zero-length line so the caret can sit there.
            if (paraStart == paraEnd) {
                visualLines.add(new VisualLine(paraStart, paraEnd));
            } else {
                int pos = paraStart;
                while (pos < paraEnd) {
                    String rem = value.substring(pos, paraEnd);
                    // Leading part of the rest of the paragraph that fits maxW, as returned by the
                    // font.
                    String fit = font.m_92834_(rem, maxW);
                    int fitLen = fit.length();
                    if (fitLen <= 0) fitLen = 1; // always make some forward progress
                    int lineEnd = pos + fitLen;
                    if (lineEnd < paraEnd) {
                        // When the fit stops mid-paragraph, the break moves back to just after the
                        // last space inside this line. Example: "hello world" fitting as "hello
                        // wo" becomes "hello " then "world". With no space, the cut stays
                        // mid-word.
                        int lastSpace = value.lastIndexOf(' ', lineEnd - 1);
                        if (lastSpace >= pos) lineEnd = lastSpace + 1;
                    }
                    visualLines.add(new VisualLine(pos, lineEnd));
                    pos = lineEnd;
                }
            }
            if (nl == -1) break;
            paraStart = nl + 1;
        }
        if (visualLines.isEmpty()) visualLines.add(new VisualLine(0, 0));
    }

    /**
     * Maps a string index to the visual line that shows it. An index past the last match falls
     * back to the last line.
     */
    private int findVisualLineIndex(int charIdx) {
        int clamped = Mth.m_14045_(charIdx, 0, value.length());
        for (int i = 0; i < visualLines.size(); i++) {
            VisualLine vl = visualLines.get(i);
            if (clamped >= vl.start() && clamped <= vl.end()) {
                // When the caret lands exactly on a wrap boundary between two
                // visual lines (end of line N == start of line N+1), place it
                // at the start of the next line.
                if (clamped == vl.end() && i + 1 < visualLines.size()) {
                    VisualLine next = visualLines.get(i + 1);
                    if (next.start() == clamped) return i + 1;
                }
                return i;
            }
        }
        return Math.max(0, visualLines.size() - 1);
    }

    private int indexAtPoint(double mouseX, double mouseY) {
        if (visualLines.isEmpty()) return 0;
        int innerTop = m_252907_() + PAD_Y;
        // Converts the mouse Y to a content pixel by adding scrollY, then to a line index clamped
        // into range, so clicks above or below the text land on the first or last line.
        int relY = (int) Math.floor(mouseY - innerTop + scrollY);
        int lineIdx = Mth.m_14045_(relY / LINE_H, 0, visualLines.size() - 1);
        VisualLine vl = visualLines.get(lineIdx);
        String lineStr = value.substring(vl.start(), vl.end());
        double targetX = mouseX - (m_252754_() + PAD_X);
        if (targetX <= 0) return vl.start();
        int bestOffset = lineStr.length();
        int accW = 0;
        // Picks the nearest character boundary: a point is before character i when it falls left
        // of that character's midpoint. With 6-pixel characters, x = 8 gives offset 1, because 8
        // is past 3 but short of 9.
        for (int i = 0; i < lineStr.length(); i++) {
            int cw = font.m_92895_(String.valueOf(lineStr.charAt(i)));
            if (targetX < accW + cw * 0.5) {
                bestOffset = i;
                break;
            }
            accW += cw;
        }
        return vl.start() + bestOffset;
    }

    private void clampScroll() {
        int totalH = visualLines.size() * LINE_H;
        int maxScroll = Math.max(0, totalH - innerHeight());
        scrollY = Mth.m_14008_(scrollY, 0, maxScroll);
    }

    private void ensureCursorVisible() {
        int lineIdx = findVisualLineIndex(cursor);
        int lineTop = lineIdx * LINE_H;
        int lineBottom = lineTop + LINE_H;
        int viewH = innerHeight();
        // Scrolls just enough to bring the caret's line fully into the view, either aligning it to
        // the top or its bottom to the view's bottom.
        if (lineTop < scrollY) {
            scrollY = lineTop;
        } else if (lineBottom > scrollY + viewH) {
            scrollY = lineBottom - viewH;
        }
        clampScroll();
    }

    // --- Word helpers ---

    private static boolean isWordChar(char c) {
        return Character.isLetterOrDigit(c) || c == '_' || c == '\'';
    }

    /**
     * Ctrl-Left and Ctrl-Backspace target. It first skips non-word characters backwards, then the
     * word itself, so from the end of "foo  " it returns 0, the start of "foo".
     */
    private int findWordStart(int pos) {
        int i = Mth.m_14045_(pos, 0, value.length());
        // If on a non-word character, skip back through punctuation/space.
        while (i > 0 && !isWordChar(value.charAt(i - 1))) i--;
        // Then walk back through the word.
        while (i > 0 && isWordChar(value.charAt(i - 1))) i--;
        return i;
    }

    /**
     * Mirror of findWordStart moving forward: it skips non-word characters, then the word, ending
     * just past it.
     */
    private int findWordEnd(int pos) {
        int i = Mth.m_14045_(pos, 0, value.length());
        int len = value.length();
        while (i < len && !isWordChar(value.charAt(i))) i++;
        while (i < len && isWordChar(value.charAt(i))) i++;
        return i;
    }

    private void selectWordAt(int pos) {
        int len = value.length();
        // Empty text leaves the selection unchanged. Otherwise the index is clamped to the last
        // character.
        if (len == 0) return;
        int p = Mth.m_14045_(pos, 0, len - 1);
        // Lets a double-click just after a word, such as at its end or on the following space,
        // select that word instead of the space.
        if (!isWordChar(value.charAt(p)) && p > 0 && isWordChar(value.charAt(p - 1))) p--;
        if (isWordChar(value.charAt(p))) {
            int s = p;
            int e = p + 1;
            while (s > 0 && isWordChar(value.charAt(s - 1))) s--;
            while (e < len && isWordChar(value.charAt(e))) e++;
            selectionAnchor = s;
            cursor = e;
        } else {
            // On a non-word character with no word before it, only that single character is
            // selected.
            selectionAnchor = p;
            cursor = Math.min(len, p + 1);
        }
    }

    private void selectParagraphAt(int pos) {
        int p = Mth.m_14045_(pos, 0, value.length());
        // Searching back from p − 1 means a click right after a newline starts the paragraph at p
        // rather than the one before. The selection stops before the closing newline.
        int s = value.lastIndexOf('\n', p - 1);
        int e = value.indexOf('\n', p);
        selectionAnchor = s == -1 ? 0 : s + 1;
        cursor = e == -1 ? value.length() : e;
    }

    // --- Input handling ---

    @Override
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        // Only the primary button is handled. A click outside the box also ends any drag in
        // progress.
        if (!this.f_93624_ || !this.f_93623_ || button != 0) return false;
        if (!m_5953_(mouseX, mouseY)) {
            this.dragging = false;
            return false;
        }
        this.m_93692_(true);
        int idx = indexAtPoint(mouseX, mouseY);
        long now = System.currentTimeMillis();
        // A click counts toward a streak when it comes within 350 ms of the previous one and
        // within one character of it. The streak caps at 3, so further rapid clicks keep selecting
        // the paragraph.
        if (now - lastClickTimeMs <= 350 && Math.abs(idx - lastClickIndex) <= 1) {
            clickStreak = Math.min(3, clickStreak + 1);
        } else {
            clickStreak = 1;
        }
        lastClickTimeMs = now;
        lastClickIndex = idx;
        if (clickStreak == 2) {
            selectWordAt(idx);
            dragging = false;
        } else if (clickStreak >= 3) {
            selectParagraphAt(idx);
            dragging = false;
        } else {
            cursor = idx;
            // With shift held, the anchor stays put, so a click extends the existing selection.
            if (!Screen.m_96638_()) selectionAnchor = idx;
            // Only single clicks start a drag. Word and paragraph selections are not extended by
            // dragging.
            dragging = true;
        }
        ensureCursorVisible();
        return true;
    }

    @Override
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        if (!this.f_93624_ || !this.f_93623_ || button != 0 || !dragging) return false;
        // Dragging above or below the text area scrolls 6 pixels per drag event before the caret
        // is re-hit-tested, which gives auto-scrolling selection.
        if (mouseY < m_252907_() + PAD_Y) {
            scrollY -= 6;
            clampScroll();
        } else if (mouseY > m_252907_() + f_93619_ - PAD_Y) {
            scrollY += 6;
            clampScroll();
        }
        // Only the caret follows the drag; the anchor set on press stays fixed, so the selection
        // stretches between them.
        cursor = indexAtPoint(mouseX, mouseY);
        ensureCursorVisible();
        return true;
    }

    @Override
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        if (button == 0 && dragging) {
            dragging = false;
            return true;
        }
        return false;
    }

    @Override
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        if (!this.f_93624_ || !m_5953_(mouseX, mouseY)) return false;
        // Each scroll unit moves 18 pixels. A positive delta scrolls toward the top.
        scrollY -= delta * 18.0;
        clampScroll();
        return true;
    }

    @Override
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (!m_93696_() || !this.f_93624_ || !this.f_93623_) return false;
        boolean shift = Screen.m_96638_();
        boolean ctrl = Screen.m_96637_();

        // Selects everything by placing the anchor at 0 and the caret at the end.
        if (Screen.m_96634_(keyCode)) {
            selectionAnchor = 0;
            cursor = value.length();
            return true;
        }

        // The next three checks copy the selection to the game's clipboard, cut it, or paste
        // clipboard text.
        if (Screen.m_96632_(keyCode)) {
            if (hasSelection()) Minecraft.m_91087_().f_91068_.m_90911_(getSelectedText());
            return true;
        }
        if (Screen.m_96628_(keyCode)) {
            if (hasSelection()) {
                Minecraft.m_91087_().f_91068_.m_90911_(getSelectedText());
                // Cut deletes through insertAtCursor with an empty string, so it is recorded in
                // undo history.
                insertAtCursor("");
            }
            return true;
        }
        if (Screen.m_96630_(keyCode)) {
            String clip = Minecraft.m_91087_().f_91068_.m_90876_();
            if (clip != null && !clip.isEmpty()) insertAtCursor(clip);
            return true;
        }

        // Ctrl+Z / Ctrl+Y for undo/redo, Ctrl+B/I/U for formatting
        if (ctrl) {
            // Shift with Z redoes as an alternative to Ctrl+Y.
            if (keyCode == GLFW.GLFW_KEY_Z) {
                if (shift) redo(); else undo();
                return true;
            }
            if (keyCode == GLFW.GLFW_KEY_Y) {
                redo();
                return true;
            }
            // The shortcuts only pass fixed codes to applyFormatting, so they follow the same
            // wrap, trim and reset rules as the toolbar.
            if (keyCode == GLFW.GLFW_KEY_B) { applyFormatting("&l"); return true; }
            if (keyCode == GLFW.GLFW_KEY_I) { applyFormatting("&o"); return true; }
            if (keyCode == GLFW.GLFW_KEY_U) { applyFormatting("&n"); return true; }
        }

        switch (keyCode) {
            case GLFW.GLFW_KEY_ENTER, GLFW.GLFW_KEY_KP_ENTER -> {
                insertAtCursor("\n");
                return true;
            }
            case GLFW.GLFW_KEY_BACKSPACE -> {
                if (hasSelection()) {
                    insertAtCursor("");
                } else if (cursor > 0) {
                    pushUndo();
                    int delStart = ctrl ? findWordStart(cursor) : cursor - 1;
                    replaceRangeInternal(delStart, cursor, "", delStart, delStart);
                }
                return true;
            }
            case GLFW.GLFW_KEY_DELETE -> {
                if (hasSelection()) {
                    insertAtCursor("");
                } else if (cursor < value.length()) {
                    pushUndo();
                    int delEnd = ctrl ? findWordEnd(cursor) : cursor + 1;
                    replaceRangeInternal(cursor, delEnd, "", cursor, cursor);
                }
                return true;
            }
            case GLFW.GLFW_KEY_LEFT -> {
                // Without shift, an existing selection collapses to its left edge instead of
                // moving the caret one further.
                if (!shift && hasSelection()) {
                    cursor = getSelectionStart();
                    selectionAnchor = cursor;
                } else {
                    // Plain Left is clamped at 0.
                    cursor = ctrl ? findWordStart(cursor) : Math.max(0, cursor - 1);
                    if (!shift) selectionAnchor = cursor;
                }
                ensureCursorVisible();
                return true;
            }
            case GLFW.GLFW_KEY_RIGHT -> {
                if (!shift && hasSelection()) {
                    cursor = getSelectionEnd();
                    selectionAnchor = cursor;
                } else {
                    cursor = ctrl ? findWordEnd(cursor) : Math.min(value.length(), cursor + 1);
                    if (!shift) selectionAnchor = cursor;
                }
                ensureCursorVisible();
                return true;
            }
            case GLFW.GLFW_KEY_UP -> {
                moveVertical(-1, shift);
                return true;
            }
            case GLFW.GLFW_KEY_DOWN -> {
                moveVertical(1, shift);
                return true;
            }
            case GLFW.GLFW_KEY_HOME -> {
                // Home and End use the wrapped visual line, not the paragraph. Only Ctrl jumps to
                // the start or end of the whole text.
                int lineIdx = findVisualLineIndex(cursor);
                cursor = ctrl ? 0 : visualLines.get(lineIdx).start();
                if (!shift) selectionAnchor = cursor;
                ensureCursorVisible();
                return true;
            }
            case GLFW.GLFW_KEY_END -> {
                int lineIdx = findVisualLineIndex(cursor);
                VisualLine endVl = visualLines.get(lineIdx);
                boolean softWrapped = lineIdx + 1 < visualLines.size()
                        && visualLines.get(lineIdx + 1).start() == endVl.end();
                cursor = ctrl ? value.length() : (softWrapped ? endVl.end() - 1 : endVl.end());
                if (!shift) selectionAnchor = cursor;
                ensureCursorVisible();
                return true;
            }
        }
        return false;
    }

    /**
     * Moves by one visual line while keeping the caret's pixel x. On the first or last line the
     * target index clamps to the same line, so the caret snaps to the nearest boundary on its
     * current line.
     */
    private void moveVertical(int deltaLine, boolean shift) {
        int curLineIdx = findVisualLineIndex(cursor);
        int targetLineIdx = Mth.m_14045_(curLineIdx + deltaLine, 0, visualLines.size() - 1);

        // Measure the current x position within its line.
        VisualLine curVl = visualLines.get(curLineIdx);
        // The caret index is clamped into the current line first, so the width measured is never
        // taken from a range outside that line.
        int curX = font.m_92895_(value.substring(curVl.start(),
                Mth.m_14045_(cursor, curVl.start(), curVl.end())));

        VisualLine dstVl = visualLines.get(targetLineIdx);
        String dstStr = value.substring(dstVl.start(), dstVl.end());
        int bestOffset = dstStr.length();
        int acc = 0;
        for (int i = 0; i < dstStr.length(); i++) {
            int cw = font.m_92895_(String.valueOf(dstStr.charAt(i)));
            // The same midpoint rule as indexAtPoint, applied to the remembered x. A target line
            // shorter than curX puts the caret at its end.
            if (curX < acc + cw * 0.5) {
                bestOffset = i;
                break;
            }
            acc += cw;
        }
        cursor = dstVl.start() + bestOffset;
        if (!shift) selectionAnchor = cursor;
        ensureCursorVisible();
    }

    @Override
    public boolean m_5534_(char codePoint, int modifiers) {
        if (!m_93696_() || !this.f_93624_ || !this.f_93623_) return false;
        // Only typed characters that pass the chat check are inserted; each one becomes its own
        // undo snapshot unless it is identical to the top one.
        if (SharedConstants.m_136188_(codePoint)) {
            insertAtCursor(String.valueOf(codePoint));
            return true;
        }
        return false;
    }

    // --- Rendering ---

    @Override
    protected void m_87963_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        int x = m_252754_();
        int y = m_252907_();
        int w = this.f_93618_;
        int h = this.f_93619_;

        int borderCol = m_93696_() ? BORDER_FOCUSED : BORDER_UNFOCUSED;
        // The border is drawn as a fill one pixel larger on each side, which the background then
        // covers except for the outline.
        g.m_280509_(x - 1, y - 1, x + w + 1, y + h + 1, borderCol);
        g.m_280509_(x, y, x + w, y + h, BG_COLOR);

        int innerX = x + PAD_X;
        int innerY = y + PAD_Y;
        int innerH = innerHeight();
        // Drawing between this call and the matching one after the caret is limited to the box
        // interior, so partly scrolled lines are cut off at the edges.
        g.m_280588_(x + 1, y + 1, x + w - 1, y + h - 1);

        // The placeholder shows only when the text is empty, and then the selection and text
        // drawing is skipped.
        if (value.isEmpty() && !placeholder.isEmpty()) {
            g.m_280056_(font, placeholder, innerX, innerY, PLACEHOLDER_COLOR, false);
        } else {
            int selStart = getSelectionStart();
            int selEnd = getSelectionEnd();
            int selCol = m_93696_() ? SEL_FOCUSED : SEL_UNFOCUSED;
            int drawY = innerY - (int) Math.round(scrollY);

            for (VisualLine vl : visualLines) {
                // Lines outside the box are skipped but still advance drawY, so later lines keep
                // their positions.
                if (drawY + LINE_H < y || drawY > y + h) {
                    drawY += LINE_H;
                    continue;
                }
                String lineText = value.substring(vl.start(), vl.end());

                // Highlights the part of the selection on this line, measuring pixel offsets with
                // the font from the start of the line.
                if (selStart < selEnd && selEnd > vl.start() && selStart < vl.end()) {
                    int hlStart = Math.max(selStart, vl.start()) - vl.start();
                    int hlEnd = Math.min(selEnd, vl.end()) - vl.start();
                    int sx1 = innerX + font.m_92895_(lineText.substring(0, hlStart));
                    int sx2 = innerX + font.m_92895_(lineText.substring(0, hlEnd));
                    // A selection edge that falls exactly at the line end, for example a selected
                    // trailing space of zero width, would draw nothing, so a 3-pixel strip is
                    // drawn instead.
                    if (sx2 == sx1) sx2 = sx1 + 3; // keep a zero-width highlight visible
                    g.m_280509_(sx1, drawY - 1, sx2, drawY + LINE_H - 1, selCol);
                } else if (selStart < selEnd && vl.start() == vl.end()
                        && selStart <= vl.start() && selEnd > vl.start()) {
                    // Blank line fully inside selection — show a thin highlight
                    g.m_280509_(innerX, drawY - 1, innerX + 4, drawY + LINE_H - 1, selCol);
                }

                drawLineWithCodeTint(g, lineText, innerX, drawY);
                drawY += LINE_H;
            }
        }

        // Caret (blinks at ~1 Hz using wall-clock).
        if (m_93696_() && (System.currentTimeMillis() / 500) % 2 == 0) {
            int curLineIdx = findVisualLineIndex(cursor);
            VisualLine vl = visualLines.get(curLineIdx);
            // Clamped so the caret is measured inside its own line even when it sits on a
            // boundary.
            int caretOffset = Mth.m_14045_(cursor - vl.start(), 0, vl.end() - vl.start());
            int cx = innerX + font.m_92895_(value.substring(vl.start(), vl.start() + caretOffset));
            int cy = innerY + curLineIdx * LINE_H - (int) Math.round(scrollY);
            if (cy + LINE_H >= y && cy <= y + h) {
                g.m_280509_(cx, cy - 1, cx + 1, cy + LINE_H - 1, CURSOR_COLOR);
            }
        }

        g.m_280618_();

        // Scrollbar
        int totalH = visualLines.size() * LINE_H;
        // The scrollbar appears only when content is taller than the view.
        int maxScroll = Math.max(0, totalH - innerH);
        if (maxScroll > 0) {
            int barX = x + w - SCROLLBAR_W - 1;
            // Thumb height scales with the visible fraction. Example: a 100-pixel view over 400
            // pixels of lines gives a 25-pixel thumb. At scrollY 150 of a 300 maximum, it sits 37
            // pixels down.
            int thumbH = Math.max(14, (int) ((double) innerH * innerH / totalH));
            int thumbY = innerY + (int) (scrollY / maxScroll * (innerH - thumbH));
            g.m_280509_(barX, innerY, barX + SCROLLBAR_W - 1, innerY + innerH, -14736596);
            g.m_280509_(barX, thumbY, barX + SCROLLBAR_W - 1, thumbY + thumbH, CODE_COLOR);
        }
    }

    /** Draws a visual line rendering {@code &X} format pairs in a subtle tint. */
    private void drawLineWithCodeTint(GuiGraphics g, String line, int x, int y) {
        // Text is drawn in runs and x is advanced by each run's measured width. A code pair is
        // drawn as literal characters in CODE_COLOR, the rest in TEXT_COLOR, so the codes stay
        // visible and are not applied.
        int curX = x;
        int i = 0;
        int len = line.length();
        while (i < len) {
            // A trailing "&" or an "&" followed by a non-code character is drawn as ordinary text.
            if (line.charAt(i) == '&' && i + 1 < len && isFormatCodeChar(line.charAt(i + 1))) {
                String token = line.substring(i, i + 2);
                g.m_280056_(font, token, curX, y, CODE_COLOR, false);
                curX += font.m_92895_(token);
                i += 2;
                continue;
            }
            // Gather a run of non-code characters.
            int start = i;
            i++;
            while (i < len) {
                if (line.charAt(i) == '&' && i + 1 < len && isFormatCodeChar(line.charAt(i + 1))) break;
                i++;
            }
            String seg = line.substring(start, i);
            g.m_280056_(font, seg, curX, y, TEXT_COLOR, false);
            curX += font.m_92895_(seg);
        }
    }

    private static boolean isFormatCodeChar(char c) {
        char lc = Character.toLowerCase(c);
        // Accepts 0-9, a-f, k-o and r in either case, the same set as FORMAT_CODE_PATTERN.
        return (lc >= '0' && lc <= '9') || (lc >= 'a' && lc <= 'f')
                || (lc >= 'k' && lc <= 'o') || lc == 'r';
    }

    @Override
    protected void m_168797_(NarrationElementOutput output) {
        // Narration output comes entirely from the base class helper.
        m_168802_(output);
    }

    /**
     * Half-open [start,end) indices into value for one wrapped row, never including a newline
     * character.
     */
    private record VisualLine(int start, int end) {}

    /**
     * Compared by value in pushUndo to skip duplicate snapshots.
     */
    private record UndoState(String text, int cursor, int anchor) {}
}
