/*
 * Abstract base fragment that mirrors the activity base. On create it binds mContext to the host
 * activity and myglobal to the application, and it reloads session data only when the fragment is
 * rebuilt from saved state. It offers progress and alert dialogs and two CheckHttpReturn forms:
 * one maps server return codes to lock or logout alerts, the other maps network status codes to
 * toasts. Alerts set dlgStatus first so that the shared onClickListener can decide on OK whether
 * to log out through the host activity.
 */
package org.selrivo.base;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.hyphenate.EMCallBack;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.star.chatuidemo.DemoHelper;
import com.star.weiyoushejiao.R;
import com.star.weiyoushejiao.zLoginActivity;

public abstract class MyBaseFragment extends Fragment{
    public MyGlobal myglobal;
    public Context mContext;

    private MyBaseDialog progress = null;		// 提示對話窗
    public ImageLoader imageLoader = ImageLoader.getInstance();

    /**
     * Guarded by lock_thread_flag so that a background thread and the UI thread see the same
     * value.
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

    /**
     * mContext is null until onCreate runs, and nothing is caught here if showing the toast fails.
     */
    public void displayToastShort(String str){
        Toast.makeText(mContext, str, Toast.LENGTH_SHORT).show();
    }

    /**
     * Any failure while creating or showing the dialog is logged under the tag "Error" and not
     * rethrown.
     */
    public void showProgress(Context context, String progress_msg) {
        try {
            progress = new MyBaseDialog(context, R.style.Theme_Transparent,"dlgProgress", progress_msg);
            progress.show();
        } catch (Exception e) {
            Log.w("Error", e.toString());
        }
    }

    /**
     * Shows a progress dialog with no message and does not dismiss one already showing, so
     * hideProgress reaches only the newest.
     */
    public void showProgress() {
        try {
            progress = new MyBaseDialog(mContext, R.style.Theme_Transparent,"dlgProgress", "");
            progress.show();
        } catch (Exception e) {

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
     * Session recovery runs only when savedInstanceState is non-null, that is when the fragment is
     * recreated; a fresh fragment relies on the host activity having loaded the session.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this.getActivity();
        myglobal = (MyGlobal) mContext.getApplicationContext();

        if (savedInstanceState != null) {
            recoverVariables();
        }
    }

    public void onResume() {
        super.onResume();
    }

    /**
     * Marks the fragment as visible to the user each time its state is saved.
     */
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        this.setUserVisibleHint(true);
    }

    /**
     * Same session checks as the activity base: a user index of length 0 or a token under 5
     * characters triggers a reload, and an empty cache path is rebuilt.
     */
    public void recoverVariables() {
        myglobal = (MyGlobal) mContext.getApplicationContext();

        if (myglobal.user == null || myglobal.user.getUserIdx() == null || myglobal.user.getUserIdx().length() < 1 || myglobal.user.getOauthToken() == null || myglobal.user.getOauthToken().length() < 5) {
            MyUtil.loadUserInfo(mContext);
        }

        if (myglobal.cache_path == null || myglobal.cache_path.equals("")) {
            MyUtil.setCachePath(mContext);
        }
    }

    /**
     * Values for dlgStatus; the OK handler logs out for 1, 2 and 3.
     */
    public static final int TYPE_LOCK_MEMBER = 1;
    public static final int TYPE_LOCK_IP = 2;
    public static final int TYPE_LOGOUT_MEMBER = 3;
    public static final int TYPE_VERSION_UPDATE = 4;

    private int dlgStatus;

    /**
     * retstr must be non-null, since equals is called on it. "-102" is a locked member; "-103" and
     * "-105" both set the IP-lock status but show different messages; "-10" forces a logout. Any
     * other string returns true. For example "-105" sets dlgStatus to 2, so pressing OK logs out.
     */
    public boolean CheckHttpReturn(Context context, String retstr) {
        boolean ret = false;

        if (context != null) {
            if (retstr.equals("-102")) {
                dlgStatus = TYPE_LOCK_MEMBER;
                show_Alert(context, context.getResources().getString(R.string.alert_lock_user_error), onClickListener);
            } else if (retstr.equals("-103")) {
                dlgStatus = TYPE_LOCK_IP;
                show_Alert(context, context.getResources().getString(R.string.alert_lock_ip_error), onClickListener);
            } else if (retstr.equals("-105")) {
                dlgStatus = TYPE_LOCK_IP;
                show_Alert(context, context.getResources().getString(R.string.alert_lock_hei_error), onClickListener);
            } else if (retstr.equals("-10")) {
                dlgStatus = TYPE_LOGOUT_MEMBER;
                show_Alert(context, context.getResources().getString(R.string.alert_account_error), onClickListener);
            } else {
                ret = true;
            }
        }

        return ret;
    }

    /**
     * Unlike the activity version, content errors here only show the server message or the generic
     * text and never start a logout.
     */
    public  boolean CheckHttpReturn(Context context, int state){
        boolean ret = false;
        if (context != null) {
            if(state == MyHttpConnection.NET_RESULT_ERROR_SERVER){
                displayToastShort(context.getResources().getString(R.string.alert_internet_error));
            }else if(state == MyHttpConnection.NET_RESULT_ERROR_RETURN){
                displayToastShort(context.getResources().getString(R.string.alert_server_error));
            }else if(state == MyHttpConnection.NET_RESULT_ERROR_CONTENT){
                String  msg = context.getResources().getString(R.string.alert_return_error);
                if(myglobal!=null && myglobal.retMsg.equals("")==false){
                    msg = myglobal.retMsg;
                }
                displayToastShort(msg);
            }else{
                ret = true;
            }
        }

        return ret;
    }

    /**
     * A null listener falls back to the shared onClickListener, so OK still dismisses and acts on
     * dlgStatus.
     */
    public void show_Alert(Context context, String str, View.OnClickListener okClickListener) {
        if (context != null) {
            if(okClickListener == null){
                okClickListener = onClickListener;
            }
            try {
                alertdlg = new MyBaseDialog(context, R.style.Theme_Transparent, "dlgAlert", "", str, okClickListener, null);
                alertdlg.show();
            } catch (Exception e) {

            }
        }
    }

    private MyBaseDialog alertdlg;

    /**
     * Only the OK button id is handled; clicks from any other view do nothing.
     */
    View.OnClickListener onClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            switch (v.getId()) {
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
     * Works like the activity logout but goes through getActivity for the UI thread and finishes
     * the host activity, so the fragment must still be attached when the callback arrives.
     */
    public void logout() {
        showProgress();
        DemoHelper.getInstance().logout(false, new EMCallBack() {

            @Override
            public void onSuccess() {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        MyUtil.clearUserAllInfo(mContext);

                        Intent it = new Intent(MyHttpConnection.FinishMainActivity);//关闭上一个activity
                        LocalBroadcastManager.getInstance(mContext).sendBroadcast(it);

                        Intent it1 = new Intent(mContext, zLoginActivity.class);//join back to login page
                        startActivity(it1);
                        getActivity().finish();
                    }
                });

            }

            @Override
            public void onProgress(int progress, String status) {

            }

            @Override
            public void onError(int code, String message) {
                getActivity().runOnUiThread(new Runnable() {
                    public void run() {
                        hideProgress();
                        displayToastShort("退出失败");
                    }
                });

            }
        });
    };
}
