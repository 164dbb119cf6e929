/*
 * Holds the fixed list of modules and walks it at each lifecycle stage: construct() registers
 * content and packets for all of them, commonSetup() calls onEnable only where ModulesConfig
 * reports the module on, and serverStopped() runs every module's cleanup. Each loop visits modules
 * in list order. Enable and cleanup failures are caught per module as RuntimeException and logged,
 * while construction has no such catch.
 */
package com.belrozo.radcompanion.core.module;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.module.combospell.ComboSpellModule;
import com.belrozo.radcompanion.module.items.ItemsModule;
import com.belrozo.radcompanion.module.mailbox.MailboxModule;
import com.belrozo.radcompanion.module.milestone.MilestoneModule;
import com.belrozo.radcompanion.module.mobs.MobsModule;
import com.belrozo.radcompanion.module.monitor.MonitorModule;
import com.belrozo.radcompanion.module.raid.RaidModule;
import com.belrozo.radcompanion.module.sanctum.SanctumModule;
import com.belrozo.radcompanion.module.vault.VaultModule;

import java.util.List;

/**
 * The module registry. Every module is listed here and driven through the lifecycle hooks.
 * Modules always register their content regardless of toggles; toggles only gate behavior.
 */
public final class ModuleLoader {

    /**
     * List order matters beyond readability: construct() calls registerPackets in this order and
     * RadNetwork numbers messages by registration order, so moving an entry changes message ids on
     * both sides.
     */
    private static final List<RadModule> MODULES = List.of(
            new SanctumModule(),
            new VaultModule(),
            new RaidModule(),
            new MonitorModule(),
            new MailboxModule(),
            new ComboSpellModule(),
            new MobsModule(),
            new MilestoneModule(),
            new ItemsModule()
    );

    private ModuleLoader() {}

    /** All modules, in registration order. */
    public static List<RadModule> all() {
        return MODULES;
    }

    /** Content + packet registration: always runs, in order, for every module. */
    public static void construct() {
        for (RadModule module : MODULES) {
            module.registerContent();
            module.registerPackets();
        }
    }

    /** Behaviour enablement, common-setup: only ENABLED modules run their onEnable; disabled ones are logged.
     *  One module's enable failure is logged and isolated so it can't abort the others. */
    public static void commonSetup() {
        for (RadModule module : MODULES) {
            // If the config has not loaded yet, isEnabled returns true, so the module is enabled
            // here.
            if (!ModulesConfig.isEnabled(module.id())) {
                RadCompanion.LOGGER.info("[RAD] module '{}' is disabled in modules.toml (content registered, behavior off)", module.id());
                continue;
            }
            try {
                module.onEnable();
                RadCompanion.LOGGER.info("[RAD] module '{}' enabled", module.id());
            } catch (RuntimeException e) {
                RadCompanion.LOGGER.error("[RAD] module '{}' failed to enable", module.id(), e);
            }
        }
    }

    /** Clean module state when the server stops. One module's failure is isolated so it can't skip the
     *  others' cleanup. */
    public static void serverStopped() {
        for (RadModule module : MODULES) {
            try {
                // Called for every module, including those skipped in commonSetup, so this cleanup
                // also runs for a module that never enabled.
                module.onServerStopped();
            } catch (RuntimeException e) {
                RadCompanion.LOGGER.error("[RAD] module '{}' failed during server-stop cleanup", module.id(), e);
            }
        }
    }
}
