// Stand-in for Minecraft 1.20.1's FriendlyByteBuf: a growable byte buffer with the game's encodings.
package net.minecraft.network;

import net.minecraft.core.BlockPos;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.UUID;

/** Bytes written at the end and read from the front; var-ints and UTF-8 strings as the game writes them. */
public class FriendlyByteBuf {
    private byte[] data = new byte[64];
    private int writer, reader;

    public FriendlyByteBuf writeByte(int b) {
        if (writer == data.length) data = Arrays.copyOf(data, data.length * 2);
        data[writer++] = (byte) b;
        return this;
    }

    public byte readByte() {
        if (reader >= writer) throw new IndexOutOfBoundsException("readerIndex(" + reader + ") exceeds writerIndex(" + writer + ")");
        return data[reader++];
    }

    public int readableBytes() { return writer - reader; }
    /**
     * No bound check here; the game's netty buffer throws IndexOutOfBoundsException when fewer
     * than n bytes are readable.
     */
    public FriendlyByteBuf skipBytes(int n) { reader += n; return this; }

    public FriendlyByteBuf writeBoolean(boolean b) { return writeByte(b ? 1 : 0); }
    public boolean readBoolean() { return readByte() != 0; }

    public FriendlyByteBuf writeInt(int v) { for (int s = 24; s >= 0; s -= 8) writeByte(v >>> s); return this; }
    public int readInt() { int v = 0; for (int i = 0; i < 4; i++) v = v << 8 | (readByte() & 0xFF); return v; }

    public FriendlyByteBuf writeLong(long v) { writeInt((int) (v >>> 32)); return writeInt((int) v); }
    public long readLong() { return (long) readInt() << 32 | (readInt() & 0xFFFFFFFFL); }

    /** writeVarInt */
    public FriendlyByteBuf m_130130_(int v) {
        while ((v & ~0x7F) != 0) { writeByte(v & 0x7F | 0x80); v >>>= 7; }
        return writeByte(v);
    }

    /** readVarInt */
    public int m_130242_() {
        int v = 0, shift = 0;
        byte b;
        do {
            b = readByte();
            v |= (b & 0x7F) << shift;
            shift += 7;
            if (shift > 35) throw new RuntimeException("VarInt too big");
        } while ((b & 0x80) != 0);
        return v;
    }

    /** writeUtf(s, maxLength) */
    public FriendlyByteBuf m_130072_(String s, int max) {
        // The game throws netty's EncoderException here, and also rejects more than three UTF-8
        // bytes per allowed character; this stub checks characters only.
        if (s.length() > max) throw new IllegalArgumentException("String too big (was " + s.length() + " characters, max " + max + ")");
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        m_130130_(b.length);
        for (byte x : b) writeByte(x);
        return this;
    }

    /** writeUtf(s) */
    public FriendlyByteBuf m_130070_(String s) { return m_130072_(s, 32767); }

    /** readUtf(maxLength) */
    public String m_130136_(int max) {
        int n = m_130242_();
        // The game throws netty's DecoderException for a bad length, not IllegalArgumentException.
        if (n > max * 3 || n < 0 || n > readableBytes()) throw new IllegalArgumentException("The received encoded string buffer length is invalid: " + n);
        String s = new String(data, reader, n, StandardCharsets.UTF_8);
        reader += n;
        if (s.length() > max) throw new IllegalArgumentException("The received string length is longer than maximum allowed (" + s.length() + " > " + max + ")");
        return s;
    }

    /** readUtf() */
    public String m_130277_() { return m_130136_(32767); }

    /** writeBlockPos / readBlockPos */
    public FriendlyByteBuf m_130064_(BlockPos p) { return writeLong(p.m_121878_()); }
    public BlockPos m_130135_() { return BlockPos.m_122022_(readLong()); }

    /** writeUUID / readUUID */
    public FriendlyByteBuf m_130077_(UUID id) { writeLong(id.getMostSignificantBits()); return writeLong(id.getLeastSignificantBits()); }
    public UUID m_130259_() { return new UUID(readLong(), readLong()); }
}
