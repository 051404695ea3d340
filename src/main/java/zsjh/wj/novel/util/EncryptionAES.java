package zsjh.wj.novel.util;

import android.util.Base64;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * The zsjh reply encoding: Base64 of AES/ECB/PKCS5Padding over UTF-8 text. The key is the UTF-8
 * bytes of the system property "novel.aes.key" (default DEFAULT_KEY), padded with '0' or cut to
 * 16 bytes. Used by the feed, the online parameters, the ad system and the notice dialog.
 */
public class EncryptionAES {
    public static final String KEY_PROPERTY = "novel.aes.key";
    public static final String DEFAULT_KEY = "novelstandin1234";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private static SecretKeySpec key() {
        String k = System.getProperty(KEY_PROPERTY);
        if (k == null || k.length() == 0) {
            k = DEFAULT_KEY;
        }
        byte[] raw = k.getBytes(UTF8);
        byte[] key = Arrays.copyOf(raw, 16);
        for (int i = raw.length; i < 16; i++) {
            key[i] = '0';
        }
        return new SecretKeySpec(key, "AES");
    }

    public static String Encrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, key());
        return Base64.encodeToString(cipher.doFinal(text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    public static String Decrypt(String text) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, key());
        return new String(cipher.doFinal(Base64.decode(text.trim(), Base64.DEFAULT)), UTF8);
    }
}
