/*
 * Stand-in for the share/sign-in SDK (WeChat, WeChat Moments, QQ), which can't be had here. None of
 * those apps is on this machine: the platforms it hands out report every share and sign-in to their
 * listener as an error, and nobody is ever signed in.
 */
package cn.sharesdk.framework;

import android.content.Context;
import android.util.Log;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

public class ShareSDK {
    public static void initSDK(Context c) {
        // This only logs, where the real initSDK initialises the SDK.
        Log.d("ShareSDK", "no WeChat or QQ on this machine: sharing and sign-in will report errors");
    }

    /** The platform of that name (Wechat.NAME, WechatMoments.NAME, QQ.NAME), or null. */
    public static Platform getPlatform(String name) {
        if (Wechat.NAME.equals(name)) {
            return new Wechat();
        } else if (WechatMoments.NAME.equals(name)) {
            return new WechatMoments();
        } else if (QQ.NAME.equals(name)) {
            return new QQ();
        }
        return null;
    }
}
