// Stand-in for Minecraft 1.20.1's net.minecraft.world.entity.Display, written for RAD Companion from its calls.
package net.minecraft.world.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.Level;

/** A display entity: shows something and does nothing else. */
public abstract class Display extends Entity {
    protected Display(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    protected void m_7378_(CompoundTag tag) {
    }

    @Override
    protected void m_7380_(CompoundTag tag) {
    }

    /** Shows an item; keeps the item, display mode, transformation and brightness tags it was given. */
    public static class ItemDisplay extends Display {
        private final CompoundTag data = new CompoundTag();

        public ItemDisplay(EntityType<?> type, Level level) {
            super(type, level);
        }

        @Override
        protected void m_7378_(CompoundTag tag) {
            for (String key : new String[] {"item", "item_display", "transformation", "brightness"}) {
                if (tag.m_128441_(key)) data.m_128365_(key, tag.m_128423_(key).m_6426_());
            }
        }

        @Override
        protected void m_7380_(CompoundTag tag) {
            for (String key : data.m_128431_()) tag.m_128365_(key, data.m_128423_(key).m_6426_());
        }
    }
}
