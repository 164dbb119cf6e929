// Stand-in for Minecraft 1.20.1's net.minecraft.nbt.StringTag, written for RAD Companion from its calls.
package net.minecraft.nbt;

public class StringTag implements Tag {
    private final String value;

    StringTag(String value) {
        this.value = value;
    }

    public static StringTag m_129297_(String value) {
        return new StringTag(value);
    }

    @Override
    public byte typeId() {
        return 8;
    }

    @Override
    public StringTag m_6426_() {
        return this;
    }

    String value() {
        return value;
    }

    /** The value quoted as SNBT writes it. */
    static String quote(String s) {
        // Always double quotes; the game's StringTag switches to single quotes when the text's
        // first quote mark is a double quote.
        StringBuilder b = new StringBuilder("\"");
        for (char c : s.toCharArray()) {
            if (c == '\\' || c == '"') b.append('\\');
            b.append(c);
        }
        return b.append('"').toString();
    }

    @Override
    public String toString() {
        return quote(value);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof StringTag s && s.value.equals(value);
    }

    @Override
    public int hashCode() {
        return value.hashCode();
    }
}
