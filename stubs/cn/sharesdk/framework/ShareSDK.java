// Stand-in for ShareSDK's platform registry: every platform here is one with no sign-in service.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
