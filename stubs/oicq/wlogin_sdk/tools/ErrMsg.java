// Stand-in for the QQ sign-in SDK's ErrMsg (the maker's own SDK, not served): a failure's title
// and message.
package oicq.wlogin_sdk.tools;

public class ErrMsg {
    private final String title;
    private final String message;

    public ErrMsg(String title, String message) {
        this.title = title;
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public String getMessage() {
        return message;
    }
}
