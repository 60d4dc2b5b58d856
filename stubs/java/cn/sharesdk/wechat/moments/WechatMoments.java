/* Part of the share/sign-in SDK stand-in (see cn.sharesdk.framework.ShareSDK): WeChat Moments. */
package cn.sharesdk.wechat.moments;

import cn.sharesdk.framework.Platform;

public class WechatMoments extends Platform {
    public static final String NAME = "WechatMoments";

    public WechatMoments() {
        super(NAME);
    }
}
