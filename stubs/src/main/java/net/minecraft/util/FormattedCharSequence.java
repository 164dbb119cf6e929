// Stand-in for Minecraft 1.20.1's net.minecraft.util.FormattedCharSequence, written for RAD Companion from its calls.
package net.minecraft.util;

/** A line of text ready to draw; the stand-in's sequences show their text through toString. */
public interface FormattedCharSequence {
    /** EMPTY */
    FormattedCharSequence f_13691_ = new FormattedCharSequence() {
        @Override
        public String toString() {
            return "";
        }
    };
}
