package window.example.dispatch.net;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import com.pelverix.net.ServerHost;

/**
 * Blocking HTTP helper of the notice library. Call it off the main thread.
 */
public class HttpRequest {

    /**
     * The notice server's base URL (no trailing slash): the one host setting of the program,
     * com.pelverix.net.ServerHost (system property "novel.server", by default the stand-in server).
     */
    public static String host() {
        return ServerHost.base();
    }

    /**
     * POSTs param as a form body (e.g. "a=1&b=2", may be empty) and returns the reply body,
     * or "" when the request fails or the server does not answer 200.
     */
    public static String sendPost(String url, String param) {
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(10000);
            conn.setReadTimeout(15000);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            byte[] body = (param == null ? "" : param).getBytes("UTF-8");
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return "";
            }
            InputStream in = conn.getInputStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            byte[] b = new byte[4096];
            int n;
            while ((n = in.read(b)) != -1) {
                buf.write(b, 0, n);
            }
            in.close();
            return buf.toString("UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
