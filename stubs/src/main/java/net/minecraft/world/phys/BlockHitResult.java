// Stand-in for Minecraft 1.20.1's net.minecraft.world.phys.BlockHitResult, written for RAD Companion from its calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;

/** A ray that hit a block face, or missed (the stand-in's levels have no block collision, so rays miss). */
public class BlockHitResult extends HitResult {
    private final Direction direction;
    private final BlockPos pos;
    private final boolean miss;

    /** Stand-in helper: a hit on a block face, or a miss when miss is true. */
    public BlockHitResult(Vec3 location, Direction direction, BlockPos pos, boolean miss) {
        super(location);
        this.direction = direction;
        this.pos = pos;
        this.miss = miss;
    }

    /** Stand-in helper: a miss ending at the given point. */
    public static BlockHitResult missAt(Vec3 location) {
        return new BlockHitResult(location, Direction.UP, BlockPos.m_274446_(location), true);
    }

    /** Stand-in helper: the block that was hit. */
    public BlockPos pos() {
        return pos;
    }

    /** Stand-in helper: the face that was hit. */
    public Direction direction() {
        return direction;
    }

    @Override
    public Type m_6662_() {
        return miss ? Type.MISS : Type.BLOCK;
    }
}
