/*
 * Application subclass holding process-wide state that the base activity and fragment reach
 * through getApplicationContext or getInstance. It keeps the logged-in user, update info, log
 * types, the last server state and message, third-party login fields and screen metrics. onCreate
 * installs multidex, stores the static context and instance, and resets state with Initialize. It
 * then starts the chat helper, the red packet and payment libraries, the online map and the image
 * loader.
 */
package org.selrivo.base;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;

import com.easemob.redpacketsdk.RedPacket;
import com.nordetia.jubaosdk.shell.FWPay;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.star.chatuidemo.DemoHelper;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;

import org.selrivo.items.CtUserItem;
import org.selrivo.items.LogTypeItem;
import org.selrivo.items.UpdateItem;
import org.selrivo.items.UserItem;

public class MyGlobal extends Application {
    public final String PREF_USERNAME = "username";
    public static String currentUserNick = "";

    public static String IMChatPass = "YOUR_IM_CHAT_PASSWORD";
    public static String IMChatPassMD5 = "YOUR_IM_CHAT_PASSWORD_MD5";

    /**
     * Static and shared by all users of the class; an empty value means it is not yet set, and the
     * base classes then fill it through MyUtil.setCachePath.
     */
    public static String cache_path = "";

    public Map<String, CtUserItem> onlineList;
    public UserItem user = null;
    public UpdateItem version = null;
    public ArrayList<LogTypeItem> arrayLogType = null;
    /**
     * Written by network code after each request and read by CheckHttpReturn to choose the alert
     * or message.
     */
    public String retState = "";
    public String retMsg = "";
    public boolean isMore = true;

    public int loginType = MyHttpConnection.LOGIN_TYPE_NONE;

    public String thirdPlatform;
    public String thirdOpenId;
    public String thirdToken;
    public String thirdSecret;
    public String thirdNName;
    public String thirdIcon;
    public String thirdSex;

    public int SCR_WIDTH = 0;
    public int SCR_HEIGHT = 0;
    public float SCR_DENSITY = 0;

    /**
     * Null until onCreate runs, so getContext must not be relied on earlier.
     */
    private static Context mContext;

    public static Context getContext() {
        return mContext;
    }

    private static MyGlobal instance;

    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        mContext = getApplicationContext();
        instance = this;
        Initialize();
        DemoHelper.getInstance().init(mContext);

        RedPacket.getInstance().initContext(mContext);
        RedPacket.getInstance().setDebugMode(true);
        // Hashtable is synchronized and rejects null keys and values.
        onlineList = new Hashtable<String, CtUserItem>();

        FWPay.init(this, "YOUR_FWPAY_APP_ID", true);

        initImageLoader(mContext);
    }

    public static MyGlobal getInstance(){
        return instance;
    }

    /**
     * attachBaseContext runs before onCreate, so multidex is installed before other application
     * code runs.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        MultiDex.install(this);
    }

    /**
     * Resets login to none and empties the third-party fields except thirdIcon and thirdSex, which
     * keep their values. It also gives user, version and arrayLogType fresh objects so they are
     * never null afterwards.
     */
    public void Initialize() {

        loginType = MyHttpConnection.LOGIN_TYPE_NONE;

        thirdPlatform = "";
        thirdOpenId = "";
        thirdToken = "";
        thirdSecret = "";
        thirdNName = "";

        user = new UserItem();
        version = new UpdateItem();
        arrayLogType = new ArrayList<LogTypeItem>();
    }

    /**
     * Empties the contents but keeps the same objects, so the fields stay non-null and callers
     * need no null checks.
     */
    public void recycle() {
        if(user!=null) {
            user.recycle();
        }
        if(version!=null) {
            version.recycle();
        }
        if(arrayLogType!=null) {
            arrayLogType.clear();
        }
    }

    /**
     * Runs decoding one step below normal thread priority, keeps one size per image in memory,
     * names disk-cache files by MD5, and loads the newest request first (LIFO). Memory-cache
     * decoding is capped at 480 by 800.
     */
    public static void initImageLoader(Context context) {
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(Thread.NORM_PRIORITY - 1)
                .denyCacheImageMultipleSizesInMemory()
                .discCacheFileNameGenerator(new Md5FileNameGenerator())
                .tasksProcessingOrder(QueueProcessingType.LIFO)
                .memoryCacheExtraOptions(480, 800)
                .build();
        ImageLoader.getInstance().init(config);
    }
}
