// Stand-in for Minecraft 1.20.1's net.minecraft.network.FriendlyByteBuf, written for RAD Companion from its calls.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;
import io.netty.buffer.Unpooled;
import io.netty.handler.codec.DecoderException;
import io.netty.handler.codec.EncoderException;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.network.chat.MutableComponent;
import net.minecraft.network.chat.Style;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;

/** A byte buffer (a netty ByteBuf underneath) with the game's reads and writes on top. */
public class FriendlyByteBuf {
    private static final int DEFAULT_MAX_STRING = 32767;

    private final ByteBuf source;

    public FriendlyByteBuf() {
        this(Unpooled.buffer());
    }

    public FriendlyByteBuf(ByteBuf source) {
        this.source = source;
    }

    // --- plain ByteBuf methods -------------------------------------------------------------

    public int readableBytes() {
        return source.readableBytes();
    }

    public boolean readBoolean() {
        return source.readBoolean();
    }

    public FriendlyByteBuf writeBoolean(boolean value) {
        source.writeBoolean(value);
        return this;
    }

    public int readInt() {
        return source.readInt();
    }

    public FriendlyByteBuf writeInt(int value) {
        source.writeInt(value);
        return this;
    }

    public long readLong() {
        return source.readLong();
    }

    public FriendlyByteBuf writeLong(long value) {
        source.writeLong(value);
        return this;
    }

    public float readFloat() {
        return source.readFloat();
    }

    public FriendlyByteBuf writeFloat(float value) {
        source.writeFloat(value);
        return this;
    }

    public double readDouble() {
        return source.readDouble();
    }

    public FriendlyByteBuf writeDouble(double value) {
        source.writeDouble(value);
        return this;
    }

    // --- VarInt / VarLong ------------------------------------------------------------------

    /** writeVarInt: 7 bits a byte, low bits first, high bit set while more follow. */
    public FriendlyByteBuf m_130130_(int value) {
        while ((value & ~0x7F) != 0) {
            source.writeByte((value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte(value);
        return this;
    }

    /** readVarInt */
    public int m_130242_() {
        int value = 0;
        int shift = 0;
        byte b;
        do {
            if (shift >= 35) {
                throw new DecoderException("VarInt too big");
            }
            b = source.readByte();
            value |= (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    /** writeVarLong */
    public FriendlyByteBuf m_130103_(long value) {
        while ((value & ~0x7FL) != 0L) {
            source.writeByte((int) (value & 0x7F) | 0x80);
            value >>>= 7;
        }
        source.writeByte((int) value);
        return this;
    }

    /** readVarLong */
    public long m_130258_() {
        long value = 0L;
        int shift = 0;
        byte b;
        do {
            if (shift >= 70) {
                throw new DecoderException("VarLong too big");
            }
            b = source.readByte();
            value |= (long) (b & 0x7F) << shift;
            shift += 7;
        } while ((b & 0x80) != 0);
        return value;
    }

    // --- strings ---------------------------------------------------------------------------

    /** writeUtf with a max length in chars; a longer string is refused. */
    public FriendlyByteBuf m_130072_(String value, int maxLength) {
        if (value.length() > maxLength) {
            throw new EncoderException("String too big (was " + value.length() + " characters, max " + maxLength + ")");
        }
        byte[] bytes = value.getBytes(StandardCharsets.UTF_8);
        m_130130_(bytes.length);
        source.writeBytes(bytes);
        return this;
    }

    private FriendlyByteBuf writeString(String value) {
        return m_130072_(value, DEFAULT_MAX_STRING);
    }

    /** readUtf with a max length in chars; a longer string throws DecoderException. */
    public String m_130136_(int maxLength) {
        int byteLength = m_130242_();
        if (byteLength > maxLength * 3) {
            throw new DecoderException("The received encoded string buffer length is longer than maximum allowed (" + byteLength + " > " + maxLength * 3 + ")");
        }
        if (byteLength < 0) {
            throw new DecoderException("The received encoded string buffer length is less than zero! Weird string!");
        }
        if (byteLength > source.readableBytes()) {
            throw new DecoderException("Not enough bytes for a string of " + byteLength + " bytes");
        }
        String s = source.toString(source.readerIndex(), byteLength, StandardCharsets.UTF_8);
        source.skipBytes(byteLength);
        if (s.length() > maxLength) {
            throw new DecoderException("The received string length is longer than maximum allowed (" + s.length() + " > " + maxLength + ")");
        }
        return s;
    }

    private String readString() {
        return m_130136_(DEFAULT_MAX_STRING);
    }

    // --- enums, UUIDs, ids -----------------------------------------------------------------

    /** writeEnum: the ordinal as a VarInt. */
    public FriendlyByteBuf m_130068_(Enum<?> value) {
        return m_130130_(value.ordinal());
    }

    /** readEnum */
    public <T extends Enum<T>> T m_130066_(Class<T> type) {
        int ordinal = m_130242_();
        T[] values = type.getEnumConstants();
        // A bad ordinal throws DecoderException here. The game's readEnum indexes the constants
        // array directly, so there it throws ArrayIndexOutOfBoundsException.
        if (ordinal < 0 || ordinal >= values.length) {
            throw new DecoderException("Bad " + type.getSimpleName() + " ordinal " + ordinal);
        }
        return values[ordinal];
    }

    /** writeUUID */
    public FriendlyByteBuf m_130077_(UUID uuid) {
        source.writeLong(uuid.getMostSignificantBits());
        source.writeLong(uuid.getLeastSignificantBits());
        return this;
    }

    /** readUUID */
    public UUID m_130259_() {
        return new UUID(source.readLong(), source.readLong());
    }

    private FriendlyByteBuf writeId(ResourceLocation id) {
        return writeString(id.toString());
    }

    private ResourceLocation readId() {
        String s = m_130136_(DEFAULT_MAX_STRING);
        // Text that is not a valid id throws DecoderException here. The game's
        // readResourceLocation builds the id with its constructor and throws
        // ResourceLocationException instead.
        ResourceLocation id = ResourceLocation.m_135820_(s);
        if (id == null) {
            throw new DecoderException("Bad resource location " + s);
        }
        return id;
    }

    // --- NBT and item stacks ---------------------------------------------------------------

    /** A flag, then the tag in the NBT classes' (compressed) binary form. */
    private FriendlyByteBuf writeTag(CompoundTag tag) {
        // This layout differs from the game's. The game writes a null compound as a single 0 byte
        // and any other compound as uncompressed NBT straight into the buffer, with no flag and no
        // length prefix.
        if (tag == null) {
            source.writeBoolean(false);
            return this;
        }
        source.writeBoolean(true);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            NbtIo.m_128947_(tag, out);
            byte[] bytes = out.toByteArray();
            m_130130_(bytes.length);
            source.writeBytes(bytes);
        } catch (IOException e) {
            throw new EncoderException(e);
        }
        return this;
    }

    private CompoundTag readTag() {
        if (!source.readBoolean()) {
            return null;
        }
        // The game's readNbt also caps a tag at 2097152 bytes of accounted size. Here the only
        // check is that the length fits the readable bytes.
        int length = m_130242_();
        if (length < 0 || length > source.readableBytes()) {
            throw new DecoderException("Bad NBT length " + length);
        }
        byte[] bytes = new byte[length];
        source.readBytes(bytes);
        try {
            return NbtIo.m_128939_(new ByteArrayInputStream(bytes));
        } catch (IOException e) {
            throw new DecoderException(e);
        }
    }

    /** writeItem: empty flag, item id, count, tag. */
    public FriendlyByteBuf m_130055_(ItemStack stack) {
        // A null stack is written as empty here, where the game's writeItem would throw
        // NullPointerException. The game also writes the item's numeric registry id as a VarInt
        // rather than its id string.
        if (stack == null || stack.m_41619_()) {
            source.writeBoolean(false);
            return this;
        }
        source.writeBoolean(true);
        writeId(ForgeRegistries.ITEMS.getKey(stack.m_41720_()));
        source.writeByte(stack.m_41613_());
        writeTag(stack.m_41783_());
        return this;
    }

    /** readItem */
    public ItemStack m_130267_() {
        if (!source.readBoolean()) {
            return ItemStack.f_41583_;
        }
        ResourceLocation id = readId();
        int count = source.readByte();
        CompoundTag tag = readTag();
        Item item = ForgeRegistries.ITEMS.getValue(id);
        if (item == null) {
            throw new DecoderException("Unknown item " + id);
        }
        ItemStack stack = new ItemStack(item, count);
        stack.m_41751_(tag);
        return stack;
    }

    // --- components ------------------------------------------------------------------------

    /** writeComponent: text or translation key with arguments, style, then siblings. */
    public FriendlyByteBuf m_130083_(Component component) {
        // The game sends a component as its JSON text through writeUtf, with a 262144-character
        // limit. This binary tree is the stub's own layout, so its bytes differ from the game's.
        writeComponentTree(component);
        return this;
    }

    /** readComponent */
    public Component m_130238_() {
        return readComponentTree(0);
    }

    private void writeComponentTree(Component c) {
        String key = c instanceof MutableComponent m ? m.key() : null;
        if (key == null) {
            source.writeBoolean(false);
            writeString(c.ownText());
        } else {
            source.writeBoolean(true);
            writeString(key);
            Object[] args = ((MutableComponent) c).args();
            m_130130_(args.length);
            for (Object arg : args) {
                if (arg instanceof Component argComponent) {
                    source.writeBoolean(true);
                    writeComponentTree(argComponent);
                } else {
                    source.writeBoolean(false);
                    writeString(String.valueOf(arg));
                }
            }
        }
        writeStyle(c.style());
        m_130130_(c.siblings().size());
        for (Component sibling : c.siblings()) {
            writeComponentTree(sibling);
        }
    }

    private MutableComponent readComponentTree(int depth) {
        if (depth > 512) {
            throw new DecoderException("Component nested too deep");
        }
        MutableComponent c;
        if (!source.readBoolean()) {
            c = Component.m_237113_(readString());
        } else {
            String key = readString();
            int n = m_130242_();
            if (n < 0 || n > source.readableBytes()) {
                throw new DecoderException("Bad argument count " + n);
            }
            Object[] args = new Object[n];
            for (int i = 0; i < n; i++) {
                args[i] = source.readBoolean() ? readComponentTree(depth + 1) : readString();
            }
            c = Component.m_237110_(key, args);
        }
        readStyle(c);
        int siblings = m_130242_();
        if (siblings < 0 || siblings > source.readableBytes()) {
            throw new DecoderException("Bad sibling count " + siblings);
        }
        for (int i = 0; i < siblings; i++) {
            c.m_7220_(readComponentTree(depth + 1));
        }
        return c;
    }

    private void writeStyle(Style style) {
        Integer rgb = style.rgb();
        source.writeBoolean(rgb != null);
        if (rgb != null) {
            source.writeInt(rgb);
        }
        int flags = (style.bold() ? 1 : 0) | (style.italic() ? 2 : 0) | (style.underlined() ? 4 : 0)
                | (style.strikethrough() ? 8 : 0) | (style.obfuscated() ? 16 : 0);
        source.writeByte(flags);
        ClickEvent click = style.click();
        source.writeBoolean(click != null);
        if (click != null) {
            m_130068_(click.action());
            writeString(click.value());
        }
        HoverEvent hover = style.hover();
        // Only hover events whose value is a component are written, and any other hover event is
        // dropped. The game's JSON form keeps the other hover kinds as well.
        boolean hoverText = hover != null && hover.value() instanceof Component;
        source.writeBoolean(hoverText);
        if (hoverText) {
            writeComponentTree((Component) hover.value());
        }
    }

    private void readStyle(MutableComponent c) {
        if (source.readBoolean()) {
            int rgb = source.readInt();
            c.m_130938_(s -> s.m_178520_(rgb));
        }
        int flags = source.readByte();
        if ((flags & 1) != 0) {
            c.m_130938_(s -> s.m_131136_(true));
        }
        if ((flags & 2) != 0) {
            c.m_130938_(s -> s.m_131155_(true));
        }
        if ((flags & 4) != 0) {
            c.m_130938_(s -> s.m_131162_(true));
        }
        if ((flags & 8) != 0) {
            c.m_130940_(ChatFormatting.STRIKETHROUGH);
        }
        if ((flags & 16) != 0) {
            c.m_130940_(ChatFormatting.OBFUSCATED);
        }
        if (source.readBoolean()) {
            ClickEvent click = new ClickEvent(m_130066_(ClickEvent.Action.class), readString());
            c.m_130938_(s -> s.m_131142_(click));
        }
        if (source.readBoolean()) {
            HoverEvent hover = new HoverEvent(HoverEvent.Action.f_130831_, (Component) readComponentTree(1));
            c.m_130938_(s -> s.m_131144_(hover));
        }
    }
}
