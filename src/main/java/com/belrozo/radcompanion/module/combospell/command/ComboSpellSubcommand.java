/*
 * Adds a combospell branch to a root command builder. The debug branch flips a per-player flag
 * through ComboSpellEventHandler and echoes the new state. The status branch reports whether five
 * mods are loaded. The op-only kit and give branches share one pipeline: an optional rarity string
 * is resolved through RarityRegistry, then createGemStack looks the gem up in GemRegistry and asks
 * resolveRarityForGem for a rarity, and giveItem hands the stack over. A rarity string that fails
 * to resolve stops the command with 0 before any item is built, while a gem that fails to resolve
 * yields an empty stack that is skipped or reported.
 */
package com.belrozo.radcompanion.module.combospell.command;

import com.belrozo.radcompanion.core.command.RadCommand;
import com.belrozo.radcompanion.module.combospell.ComboGems;
import com.belrozo.radcompanion.module.combospell.event.ComboSpellEventHandler;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;

import dev.shadowsoffire.apotheosis.adventure.loot.LootRarity;
import dev.shadowsoffire.apotheosis.adventure.loot.RarityRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.SocketHelper;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.Gem;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.GemRegistry;
import dev.shadowsoffire.apotheosis.adventure.socket.gem.bonus.GemBonus;
import dev.shadowsoffire.placebo.reload.DynamicHolder;

import java.util.List;

import javax.annotation.Nullable;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraftforge.fml.ModList;

/**
 * /rad combospell debug  — toggle HUD overlay on this player
 * /rad combospell status — show bridge availability
 * /rad combospell kit [rarity] — give basic test items and one of each combo gem
 * /rad combospell give <gem> [rarity]
 */
public final class ComboSpellSubcommand {

    // ── Known Apotheosis / Apotheotic rarity ids for suggestions ─────────────
    private static final List<String> KNOWN_RARITIES = List.of(
            "apotheosis:common", "apotheosis:uncommon", "apotheosis:rare",
            "apotheosis:epic", "apotheosis:mythic", "apotheosis:ancient",
            "apotheotic_additions:artifact", "apotheotic_additions:heirloom"
    );

    /** Suggests all registered combo gem resource-location ids. */
    private static final SuggestionProvider<CommandSourceStack> GEM_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.m_82981_(
                    ComboGems.allComboGemIds().stream().map(ResourceLocation::toString),
                    builder
            );

    /** Suggests the known rarity ids. */
    private static final SuggestionProvider<CommandSourceStack> RARITY_SUGGESTIONS =
            (ctx, builder) -> SharedSuggestionProvider.m_82970_(KNOWN_RARITIES, builder);

    /**
     * Holds only static members, so no instances are made.
     */
    private ComboSpellSubcommand() {}

    /**
     * Must be called while root is still being built, before the tree it belongs to is registered.
     * Only kit and give carry the RadCommand::isOp requirement; debug and status do not.
     */
    public static void register(LiteralArgumentBuilder<CommandSourceStack> root) {
        // Both rarity arguments use greedyString, which takes the rest of the input, so rarity has
        // to stay the last argument in its branch.
        root.then(Commands.m_82127_("combospell")

                // ── debug toggle ──────────────────────────────────────────────
                .then(Commands.m_82127_("debug")
                        .executes(ctx -> {
                            ServerPlayer player = ctx.getSource().m_81375_();
                            // The boolean that toggleDebug returns is taken as the new state and
                            // drives both the ON/OFF text and its colour.
                            boolean on = ComboSpellEventHandler.toggleDebug(player.m_20148_());
                            player.m_213846_(Component.m_237113_(
                                    "[RAD ComboSpell] Debug HUD: " + (on ? "ON" : "OFF"))
                                    .m_130940_(on ? ChatFormatting.GREEN : ChatFormatting.GRAY));
                            return 1;
                        })
                )

                // ── bridge status ─────────────────────────────────────────────
                .then(Commands.m_82127_("status")
                        .executes(ctx -> {
                            // The text is built inside a lambda passed to m_288197_, so ModList is
                            // queried only when that lambda is evaluated, never at registration
                            // time.
                            ctx.getSource().m_288197_(
                                    () -> Component.m_237113_(
                                            "[RAD ComboSpell] Bridges — "
                                                    + "Apotheosis: "     + ModList.get().isLoaded("apotheosis")      + " | "
                                                    + "BetterCombat: "   + ModList.get().isLoaded("bettercombat")    + " | "
                                                    + "ArsNouveau: "     + ModList.get().isLoaded("ars_nouveau")     + " | "
                                                    + "BloodMagic: "     + ModList.get().isLoaded("bloodmagic")      + " | "
                                                    + "IronsSpells: "    + ModList.get().isLoaded("irons_spellbooks")
                                    ).m_130940_(ChatFormatting.AQUA),
                                    false
                            );
                            // Always 1, since the status report has no failure path.
                            return 1;
                        })
                )

                // ── kit ───────────────────────────────────────────────────────
                .then(Commands.m_82127_("kit")
                        .requires(RadCommand::isOp)
                        .executes(ctx -> giveKit(ctx.getSource(), null))
                        .then(Commands.m_82129_("rarity", StringArgumentType.greedyString())
                                .suggests(RARITY_SUGGESTIONS)
                                .executes(ctx -> giveKit(ctx.getSource(),
                                        StringArgumentType.getString(ctx, "rarity"))))
                )

                // ── give ──────────────────────────────────────────────────────
                .then(Commands.m_82127_("give")
                        .requires(RadCommand::isOp)
                        .then(Commands.m_82129_("gem", net.minecraft.commands.arguments.ResourceLocationArgument.m_106984_())
                                .suggests(GEM_SUGGESTIONS)
                                .executes(ctx -> giveOne(ctx.getSource(),
                                        net.minecraft.commands.arguments.ResourceLocationArgument.m_107011_(ctx, "gem").toString(),
                                        null))
                                .then(Commands.m_82129_("rarity", StringArgumentType.greedyString())
                                        .suggests(RARITY_SUGGESTIONS)
                                        .executes(ctx -> giveOne(ctx.getSource(),
                                                net.minecraft.commands.arguments.ResourceLocationArgument.m_107011_(ctx, "gem").toString(),
                                                StringArgumentType.getString(ctx, "rarity"))))))
        );
    }

    // ── kit ──────────────────────────────────────────────────────────────────

    private static int giveKit(CommandSourceStack source, @Nullable String rarityStr)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();

        // Resolve the requested rarity once; null lets each gem pick the first compatible known rarity.
        LootRarity requestedRarity = null;
        // A null rarity (the branch without the argument) and a blank one are treated alike as no
        // request.
        if (rarityStr != null && !rarityStr.isBlank()) {
            // resolveRarity returns null both for text that does not parse as an id and for an id
            // not bound in RarityRegistry. Both cases give the same error, and the command returns
            // 0 before anything is handed out.
            requestedRarity = resolveRarity(rarityStr);
            if (requestedRarity == null) {
                source.m_81352_(Component.m_237113_("Unknown Apotheosis rarity: " + rarityStr));
                return 0;
            }
        }

        // Test weapon with two sockets
        ItemStack swordStack = new ItemStack(Items.f_42393_);
        // The sword gets two sockets before it is given, so gems from this kit can be socketed
        // into it.
        SocketHelper.setSockets(swordStack, 2);
        giveItem(player, swordStack);

        // Smithing table for socketing the gems
        giveItem(player, new ItemStack(Items.f_42775_));

        // One gem per combo effect at the chosen (or locked) rarity
        int spawned = 0;
        // Any id that is not bound in GemRegistry yields an empty stack and is skipped. Because of
        // this, spawned can be lower than the number of ids.
        for (ResourceLocation id : ComboGems.allComboGemIds()) {
            // The same requested rarity, or null, is passed for every gem. Even so, a gem whose
            // bonuses do not all support it receives a fallback rarity from resolveRarityForGem.
            ItemStack stack = createGemStack(id.toString(), requestedRarity);
            if (!stack.m_41619_()) {
                giveItem(player, stack);
                spawned++;
            }
        }

        // Copied into an effectively final local because the message lambda below cannot capture
        // spawned, which is reassigned in the loop.
        int count = spawned;
        // rarityStr is non-null whenever requestedRarity is, since requestedRarity is only set
        // after the non-blank check. The label shows the trimmed input text, not the resolved
        // rarity id.
        String modeLabel = requestedRarity != null ? rarityStr.trim() : "each gem's locked rarity";
        source.m_288197_(
                () -> Component.m_237113_("[RAD ComboSpell] Gave 2-socketed Netherite Sword, "
                        + "Smithing Table, and " + count + " gems (" + modeLabel + "). "
                        + "Enable /rad combospell debug to watch triggers live!")
                        .m_130940_(ChatFormatting.GOLD),
                false);
        // Returns the gem count only. If no gem resolves, the command returns 0 even though the
        // sword and smithing table were still given.
        return count;
    }

    // ── give ─────────────────────────────────────────────────────────────────

    private static int giveOne(CommandSourceStack source, String gemId, @Nullable String rarityStr)
            throws CommandSyntaxException {
        ServerPlayer player = source.m_81375_();

        // If a rarity was requested but cannot be resolved, fail early with a clear message.
        LootRarity requestedRarity = null;
        // Same resolution as in giveKit: a requested rarity that fails to resolve ends the command
        // before the gem lookup.
        if (rarityStr != null && !rarityStr.isBlank()) {
            requestedRarity = resolveRarity(rarityStr);
            if (requestedRarity == null) {
                source.m_81352_(Component.m_237113_("Unknown Apotheosis rarity: " + rarityStr));
                return 0;
            }
        }

        // An empty stack means one of three things: the id text did not parse, the gem is not
        // bound, or no rarity was found. All three share the GemRegistry message below.
        ItemStack stack = createGemStack(gemId, requestedRarity);
        if (stack.m_41619_()) {
            source.m_81352_(Component.m_237113_("Gem not found in GemRegistry (did you /reload?): " + gemId));
            return 0;
        }
        giveItem(player, stack);
        // As in giveKit, the label shows the requested text even when resolveRarityForGem chose a
        // different, compatible rarity.
        String label = requestedRarity != null ? rarityStr.trim() : "locked rarity";
        source.m_288197_(
                () -> Component.m_237113_("[RAD ComboSpell] Gave " + gemId + " (" + label + ")")
                        .m_130940_(ChatFormatting.GREEN),
                false);
        return 1;
    }

    // ── helpers ───────────────────────────────────────────────────────────────

    /** Resolves a rarity id string to a bound {@link LootRarity}, or {@code null}. */
    @Nullable
    private static LootRarity resolveRarity(String rarityStr) {
        // Trimming means surrounding spaces from a greedy argument do not matter. A null from
        // m_135820_ is treated as text that is not an id.
        ResourceLocation rl = ResourceLocation.m_135820_(rarityStr.trim());
        if (rl == null) return null;
        // A holder can be returned for an id without being bound. Only a bound holder yields a
        // rarity, so unloaded rarity data gives null here.
        DynamicHolder<LootRarity> holder = RarityRegistry.INSTANCE.holder(rl);
        return holder.isBound() ? holder.get() : null;
    }

    /**
     * Determines the rarity to use for a gem.
     * <ol>
     *   <li>Uses {@code requested} if it is non-null and supports all gem bonuses.</li>
     *   <li>Falls through {@link #KNOWN_RARITIES} to find a compatible rarity.</li>
     *   <li>Finally returns {@code requested} as a last resort, or
     *       {@code apotheosis:mythic} if nothing else works.</li>
     * </ol>
     */
    @Nullable
    private static LootRarity resolveRarityForGem(Gem gem, @Nullable LootRarity requested) {
        // A requested rarity wins only when every bonus accepts it. Otherwise the known list is
        // searched even though the user asked for something specific.
        if (requested != null && supportsAllBonuses(gem, requested)) {
            return requested;
        }

        // The first compatible entry wins, so order matters. For example, a gem whose bonuses
        // accept uncommon and rare but not common gets apotheosis:uncommon. Entries that are not
        // bound resolve to null and are skipped.
        for (String id : KNOWN_RARITIES) {
            LootRarity candidate = resolveRarity(id);
            if (candidate != null && supportsAllBonuses(gem, candidate)) {
                return candidate;
            }
        }

        // This is reached when no candidate satisfies every bonus, which always includes gems with
        // no bonuses. The rarity returned here is not checked against the bonuses. It is null only
        // when nothing was requested and apotheosis:mythic is unbound.
        return requested != null ? requested : resolveRarity("apotheosis:mythic");
    }

    /**
     * Returns {@code true} if every bonus on {@code gem} supports the given
     * {@code rarity}.  Returns {@code false} when the gem has no bonuses.
     */
    private static boolean supportsAllBonuses(Gem gem, LootRarity rarity) {
        List<GemBonus> bonuses = gem.getBonuses();
        // An empty bonus list counts as unsupported, so a gem with no bonuses always falls through
        // to the last-resort return in resolveRarityForGem.
        if (bonuses.isEmpty()) return false;
        for (GemBonus bonus : bonuses) {
            // Stops at the first bonus that rejects the rarity.
            if (!bonus.supports(rarity)) return false;
        }
        return true;
    }

    /**
     * Looks up a gem by id string and creates a gem item stack.
     * The rarity is chosen by {@link #resolveRarityForGem}: the requested one
     * if it is compatible with all of the gem's bonuses, else a compatible
     * fallback.
     *
     * @return the created gem stack, or {@link ItemStack#f_41583_} if the gem
     *         could not be found or no rarity could be resolved.
     */
    private static ItemStack createGemStack(String gemId, @Nullable LootRarity requestedRarity) {
        // Each of the three checks below returns f_41583_, so callers can test for a failure with
        // m_41619_ alone.
        ResourceLocation rl = ResourceLocation.m_135820_(gemId.trim());
        if (rl == null) return ItemStack.f_41583_;

        DynamicHolder<Gem> holder = GemRegistry.INSTANCE.holder(rl);
        if (!holder.isBound()) return ItemStack.f_41583_;

        // get is called only after the bound check above.
        Gem gem = holder.get();

        LootRarity finalRarity = resolveRarityForGem(gem, requestedRarity);
        if (finalRarity == null) return ItemStack.f_41583_;

        return GemRegistry.createGemStack(gem, finalRarity);
    }

    private static void giveItem(ServerPlayer player, ItemStack stack) {
        if (!player.m_150109_().m_36054_(stack)) {
            player.m_36176_(stack, false);
        }
    }
}
