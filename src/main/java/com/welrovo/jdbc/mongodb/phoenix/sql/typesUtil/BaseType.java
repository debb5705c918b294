/*
 * Gives each value codec an 8-byte scratch buffer and big-endian helpers that write and read byte,
 * short, int and long values on buffered streams. Subclasses build their write and read methods
 * from these helpers, so each read must consume values in the same order and width that the
 * matching write produced. Every helper call reuses the one per-instance buffer, so calls on one
 * instance must not overlap. The collator is only stored here, for subclasses that order text.
 */
package com.welrovo.jdbc.mongodb.phoenix.sql.typesUtil;

import com.welrovo.jdbc.mongodb.phoenix.sql.types.Collator;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;

/**
 * 类型工具基类, 提供字符串等基本类型的读写卸载操作
 *
 */
public abstract class BaseType implements TypeUtil {

    /**
     * Eight bytes, the width of a long. Each helper overwrites it, so its contents hold only until
     * the next call.
     */
    final byte[] buffer;
    final Collator collator;

    public BaseType(Collator collator) {
        buffer = new byte[8];
        this.collator = collator;
    }

    public BaseType() {
        buffer = new byte[8];
        this.collator = null;
    }

    /**
     * 写入byte
     *
     * @param out       输出流
     * @param v         输出的值
     */
    void writeByte(BufferedOutputStream out, byte v) throws IOException {
        out.write(v);
    }

    /**
     * 读入byte
     *
     * @param in        输入流
     * @return          返回读入的值
     */
    byte readByte(BufferedInputStream in) throws IOException {
        in.read(buffer, 0, 1);
        return buffer[0];
    }

    /**
     * 写入short
     *
     * @param out       输出流
     * @param v         输出的值
     */
    void writeShort(BufferedOutputStream out, short v) throws IOException {
        // Most significant byte first: 0x1234 is written as 0x12 then 0x34.
        buffer[0] = (byte) ((v >> 8) & 0xFF);
        buffer[1] = (byte) (v & 0xFF);
        out.write(buffer, 0, 2);
    }

    /**
     * 读入short
     *
     * @param in        输入流
     * @return          返回读入的值
     */
    short readShort(BufferedInputStream in) throws IOException {
        in.read(buffer, 0, 2);
        // The masks stop sign extension of each byte. Bytes 0xFF, 0xFE give 0xFFFE, which the cast
        // turns into -2.
        return (short) (((buffer[0] & 0xFF) << 8) + (buffer[1] & 0xFF));
    }

    /**
     * 写入int
     *
     * @param out       输出流
     * @param v         输出的值
     */
    void writeInt(BufferedOutputStream out, int v) throws IOException {
        buffer[0] = (byte) ((v >> 24) & 0xFF);
        buffer[1] = (byte) ((v >> 16) & 0xFF);
        buffer[2] = (byte) ((v >> 8) & 0xFF);
        buffer[3] = (byte) (v & 0xFF);
        out.write(buffer, 0, 4);
    }

    /**
     * 读入int
     *
     * @param in        输入流
     * @return          返回读入的值
     */
    int readInt(BufferedInputStream in) throws IOException {
        in.read(buffer, 0, 4);
        return ((buffer[0] & 0xFF) << 24) + ((buffer[1] & 0xFF) << 16) + ((buffer[2] & 0xFF) << 8) + (buffer[3] & 0xFF);
    }

    /**
     * 写入long
     *
     * @param out       输出流
     * @param valLong         输出的值
     */
    void writeLong(BufferedOutputStream out, long valLong) throws IOException {
        buffer[0] = (byte) ((valLong >> 56) & 0xFF);
        buffer[1] = (byte) ((valLong >> 48) & 0xFF);
        buffer[2] = (byte) ((valLong >> 40) & 0xFF);
        buffer[3] = (byte) ((valLong >> 32) & 0xFF);
        buffer[4] = (byte) ((valLong >> 24) & 0xFF);
        buffer[5] = (byte) ((valLong >> 16) & 0xFF);
        buffer[6] = (byte) ((valLong >> 8) & 0xFF);
        buffer[7] = (byte) (valLong & 0xFF);
        out.write(buffer, 0, 8);
    }

    /**
     * 读入long
     *
     * @param in        输入流
     * @return          返回读入的值
     */
    long readLong(BufferedInputStream in) throws IOException {
        // Operands are evaluated left to right, so the first int read is the high half. The mask
        // keeps a negative low half from filling the high bits: a low int of -1 adds 0xFFFFFFFF,
        // not -1L.
        return (((long) readInt(in)) << 32) | (((long) readInt(in)) & 0xFFFFFFFFL);
    }

}
