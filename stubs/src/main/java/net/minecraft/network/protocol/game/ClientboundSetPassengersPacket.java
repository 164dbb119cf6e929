// Stand-in for Minecraft 1.20.1's net.minecraft.network.protocol.game.ClientboundSetPassengersPacket, written for RAD Companion from its calls.
package net.minecraft.network.protocol.game;

import net.minecraft.network.protocol.Packet;
import net.minecraft.world.entity.Entity;

/** Tells clients who rides an entity. Client and server share the entity here, so it only holds it. */
public class ClientboundSetPassengersPacket implements Packet<Object> {
    private final Entity vehicle;

    public ClientboundSetPassengersPacket(Entity vehicle) {
        this.vehicle = vehicle;
    }

    public Entity vehicle() {
        return vehicle;
    }
}
