// Stand-in for the QQ sign-in SDK's Ticket (the maker's own SDK, not served).
package oicq.wlogin_sdk.request;

public class Ticket {
    public byte[] _sig;

    Ticket(byte[] sig) {
        _sig = sig;
    }
}
