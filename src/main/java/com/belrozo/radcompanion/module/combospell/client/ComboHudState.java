/*
 * Keeps the client combo HUD's timing in static fields measured against world game time: the
 * finisher cooldown end, a 16-tick ready flash and a fallback swing counter. onFinisherTriggered,
 * reached through ComboSpellClientHandler, starts a cooldown. clientTick runs once per END client
 * tick, turns a finished cooldown into the flash and counts swings. The overlay polls readiness,
 * progress, flash alpha and the fallback count each frame, and reset clears everything on logout.
 */
package com.belrozo.radcompanion.module.combospell.client;

import net.minecraft.client.Minecraft;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

/**
 * Client-side state for the combo HUD: enabled flag, finisher cooldown, ready flash
 * and a fallback swing counter.
 */
@OnlyIn(Dist.CLIENT)
public final class ComboHudState {

    private static boolean enabled = true;

    /**
     * An absolute world game-time tick, compared against the current game time rather than counted
     * down.
     */
    private static long cooldownEndTick    = 0;
    /**
     * Used to scale progress; it is at least 1 once a finisher fires and 0 after reset.
     */
    private static int  lastCooldownDuration = 0;
    private static int  readyFlashTicks    = 0;
    private static boolean wasOnCooldown   = false;

    // Client-side combo fallback — used when Better Combat reports no combo count
    private static int  fallbackComboCount = 0;
    private static long lastSwingTick      = 0;
    private static int  prevSwingTime      = 0;
    /**
     * -1 matches no real slot, so the first tick after class load or reset counts as a slot change
     * and zeroes the counter.
     */
    private static int  prevSelectedSlot   = -1;
    // Combo reset window: 2.25s at 20 tps
    private static final long COMBO_RESET_TICKS = 45;

    private ComboHudState() {}

    public static boolean isEnabled() { return enabled; }

    public static void setEnabled(boolean value) { enabled = value; }

    public static boolean toggleEnabled() {
        enabled = !enabled;
        return enabled;
    }

    /** Finisher fired — record cooldown duration and start the cooldown. */
    public static void onFinisherTriggered(int cooldownTicks) {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return;
        long now = mc.f_91073_.m_46467_();
        // Example: cooldownTicks of 0 or less becomes 1; at game time 1000 with 60 ticks the
        // cooldown ends at 1060.
        lastCooldownDuration = Math.max(1, cooldownTicks);
        cooldownEndTick = now + lastCooldownDuration;
        wasOnCooldown = true;
        readyFlashTicks = 0;
        fallbackComboCount = 0; // reset so the next combo starts from pip 1
    }

    /**
     * Evaluated once when the class loads.
     */
    private static final boolean APOTHEOSIS = ModList.get().isLoaded("apotheosis");

    /** Called once per client tick from ComboHudClientEvents. */
    public static void clientTick() {
        if (!APOTHEOSIS) return;
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || mc.f_91074_ == null) return;
        long now = mc.f_91073_.m_46467_();

        // Ready-flash countdown and cooldown-complete detection
        if (readyFlashTicks > 0) readyFlashTicks--;
        // Fires once per cooldown because wasOnCooldown is cleared here; the flash starts at 16
        // and counts down one per tick from the next tick on, so the glow lasts 16 ticks.
        if (wasOnCooldown && now >= cooldownEndTick) {
            wasOnCooldown = false;
            readyFlashTicks = 16;
        }

        // Reset combo when the player switches to a different hotbar slot
        int slot = mc.f_91074_.m_150109_().f_35977_;
        if (slot != prevSelectedSlot) {
            prevSelectedSlot = slot;
            fallbackComboCount = 0;
            prevSwingTime = 0;
        }

        // Reset combo when the player hasn't swung for longer than the combo window
        if (fallbackComboCount > 0 && now - lastSwingTick > COMBO_RESET_TICKS) {
            // Example: with a last swing at tick 100, the counter resets on tick 146, because 146
            // - 100 = 46 exceeds 45.
            fallbackComboCount = 0;
        }

        // Fallback combo counting
        ItemStack held = mc.f_91074_.m_21205_();
        int swingTime = mc.f_91074_.f_20913_;
        // Counts only on the tick swingTime first reads 1 after some other value, and only while
        // the flag checked here is set, so one swing is counted once rather than on every tick it
        // lasts.
        if (mc.f_91074_.f_20911_ && swingTime == 1 && prevSwingTime != 1
                && ComboHudOverlay.hasComboGem(held)) {
            int maxSteps = com.belrozo.radcompanion.module.combospell.client.ComboHudOverlay
                .getWeaponComboLength(held);
            // Wraps modulo the weapon's combo length: on a 3-step weapon the counter goes 1, 2, 0,
            // 1, so it reads 0 right after the third swing.
            fallbackComboCount = (fallbackComboCount + 1) % Math.max(1, maxSteps);
            lastSwingTick = now;
        }
        // Stored every tick, even without a counted swing, so the edge check above always compares
        // with the previous tick.
        prevSwingTime = swingTime;
    }

    /** Client-observed combo step count derived from swing timing (fallback strategy). */
    public static int getFallbackComboCount() { return fallbackComboCount; }

    /** Ticks remaining on the recharge cooldown, or 0 if ready. */
    public static int getRemainingCooldownTicks() {
        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null) return 0;
        long rem = cooldownEndTick - mc.f_91073_.m_46467_();
        // Clamped at 0; after reset the end tick is 0, so any non-negative game time reads as
        // ready, and with no level it also reads as ready.
        return rem > 0 ? (int) rem : 0;
    }

    /** 0.0 = just triggered, 1.0 = fully recharged. */
    public static float getCooldownProgress() {
        int rem = getRemainingCooldownTicks();
        if (rem <= 0 || lastCooldownDuration <= 0) return 1.0f;
        // Example: a duration of 60 with 15 ticks remaining gives 1 - 0.25 = 0.75.
        return 1.0f - Math.min(1.0f, (float) rem / (float) lastCooldownDuration);
    }

    public static boolean isReady() {
        return getRemainingCooldownTicks() <= 0;
    }

    /** 0..1 alpha for the "ready!" glow; 1.0 for the first tick, fades to 0 over 16 ticks. */
    public static float getReadyFlashAlpha() {
        if (readyFlashTicks <= 0) return 0.0f;
        // Example: 16 ticks left give 1.0, and 8 give 0.5.
        return readyFlashTicks / 16.0f;
    }

    /**
     * Leaves enabled untouched, so the user's HUD toggle survives a logout.
     */
    public static void reset() {
        cooldownEndTick = 0;
        lastCooldownDuration = 0;
        readyFlashTicks = 0;
        wasOnCooldown = false;
        fallbackComboCount = 0;
        lastSwingTick = 0;
        prevSwingTime = 0;
        prevSelectedSlot = -1;
    }
}
