/*
 * Wires the combo-spell feature into the RadCompanion module lifecycle. Config and packets always
 * register, while the gem bonus type, the subcommand, the Forge event listeners and the handler
 * cleanup only happen when Apotheosis is loaded. Each hook repeats the same ModList check, so
 * without Apotheosis the module keeps a config and two client-bound packets but has no gameplay.
 * The doctor report reads live counters from the event handler and the self-damage guard, which
 * are emptied at each server stop.
 */
package com.belrozo.radcompanion.module.combospell;

import com.belrozo.radcompanion.RadCompanion;
import com.belrozo.radcompanion.core.config.ConfigHelper;
import com.belrozo.radcompanion.core.module.RadModule;
import com.belrozo.radcompanion.core.network.RadNetwork;
import com.belrozo.radcompanion.module.combospell.bonus.ComboSpellRegistry;
import com.belrozo.radcompanion.module.combospell.command.ComboSpellSubcommand;
import com.belrozo.radcompanion.module.combospell.config.ComboSpellConfig;
import com.belrozo.radcompanion.module.combospell.event.ComboSpellEventHandler;
import com.belrozo.radcompanion.module.combospell.network.ComboCooldownPacket;
import com.belrozo.radcompanion.module.combospell.network.ComboSpellVfxS2CPacket;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;

import java.util.function.Consumer;

import net.minecraft.commands.CommandSourceStack;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.network.NetworkDirection;

/**
 * RadCompanion "Combo Spell" module. Registers the {@code combo_spell} Apotheosis
 * {@link dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus}, its packets, command and
 * event handlers. Everything that touches Apotheosis is guarded by a {@code ModList} check.
 */
public final class ComboSpellModule implements RadModule {

    public static final String ID = "combospell";

    @Override public String id() { return ID; }

    @Override
    public void registerContent() {
        // The config spec is registered before the Apotheosis check, so it exists even when the
        // rest of the module stays inactive.
        ConfigHelper.register(ComboSpellConfig.SPEC, "combospell");
        // The GemBonus type only exists when Apotheosis is installed.
        if (ModList.get().isLoaded("apotheosis")) {
            ComboSpellRegistry.register();
        } else {
            RadCompanion.LOGGER.warn("[RAD ComboSpell] Apotheosis is not loaded; combo_spell "
                    + "GemBonus will not register.");
        }
    }

    @Override
    public void registerPackets() {
        // Both packets go server to client and are registered without the Apotheosis check, unlike
        // the content and command hooks.
        RadNetwork.register(ComboSpellVfxS2CPacket.class, ComboSpellVfxS2CPacket::decode,
                NetworkDirection.PLAY_TO_CLIENT);
        RadNetwork.register(ComboCooldownPacket.class, ComboCooldownPacket::decode,
                NetworkDirection.PLAY_TO_CLIENT);
    }

    @Override
    public void registerCommands(LiteralArgumentBuilder<CommandSourceStack> root) {
        if (ModList.get().isLoaded("apotheosis")) {
            ComboSpellSubcommand.register(root);
        }
    }

    @Override
    public void onEnable() {
        if (!ModList.get().isLoaded("apotheosis")) return; // bonus type never registered either
        // Passing the classes rather than instances subscribes their static event methods on the
        // Forge bus.
        MinecraftForge.EVENT_BUS.register(ComboSpellEventHandler.class);
        MinecraftForge.EVENT_BUS.register(ComboSelfDamageGuard.class);
        RadCompanion.LOGGER.info("[RAD ComboSpell] Enabled (BetterCombat={}, ArsNouveau={}, BloodMagic={}, IronsSpells={})",
                ModList.get().isLoaded("bettercombat"),
                ModList.get().isLoaded("ars_nouveau"),
                ModList.get().isLoaded("bloodmagic"),
                ModList.get().isLoaded("irons_spellbooks"));
    }

    @Override
    public void onServerStopped() {
        // Clearing on server stop keeps the guard's and handler's per-server state from outliving
        // the server; the handler is only cleared when Apotheosis is present.
        ComboSelfDamageGuard.clear();
        if (ModList.get().isLoaded("apotheosis")) ComboSpellEventHandler.clear();
    }

    @Override
    public void doctor(Consumer<String> out) {
        if (!ModList.get().isLoaded("apotheosis")) {
            out.accept("Apotheosis not loaded: module inactive");
            return;
        }
        out.accept("gems: " + ComboGems.allComboGemIds().size() + " combo gem(s) loaded");
        // One line combines the handler's own stats text with the guard's count of open
        // friendly-fire windows.
        out.accept(ComboSpellEventHandler.stats() + ", " + ComboSelfDamageGuard.activeWindows()
                + " friendly-fire window(s)");
        out.accept("bridges: BetterCombat=" + ModList.get().isLoaded("bettercombat")
                + ", Ars=" + ModList.get().isLoaded("ars_nouveau")
                + ", BloodMagic=" + ModList.get().isLoaded("bloodmagic")
                + ", Irons=" + ModList.get().isLoaded("irons_spellbooks"));
    }
}
