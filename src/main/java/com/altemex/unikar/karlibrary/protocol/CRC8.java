/*
 * Folds each byte into the running value, least significant bit first. Empty input gives 0, and
 * the single byte 0x01 gives 0x5E.
 */
package com.altemex.unikar.karlibrary.protocol;

/**
 * CRC-8/MAXIM (Dallas 1-Wire): reflected polynomial 0x8C, initial value 0.
 */
public class CRC8 {

    public static byte CRC8(byte[] data) {
        int crc = 0;
        for (byte b : data) {
            // Masking with 0xFF stops negative bytes from sign-extending into the upper bits.
            crc ^= b & 0xFF;
            for (int i = 0; i < 8; i++) {
                crc = (crc & 1) != 0 ? (crc >>> 1) ^ 0x8C : crc >>> 1;
            }
        }
        // Values above 127 come back as negative bytes.
        return (byte) crc;
    }
}
