/*
 * Shows the token-login dialog through ITLoginSDK and checks two outcomes. A login with an empty
 * account is refused locally with a toast, and a wrong PIN is sent to SignInServer, whose message
 * and code are toasted. The manager is initialized on a plain activity, its listener is cleared,
 * and any leftover dialog is dismissed, so the dialog and toasts read here are this test's own.
 */
package com.tencent.itlogin.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import com.tencent.itlogin.component.ITLoginBaseActivityManager;
import com.tencent.itlogin.config.LoginConfig;
import com.tencent.itlogin.sdk.ITLoginSDK;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import server.SignInServer;

/** The OA token-login dialog, shown the way the manager shows it, against the sign-in stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TokenLoginDialogTest {

    @Test
    public void emptyIdIsRefusedAndWrongPinShowsTheServersError() throws Exception {
        SignInServer.pointAppAt();
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(activity.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE");
        ITLoginBaseActivityManager manager = ITLoginBaseActivityManager.getInstance();
        manager.init(activity);
        manager.setITLoginListener(null); // one a LoginActivity of another test registered would toast last
        ITLoginSDK.dismissLoginDialog(); // one left showing by another test would be reused
        ITLoginSDK.showTokenLoginPage(activity, LoginConfig.config, manager);
        LoginDialog dialog = (LoginDialog) ShadowDialog.getLatestDialog();
        dialog.tokenLoginButton.performClick();

        // Only the PIN is filled and the account is empty, so the refusal comes from the dialog
        // itself.
        dialog.pinInput.setText(SignInServer.PIN);
        dialog.loginButton.performClick();
        assertEquals("用户名或密码不能为空", ShadowToast.getTextOfLatestToast());

        dialog.accountInput.setText(SignInServer.USER);
        dialog.pinInput.setText("000000");
        dialog.loginButton.performClick();
        // After the failure the dialog logs out, which stops in the credential store (TextCodec).
        assertThrows(NumberFormatException.class, () -> {
            // Polls until a toast containing 201 appears, at most 100 times 50 ms. The logout's
            // NumberFormatException ends the loop and is caught by assertThrows, and the next line
            // checks that the toast was shown before it.
            for (int i = 0; i < 100 && !ShadowToast.getTextOfLatestToast().contains("201"); i++) {
                Thread.sleep(50);
                shadowOf(Looper.getMainLooper()).idle();
            }
        });
        assertEquals("账号或密码错误 (201)", ShadowToast.getTextOfLatestToast());
        SignInServer.Request sent = SignInServer.last("/api/user/token_login.php");
        // The body is form-encoded as User_name then Pass_word, and the headers carry the OS name
        // and Build.VERSION.RELEASE.
        assertEquals("User_name=tester&Pass_word=000000", sent.body);
        assertEquals("Android OS", sent.headers.get("x-device-os"));
        assertEquals(android.os.Build.VERSION.RELEASE, sent.headers.get("x-device-platform"));
    }
}
