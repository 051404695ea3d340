// Stands in for the server side of the zsjh AES reply encoding (AES/ECB/PKCS5Padding + Base64, key from "novel.aes.key").
package standin;

import java.nio.charset.Charset;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/** The encoding that zsjh's EncryptionAES classes read: Base64(AES/ECB/PKCS5Padding(UTF-8 text)). */
public final class Aes {
    public static final String PROPERTY = "novel.aes.key";
    public static final String DEFAULT_KEY = "novelstandin1234";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /** The key: UTF-8 bytes of the property (default DEFAULT_KEY), padded with '0' or cut to 16 bytes. */
    public static byte[] key() {
        String k = System.getProperty(PROPERTY);
        if (k == null || k.length() == 0) {
            k = DEFAULT_KEY;
        }
        byte[] raw = k.getBytes(UTF8);
        byte[] key = Arrays.copyOf(raw, 16);
        for (int i = raw.length; i < 16; i++) {
            key[i] = '0';
        }
        return key;
    }

    public static String encrypt(String text) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key(), "AES"));
            return java.util.Base64.getEncoder().encodeToString(c.doFinal(text.getBytes(UTF8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** Decrypts; null when the text is not in this encoding. */
    public static String decrypt(String base64) {
        try {
            Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
            c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key(), "AES"));
            return new String(c.doFinal(java.util.Base64.getMimeDecoder().decode(base64.trim())), UTF8);
        } catch (Exception e) {
            return null;
        }
    }
}
