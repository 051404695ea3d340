// Stands in for MobTech SMSSDK: issues verification codes locally (no SMS is sent) and reports through the EventHandlers.
package cn.smssdk;

import android.os.Handler;
import android.os.Looper;

import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * getVerificationCode makes a 4-digit code for the phone and reports EVENT_GET_VERIFICATION_CODE / RESULT_COMPLETE;
 * the code can be read back with getSentCode (the login screen and the stand-in server use it).
 * Handlers are called on the main looper.
 */
public class SMSSDK {
    public static final int EVENT_GET_SUPPORTED_COUNTRIES = 1;
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int EVENT_SUBMIT_VERIFICATION_CODE = 3;
    public static final int RESULT_COMPLETE = -1;
    public static final int RESULT_ERROR = 0;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();
    private static String lastCode;

    private SMSSDK() {
    }

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
        }
    }

    public static void unregisterEventHandler(EventHandler handler) {
        synchronized (handlers) {
            handlers.remove(handler);
        }
    }

    public static void unregisterAllEventHandler() {
        synchronized (handlers) {
            handlers.clear();
        }
    }

    public static void getVerificationCode(String country, String phone) {
        String code = String.format("%04d", random.nextInt(10000));
        synchronized (codes) {
            codes.put(key(country, phone), code);
            codes.put(key(null, phone), code);
            lastCode = code;
        }
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    public static void submitVerificationCode(String country, String phone, String code) {
        String expected = getSentCode(country, phone);
        if (expected != null && expected.equals(code)) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("country", country);
            data.put("phone", phone);
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_COMPLETE, data);
        } else {
            dispatch(EVENT_SUBMIT_VERIFICATION_CODE, RESULT_ERROR, new IllegalArgumentException("验证码错误"));
        }
    }

    /** The code last issued for this phone (any country code), or null. */
    public static String getSentCode(String phone) {
        return getSentCode(null, phone);
    }

    public static String getSentCode(String country, String phone) {
        synchronized (codes) {
            return codes.get(key(country, phone));
        }
    }

    /** The code issued last, for any phone, or null. */
    public static String getLastSentCode() {
        synchronized (codes) {
            return lastCode;
        }
    }

    private static String key(String country, String phone) {
        return (country == null ? "" : country.replace("+", "")) + "|" + phone;
    }

    private static void dispatch(final int event, final int result, final Object data) {
        final List<EventHandler> copy;
        synchronized (handlers) {
            copy = new ArrayList<>(handlers);
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                for (EventHandler h : copy) {
                    h.afterEvent(event, result, data);
                }
            }
        });
    }
}
