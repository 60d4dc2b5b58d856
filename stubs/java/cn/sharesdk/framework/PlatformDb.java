/*
 * Part of the share/sign-in SDK stand-in (see ShareSDK): the account a platform signed in. Nobody is
 * signed in on this machine, so every field is empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    public String getUserId() {
        return "";
    }

    public String getToken() {
        return "";
    }

    public String getTokenSecret() {
        return "";
    }

    public String getUserName() {
        return "";
    }

    public String getUserIcon() {
        return "";
    }

    public String getUserGender() {
        return "";
    }
}
