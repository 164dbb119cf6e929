// Stand-in for Forge 1.20.1's net.minecraftforge.common.util.ITeleporter, written for RAD Companion from its calls.
package net.minecraftforge.common.util;

import java.util.function.Function;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.portal.PortalInfo;

/** Decides where an entity lands when it changes dimension (Entity.changeDimension). */
public interface ITeleporter {
    /** The landing position, motion and rotation; by default what the game would pick. */
    default PortalInfo getPortalInfo(Entity entity, ServerLevel destWorld, Function<ServerLevel, PortalInfo> defaultPortalInfo) {
        return defaultPortalInfo.apply(destWorld);
    }
}
