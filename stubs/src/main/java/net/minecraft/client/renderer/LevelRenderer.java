// Stand-in for Minecraft 1.20.1's net.minecraft.client.renderer.LevelRenderer, written for RAD Companion from its calls.
package net.minecraft.client.renderer;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;

/** Draws the world; nothing is drawn, so no entity is ever rendered. */
public class LevelRenderer {

    private final Minecraft minecraft;

    public LevelRenderer(Minecraft minecraft) {
        this.minecraft = minecraft;
    }

    /** getLightColor: lighting is not simulated. */
    public static int m_109541_(Level level, BlockPos pos) {
        return 0;
    }

    /** renderLineBox: nothing is drawn. */
    public static void m_109608_(PoseStack poseStack, VertexConsumer consumer, double minX, double minY, double minZ,
                                 double maxX, double maxY, double maxZ, float r, float g, float b, float a) {
    }

    /** getEntityStatistics: "E: rendered/total"; none are rendered. */
    public String m_109822_() {
        int total = minecraft.f_91073_ == null ? 0 : minecraft.f_91073_.m_104813_();
        return "E: 0/" + total;
    }
}
