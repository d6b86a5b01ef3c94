// Stand-in for ShareSDK (cn.sharesdk.framework.ShareSDK): hands out a platform; every platform behaves alike here.
package cn.sharesdk.framework;

public class ShareSDK {
    public static Platform getPlatform(String name) {
        return new Platform();
    }
}
