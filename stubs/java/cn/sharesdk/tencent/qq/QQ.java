/* Part of the share/sign-in SDK stand-in (see cn.sharesdk.framework.ShareSDK): QQ. */
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ extends Platform {
    public static final String NAME = "QQ";

    public QQ() {
        super(NAME);
    }
}
