// Stand-in for Minecraft 1.20.1's net.minecraft.client.gui.screens.Screen, written for RAD Companion from its calls.
package net.minecraft.client.gui.screens;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.lwjgl.glfw.GLFW;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.network.chat.Component;

/**
 * A screen: a title, a size, the client and its font, and the widgets its init adds (kept both to
 * be rendered and to receive input). Clicks go to the first widget that takes them, which becomes
 * focused; keys and typed characters go to the focused widget; Escape closes the screen.
 */
public abstract class Screen {

    protected final Component title;
    /** minecraft */
    protected Minecraft f_96541_;
    /** font */
    protected Font f_96547_;
    /** width */
    public int f_96543_;
    /** height */
    public int f_96544_;

    private final List<AbstractWidget> children = new ArrayList<>();
    private AbstractWidget focused;
    private boolean dragging;

    protected Screen(Component title) {
        this.title = title;
    }

    public Component getTitle() {
        return title;
    }

    /** The widgets added by init, in order. */
    public List<AbstractWidget> children() {
        return Collections.unmodifiableList(children);
    }

    /** The focused widget, or null. */
    public AbstractWidget getFocused() {
        return focused;
    }

    /** Sets the client and the size, drops the old widgets and runs the screen's init. */
    public void init(Minecraft minecraft, int width, int height) {
        this.f_96541_ = minecraft;
        this.f_96547_ = minecraft.f_91062_;
        this.f_96543_ = width;
        this.f_96544_ = height;
        m_169413_();
        m_7856_();
    }

    /** init: adds the screen's widgets. */
    protected void m_7856_() {
    }

    /** rebuildWidgets */
    protected void m_232761_() {
        m_169413_();
        m_7856_();
    }

    /** addRenderableWidget */
    protected <T extends AbstractWidget> T m_142416_(T widget) {
        children.add(widget);
        return widget;
    }

    /** clearWidgets */
    protected void m_169413_() {
        children.clear();
        focused = null;
    }

    /** setInitialFocus */
    protected void m_7522_(AbstractWidget widget) {
        setFocused(widget);
    }

    private void setFocused(AbstractWidget widget) {
        if (focused == widget) return;
        if (focused != null) focused.m_93692_(false);
        focused = widget;
        if (widget != null) widget.m_93692_(true);
    }

    /** render: draws every widget. */
    public void m_88315_(GuiGraphics g, int mouseX, int mouseY, float partialTick) {
        for (AbstractWidget w : new ArrayList<>(children)) w.m_88315_(g, mouseX, mouseY, partialTick);
    }

    /** renderBackground: nothing is drawn. */
    public void m_280273_(GuiGraphics g) {
    }

    /** tick */
    public void m_86600_() {
    }

    /** isPauseScreen */
    public boolean m_7043_() {
        return true;
    }

    /** shouldCloseOnEsc */
    public boolean m_6913_() {
        return true;
    }

    /** onClose: closes the screen. */
    public void m_7379_() {
        (f_96541_ != null ? f_96541_ : Minecraft.m_91087_()).m_91152_(null);
    }

    /** mouseClicked: the first widget that takes the click becomes focused. */
    public boolean m_6375_(double mouseX, double mouseY, int button) {
        for (AbstractWidget w : new ArrayList<>(children)) {
            if (w.m_6375_(mouseX, mouseY, button)) {
                setFocused(w);
                if (button == 0) dragging = true;
                return true;
            }
        }
        return false;
    }

    /** mouseReleased: ends a drag; the focused widget is told. */
    public boolean m_6348_(double mouseX, double mouseY, int button) {
        dragging = false;
        return focused != null && focused.m_6348_(mouseX, mouseY, button);
    }

    /** mouseDragged: goes to the focused widget while dragging with the left button. */
    public boolean m_7979_(double mouseX, double mouseY, int button, double dragX, double dragY) {
        return focused != null && dragging && button == 0 && focused.m_7979_(mouseX, mouseY, button, dragX, dragY);
    }

    /** mouseScrolled: goes to the widget under the mouse. */
    public boolean m_6050_(double mouseX, double mouseY, double delta) {
        for (AbstractWidget w : new ArrayList<>(children)) {
            if (w.m_5953_(mouseX, mouseY) && w.m_6050_(mouseX, mouseY, delta)) return true;
        }
        return false;
    }

    /** keyPressed: Escape closes (when allowed); other keys go to the focused widget. */
    public boolean m_7933_(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_ESCAPE && m_6913_()) {
            m_7379_();
            return true;
        }
        return focused != null && focused.m_7933_(keyCode, scanCode, modifiers);
    }

    /** charTyped: goes to the focused widget. */
    public boolean m_5534_(char codePoint, int modifiers) {
        return focused != null && focused.m_5534_(codePoint, modifiers);
    }

    private static boolean down(int key) {
        return Minecraft.m_91087_().f_91068_.isKeyDown(key);
    }

    /** hasShiftDown */
    public static boolean m_96638_() {
        return down(GLFW.GLFW_KEY_LEFT_SHIFT) || down(GLFW.GLFW_KEY_RIGHT_SHIFT);
    }

    /** hasControlDown */
    public static boolean m_96637_() {
        return down(GLFW.GLFW_KEY_LEFT_CONTROL) || down(GLFW.GLFW_KEY_RIGHT_CONTROL);
    }

    private static boolean hasAltDown() {
        return down(GLFW.GLFW_KEY_LEFT_ALT) || down(GLFW.GLFW_KEY_RIGHT_ALT);
    }

    private static boolean controlOnly(int keyCode, int key) {
        return keyCode == key && m_96637_() && !m_96638_() && !hasAltDown();
    }

    /** isCut */
    public static boolean m_96628_(int keyCode) {
        return controlOnly(keyCode, GLFW.GLFW_KEY_X);
    }

    /** isPaste */
    public static boolean m_96630_(int keyCode) {
        return controlOnly(keyCode, GLFW.GLFW_KEY_V);
    }

    /** isCopy */
    public static boolean m_96632_(int keyCode) {
        return controlOnly(keyCode, GLFW.GLFW_KEY_C);
    }

    /** isSelectAll */
    public static boolean m_96634_(int keyCode) {
        return controlOnly(keyCode, GLFW.GLFW_KEY_A);
    }
}
