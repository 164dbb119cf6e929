// Stand-in for Minecraft 1.20.1's net.minecraft.world.item.CreativeModeTab, written for RAD Companion from its calls.
package net.minecraft.world.item;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ItemLike;

/**
 * Holds a tab's title, icon supplier and display-items callback, all set through the builder.
 * displayItems() runs the callback into a fresh list on every call.
 */
public class CreativeModeTab {
    private final Component title;
    private final Supplier<ItemStack> icon;
    private final DisplayItemsGenerator displayItems;

    private CreativeModeTab(Builder builder) {
        this.title = builder.title;
        this.icon = builder.icon;
        this.displayItems = builder.displayItems;
    }

    public static Builder builder() {
        return new Builder();
    }

    /** Stand-in accessors. */
    public Component title() {
        return title;
    }

    public ItemStack icon() {
        return icon == null ? ItemStack.f_41583_ : icon.get();
    }

    /** Runs the display items callback and returns the stacks it listed. */
    public List<ItemStack> displayItems() {
        List<ItemStack> out = new ArrayList<>();
        if (displayItems != null) {
            // Unlike Minecraft, which throws when the same stack is added twice or a count is not
            // one, this list keeps duplicates and any count. The parameters object carries no
            // feature flags or permission data.
            displayItems.accept(new ItemDisplayParameters(), out::add);
        }
        return out;
    }

    public static class Builder {
        private Component title = Component.m_237119_();
        private Supplier<ItemStack> icon;
        private DisplayItemsGenerator displayItems;

        public Builder m_257941_(Component title) {
            this.title = title;
            return this;
        }

        public Builder m_257737_(Supplier<ItemStack> icon) {
            this.icon = icon;
            return this;
        }

        public Builder m_257501_(DisplayItemsGenerator displayItems) {
            this.displayItems = displayItems;
            return this;
        }

        public CreativeModeTab m_257652_() {
            return new CreativeModeTab(this);
        }
    }

    @FunctionalInterface
    public interface DisplayItemsGenerator {
        void accept(ItemDisplayParameters params, Output output);
    }

    public static class ItemDisplayParameters {
    }

    @FunctionalInterface
    public interface Output {
        void accept(ItemStack stack);

        default void m_246326_(ItemLike item) {
            accept(new ItemStack(item));
        }
    }
}
