package zsjh.wj.novel.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.Aes;

/** The zsjh reply encoding: what the stand-in server encrypts the app decrypts, and back. */
@RunWith(RobolectricTestRunner.class)
public class EncryptionAESTest {

    private static final String TEXT = "{\"code\":0,\"msg\":\"成功\",\"data\":[{\"title\":\"辣眼睛\",\"url\":\"/a?b=1&c=2\"}]}";

    @After
    public void clearKey() {
        System.clearProperty(EncryptionAES.KEY_PROPERTY);
    }

    @Test
    public void roundTripWithTheServer() throws Exception {
        assertEquals(TEXT, EncryptionAES.Decrypt(Aes.encrypt(TEXT)));
        assertEquals(TEXT, Aes.decrypt(EncryptionAES.Encrypt(TEXT)));
    }

    @Test
    public void bothSidesTakeTheKeyFromTheSetting() throws Exception {
        String withDefaultKey = EncryptionAES.Encrypt(TEXT);
        System.setProperty(Aes.PROPERTY, "short");
        assertNotEquals(withDefaultKey, EncryptionAES.Encrypt(TEXT));
        assertEquals(TEXT, EncryptionAES.Decrypt(Aes.encrypt(TEXT)));
        assertEquals(TEXT, Aes.decrypt(EncryptionAES.Encrypt(TEXT)));
    }
}
