// Stand-in for Minecraft 1.20.1's net.minecraft.network.chat.HoverEvent, written for RAD Companion from its calls.
package net.minecraft.network.chat;

import java.util.Objects;

public class HoverEvent {
    private final Action<?> action;
    private final Object value;

    public <T> HoverEvent(Action<T> action, T value) {
        this.action = action;
        this.value = value;
    }

    /** Stand-in helper: the action. */
    public Action<?> action() {
        return action;
    }

    /** Stand-in helper: the value shown on hover. */
    public Object value() {
        return value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HoverEvent h && h.action == action && Objects.equals(h.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return "HoverEvent{" + action + ", " + value + "}";
    }

    public static class Action<T> {
        /** show_text */
        public static final Action<Component> f_130831_ = new Action<>("show_text");

        private final String name;

        Action(String name) {
            this.name = name;
        }

        @Override
        public String toString() {
            return name;
        }
    }
}
