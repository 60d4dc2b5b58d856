/*
 * Part of the share/sign-in SDK stand-in (see ShareSDK): the account a platform signed in. Nobody is
 * signed in on this machine, so every field stays empty.
 */
package cn.sharesdk.framework;

public class PlatformDb {
    String userId = "";
    String token = "";
    String tokenSecret = "";
    String userName = "";
    String userIcon = "";
    String userGender = "";

    public String getUserId() {
        return userId;
    }

    public String getToken() {
        return token;
    }

    public String getTokenSecret() {
        return tokenSecret;
    }

    public String getUserName() {
        return userName;
    }

    public String getUserIcon() {
        return userIcon;
    }

    public String getUserGender() {
        return userGender;
    }
}
