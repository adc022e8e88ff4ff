// Stand-in for the QQ sign-in SDK's WtloginListener (the maker's own SDK, not served): the
// callbacks an app overrides.
package oicq.wlogin_sdk.request;

import oicq.wlogin_sdk.tools.ErrMsg;

public class WtloginListener {
    public void OnGetStWithPasswd(String account, long appId, int cmd, long subAppId, String version,
            WUserSigInfo sigInfo, int ret, ErrMsg errMsg) {
    }

    public void OnGetStWithoutPasswd(String account, long appId, long subAppId, int cmd, long subAppId2,
            WUserSigInfo sigInfo, int ret, ErrMsg errMsg) {
    }
}
