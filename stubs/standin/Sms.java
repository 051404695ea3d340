// Stands in for the SMS provider's server-side check: asks the cn.smssdk stand-in which code it issued to a phone.
package standin;

import cn.smssdk.SMSSDK;

/** Reads the code the cn.smssdk stand-in issued (SMSSDK.getSentCode), so the server accepts it. */
final class Sms {
    private Sms() {
    }

    /** The last code the SMS stand-in issued for (country, phone), or for the phone under any country; or null. */
    static String issued(String country, String phone) {
        if (phone == null || phone.length() == 0) {
            return null;
        }
        String code = SMSSDK.getSentCode(country, phone);
        return code != null ? code : SMSSDK.getSentCode(phone);
    }
}
