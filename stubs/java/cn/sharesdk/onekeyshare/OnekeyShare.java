/*
 * Part of the share/sign-in SDK stand-in (see cn.sharesdk.framework.ShareSDK): the ready-made share
 * panel. show() shares to the platform set (which reports its error to the callback), or, with none
 * set, reports to the callback that no platform is available here.
 */
package cn.sharesdk.onekeyshare;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import java.util.HashMap;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;

public class OnekeyShare {
    private final Platform.ShareParams params = new Platform.ShareParams();
    private final HashMap<String, Object> panel = new HashMap<String, Object>();
    private String platform;
    private PlatformActionListener callback;

    public void setSilent(boolean silent) {
        panel.put("silent", silent);
    }

    public void setPlatform(String name) {
        platform = name;
    }

    public void setTheme(OnekeyShareTheme theme) {
        panel.put("theme", theme);
    }

    public void setDialogMode() {
        panel.put("dialogMode", true);
    }

    public void disableSSOWhenAuthorize() {
        panel.put("sso", false);
    }

    public void setTitle(String title) {
        params.setTitle(title);
    }

    public void setTitleUrl(String url) {
        params.setTitleUrl(url);
    }

    public void setText(String text) {
        params.setText(text);
    }

    public void setImageUrl(String url) {
        params.setImageUrl(url);
    }

    public void setUrl(String url) {
        params.setUrl(url);
    }

    public void setComment(String comment) {
        panel.put("comment", comment);
    }

    public void setSite(String site) {
        panel.put("site", site);
    }

    public void setSiteUrl(String url) {
        panel.put("siteUrl", url);
    }

    public void setVenueName(String name) {
        panel.put("venueName", name);
    }

    public void setVenueDescription(String description) {
        panel.put("venueDescription", description);
    }

    public void setCallback(PlatformActionListener callback) {
        this.callback = callback;
    }

    public void setCustomerLogo(Bitmap logo, String label, View.OnClickListener listener) {
        panel.put("customerLogo", label);
    }

    public void show(Context context) {
        Platform p = platform == null ? null : ShareSDK.getPlatform(platform);
        if (p != null) {
            p.setPlatformActionListener(callback);
            p.share(params);
        } else if (callback != null) {
            callback.onError(null, Platform.ACTION_SHARE, new IllegalStateException("本机没有可分享的平台"));
        }
    }
}
