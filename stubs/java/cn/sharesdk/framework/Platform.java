/*
 * Part of the share/sign-in SDK stand-in (see ShareSDK): one outside platform (WeChat, Moments, QQ).
 * Their apps are not on this machine, so every share and sign-in reports an error to the listener.
 */
package cn.sharesdk.framework;

public class Platform {
    public static final int SHARE_IMAGE = 2;
    public static final int ACTION_AUTHORIZING = 1;
    public static final int ACTION_SHARE = 9;

    private final String name;
    private final PlatformDb db = new PlatformDb();
    private PlatformActionListener listener;

    protected Platform(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public PlatformDb getDb() {
        return db;
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        this.listener = listener;
    }

    /** Signs the user in through the platform's app: there is none here, so it reports an error. */
    public void authorize() {
        fail(ACTION_AUTHORIZING);
    }

    public void share(ShareParams params) {
        fail(ACTION_SHARE);
    }

    private void fail(int action) {
        if (listener != null) {
            listener.onError(this, action, new IllegalStateException(name + " 客户端不可用（本机没有安装）"));
        }
    }

    /** What to share: nothing here reads it, since no platform can share. */
    public static class ShareParams {
        public void setTitle(String title) {
        }

        public void setText(String text) {
        }

        public void setTitleUrl(String url) {
        }

        public void setImageUrl(String url) {
        }

        public void setUrl(String url) {
        }

        public void setShareType(int type) {
        }
    }
}
