// Stand-in for Minecraft 1.20.1's net.minecraft.client.Minecraft, written for RAD Companion from its calls.
package net.minecraft.client;

import java.util.List;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.components.toasts.ToastComponent;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.multiplayer.ClientPacketListener;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.RenderBuffers;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.server.packs.resources.FolderResourceManager;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.world.entity.player.Player;

/**
 * The client: one instance, holding the open screen, the client player and level (set by the
 * start), the font, options, toasts and the keyboard state. Nothing is drawn.
 */
public class Minecraft {

    /** Size of the GUI-scaled window that screens are laid out in. */
    public static final int GUI_WIDTH = 480;
    public static final int GUI_HEIGHT = 270;

    private static Minecraft instance;

    /** font */
    public final Font f_91062_ = new Font();
    /** options */
    public final Options f_91066_ = new Options();
    /** keyboardHandler (clipboard and held keys) */
    public final KeyboardHandler f_91068_ = new KeyboardHandler();
    /** levelRenderer */
    public final LevelRenderer f_91060_ = new LevelRenderer(this);
    /** player: the client player, set by the start. */
    public Player f_91074_;
    /** level: the client level, set by the start. */
    public ClientLevel f_91073_;
    /** screen: the open screen, or null. */
    public Screen f_91080_;

    private final ToastComponent toasts = new ToastComponent(this);
    private final SoundManager soundManager = new SoundManager();
    private final ItemRenderer itemRenderer = new ItemRenderer();
    private final RenderBuffers renderBuffers = new RenderBuffers();
    private ClientPacketListener connection;
    /** The client resources: art is not loaded, so none unless the start hands some over. */
    private ResourceManager resourceManager = new FolderResourceManager("assets", List.of());

    protected Minecraft() {
    }

    /** getInstance */
    public static synchronized Minecraft m_91087_() {
        if (instance == null) instance = new Minecraft();
        return instance;
    }

    /** setScreen: opening a screen runs its init at the GUI-scaled size; null closes the open one. */
    public void m_91152_(Screen screen) {
        if (screen == null) {
            boolean wasOpen = f_91080_ != null;
            f_91080_ = null;
            if (wasOpen) System.out.println("[screen] closed");
            return;
        }
        f_91080_ = screen;
        System.out.println("[screen] opened " + screen.getClass().getSimpleName() + ": " + screen.getTitle().getString());
        screen.init(this, GUI_WIDTH, GUI_HEIGHT);
    }

    /** getConnection: the client's view of the server's player list, once the start has set one. */
    public ClientPacketListener m_91403_() {
        return connection;
    }

    /** Set by the start when the player joins (and cleared when it leaves). */
    public void setConnection(ClientPacketListener connection) {
        this.connection = connection;
    }

    /** isPaused: a single-player game is paused while a pausing screen is open. */
    public boolean m_91104_() {
        return f_91080_ != null && f_91080_.m_7043_();
    }

    /** getSoundManager */
    public SoundManager m_91106_() {
        return soundManager;
    }

    /** getToasts */
    public ToastComponent m_91300_() {
        return toasts;
    }

    /** getItemRenderer */
    public ItemRenderer m_91291_() {
        return itemRenderer;
    }

    /** renderBuffers */
    public RenderBuffers m_91269_() {
        return renderBuffers;
    }

    /** getResourceManager */
    public ResourceManager m_91098_() {
        return resourceManager;
    }

    public void setResourceManager(ResourceManager resourceManager) {
        this.resourceManager = resourceManager;
    }

    private final java.util.ArrayDeque<Long> frameNanos = new java.util.ArrayDeque<>();
    private int fps;

    /** The start drew a frame now (the `frames` line): the fps is the frames of the second up to it. */
    public void frameDrawn() {
        long now = net.minecraft.Util.m_137569_();
        frameNanos.addLast(now);
        while (now - frameNanos.peekFirst() >= 1_000_000_000L) frameNanos.removeFirst();
        fps = frameNanos.size();
    }

    /** When the last frame was drawn (Util.m_137569_), or 0 before any. */
    public long lastFrameNanos() {
        return frameNanos.isEmpty() ? 0L : frameNanos.peekLast();
    }

    /** getFps: the frames drawn in the second up to the last one (0 before any). */
    public int m_260875_() {
        return fps;
    }
}
