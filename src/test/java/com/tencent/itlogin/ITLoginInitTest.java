/*
 * Runs the login SDK's init once, with phone-state permission granted, and checks what it leaves
 * behind. That is a BKS keystore with exactly one entry copied into the files directory, a second
 * keystore file there, and a non-empty device UUID from DeviceInfoCollector.
 */
package com.tencent.itlogin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import com.tencent.itlogin.component.ITLoginBaseActivityManager;
import com.tencent.itlogin.device.DeviceInfoCollector;
import java.io.File;
import java.security.KeyStore;
import java.io.FileInputStream;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** SDK init as the app's start runs it: keystores copied, device info gathered. */
@RunWith(RobolectricTestRunner.class)
public class ITLoginInitTest {
    @Test
    public void initCopiesKeystoresAndGathersDeviceInfo() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permission is granted before init, which gathers the device info checked at the end.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
        ITLoginBaseActivityManager.getInstance().init(app);

        File trust = new File(app.getFilesDir(), "server_trust.2.3.keystore");
        KeyStore ks = KeyStore.getInstance("BKS");
        // Loading fails if the file is not BKS or the password does not match; size then counts
        // the keystore's entries.
        ks.load(new FileInputStream(trust), "KEYSTORE_PASSWORD".toCharArray());
        assertEquals(1, ks.size());
        assertTrue(new File(app.getFilesDir(), "server_trust.keystore").exists());
        assertTrue(DeviceInfoCollector.snapshot().getUuid().length() > 0);
    }
}
