// Stand-in for Minecraft 1.20.1's /give command, written for RAD Companion: the mailbox's command
// rewards run it (the default commandRewardAllowlist starts with "give"). Not the real command.
package net.minecraft.server.commands;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.util.Collection;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.ResourceLocationArgument;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** {@code give <targets> <item> [count]} at permission level 2: into each inventory, the rest dropped. */
public final class GiveCommand {
    private GiveCommand() {
    }

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // The item is read as a plain id here, so item NBT syntax is refused and an unknown id
        // reaches give as a failure message returning 0. The real command's item argument rejects
        // it while parsing.
        dispatcher.register(Commands.m_82127_("give").requires(s -> s.m_6761_(2))
                .then(Commands.m_82129_("targets", EntityArgument.m_91470_())
                        .then(Commands.m_82129_("item", ResourceLocationArgument.m_106984_())
                                .executes(ctx -> give(ctx.getSource(), EntityArgument.m_91477_(ctx, "targets"),
                                        ResourceLocationArgument.m_107011_(ctx, "item"), 1))
                                .then(Commands.m_82129_("count", IntegerArgumentType.integer(1))
                                        .executes(ctx -> give(ctx.getSource(), EntityArgument.m_91477_(ctx, "targets"),
                                                ResourceLocationArgument.m_107011_(ctx, "item"),
                                                IntegerArgumentType.getInteger(ctx, "count")))))));
    }

    private static int give(CommandSourceStack source, Collection<ServerPlayer> targets, ResourceLocation id, int count) {
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            source.m_81352_(Component.m_237113_("Unknown item '" + id + "'"));
            return 0;
        }
        for (ServerPlayer player : targets) {
            // One stack of the whole count, not split by maximum stack size as the real command
            // does.
            ItemStack stack = new ItemStack(item, count);
            if (!player.m_150109_().m_36054_(stack) && !stack.m_41619_()) player.m_36176_(stack, false);
        }
        source.m_288197_(() -> Component.m_237113_("Gave " + count + " " + id + " to " + targets.size() + " player(s)"), true);
        return targets.size();
    }
}
