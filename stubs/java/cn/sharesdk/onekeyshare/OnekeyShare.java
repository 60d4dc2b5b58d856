/*
 * Part of the share/sign-in SDK stand-in (see cn.sharesdk.framework.ShareSDK): the ready-made share
 * panel. show() shares to the platform set (which reports its error to the callback), or, with none
 * set, reports to the callback that no platform is available here. What to share is kept nowhere,
 * since no platform can share.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare extends Platform.ShareParams {
    private String platform;
    private PlatformActionListener callback;

    /**
     * Silent, theme, dialog mode, comment, site, venue and logo settings are all ignored here,
     * where the real panel applies them.
     */
    public void setSilent(boolean silent) {
    }

    public void setPlatform(String name) {
        platform = name;
    }

    public void setTheme(OnekeyShareTheme theme) {
    }

    public void setDialogMode() {
    }

    public void disableSSOWhenAuthorize() {
    }

    public void setComment(String comment) {
    }

    public void setSite(String site) {
    }

    public void setSiteUrl(String url) {
    }

    public void setVenueName(String name) {
    }

    public void setVenueDescription(String description) {
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
    }

    /**
     * No panel opens here, unlike the real show.
     */
    public void show(Context context) {
        Platform p = platform == null ? null : ShareSDK.getPlatform(platform);
        if (p != null) {
            p.setPlatformActionListener(callback);
            p.share(this);
        } else if (callback != null) {
            callback.onError(null, Platform.ACTION_SHARE, new IllegalStateException("本机没有可分享的平台"));
        }
    }
}
