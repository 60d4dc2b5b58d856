/*
 * Abstract base activity that gives subclasses shared session handling and dialogs. On create and
 * on resume it reloads the stored user and cache path into the application-wide MyGlobal when they
 * are missing. CheckHttpReturn turns a request status, plus the server state held in MyGlobal,
 * into either true or a message to the user. For account errors it sets dlgStatus and shows an
 * alert whose OK button, through the shared onClickListener, runs logout. That listener reads
 * dlgStatus and alertdlg, so both must be set before an alert is shown.
 */
package org.selrivo.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.chatuidemo.DemoHelper;
import com.star.weiyoushejiao.R;
import com.star.weiyoushejiao.zLoginActivity;

public abstract class MyBaseActivity extends Activity {
    protected static final long POST_DELAYED_TIME = 300;

    /**
     * Only one alert and one progress dialog are tracked at a time; showing a new one replaces the
     * reference, and the older dialog can then no longer be dismissed through this field.
     */
    private MyBaseDialog alertdlg;
    private MyBaseDialog progress = null;
    public ImageLoader imageLoader = ImageLoader.getInstance();

    protected MyGlobal myglobal;
    protected Context mContext;

    /**
     * Guarded by lock_thread_flag so that a background thread and the UI thread read and write the
     * flag consistently.
     */
    private boolean thread_flag = false;
    private final Object lock_thread_flag = new Object();

    public void setThread_flag(boolean flag){
        synchronized (lock_thread_flag) {
            thread_flag = flag;
        }
    }

    public boolean getThread_flag() {
        synchronized (lock_thread_flag) {
            return thread_flag;
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        myglobal = (MyGlobal) getApplicationContext();
        mContext = this;

        // The session counts as missing when there is no user, the user index is empty, or the
        // token is shorter than 5 characters; a 3-character token, for example, triggers a reload
        // from storage.
        if (myglobal.user == null || myglobal.user.getUserIdx() == null || myglobal.user.getUserIdx().length() < 1 || myglobal.user.getOauthToken() == null || myglobal.user.getOauthToken().length() < 5) {
            MyUtil.loadUserInfo(mContext);
        }

        if (myglobal.cache_path == null || myglobal.cache_path == "") {
            MyUtil.setCachePath(mContext);
        }
    }

    /**
     * Repeats the onCreate checks so that state lost while the activity was in the background is
     * restored before it is shown again.
     */
    protected void onResume() {
        super.onResume();
        if (myglobal.user == null || myglobal.user.getUserIdx() == null || myglobal.user.getUserIdx().length() < 1 || myglobal.user.getOauthToken() == null || myglobal.user.getOauthToken().length() < 5) {
            MyUtil.loadUserInfo(mContext);
        }

        if (myglobal.cache_path == null || myglobal.cache_path == "") {
            MyUtil.setCachePath(mContext);
        }
    }

    /**
     * Values for dlgStatus; only 1, 2 and 3 make the OK button in onClickListener log the user
     * out.
     */
    public static final int TYPE_LOCK_MEMBER = 1;
    public static final int TYPE_LOCK_IP = 2;
    public static final int TYPE_LOGOUT_MEMBER = 3;
    public static final int TYPE_VERSION_UPDATE = 4;
    public static final int TYPE_NO_COMPLETE = 5;
    public static final int TYPE_PASS_LOGIN = 6;
    public static final int TYPE_PASS_ORDER = 7;
    public static final int TYPE_PASS_FORGOT = 8;
    public static final int TYPE_PASS_ORDER_FORGOT = 9;

    public int dlgStatus;

    /**
     * Returns true only when the context is non-null and the state matches none of the three error
     * codes; each error state shows a toast or an alert and returns false.
     */
    public boolean CheckHttpReturn(Context context, int state) {
        boolean ret = false;
        if (context != null) {
            if (state == MyHttpConnection.NET_RESULT_ERROR_SERVER) {
                displayToastShort(context.getResources().getString(R.string.alert_internet_error));
            } else if (state == MyHttpConnection.NET_RESULT_ERROR_RETURN) {
                displayToastShort(context.getResources().getString(R.string.alert_server_error));
            } else if (state == MyHttpConnection.NET_RESULT_ERROR_CONTENT) {

                // retState and retMsg are read from MyGlobal, so the request must have stored them
                // before this runs. "-10" and "-11" lead to logout alerts, and any other state
                // shows the server's message.
                if (myglobal.retState.equals("-10")) {
                    dlgStatus = TYPE_LOGOUT_MEMBER;
                    show_Alert(context, context.getResources().getString(R.string.alert_account_error), onClickListener);
                } else if (myglobal.retState.equals("-11")) {
                    dlgStatus = TYPE_LOCK_MEMBER;
                    show_Alert(context, context.getResources().getString(R.string.alert_lock_user_error), onClickListener);
                } else {
                    String msg = context.getResources().getString(R.string.alert_return_error);
                    // An empty server message falls back to the generic return-error text.
                    if (myglobal != null && myglobal.retMsg.equals("") == false) {
                        msg = myglobal.retMsg;
                    }
                    displayToastShort(msg);
                }

            } else {
                ret = true;
            }
        }

        return ret;
    }



    /**
     * Dismisses any progress dialog already showing before creating the new one, so repeated calls
     * do not stack dialogs. Failures while showing are ignored.
     */
    public void showProgress() {
        if (mContext != null) {
            if (progress != null) {
                progress.dismiss();
            }

            try {
                progress = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgProgress", "请稍等!");
                progress.show();
            } catch (Exception e) {

            }

        }
    }

    /**
     * Unlike the no-argument form, this does not dismiss a dialog already showing, and
     * hideProgress then reaches only the newest one.
     */
    public void showProgress(Context context) {
        if (context != null) {
            try {
                progress = new MyBaseDialog(context, R.style.Theme_Transparent, "dlgProgress", "请稍等!");
                progress.show();
            } catch (Exception e) {

            }
        }
    }

    public void hideProgress() {
        try {
            if (progress != null) {
                progress.dismiss();
            }
        } catch (Exception e) {

        }
    }

    /**
     * Uses mContext, so it shows nothing useful before onCreate. A BadTokenException while showing
     * is ignored.
     */
    public void displayToastShort(String str){
        try{
            Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
        }catch(WindowManager.BadTokenException e){

        }
    }

    /**
     * A null listener is replaced by the shared onClickListener, so OK still dismisses the alert
     * and acts on dlgStatus.
     */
    public void show_Alert(Context context, String str, View.OnClickListener okClickListener) {
        if (context != null) {
            if (okClickListener == null) {
                okClickListener = onClickListener;
            }
            try {
                alertdlg = new MyBaseDialog(context, R.style.Theme_Transparent, "dlgAlert", "", str, okClickListener, null);
                alertdlg.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * The caller's listener handles OK; cancel always goes to the shared onClickListener, which
     * dismisses the dialog.
     */
    public void show_Confirm(Context context, String str, String okstr, String cannelstr, View.OnClickListener okClickListener) {
        if (mContext != null) {

            try {
                alertdlg = new MyBaseDialog(context, R.style.Theme_Transparent, "dlgConfirm", "", str, okstr, cannelstr, okClickListener, onClickListener);
                alertdlg.show();
            } catch (Exception e) {

            }
        }
    }

    /**
     * Cancel only dismisses the dialog. OK dismisses it and logs out when dlgStatus is 1, 2 or 3.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {
                case R.id.btn_confirm_no:
                    alertdlg.dismiss();
                    break;

                case R.id.btn_confirm_ok:

                    alertdlg.dismiss();
                    if (dlgStatus == TYPE_LOGOUT_MEMBER || dlgStatus == TYPE_LOCK_IP
                            || dlgStatus == TYPE_LOCK_MEMBER) {//强制退出
                        logout();
                    }

                    break;
            }

        }
    };

    /**
     * Shows progress, then asks the chat helper to log out. Both outcomes are posted with
     * runOnUiThread because dialogs and activity changes must run on the UI thread. On success it
     * clears stored user data, sends a local broadcast, opens the login screen and finishes this
     * activity; on error it hides progress and shows a toast.
     */
    public void logout() {
        showProgress();
        DemoHelper.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onSuccess() {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        MyUtil.clearUserAllInfo(mContext);

                        Intent it = new Intent(MyHttpConnection.FinishMainActivity);//关闭上一个activity
                        // A local broadcast reaches only receivers registered in this process
                        // through LocalBroadcastManager.
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);

                        Intent it1 = new Intent(mContext, zLoginActivity.class);//join back to login page
                        startActivity(it1);
                        finish();
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        displayToastShort("退出失败");
                    }
                });

            }
        });

    };

    /**
     * Distinct request codes for startActivityForResult, so onActivityResult can tell gallery,
     * camera and crop results apart.
     */
    public static final int REQUEST_CODE_GALLERY = 33;
    public static final int REQUEST_CODE_TAKE_PICTURE = 34;
    public static final int REQUEST_CODE_CROP_IMAGE = 35;


}
