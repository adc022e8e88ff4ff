// Stand-in for the QQ sign-in SDK's WtloginHelper (the maker's own SDK, not served).
package oicq.wlogin_sdk.request;

import android.content.Context;

public class WtloginHelper {
    private final Context context;

    public WtloginHelper(Context context) {
        this.context = context;
    }
}
