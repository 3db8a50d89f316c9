/*
 * Provides hashing, Base64 and AES/CBC helpers, and builds the time-limited tokens the web page
 * asks for. obtain lazily creates one shared instance whose key and IV are fixed strings
 * zero-padded to a multiple of 16 bytes; encryptAES and decryptAES use them with the BC provider.
 * getSign encrypts a string that embeds an expiry time and appends the issue time. checkSign
 * rebuilds the token from that appended time and compares, so a token passes only if it matches
 * exactly and has not expired.
 */
package com.gardaren.tianyi.utils;

import android.util.Base64;

import java.math.BigInteger;
import java.net.URLEncoder;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.util.Arrays;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 加密文件
 */
public class EncryptUtils {

    private static EncryptUtils mInstance;
    private static String tag = EncryptUtils.class.getSimpleName() + "-info";

    private byte[] mSecretKey;
    private byte[] mVectorKey;

    private EncryptUtils() {
    }

    /**AES*/
    public static EncryptUtils obtain() {
        // Key and IV are set only on first creation; later calls reuse them.
        if (mInstance == null) {
            mInstance = new EncryptUtils();
            mInstance.mSecretKey = zeroPadToBlockSize("YOUR_AES_KEY");
            mInstance.mVectorKey = zeroPadToBlockSize("YOUR_AES_IV");
        }
        return mInstance;
    }

    // 用0补齐到16字节的整数倍
    private static byte[] zeroPadToBlockSize(String str) {
        byte[] src = str.getBytes();
        // Rounds the length up to the next multiple of 16, e.g. 12 bytes give 16, 16 stay 16 and
        // 17 give 32; an empty string gives an empty array.
        byte[] dst = new byte[(src.length/16+(src.length%16==0?0:1))*16];
        Arrays.fill(dst, (byte) 0);
        // The source bytes go at the front and the remaining bytes stay zero.
        System.arraycopy(src, 0, dst, 0, src.length);
        return dst;
    }

    /*字节数组 转 字符串*/
    public static String byteToStr(byte[] b) {
        return b == null ? null : new String(b);
    }

    /*字节数组 转 BASE64字符串*/
    public static String binToBase64(byte[] bin) {
        // Base64.DEFAULT wraps lines and ends with a newline; in getSign the URL-encoding keeps
        // these as %0A inside the token.
        return bin == null ? null : Base64.encodeToString(bin, Base64.DEFAULT);
    }

    /*BASE64字符串 转 字节数组*/
    public static byte[] base64ToBin(String base64) {
        return base64 == null ? null : Base64.decode(base64, Base64.DEFAULT);
    }

    /*生成密钥*/
    public static byte[] getKey() {
        try {
            KeyGenerator kg = KeyGenerator.getInstance("AES"); // 为生成对象进行初始化，必须输入的是“AES”
            // A random 128-bit key, separate from the fixed key that encrypt and decrypt use.
            kg.init(128);
            SecretKey sk = kg.generateKey();  // 生成密钥，SecretKey是一个继承Key的类
            return sk.getEncoded();  // Returns the key in its primary encoding format, or null if this key does not support encoding.

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /*将二进制密钥转换成Key对象*/
    public static Key toKey(byte[] key) {
        return new SecretKeySpec(key, "AES");   // 使用AES加密算法
    }

    /*-- JDK Security package --*/

    /**
     * MD5 加密
     * @param str String to hash
     */
    public static String md5(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");  // MessageDigest出现在java.security下
            md.update(str.getBytes());  // md.update就是把数据源放进数据摘要算法中，通常是字节数据 /String.getBytes()返回的是字节数据
            byte[] b = md.digest();
            // BigInteger drops leading zero bytes, so %032x pads back to the 32 hex digits of the
            // 16-byte MD5 digest.
            return String.format("%032x", new BigInteger(1, b));  // byte[] 转 十六进制String

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * SHA-1 加密
     * @param str String to hash
     */
    public static String sha1(String str) {
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(str.getBytes());
            byte[] b = md.digest();
            // 40 hex digits for the 20-byte SHA-1 digest, zero-padded the same way.
            return String.format("%040x", new BigInteger(1, b));  // byte[] 转 十六进制String

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * 【处理顺序】obtain()-->encryptAES()-->encrypt()
     * AES加密
     */
    public byte[] encryptAES(String data) {
        return encrypt(data, "AES", "AES/CBC/PKCS7Padding");
    }

    /**
     * Encrypts the platform-default bytes of data with the stored key and IV; any listed crypto
     * failure is printed and yields null, which getSign and checkSign test for.
     */
    public byte[] encrypt(String data, String keyAlgorithm, String cipherAlgorithm) {
        Key key = new SecretKeySpec(mSecretKey, keyAlgorithm);   // 使用密钥算法转换成Key
        Cipher cipher;
        byte[] encryptData = null;
        try {
            // The BC provider must be present, otherwise NoSuchProviderException leads to a null
            // result.
            cipher = Cipher.getInstance(cipherAlgorithm, "BC");   // 使用BC提供者
            cipher.init(Cipher.ENCRYPT_MODE, key, new IvParameterSpec(mVectorKey));  // 执行加密操作
            encryptData = cipher.doFinal(data.getBytes());
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return encryptData;
    }

    /**
     * 【处理顺序】obtain()-->decryptAES()-->decrypt()
     * AES解密
     */
    public String decryptAES(byte[] encryptData) {
        return decrypt(encryptData, "AES", "AES/CBC/PKCS7Padding");
    }

    /**
     * Mirror of encrypt; on failure decryptData stays null and byteToStr passes that null on.
     */
    public String decrypt(byte[] encryptData, String keyAlgorithm, String cipherAlgorithm) {
        Key key = new SecretKeySpec(mSecretKey, keyAlgorithm);  // 使用密钥算法转换成Key
        Cipher cipher;
        byte[] decryptData = null;
        try {
            cipher = Cipher.getInstance(cipherAlgorithm, "BC");  // 使用BC提供者
            cipher.init(Cipher.DECRYPT_MODE, key, new IvParameterSpec(mVectorKey));  // 执行解密操作
            decryptData = cipher.doFinal(encryptData);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (NoSuchPaddingException e) {
            e.printStackTrace();
        } catch (NoSuchProviderException e) {
            e.printStackTrace();
        } catch (BadPaddingException e) {
            e.printStackTrace();
        } catch (InvalidKeyException e) {
            e.printStackTrace();
        } catch (IllegalBlockSizeException e) {
            e.printStackTrace();
        } catch (InvalidAlgorithmParameterException e) {
            e.printStackTrace();
        }
        return byteToStr(decryptData);
    }

    /**
     * 调印TOKEN的取得与验证
     */
    public static String getSign() {
        EncryptUtils eu = EncryptUtils.obtain(); // 辅助类，主要用于加密

        // Worked example: with lNow 1000 the encrypted text embeds 1000 + 2412345 = 2413345, and
        // the token ends with _1000.
        long lNow = System.currentTimeMillis();
        long lTime = lNow + 2412345;
        String str = "YOUR_SIGN_PREFIX" + lTime + "YOUR_SIGN_SUFFIX";
        String enstr = eu.binToBase64(eu.encryptAES(str));
        if (enstr == null) return null;   // 加密失败
        // URL-encoding turns the Base64 characters +, / and = and its newlines into %-escapes, and
        // Base64 never yields an underscore, so the _ added next is the only one in the token.
        enstr = URLEncoder.encode(enstr);
        enstr = enstr + "_" + lNow;   // 在加密签名后面再加上用户原本的时间戳
        return enstr;
    }

    /**
     * Returns the string true when the token matches and is still current, else null.
     */
    public static String checkSign(String strSingn) {
        String ret = null;
        // Splits the encrypted part from the issue time at the single underscore that getSign
        // adds.
        String[] slist = strSingn.split("_");
        if (slist != null && slist.length >= 2) {
            long lTime = Long.valueOf(slist[1]);
            // A token expires 2412345 ms after its issue time, e.g. one issued at 1000 is rejected
            // once the clock passes 2413345.
            if (lTime <= 0 || lTime + 2412345 < System.currentTimeMillis()) return null;  // 过期的TOKEN无效
            // 根据时间生成调印，并跟Token比较
            String str = "YOUR_SIGN_PREFIX" + (lTime + 2412345) + "YOUR_SIGN_SUFFIX";

            EncryptUtils eu = EncryptUtils.obtain(); // 辅助类，主要用于加密
            // The fixed key and IV make the encryption deterministic, so the same time always
            // reproduces the same encrypted text.
            String enstr = eu.binToBase64(eu.encryptAES(str));
            if (enstr == null) return null;   // 加密失败
            enstr = URLEncoder.encode(enstr);
            enstr = enstr + "_" + lTime;

            // Needs an exact string match, including the URL-encoding and the time suffix.
            if (enstr.equals(strSingn)) {
                ret = "true";
            }
        }
        return ret;
    }

}
