// Stand-in for Minecraft 1.20.1's net.minecraft.world.level.block.WallSignBlock, written for RAD Companion from its calls.
package net.minecraft.world.level.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.SignBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DirectionProperty;

public class WallSignBlock extends Block {
    /**
     * Takes up and down too; Minecraft's wall sign facing is horizontal only.
     */
    public static final DirectionProperty f_58064_ = new DirectionProperty("facing");

    public WallSignBlock() {
        addProperty(f_58064_, Direction.NORTH);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new SignBlockEntity(pos, state);
    }
}
