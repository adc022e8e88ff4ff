// Stand-in for the WeChat SDK's WXAPIFactory (not served by any registry): the API it makes only
// keeps the id it is registered under; there is no WeChat app to talk to.
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public class WXAPIFactory {
    public static IWXAPI createWXAPI(Context context, final String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String id) {
                return appId.equals(id);
            }
        };
    }
}
