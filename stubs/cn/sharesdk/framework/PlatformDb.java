// Stand-in for ShareSDK's store of a platform's signed-in user.
package cn.sharesdk.framework;

public class PlatformDb {
    private String userId;

    /** The signed-in user's id; null, as no sign-in service here ever signs one in. */
    public String getUserId() {
        return userId;
    }
}
