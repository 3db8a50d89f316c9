/*
 * Holds EncryptUtils to standard JCA results. Its AES output must match a reference
 * AES/CBC/PKCS5Padding cipher whose key and IV are the configured strings' bytes, zero-padded or
 * cut to 16. Decryption and Base64 must round-trip. md5 and sha1 must give the usual lowercase hex
 * for "abc", and getKey with toKey must give a 16-byte AES key.
 */
package com.gardaren.tianyi.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.Key;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class EncryptUtilsTest {

    @Test
    public void aesIsCbcWithTheZeroPaddedKeyAndIvAndRoundTrips() throws Exception {
        EncryptUtils eu = EncryptUtils.obtain();
        // Mixed non-ASCII and ASCII text checks that the same bytes come back on decryption.
        byte[] encrypted = eu.encryptAES("签名 sign 1797544508970");
        Cipher reference = Cipher.getInstance("AES/CBC/PKCS5Padding");
        // Arrays.copyOf pads with zero bytes or truncates, so both key and IV are exactly 16
        // bytes.
        reference.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(Arrays.copyOf("YOUR_AES_KEY".getBytes(), 16), "AES"),
                new IvParameterSpec(Arrays.copyOf("YOUR_AES_IV".getBytes(), 16)));
        assertArrayEquals(reference.doFinal("签名 sign 1797544508970".getBytes()), encrypted);
        assertEquals("签名 sign 1797544508970", eu.decryptAES(encrypted));
        assertArrayEquals(encrypted, EncryptUtils.base64ToBin(EncryptUtils.binToBase64(encrypted)));
    }

    @Test
    public void digestsAndKeys() throws Exception {
        assertEquals("900150983cd24fb0d6963f7d28e17f72", EncryptUtils.md5("abc"));
        assertEquals("a9993e364706816aba3e25717850c26c9cd0d89d", EncryptUtils.sha1("abc"));
        byte[] raw = EncryptUtils.getKey();
        assertEquals(16, raw.length);
        Key key = EncryptUtils.toKey(raw);
        assertEquals("AES", key.getAlgorithm());
        assertArrayEquals(raw, key.getEncoded());
    }
}
