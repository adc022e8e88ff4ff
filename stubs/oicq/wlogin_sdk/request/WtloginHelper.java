// Stand-in for the QQ sign-in SDK's WtloginHelper (the maker's own SDK, not served). It signs in
// only accounts it is told of (addAccount), asks a picture code first where told to (askPicture),
// signs an account in again without its password once it has signed in (GetStWithoutPasswd), and
// answers through the listener on the main thread, as the SDK does.
package oicq.wlogin_sdk.request;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import oicq.wlogin_sdk.tools.ErrMsg;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Simulates QQ sign-in from static tables that every instance shares. GetStWithPasswd returns 2
 * while a picture code is registered for the account; otherwise it returns 0 and the stored sig on
 * a matching password, or 1 on a wrong one. A correct CheckPictureAndGetSt clears the picture and
 * checks the remembered password again. GetStWithoutPasswd gives 0 only after a success since
 * reset, else 15. Each result is posted to the listener on the main looper.
 */
public class WtloginHelper {
    /** account → {password, sig}; account → {picture, prompt, code} while a picture code is due. */
    private static final Map<String, Object[]> accounts = new ConcurrentHashMap<String, Object[]>();
    private static final Map<String, Object[]> pictures = new ConcurrentHashMap<String, Object[]>();
    private static final Map<String, byte[]> signedIn = new ConcurrentHashMap<String, byte[]>();
    private final Context context;
    private WtloginListener listener;
    private final Map<String, String> pending = new ConcurrentHashMap<String, String>();

    public WtloginHelper(Context context) {
        this.context = context;
    }

    public static void addAccount(String account, String password, byte[] sig) {
        accounts.put(account, new Object[] {password, sig});
    }

    public static void askPicture(String account, byte[] picture, byte[] prompt, String code) {
        pictures.put(account, new Object[] {picture, prompt, code});
    }

    public static void reset() {
        accounts.clear();
        pictures.clear();
        signedIn.clear();
    }

    public void SetListener(WtloginListener listener) {
        this.listener = listener;
    }

    public void GetStWithPasswd(String account, long appId, String password, WUserSigInfo sigInfo) {
        pending.put(account, password);
        answer(account, appId, sigInfo, pictures.containsKey(account) ? 2 : check(account, password, sigInfo), false);
    }

    public void GetStWithoutPasswd(String account, long appId, long subAppId, WUserSigInfo sigInfo) {
        sigInfo.sig = signedIn.get(account);
        answer(account, appId, sigInfo, sigInfo.sig != null ? 0 : 15, true);
    }

    public void CheckPictureAndGetSt(String account, byte[] code, WUserSigInfo sigInfo) {
        Object[] picture = pictures.get(account);
        if (picture != null && picture[2].equals(new String(code))) {
            pictures.remove(account);
        }
        answer(account, 0, sigInfo, pictures.containsKey(account) ? 2 : check(account, pending.get(account), sigInfo), false);
    }

    public byte[] GetPictureData(String account) {
        Object[] picture = pictures.get(account);
        return picture == null ? null : (byte[]) picture[0];
    }

    public byte[] GetPicturePrompt(String account) {
        Object[] picture = pictures.get(account);
        return picture == null ? null : (byte[]) picture[1];
    }

    public static Ticket GetUserSigInfoTicket(WUserSigInfo sigInfo, int type) {
        return sigInfo == null || sigInfo.sig == null ? null : new Ticket(sigInfo.sig);
    }

    private static int check(String account, String password, WUserSigInfo sigInfo) {
        Object[] known = accounts.get(account);
        if (known == null || !known[0].equals(password)) {
            return 1;
        }
        sigInfo.sig = (byte[]) known[1];
        signedIn.put(account, sigInfo.sig);
        return 0;
    }

    private void answer(final String account, final long appId, final WUserSigInfo sigInfo, final int ret,
            final boolean quick) {
        final ErrMsg err = ret == 1 ? new ErrMsg("登录失败", "帐号或密码错误") : null;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (quick) {
                    listener.OnGetStWithoutPasswd(account, appId, 1, 0, 1, sigInfo, ret, err);
                } else {
                    listener.OnGetStWithPasswd(account, appId, 1, 0, "", sigInfo, ret, err);
                }
            }
        });
    }
}
