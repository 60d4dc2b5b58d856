/* Part of the share/sign-in SDK stand-in (see cn.sharesdk.framework.ShareSDK): the share panel's look. */
package cn.sharesdk.onekeyshare;

public enum OnekeyShareTheme {
    CLASSIC
}
