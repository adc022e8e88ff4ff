// Stand-in for the QQ sign-in SDK's WUserSigInfo (the maker's own SDK, not served): the signature
// a sign-in hands out.
package oicq.wlogin_sdk.request;

public class WUserSigInfo {
    byte[] sig;
}
