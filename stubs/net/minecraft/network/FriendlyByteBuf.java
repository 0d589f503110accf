// Stand-in for Minecraft's FriendlyByteBuf: a netty buffer with var-ints.
package net.minecraft.network;

import io.netty.buffer.ByteBuf;

public class FriendlyByteBuf {
    private final ByteBuf buf;

    public FriendlyByteBuf(ByteBuf buf) { this.buf = buf; }

    public FriendlyByteBuf m_130130_(int value) {
        while ((value & -128) != 0) {
            buf.writeByte(value & 127 | 128);
            value >>>= 7;
        }
        buf.writeByte(value);
        return this;
    }

    public int m_130242_() {
        int value = 0;
        for (int shift = 0; ; shift += 7) {
            byte b = buf.readByte();
            value |= (b & 127) << shift;
            if ((b & 128) == 0) return value;
            // A sixth byte is read and accepted if it ends the number; the game throws on any
            // sixth byte.
            if (shift > 28) throw new RuntimeException("VarInt too big");
        }
    }

    public ByteBuf writeBoolean(boolean v) { return buf.writeBoolean(v); }

    public boolean readBoolean() { return buf.readBoolean(); }

    public ByteBuf writeDouble(double v) { return buf.writeDouble(v); }

    public double readDouble() { return buf.readDouble(); }

    public ByteBuf writeFloat(float v) { return buf.writeFloat(v); }

    public float readFloat() { return buf.readFloat(); }

    public ByteBuf writeLong(long v) { return buf.writeLong(v); }

    public long readLong() { return buf.readLong(); }
}
