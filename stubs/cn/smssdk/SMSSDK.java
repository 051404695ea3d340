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
 * the stand-in server reads the code back with getSentCode.
 * Handlers are called on the main looper.
 */
public class SMSSDK {
    public static final int EVENT_GET_VERIFICATION_CODE = 2;
    public static final int RESULT_COMPLETE = -1;

    private static final List<EventHandler> handlers = new ArrayList<>();
    private static final Map<String, String> codes = new HashMap<>();
    private static final SecureRandom random = new SecureRandom();

    public static void registerEventHandler(EventHandler handler) {
        synchronized (handlers) {
            if (handler != null && !handlers.contains(handler)) {
                handlers.add(handler);
            }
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
            codes.put(phone, code);
        }
        dispatch(EVENT_GET_VERIFICATION_CODE, RESULT_COMPLETE, Boolean.FALSE);
    }

    /** The code last issued for this phone (any country code), or null. */
    public static String getSentCode(String phone) {
        synchronized (codes) {
            return codes.get(phone);
        }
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
