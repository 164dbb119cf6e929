/*
 * Defines an item that, on the server, moves the player into the sanctum or back out of it, and
 * builds its tooltip from a flavor line, live progress and shift-gated detail lines. The
 * overridden interaction method checks three things in order: the module switch, then whether the
 * current dimension is allowed (skipped when already inside), then it calls
 * SanctumTeleporter.leave or SanctumApi.enterOwnPlot. It reports the returned Result on the action
 * bar. A cooldown is applied only after an OK result. Any exception thrown along the way is logged
 * and reported instead of propagating.
 */
package com.belrozo.radcompanion.module.sanctum.item;

import com.belrozo.radcompanion.core.config.ModulesConfig;
import com.belrozo.radcompanion.module.sanctum.SanctumApi;
import com.belrozo.radcompanion.module.sanctum.SanctumLog;
import com.belrozo.radcompanion.module.sanctum.SanctumMessages;
import com.belrozo.radcompanion.module.sanctum.config.SanctumConfig;
import com.belrozo.radcompanion.module.sanctum.world.SanctumTeleporter;

import java.util.List;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.TooltipFlag;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

/** Takes the player into the sanctum, or out of it when already inside. */
public class ArchiveSigilItem extends Item {

    public ArchiveSigilItem(Properties props) {
        super(props);
    }

    @Override
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        ItemStack stack = player.m_21120_(hand);
        // Returns early, before any check or message, when m_5776_ on the level is true or the
        // player is not a ServerPlayer, and passes that same flag into the result. Everything
        // below therefore runs with sp bound.
        if (level.m_5776_() || !(player instanceof ServerPlayer sp)) {
            return InteractionResultHolder.m_19092_(stack, level.m_5776_());
        }
        try {
            // Never let the sigil open the dimension while the module is off.
            if (!ModulesConfig.isEnabled("sanctum")) {
                SanctumMessages.actionbar(sp, "module_disabled", ChatFormatting.RED);
                return InteractionResultHolder.m_19100_(stack);
            }
            // Standing in the sanctum: the sigil is always an exit. Otherwise the
            // player's current dimension must be allowed.
            boolean leaving = SanctumTeleporter.isInSanctum(sp);
            // The string built from the player's level is what SanctumApi.dimensionAllowed tests.
            // Because leaving short-circuits the condition, the check never runs while inside the
            // sanctum.
            if (!leaving && !SanctumApi.dimensionAllowed(
                    sp.m_9236_().m_46472_().m_135782_().toString())) {
                SanctumMessages.actionbar(sp, "blocked_here", ChatFormatting.RED);
                return InteractionResultHolder.m_19100_(stack);
            }
            // The cooldown only starts on a successful transfer.
            SanctumTeleporter.Result result =
                    leaving ? SanctumTeleporter.leave(sp) : SanctumApi.enterOwnPlot(sp);
            // Only OK starts a cooldown. MOUNTED, NO_DIMENSION and NOT_IN_SANCTUM just show a red
            // action-bar key and then still fall through to the final return.
            switch (result) {
                case OK -> {
                    SanctumMessages.actionbar(sp, leaving ? "leaving" : "entering",
                            ChatFormatting.GOLD);
                    int seconds = SanctumConfig.SIGIL_COOLDOWN_SECONDS.get();
                    // The configured value is multiplied by 20 before it is passed on, so 3
                    // seconds passes 60. A value of zero or below applies no cooldown at all.
                    if (seconds > 0) {
                        sp.m_36335_().m_41524_(this, seconds * 20);
                    }
                }
                case MOUNTED -> SanctumMessages.actionbar(sp, "dismount_first",
                        ChatFormatting.RED);
                case NO_DIMENSION -> SanctumMessages.actionbar(sp, "no_dimension",
                        ChatFormatting.RED);
                case NOT_IN_SANCTUM -> SanctumMessages.actionbar(sp, "not_in_sanctum",
                        ChatFormatting.RED);
            }
        } catch (Exception e) {
            // A failure must never silently eat a right-click.
            SanctumLog.error("Archive Sigil use failed", e);
            SanctumMessages.actionbar(sp, "error", ChatFormatting.RED);
            return InteractionResultHolder.m_19100_(stack);
        }
        // Reached after every Result, successful or not. Only the disabled-module,
        // blocked-dimension and exception paths return the other holder.
        return InteractionResultHolder.m_19090_(stack);
    }

    @Override
    public void m_7373_(ItemStack stack, @Nullable Level level,
                                List<Component> tooltip, TooltipFlag flag) {
        // The flavor line always comes first, whatever the level or key state.
        tooltip.add(Component.m_237115_("item.rad_companion.archive_sigil.flavor")
                .m_130944_(ChatFormatting.GRAY, ChatFormatting.ITALIC));
        // Live progress, shown on the client only.
        if (level != null && level.f_46443_) {
            // Runs only when a level is given and its f_46443_ flag is set. The current shift
            // state is handed to appendProgress as well.
            com.belrozo.radcompanion.module.sanctum.client.SigilTooltip.appendProgress(
                    tooltip, com.belrozo.radcompanion.core.client.ClientKeys.shiftDown());
        }
        // Exactly one branch runs: three dark-gray detail lines while shift is down, otherwise a
        // single hint line. This check runs even when level is null.
        if (com.belrozo.radcompanion.core.client.ClientKeys.shiftDown()) {
            tooltip.add(Component.m_237115_("item.rad_companion.archive_sigil.detail1")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237115_("item.rad_companion.archive_sigil.detail2")
                    .m_130940_(ChatFormatting.DARK_GRAY));
            tooltip.add(Component.m_237115_("item.rad_companion.archive_sigil.detail3")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        } else {
            tooltip.add(Component.m_237115_("rad_companion.tooltip.hold_shift")
                    .m_130940_(ChatFormatting.DARK_GRAY));
        }
    }
}
