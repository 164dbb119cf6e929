/*
 * Draws a row of combo pips and a cooldown bar under the crosshair for a held weapon that carries
 * a combo bonus. Each frame, render calls refreshCache, which recomputes the bonus, pip count and
 * live combo count at most once per world tick or whenever the held stack object changes. Pip
 * count and combo count come from Better Combat through reflection that is resolved once in
 * initBetterCombatReflection. When no reflected source reports a positive count, ComboHudState's
 * fallback swing counter is used instead. ComboHudState also supplies readiness, flash alpha and
 * cooldown progress, and it calls getWeaponComboLength and hasComboGem itself from clientTick.
 */
package com.belrozo.radcompanion.module.combospell.client;

import com.belrozo.radcompanion.module.combospell.ComboGems;
import com.belrozo.radcompanion.module.combospell.ComboStyle;
import com.belrozo.radcompanion.module.combospell.bonus.ComboSpellBonus;
import com.mojang.blaze3d.systems.RenderSystem;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

import javax.annotation.Nullable;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.client.gui.overlay.ForgeGui;
import net.minecraftforge.client.gui.overlay.IGuiOverlay;

/**
 * Renders a pixel-art combo bar just below the crosshair.
 * Driven by Better Combat's combo count when available, otherwise by a client-side swing counter.
 * Pips equal the weapon's combo length (capped at 6).
 * The last pip pulses when it is the finisher step. A thin progress bar shows the
 * finisher cooldown recharging.
 */
@OnlyIn(Dist.CLIENT)
public final class ComboHudOverlay implements IGuiOverlay {

    /**
     * The single instance registered as the overlay by ComboHudClientEvents; all of its state is
     * static.
     */
    public static final ComboHudOverlay INSTANCE = new ComboHudOverlay();

    // Vertical offset of the dot row below the screen center
    private static final int CROSSHAIR_OFFSET_Y = 23;

    // ---------------------------------------------------------------------------
    // Cache: recompute once per game-tick or when held stack changes
    // ---------------------------------------------------------------------------
    private static long         cacheTick    = Long.MIN_VALUE;
    /**
     * Compared by reference in refreshCache, so a different stack object forces a recompute even
     * if its contents are equal.
     */
    private static ItemStack    cacheStack   = ItemStack.f_41583_;
    /**
     * Null means the held item has no combo bonus, and render then draws nothing.
     */
    @Nullable private static ComboSpellBonus cacheBonus;
    /**
     * These two are rewritten only when the held stack has a bonus, so between combo weapons they
     * keep the last weapon's values; render reads them only while cacheBonus is non-null.
     */
    private static int          cacheLength  = 3;
    private static int          cacheCombo   = 0;

    // ---------------------------------------------------------------------------
    // Reflection state (initialized once on first use)
    // ---------------------------------------------------------------------------
    private static boolean  bcChecked      = false;
    /**
     * Each handle stays null if its lookup fails, and every reader checks for null first, so a
     * missing Better Combat falls back to default values instead of failing.
     */
    private static Method   mGetAttributes = null;
    private static Method   mAttacks       = null;
    private static Method   mClientGetCombo= null;   // Minecraft.getInstance().getComboCount()
    private static Field    fClientComboCount = null; // int combo-count field on Minecraft
    private static Method   mPlayerGetCombo= null;   // PlayerAttackProperties.getComboCount()

    private ComboHudOverlay() {}

    // ---------------------------------------------------------------------------
    // Main render entry point
    // ---------------------------------------------------------------------------

    @Override
    public void render(ForgeGui gui, GuiGraphics graphics, float partialTick,
                       int screenWidth, int screenHeight) {
        if (!ComboHudState.isEnabled()) return;

        Minecraft mc = Minecraft.m_91087_();
        // Returns before refreshCache, which dereferences the same player field, so that method is
        // never reached with a null player.
        if (mc.f_91066_.f_92062_ || mc.f_91074_ == null || mc.f_91074_.m_5833_()) return;

        refreshCache(mc);
        if (cacheBonus == null) return; // held item isn't a combo weapon

        // At least one pip, so the modulo and spacing below never divide by zero or go negative.
        int totalSteps  = Math.max(1, cacheLength);
        // Example: a combo count of 7 on a 3-step weapon gives 7 % 3 = 1 filled pip, while a count
        // of 3 gives 0, so a completed cycle shows an empty row.
        int filledCount = cacheCombo % totalSteps; // swings in the current combo cycle

        ComboStyle style  = ComboStyle.of(cacheBonus.getVfxStyle());
        int accentColor   = style.accentColor;
        boolean ready     = ComboHudState.isReady();
        float flashAlpha  = ComboHudState.getReadyFlashAlpha();

        int dotSpacing = 7;
        // Pips are 7 px apart and centred: 3 steps span 14 px, so on a 320 px wide screen the
        // centres fall at 153, 160 and 167.
        int totalSpan  = (totalSteps - 1) * dotSpacing;
        int firstCenterX = (screenWidth - totalSpan) / 2;
        int centerY      = screenHeight / 2 + CROSSHAIR_OFFSET_Y;

        // Blending must be on for the translucent alpha values below to mix with the scene; it is
        // turned off again at the end of render.
        RenderSystem.enableBlend();

        // ---- Ready-flash glow (spans pip row) ----
        if (flashAlpha > 0.01f) {
            // Glow alpha scales with the flash: alpha 1.0 gives 165 and 0.5 gives 82.
            int alphaByte = Math.min(180, (int)(flashAlpha * 165));
            // Replaces the accent colour's own alpha byte with the computed one while keeping its
            // RGB.
            int glowColor = (alphaByte << 24) | (accentColor & 0x00FFFFFF);
            graphics.m_280509_(
                firstCenterX - 4, centerY - 3,
                firstCenterX + totalSpan + 5, centerY + 4,
                glowColor);
        }

        // ---- Pips: one per weapon stage ----
        for (int i = 0; i < totalSteps; i++) {
            int cx       = firstCenterX + i * dotSpacing;
            boolean isLastDot     = (i == totalSteps - 1);
            boolean isFilled      = i < filledCount;
            boolean drawHighlight = false;

            int fillColor;
            // Cooldown takes precedence over every other state: while not ready, no pip gets the
            // accent colour or the pulse, and filled pips are only a lighter grey.
            if (!ready) {
                // On cooldown — dim all pips
                fillColor = isFilled ? 0xAA808080 : 0x772A2A2A;
            } else if (isFilled) {
                // Completed hit — accent color + highlight
                fillColor     = accentColor;
                drawHighlight = true;
            } else if (isLastDot && filledCount == totalSteps - 1) {
                // Finisher pip ready — pulse between bright-white and accent
                long pulseTick = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0;
                // Reached only when every earlier pip is filled. The colour alternates every 4
                // world ticks, so ticks 0-3 are white and ticks 4-7 are accent; with no level,
                // pulseTick stays 0 and the pip stays white.
                boolean bright = (pulseTick / 4) % 2 == 0;
                fillColor      = bright ? 0xFFFFFFFF : accentColor;
                drawHighlight  = true;
            } else {
                // Empty pip
                fillColor = 0x88383838;
            }

            // Pips are drawn after the glow so they sit on top of it.
            drawPixelDot(graphics, cx, centerY, fillColor, drawHighlight);
        }

        // ---- Cooldown progress bar ----
        // Only shown while on cooldown.
        if (!ready) {
            float progress  = ComboHudState.getCooldownProgress();
            int   barLeft   = firstCenterX - 2;
            int   barWidth  = totalSpan + 5;
            int   barY      = centerY + 4;
            // Example: 3 steps give a bar width of 14 + 5 = 19, and progress 0.5 fills round(9.5)
            // = 10 px.
            int   filledW   = Math.round(barWidth * progress);

            // Dark background track
            graphics.m_280509_(barLeft, barY, barLeft + barWidth, barY + 1, 0x88141414);
            // Filled progress in the accent color
            if (filledW > 0) {
                // Uses a fixed alpha with the accent RGB; a zero width is skipped so nothing is
                // drawn at the very start of a cooldown.
                graphics.m_280509_(barLeft, barY, barLeft + filledW, barY + 1,
                    0xCC000000 | (accentColor & 0x00FFFFFF));
            }
        }

        RenderSystem.disableBlend();
    }

    // ---------------------------------------------------------------------------
    // Drawing helper — 5×5 pixel-art dot with the corners cut off
    // ---------------------------------------------------------------------------
    private static void drawPixelDot(GuiGraphics g, int cx, int cy, int coreColor, boolean highlight) {
        // Two overlapping outline rectangles, one 5 wide by 3 tall and one 3 wide by 5 tall, form
        // a cross whose four corner pixels stay empty; the core is then painted over the middle
        // 3x3.
        int outline = 0xBB000000;

        // Outer outline shape
        g.m_280509_(cx - 2, cy - 1, cx + 3, cy + 2, outline); // 5 wide, 3 tall
        g.m_280509_(cx - 1, cy - 2, cx + 2, cy + 3, outline); // 3 wide, 5 tall

        // Inner 3×3 core
        g.m_280509_(cx - 1, cy - 1, cx + 2, cy + 2, coreColor);

        // Top-left bright specular highlight (1×1 at upper-left of core)
        if (highlight) {
            // The highlight covers only the single upper-left pixel of the core.
            g.m_280509_(cx - 1, cy - 1, cx,     cy,     0x88FFFFFF);
        }
    }

    // ---------------------------------------------------------------------------
    // Cache refresh
    // ---------------------------------------------------------------------------

    private static void refreshCache(Minecraft mc) {
        // Without a level the tick is 0, so the cache then keys only on the stack reference.
        long tick = mc.f_91073_ != null ? mc.f_91073_.m_46467_() : 0L;
        ItemStack held = mc.f_91074_.m_21205_();
        // The reference check means changes made inside the same stack object are not picked up
        // until the world tick advances.
        if (tick == cacheTick && held == cacheStack) return;

        cacheTick  = tick;
        cacheStack = held;
        // The bonus is always recomputed; length and combo count are refreshed only when the new
        // stack has a bonus.
        cacheBonus = ComboGems.firstBonus(held);
        if (cacheBonus != null) {
            cacheLength = getWeaponComboLength(held);
            cacheCombo  = getLiveComboCount(mc, mc.f_91074_);
        }
    }

    /** Does this stack carry a combo gem? Used by the client fallback swing counter. */
    static boolean hasComboGem(net.minecraft.world.item.ItemStack stack) {
        // A package-visible delegate that lets ComboHudState apply the same gem check the HUD
        // uses.
        return com.belrozo.radcompanion.module.combospell.ComboGems.hasComboGem(stack);
    }

    // ---------------------------------------------------------------------------
    // Better Combat reflection — init done once, gracefully no-op if BC absent
    // ---------------------------------------------------------------------------

    private static void initBetterCombatReflection(Minecraft mc, Player player) {
        // Set before any lookup, so reflection is attempted only once per class load; handles that
        // failed stay null even across logouts.
        if (bcChecked) return;
        bcChecked = true;

        // Weapon stage count from BC's WeaponRegistry
        try {
            Class<?> regClass = Class.forName("net.bettercombat.logic.WeaponRegistry");
            mGetAttributes = regClass.getMethod("getAttributes", ItemStack.class);
            Class<?> attrsClass = Class.forName("net.bettercombat.api.WeaponAttributes");
            mAttacks = attrsClass.getMethod("attacks");
        } catch (Throwable ignored) { /* BC absent — default combo length is used */ }

        // Live combo count — try the Minecraft instance
        try {
            // getMethod finds public methods only; catching Throwable also covers linkage errors
            // raised while resolving classes.
            mClientGetCombo = mc.getClass().getMethod("getComboCount");
        } catch (Throwable ignored) {}

        if (mClientGetCombo == null) {
            // Scan all fields in order to avoid getDeclaredField on genuinely absent names
            try {
                // Only fields declared directly on the runtime Minecraft class are scanned, and
                // the first int field whose lowercased name contains "combocount" wins.
                for (Field f : mc.getClass().getDeclaredFields()) {
                    if (f.getType() == int.class && f.getName().toLowerCase().contains("combocount")) {
                        // If setAccessible throws, the catch runs before the assignment, so
                        // fClientComboCount stays null.
                        f.setAccessible(true);
                        fClientComboCount = f;
                        break;
                    }
                }
            } catch (Throwable ignored) {}
        }

        // Live combo count — try the player object
        try {
            // The lookup uses the runtime class of the player passed on the first call, and the
            // handle is reused for every later player. If the interface method is used instead,
            // invoking it on a player that does not implement it throws, and getLiveComboCount
            // catches that.
            mPlayerGetCombo = player.getClass().getMethod("getComboCount");
        } catch (Throwable ignored) {
            // Also try the BC interface directly
            try {
                Class<?> propsClass = Class.forName("net.bettercombat.logic.PlayerAttackProperties");
                mPlayerGetCombo = propsClass.getMethod("getComboCount");
            } catch (Throwable ignored2) {}
        }
    }

    /** Real weapon stage count from BC's WeaponRegistry, or 3 if BC is absent. Caps at 6. */
    static int getWeaponComboLength(ItemStack stack) {
        Minecraft mc = Minecraft.m_91087_();
        // Reflection is initialised only when a player exists; before that the handles are null
        // and the default of 3 is returned.
        if (mc.f_91074_ != null) initBetterCombatReflection(mc, mc.f_91074_);
        if (mGetAttributes == null || mAttacks == null) return 3;
        try {
            Object attrs = mGetAttributes.invoke(null, stack);
            if (attrs == null) return 3;
            Object attacksObj = mAttacks.invoke(attrs);
            // The attacks value must be a non-empty array; null or any other type yields the
            // default of 3.
            if (!(attacksObj instanceof Object[] arr) || arr.length <= 0) return 3;
            // Example: 8 attacks give 6 pips, and 2 attacks give 2.
            return Math.min(arr.length, 6);
        } catch (Throwable ignored) {
            return 3;
        }
    }

    /**
     * Read the current combo swing index from Better Combat. Uses reflection so there is no
     * compile-time dependency on BC classes. Falls back to a client-side swing counter when BC
     * is absent or reports no combo.
     */
    private static int getLiveComboCount(Minecraft mc, Player player) {
        // Sources are tried in order: the Minecraft method, then the Minecraft field, then the
        // player method, then the fallback counter. Each reflected source wins only with a
        // positive value, so a reported 0 falls through to the fallback counter.
        initBetterCombatReflection(mc, player);

        // Minecraft.getComboCount()
        if (mClientGetCombo != null) {
            try {
                // Invoked on the Minecraft instance; a non-Integer result is ignored just like a
                // zero.
                Object val = mClientGetCombo.invoke(mc);
                if (val instanceof Integer i && i > 0) return i;
            } catch (Throwable ignored) {}
        }

        // Combo-count int field found on Minecraft
        if (fClientComboCount != null) {
            try {
                int c = fClientComboCount.getInt(mc);
                if (c > 0) return c;
            } catch (Throwable ignored) {}
        }

        // Player's PlayerAttackProperties.getComboCount()
        if (mPlayerGetCombo != null) {
            try {
                Object val = mPlayerGetCombo.invoke(player);
                if (val instanceof Integer i && i > 0) return i;
            } catch (Throwable ignored) {}
        }

        // Client-side fallback counter (driven by swingTime in ComboHudState.clientTick)
        return ComboHudState.getFallbackComboCount();
    }

}
