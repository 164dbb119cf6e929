/*
 * Draws the room editor's in-world overlay from the box in SanctumClientState, only while the
 * client level is the Sanctum dimension. It draws the box outline, a floor grid at the cell size,
 * door frames centred on each wall and a cross at the centre. The pose is shifted by the camera
 * position so all coordinates can be given in world space. The stored state is cleared on logout,
 * so a box does not carry into another session.
 */
package com.belrozo.radcompanion.module.sanctum.client;

import com.belrozo.radcompanion.module.sanctum.registry.SanctumDimensions;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.event.ClientPlayerNetworkEvent;
import net.minecraftforge.client.event.RenderLevelStageEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

/**
 * Editor overlay (dev): while the client is in the Sanctum, outline the current editor box and
 * draw the cell grid + wall-centred door markers on the floor.
 */
@Mod.EventBusSubscriber(modid = "rad_companion", bus = Mod.EventBusSubscriber.Bus.FORGE, value = Dist.CLIENT)
public final class SanctumClientEvents {

    /**
     * Door marker size in blocks: width along the wall, and height starting one block above the
     * box's minimum y.
     */
    private static final int DOOR_WIDTH = 5;
    private static final int DOOR_HEIGHT = 8;

    private SanctumClientEvents() {}

    @SubscribeEvent
    public static void onClientLogout(ClientPlayerNetworkEvent.LoggingOut event) {
        SanctumClientState.clear();
    }

    @SubscribeEvent
    public static void onRenderLevel(RenderLevelStageEvent event) {
        // Drawing happens once per frame, at this stage only.
        if (event.getStage() != RenderLevelStageEvent.Stage.AFTER_TRANSLUCENT_BLOCKS) return;
        SanctumClientState.Box box = SanctumClientState.box();
        // Nothing is drawn until a state packet carrying a box has arrived.
        if (box == null) return;

        Minecraft mc = Minecraft.m_91087_();
        if (mc.f_91073_ == null || !mc.f_91073_.m_46472_().equals(SanctumDimensions.SANCTUM)) return;

        PoseStack poseStack = event.getPoseStack();
        Vec3 cam = event.getCamera().m_90583_();
        MultiBufferSource.BufferSource buffers = mc.m_91269_().m_110104_();
        VertexConsumer lines = buffers.m_6299_(RenderType.m_110504_());

        poseStack.m_85836_();
        // With the camera position subtracted, every coordinate below is a world position; the
        // push is undone at the end.
        poseStack.m_85837_(-cam.f_82479_, -cam.f_82480_, -cam.f_82481_);

        double x0 = box.minX();
        double y0 = box.minY();
        double z0 = box.minZ();
        double x1 = x0 + box.w();
        double y1 = y0 + box.h();
        double z1 = z0 + box.d();

        // The whole editor box.
        LevelRenderer.m_109608_(poseStack, lines, x0, y0, z0, x1, y1, z1, 0.3F, 0.8F, 1.0F, 1.0F);

        // Cell grid just above the floor layer.
        PoseStack.Pose pose = poseStack.m_85850_();
        // Sits 1.02 above the minimum y, just over the floor layer, so the lines aren't buried in
        // blocks.
        double gy = y0 + 1.02;
        // Starts one cell in and stops before the far edge, which the outline already draws: w 24
        // with cell 8 gives lines at x0 + 8 and x0 + 16.
        for (int x = box.cell(); x < box.w(); x += box.cell()) {
            line(lines, pose, x0 + x, gy, z0, x0 + x, gy, z1, 0.5F, 0.5F, 0.5F, 0.8F);
        }
        for (int z = box.cell(); z < box.d(); z += box.cell()) {
            line(lines, pose, x0, gy, z0 + z, x1, gy, z0 + z, 0.5F, 0.5F, 0.5F, 0.8F);
        }

        // Door markers centred on each wall; the one on the far-z wall is green.
        double cx = x0 + box.w() / 2 + 0.5;
        double cz = z0 + box.d() / 2 + 0.5;
        // Each marker is a 0.06-thick frame straddling the wall plane, 2.5 blocks to each side of
        // the centre.
        double half = DOOR_WIDTH / 2.0;
        double dy1 = y0 + 1.0;
        double dy2 = dy1 + DOOR_HEIGHT;
        LevelRenderer.m_109608_(poseStack, lines, cx - half, dy1, z1 - 0.03, cx + half, dy2, z1 + 0.03, 0.2F, 1.0F, 0.3F, 1.0F);
        LevelRenderer.m_109608_(poseStack, lines, cx - half, dy1, z0 - 0.03, cx + half, dy2, z0 + 0.03, 1.0F, 0.9F, 0.2F, 1.0F);
        LevelRenderer.m_109608_(poseStack, lines, x0 - 0.03, dy1, cz - half, x0 + 0.03, dy2, cz + half, 1.0F, 0.9F, 0.2F, 1.0F);
        LevelRenderer.m_109608_(poseStack, lines, x1 - 0.03, dy1, cz - half, x1 + 0.03, dy2, cz + half, 1.0F, 0.9F, 0.2F, 1.0F);

        // Cross marking the box centre.
        line(lines, pose, cx - 1, gy, cz, cx + 1, gy, cz, 1.0F, 0.3F, 0.3F, 1.0F);
        line(lines, pose, cx, gy, cz - 1, cx, gy, cz + 1, 1.0F, 0.3F, 0.3F, 1.0F);

        poseStack.m_85849_();
        buffers.m_109912_(RenderType.m_110504_());
    }

    /**
     * Emits one segment as two vertices, both carrying the unit direction as their normal, which
     * line rendering uses to orient the line.
     */
    private static void line(VertexConsumer vc, PoseStack.Pose pose,
            double x1, double y1, double z1, double x2, double y2, double z2,
            float r, float g, float b, float a) {
        float dx = (float) (x2 - x1);
        float dy = (float) (y2 - y1);
        float dz = (float) (z2 - z1);
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        // Zero-length segments are skipped, which also avoids dividing by zero.
        if (len == 0.0F) return;
        dx /= len;
        dy /= len;
        dz /= len;
        vc.m_252986_(pose.m_252922_(), (float) x1, (float) y1, (float) z1)
                .m_85950_(r, g, b, a)
                .m_252939_(pose.m_252943_(), dx, dy, dz)
                .m_5752_();
        vc.m_252986_(pose.m_252922_(), (float) x2, (float) y2, (float) z2)
                .m_85950_(r, g, b, a)
                .m_252939_(pose.m_252943_(), dx, dy, dz)
                .m_5752_();
    }
}
