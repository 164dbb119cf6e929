/*
 * Attaches a live badge text to a milestone button in the FTB Library sidebar, reaching that
 * library only through reflection so nothing fails when it is absent. registerIfPresent subscribes
 * once to the library's button-created event and then scans the buttons that already exist. Both
 * routes end in tryAttachToButton, which matches the button id and installs a supplier that reads
 * the milestone config and client state each time the sidebar asks for text. ensureAttached is the
 * cheap retry used after progress syncs, and it rescans only until some attach has succeeded.
 */
package com.belrozo.radcompanion.module.milestone.client;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.compat.Reflect;
import com.belrozo.radcompanion.module.milestone.config.MilestoneConfig;

import java.util.Collection;
import java.util.function.Consumer;
import java.util.function.Supplier;

import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.api.distmarker.OnlyIn;
import net.minecraftforge.fml.ModList;

/**
 * Bridges RAD Milestone to the FTB Library sidebar via reflection.
 * <p>
 * Listens for {@code SidebarButtonCreatedEvent} and scans existing buttons, then attaches
 * {@code setCustomTextHandler} on the milestone button so a live {@code [!]} badge is shown.
 * </p>
 */
@OnlyIn(Dist.CLIENT)
public final class FtbMilestoneBadgeBridge {
    /**
     * Guards the one-time event subscription; it is set before the reflective calls, so a
     * registration that throws is never retried.
     */
    private static boolean eventRegistered = false;
    /**
     * Set after any successful attach and never reset here, so ensureAttached stops rescanning
     * once it is true.
     */
    private static volatile boolean buttonAttached = false;

    private FtbMilestoneBadgeBridge() {}

    public static void registerIfPresent() {
        if (!ModList.get().isLoaded("ftblibrary")) {
            return;
        }
        if (!eventRegistered) {
            eventRegistered = true;
            try {
                Class<?> eventClass = Reflect.cls("dev.ftb.mods.ftblibrary.sidebar.SidebarButtonCreatedEvent");
                // EVENT is read as a static field, hence the null receiver; if it is null,
                // registerMethod stays null and the subscription is quietly skipped.
                Object archEvent = Reflect.get(Reflect.field(eventClass, "EVENT"), null);
                java.lang.reflect.Method registerMethod = archEvent == null
                        ? null
                        : Reflect.method(archEvent.getClass(), "register", Object.class);
                if (registerMethod != null) {
                    // Each created button is read through getButton; tryAttachToButton filters out
                    // the non-milestone ones.
                    Consumer<Object> listener = evt -> {
                        Object button = Reflect.invoke(Reflect.method(evt.getClass(), "getButton"), evt);
                        if (button != null) {
                            tryAttachToButton(button);
                        }
                    };
                    Reflect.invoke(registerMethod, archEvent, listener);
                }
            } catch (Exception e) {
                // Reflective failures are logged and swallowed, and the scan below still runs.
                RadCompanion.LOGGER.warn("[RAD Milestone] Could not register SidebarButtonCreatedEvent: {}", e.getMessage());
            }
        }
        // Runs on every call, even after the listener exists, to catch buttons created before it
        // was registered.
        scanExistingButtons();
    }

    /** Retries the button scan until the badge has been attached. */
    public static void ensureAttached() {
        if (buttonAttached || !ModList.get().isLoaded("ftblibrary")) {
            return;
        }
        scanExistingButtons();
    }

    public static void scanExistingButtons() {
        if (!ModList.get().isLoaded("ftblibrary")) {
            return;
        }
        try {
            Class<?> mgrClass = Reflect.cls("dev.ftb.mods.ftblibrary.sidebar.SidebarButtonManager");
            // A null singleton means the sidebar is not set up yet, so the scan does nothing and a
            // later ensureAttached retries it.
            Object instance = Reflect.get(Reflect.field(mgrClass, "INSTANCE"), null);
            if (instance == null) {
                return;
            }
            // Tries the groups field first and falls back to getGroups; anything that is not a
            // Collection ends the whole scan.
            Object rawGroups = Reflect.get(Reflect.field(mgrClass, "groups"), instance);
            if (rawGroups == null) {
                rawGroups = Reflect.invoke(Reflect.method(mgrClass, "getGroups"), instance);
            }
            if (!(rawGroups instanceof Collection<?> groups)) {
                return;
            }
            for (Object group : groups) {
                if (group == null) {
                    continue;
                }
                // Per group the order is reversed, with the getButtons method first and the
                // buttons field as fallback; a group without a collection is skipped rather than
                // ending the scan.
                Object rawButtons = Reflect.invoke(Reflect.method(group.getClass(), "getButtons"), group);
                if (rawButtons == null) {
                    rawButtons = Reflect.get(Reflect.field(group.getClass(), "buttons"), group);
                }
                if (!(rawButtons instanceof Collection<?> buttons)) {
                    continue;
                }
                for (Object btn : buttons) {
                    if (btn != null) {
                        tryAttachToButton(btn);
                    }
                }
            }
        } catch (Exception e) {
            RadCompanion.LOGGER.warn("[RAD Milestone] SidebarButtonManager scan error: {}", e.getMessage());
        }
    }

    private static void tryAttachToButton(Object button) {
        Object id = Reflect.invoke(Reflect.method(button.getClass(), "getId"), button);
        if (id == null) {
            id = Reflect.get(Reflect.field(button.getClass(), "id"), button);
        }
        if (id == null) {
            return;
        }
        String idStr = id.toString();
        // Accepts the exact id or any id ending in ":milestone", so "other:milestone" also
        // matches; rescanning a matched button installs a fresh handler over the old one.
        if (!"rad_companion:milestone".equals(idStr) && !idStr.endsWith(":milestone")) {
            return;
        }
        java.lang.reflect.Method setTextHandler = Reflect.method(button.getClass(), "setCustomTextHandler", Supplier.class);
        if (setTextHandler == null) {
            return;
        }
        // The sidebar evaluates this on demand, so the badge follows config and reward changes
        // without reattaching. It yields the empty string when the badge is disabled, when nothing
        // is unclaimed, or when either read throws IllegalStateException.
        Supplier<String> badgeSupplier = () -> {
            try {
                if (!MilestoneConfig.ENABLE_SIDEBAR_BADGE.get()
                        || !MilestoneClientState.hasUnclaimedRewards()) {
                    return "";
                }
                return "[!]";
            } catch (IllegalStateException e) {
                return "";
            }
        };
        Reflect.invoke(setTextHandler, button, badgeSupplier);
        buttonAttached = true;
        RadCompanion.LOGGER.info("[RAD Milestone] Attached [!] badge to FTB sidebar button '{}'", idStr);
    }
}
