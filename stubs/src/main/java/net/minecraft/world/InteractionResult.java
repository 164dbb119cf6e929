// Stand-in for Minecraft 1.20.1's net.minecraft.world.InteractionResult, written for RAD Companion from its calls.
package net.minecraft.world;

public enum InteractionResult {
    SUCCESS,
    CONSUME,
    PASS,
    FAIL;

    /** Success on the client side, consume on the server side. */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }

    /** Whether the action was taken (success or consume). */
    public boolean consumesAction() {
        return this == SUCCESS || this == CONSUME;
    }
}
