/*
 * Computes a 32-bit CRC bit by bit, most significant bit first, with the all-ones start value and
 * final XOR. Each input byte is bit-reversed before it is mixed in, and the remainder is
 * bit-reversed once more when read. The remainder persists across update calls, so one instance
 * covers one whole data stream.
 */
package com.nortetia.roav.bluetooth.ota;

public class CRC32 {
    private static final int MSB_BIT = 1 << 31;
    private static final int POLYNOMIAL = 0x04C11DB7;
    private static final int WIDTH = 32;
    private static final int FINAL_XOR_VALUE = 0xFFFFFFFF;
    private static final int INITIAL_REMAINDER = FINAL_XOR_VALUE;

    /**
     * Running remainder, carried between update calls and never reset; a fresh stream needs a new
     * instance.
     */
    private int mCrc32 = INITIAL_REMAINDER;

    public CRC32() {
    }

    /**
     * Folds the first count bytes of data into the remainder, so count must not exceed
     * data.length. Each byte is reversed and placed in the top 8 bits, then shifted out one bit at
     * a time, XOR-ing in the polynomial whenever a set top bit leaves.
     */
    public void update(byte[] data, int count) {
        for (int i = 0; i < count; i ++) {
            mCrc32 ^= (reflectData(data[i]) << (WIDTH - 8));

            for (int j = 8; j > 0; j --) {
                if ((mCrc32 & MSB_BIT) == 0) {
                    mCrc32 = (mCrc32 << 1);
                } else {
                    mCrc32 = (mCrc32 << 1) ^ POLYNOMIAL;
                }
            }
        }
    }

    public int getValue() {
        // Reads without changing state, so it may be called after every block.
        return (FINAL_XOR_VALUE ^ reflectReminder(mCrc32));
    }

    private int reflectData(int data) {
        return reflect(data, 8);
    }

    private int reflectReminder(int reminder) {
        return reflect(reminder, 32);
    }

    /**
     * Reverses the low count bits of data. For example, reflect(0x06, 8) sees bits 1 and 2 set and
     * returns 0x60. Only those low bits are read, so the sign extension of a negative byte and the
     * arithmetic shift have no effect.
     */
    private int reflect(int data, int count) {
        int reflection = 0;

        for (int i = 0; i < count; i ++) {
            if ((data & 0x01) == 1) {
                reflection |= (1 << (count - 1 - i));
            }

            data = (data >> 1);
        }

        return reflection;
    }
}
