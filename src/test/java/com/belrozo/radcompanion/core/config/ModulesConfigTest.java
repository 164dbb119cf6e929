/*
 * Checks ModulesConfig.isEnabled before and after the modules.toml file is loaded through
 * ConfigTracker, and that loading with no file writes one with the defaults.
 */
package com.belrozo.radcompanion.core.config;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraftforge.fml.config.ConfigTracker;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ModulesConfigTest {
    @TempDir Path dir;

    @Test
    void togglesOpenBeforeLoadThenFollowTheFileAndUnknownIdsStayClosed() throws Exception {
        ModulesConfig.register();
        // Before any file is read, a known id such as vault is on.
        assertTrue(ModulesConfig.isEnabled("vault"), "before the file loads: on");
        // Ids are compared exactly, so Vault with a capital V is unknown and reads as off.
        assertFalse(ModulesConfig.isEnabled("Vault"), "ids are exact");
        assertFalse(ModulesConfig.isEnabled("nope"));

        Path file = dir.resolve("rad_companion/modules.toml");
        Files.createDirectories(file.getParent());
        Files.writeString(file, "vault = false\nraid = true\n");
        // Loading from dir reads dir/rad_companion/modules.toml, the file just written.
        ConfigTracker.loadConfigs(dir);
        assertFalse(ModulesConfig.isEnabled("vault"));
        assertTrue(ModulesConfig.isEnabled("raid"));
        // mailbox is not in the file, so it keeps its default of on.
        assertTrue(ModulesConfig.isEnabled("mailbox"), "a toggle missing from the file keeps its default");
        assertFalse(ModulesConfig.isEnabled("nope"));
    }

    @Test
    void aMissingFileIsWrittenWithTheDefaults() throws Exception {
        ModulesConfig.register();
        // Each test gets a fresh temporary directory, so no file exists here and loading writes
        // it.
        ConfigTracker.loadConfigs(dir);
        String written = Files.readString(dir.resolve("rad_companion/modules.toml"));
        assertTrue(written.contains("sanctum = true") && written.contains("items = true"), written);
        assertTrue(ModulesConfig.isEnabled("vault"));
    }
}
