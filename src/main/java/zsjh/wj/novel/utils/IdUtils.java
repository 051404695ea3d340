package zsjh.wj.novel.utils;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * A stable id from a string (a chapter link or a file path): its MD5 in hex. toId, generateId,
 * createId and fromLink are the same call under the callers' names.
 */
public class IdUtils {

    public static String toId(String text) {
        if (text == null) {
            text = "";
        }
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            return Integer.toHexString(text.hashCode());
        }
    }

    public static String generateId(String text) {
        return toId(text);
    }

    public static String createId(String text) {
        return toId(text);
    }

    public static String fromLink(String link) {
        return toId(link);
    }
}
