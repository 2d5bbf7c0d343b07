package com.realsil.sdk.dfu.utils;

import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES in ECB mode over single 16-byte blocks, for images the device wants encrypted.
 */
public class AesJni {
    private Cipher cipher;

    /**
     * @param mode key length: 1 = 128 bit, 2 = 192 bit, 3 = 256 bit; the first bytes of the key
     *             are used
     * @return false if the key is too short or the cipher cannot be set up
     */
    public boolean aesInit(int mode, byte[] key) {
        int keyLength = 8 + 8 * Math.max(1, Math.min(mode, 3));
        if (key == null || key.length < keyLength) {
            return false;
        }
        try {
            cipher = Cipher.getInstance("AES/ECB/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf(key, keyLength), "AES"));
            return true;
        } catch (Exception e) {
            cipher = null;
            return false;
        }
    }

    /**
     * Encrypts length bytes (one block) of data from offset; returns them unchanged if no key is
     * set up.
     */
    public byte[] aesEncrypt(byte[] data, int offset, int length) {
        byte[] block = Arrays.copyOfRange(data, offset, offset + length);
        if (cipher == null) {
            return block;
        }
        try {
            return cipher.doFinal(block);
        } catch (Exception e) {
            return block;
        }
    }
}
