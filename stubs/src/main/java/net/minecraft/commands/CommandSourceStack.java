// Stand-in for Minecraft 1.20.1's net.minecraft.commands.CommandSourceStack, written for RAD Companion from its calls.
package net.minecraft.commands;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.util.function.Supplier;

import javax.annotation.Nullable;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Who runs a command: the server, the entity (a player) or none for the console, a name, a
 * permission level and whether its output is suppressed. Messages go to the player through its
 * sendSystemMessage, or to stdout for the console.
 */
public class CommandSourceStack {

    private final MinecraftServer server;
    @Nullable
    private final Entity entity;
    private final String name;
    private final int permissionLevel;
    private final boolean silent;

    public CommandSourceStack(MinecraftServer server, @Nullable Entity entity, String name, int permissionLevel,
                              boolean silent) {
        this.server = server;
        this.entity = entity;
        this.name = name;
        this.permissionLevel = permissionLevel;
        this.silent = silent;
    }

    /** The name of who runs the command (the player's name, or "Server"). */
    public String getName() {
        return name;
    }

    /** hasPermission */
    public boolean m_6761_(int level) {
        return permissionLevel >= level;
    }

    /** getEntity: the entity running the command, or null for the console. */
    @Nullable
    public Entity m_81373_() {
        return entity;
    }

    /** getPlayerOrException */
    public ServerPlayer m_81375_() throws CommandSyntaxException {
        if (entity instanceof ServerPlayer player) return player;
        throw new CommandSyntaxException("A player is required to run this command here");
    }

    /** getServer */
    public MinecraftServer m_81377_() {
        return server;
    }

    /** withSuppressedOutput */
    public CommandSourceStack m_81324_() {
        return new CommandSourceStack(server, entity, name, permissionLevel, true);
    }

    /** withPermission */
    public CommandSourceStack m_81325_(int level) {
        return new CommandSourceStack(server, entity, name, level, silent);
    }

    /** sendSuccess: the message is built and shown unless output is suppressed. */
    public void m_288197_(Supplier<Component> message, boolean broadcastToAdmins) {
        if (silent) return;
        show(message.get());
    }

    /** sendFailure */
    public void m_81352_(Component message) {
        if (silent) return;
        show(message);
    }

    private void show(Component message) {
        if (entity instanceof ServerPlayer player) {
            player.m_213846_(message);
        } else {
            System.out.println(net.minecraft.world.entity.player.Player.plain(message.getString()));
        }
    }
}
