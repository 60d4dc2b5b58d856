/*
 * Builds the account page: it shows the member's avatar, nickname, account, balance, referral code
 * and app version, and links to the profile, earning, player list, wallet, settings and logout
 * screens. Each time the screen is created or resumed, getUserInfo asks the server for fresh money
 * fields. The handler passes the reply to setUserInfo, which stores it in myglobal.user and then
 * repaints through loadUserInfo. An in-app upgrade path downloads an APK on a background AsyncTask
 * and opens the installer only if the package's signatures match the running app's. A local
 * broadcast can close the screen from elsewhere.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.ClipboardManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.Arrays;
import java.util.HashSet;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;

public class wodeMainActivity  extends MyBaseActivity implements View.OnClickListener{
	private ImageView ivTouxiang;
	private ImageView ivXingbie;
	private TextView tvNicheng;
	private TextView tvZhanghao;
	private TextView tvTuijianMa;
	private TextView tvTotalMoney;
	private TextView tvUserIdx;
	private TextView tvRcCount;
	private TextView tvVersion;
	private TextView tvVersionLabel;
	private TextView tvNewVersion;
	
	/**
	 * Created fresh by upgradeNewVersion before each download; DownloadFile shows it, updates it
	 * and hides it.
	 */
	ProgressDialog mProgressDialog;
	/**
	 * Last path segment of the upgrade URL, used both as the cache file name while writing and to
	 * locate the file for signature check and install.
	 */
	private String fileName;
	private MyBroadcastReceiver myReceiver;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wode_main_activity);
		
		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// the activity.
		IntentFilter myIntentFilter = new IntentFilter();
		myIntentFilter.addAction(MyHttpConnection.FinishMainActivity);
		//注册receiverBroadcastReceiver
		myReceiver = new MyBroadcastReceiver(); 
		LocalBroadcastManager.getInstance(mContext).registerReceiver(myReceiver, myIntentFilter);
		
		initView();
		// onResume runs right after onCreate, so a second getUserInfo usually follows; the thread
		// flag makes it a no-op while this first request is still pending.
		getUserInfo();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		
		getUserInfo();
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LocalBroadcastManager.getInstance(mContext).unregisterReceiver(myReceiver);
	}


	
	private void initView()	{
		RelativeLayout btnBack = (RelativeLayout)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("我");

		ivTouxiang = (ImageView)findViewById(R.id.ivTouxiang);
		ivXingbie = (ImageView)findViewById(R.id.ivXingbie);
		tvNicheng = (TextView)findViewById(R.id.tvNicheng);
		tvZhanghao = (TextView)findViewById(R.id.tvZhanghao);
		tvTotalMoney = (TextView)findViewById(R.id.tvTotalMoney);
		tvUserIdx = (TextView)findViewById(R.id.tvUserIdx);
		tvTuijianMa = (TextView)findViewById(R.id.tvTuijianMa);
		tvVersionLabel = (TextView)findViewById(R.id.tvVersionLabel);
		tvVersion = (TextView)findViewById(R.id.tvVersion);
		tvVersion.setText(MyUtil.getAppVersionName(mContext));
		tvNewVersion = (TextView)findViewById(R.id.tvNewVersion);
		
		tvRcCount = (TextView)findViewById(R.id.tvRcCount);

		// The "new version" badge needs both the update flag and a non-blank URL; either one alone
		// shows the plain version label.
		if (myglobal.version.isUpdate() && !myglobal.version.getUrl().trim().equals(""))	{
			tvNewVersion.setVisibility(View.VISIBLE);
			tvVersionLabel.setText("在线升级");
		}
		else	{
			tvNewVersion.setVisibility(View.INVISIBLE);
			tvVersionLabel.setText("版本");
		}
		LinearLayout lobtn = (LinearLayout)findViewById(R.id.lobtn_Version);
		lobtn.setOnClickListener(this);
		
		tvTuijianMa.setOnLongClickListener(new View.OnLongClickListener()	{
			@Override
			public boolean onLongClick(View v)	{
				copyToClipboard(mContext, myglobal.user.getRCcode());
				Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
				// Returning false leaves the long click unconsumed, so other handlers of the event
				// still run.
				return false;
			}
		});
		
		lobtn = (LinearLayout)findViewById(R.id.lobtn_Ziliao);
		lobtn.setOnClickListener(this);
		
		lobtn = (LinearLayout)findViewById(R.id.lobtn_Zhuanqian);
		lobtn.setOnClickListener(this);
		
		lobtn = (LinearLayout)findViewById(R.id.lobtn_Wanjia);
		lobtn.setOnClickListener(this);

		lobtn = (LinearLayout)findViewById(R.id.lobtn_Qianbao);
		lobtn.setOnClickListener(this);

		lobtn = (LinearLayout)findViewById(R.id.lobtn_Shezhi);
		lobtn.setOnClickListener(this);

		lobtn = (LinearLayout)findViewById(R.id.lobtn_logout);
		lobtn.setOnClickListener(this);
		
	}
	
	/**
	 * Fills every profile view from myglobal.user; if that is null it is first reloaded through
	 * MyUtil.loadUserInfo.
	 */
	private void loadUserInfo()	{
		if (myglobal.user == null)
			MyUtil.loadUserInfo(mContext);
		
		// The dimension is converted to whole pixels and passed as both width and height, so the
		// server returns a square avatar.
		int size = (int)mContext.getResources().getDimension(R.dimen.memberIconSize);
		String url = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, myglobal.user.getUserIcon(), size, size);
		imageLoader.displayImage(url, ivTouxiang, ImageLoaderUtil.getDspOptionMember());
		
		// An empty nickname is shown as the "not filled in" placeholder rather than a blank line.
		tvNicheng.setText(myglobal.user.getUserName().equals("")?"未填写":myglobal.user.getUserName());
		tvZhanghao.setText(myglobal.user.getUserIdx());
		tvTotalMoney.setText(myglobal.user.getRealMoney());
		tvUserIdx.setText(myglobal.user.getUserIdx());
		tvTuijianMa.setText(myglobal.user.getRCcode());
		tvRcCount.setText(myglobal.user.getRCcount());
		
		// A true sex flag picks the male icon; anything else falls to the female one.
		if (myglobal.user.getUserSex() == true)
			ivXingbie.setImageResource(R.drawable.icon_sex_male);
		else
			ivXingbie.setImageResource(R.drawable.icon_sex_female);
	}
	

	public void onClick(View  v){
		Intent it;

		switch (v.getId()) {
		case R.id.lobtn_Ziliao:
			it = new Intent(this, wodeZiliaoActivity.class);
			startActivity(it);
			break;
			
		case R.id.btnBack:
			finish();
			break;
			
		case R.id.lobtn_Zhuanqian:
			startActivity(new Intent(mContext, wodeZhuanqianActivity.class));
			break;
			
		case R.id.lobtn_Wanjia:
			it = new Intent(this, wodeWanjiaListActivity.class);
			startActivity(it);
			break;

		case R.id.lobtn_Qianbao:
			it = new Intent(this, wodeQianbaoActivity.class);
			startActivity(it);
			break;
			
		case R.id.lobtn_Shezhi:
			it = new Intent(this, wodeSettingActivity.class);
			startActivity(it);
			break;
			
		case R.id.lobtn_Version:
			// The update check here reads the download URL, while the badge in initView reads the
			// update URL.
			if (myglobal.version.isUpdate() && !myglobal.version.getDownloadUrl().trim().equals(""))
				gotoAppDownload(myglobal.version.getDownloadUrl().trim());
			else
				displayToastShort("当前已是最新版本");
			break;

		case R.id.lobtn_logout:
			// dlgStatus tells the shared alert dialog in the base activity which action to perform
			// when confirmed.
			dlgStatus = TYPE_LOGOUT_MEMBER;
			show_Alert(mContext, "退出当前账号", null);
			break;

		}
	}
	
	private void gotoAppDownload(String url) {
		String urlStr = url;
		if (urlStr.contains("http") == false)
			urlStr = "http://" + url;

		Intent it = new Intent(this, WebViewActivity.class);
		it.putExtra("urlStr", urlStr);
		it.putExtra("title", "");
		startActivity(it);
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler()	{
		public void handleMessage(Message msg)	{
    		int type = msg.getData().getInt("type");
    		int state = msg.getData().getInt("state");
    		String extraInfo = msg.getData().getString("extraInfo");
			
			// 首先要隐藏进度框
        	hideProgress();
        	setThread_flag(false);
			
        	// 检查网络访问状态
        	if (CheckHttpReturn(mContext, state)) {
				switch (type)	{
				case MyHttpConnection.getUserInfoById:	// get user infomation
					// Only a successful getUserInfoById reply updates the user; other states are
					// left to CheckHttpReturn.
					if (state == MyHttpConnection.NET_RESULT_OK) 
						setUserInfo(extraInfo);
					break;

				}
        	}
		}
	};
	
	/**
	 * Posts the current user's id as guestId. The thread flag allows at most one request in
	 * flight; the handler clears it when the reply arrives.
	 */
	public void getUserInfo() {
		if (getThread_flag() == false)  {
			setThread_flag(true);
			
			MyHttpConnection con = new MyHttpConnection();
	  		RequestParams  params = new  RequestParams();
	  				
	  		params.put("guestId", myglobal.user.getUserIdx());
			con.post(this, MyHttpConnection.getUserInfoById, params, handler);				
		}
	}
	
	/**
	 * Empty input or a reply that does not parse to a JSON object returns early without
	 * repainting. Once parsing succeeds, any later exception (e.g. no "info" object) is swallowed,
	 * yet loadUserInfo still runs and shows the cached values.
	 */
	private void setUserInfo(String extraInfo)	{
		if (extraInfo == null || extraInfo.equals(""))
			return;
		
		try {
			// 提取返回包中的内容信息
			JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
			if (jsContentObj == null)
				return;
			
			JSONObject objInfo = (JSONObject) jsContentObj.get("info");
			
			// The server's frozenMoney field is stored as the user's lock money.
			myglobal.user.setRealMoney(MyUtil.getStrFromObj(objInfo.get("realMoney")));
			myglobal.user.setLockMoney(MyUtil.getStrFromObj(objInfo.get("frozenMoney")));
			
			// Persists the new amounts so a later MyUtil.loadUserInfo restores them.
			MyUtil.saveUserMoneyInfo(mContext);
			
	  	} catch (Exception e) {
	  	}

		loadUserInfo();
	}
	

	@SuppressWarnings("deprecation")
	public void copyToClipboard(Context context, String text) {
		// API levels below 11 only have the text-based clipboard; newer ones need a ClipData with
		// a label.
		if (android.os.Build.VERSION.SDK_INT < 11) {
			ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			clipboard.setText(text);
		}
		else {
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
			ClipData clip = ClipData.newPlainText("xhbyx-chatting", text);
			clipboard.setPrimaryClip(clip);
		}

	}
	
	/**
	 * Asks the user to upgrade and, on the positive button, starts upgradeNewVersion; the negative
	 * button has no listener.
	 */
	private void versionUP() {
		String Descript = "";
		String str = getString(R.string.new_version) + myglobal.version.getVersion() + "\n" + Descript;
		MyUtil.showQuestionView(mContext, getString(R.string.new_version1), str, getString(R.string.now_version_up), getString(R.string.later_version_up),
			new DialogInterface.OnClickListener()	{
				@Override
				public void onClick(DialogInterface dialog, int which)	{
					upgradeNewVersion();
				}
			}, 
			null);
	}
	
	
	void upgradeNewVersion()	{
		// The update URL is relative and is appended to host_url. For a path ending in
		// "files/app.apk", fileName becomes "app.apk".
		String url = MyHttpConnection.host_url + myglobal.version.getUrl();
		int lastIndex = url.lastIndexOf('/');
		fileName = url.substring(lastIndex + 1, url.length());
		
		mProgressDialog = new ProgressDialog(mContext);
        mProgressDialog.setMessage(getString(R.string.download_in));
        mProgressDialog.setIndeterminate(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMax(100);
        mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);

        DownloadFile  downloadFile = new DownloadFile();
        downloadFile.execute(url);
	}


	/**
	 * Streams the upgrade file into MyGlobal.cache_path off the UI thread. g_total and g_length
	 * carry the byte counts from the worker to onProgressUpdate for the dialog text.
	 */
	private class DownloadFile extends AsyncTask<String, Integer, String> {
		long g_total = 0;
		int g_length = 0;
		
        @Override
        protected String doInBackground(String... sUrl) {
        	try {
        		  URL url = new URL(sUrl[0]);
        		  URLConnection connection = url.openConnection();
        		  connection.connect();
        		  // this will be useful to display download percentage
        		  // might be -1: server did not report the length
        		  int fileLength = connection.getContentLength();
        		  g_length = fileLength;
        		  // With no reported length, 5 MB is used as the percentage base: after 2 MB
        		  // (2097152 bytes), 2097152 * 100 / 5242880 gives 40.
        		  if (fileLength == -1)
        			  fileLength = 5 * 1024 * 1024;
        		  // download the file
        		  InputStream input = new BufferedInputStream(connection.getInputStream());
        		  OutputStream output = new FileOutputStream(MyGlobal.cache_path+"/" + fileName);
        		 
        		  byte data[] = new byte[1024];
        		  long total = 0;
        		  int count;
        		  int i = 0;
        		  while ((count = input.read(data)) != -1) {
        		      total += count;
        		      g_total = total;
        		      i++;
        		      // publishing the progress....
        		      publishProgress((int) (total * 100 / fileLength));
        		      output.write(data, 0, count);
        		  }
        		 
        		  output.flush();
        		  output.close();
        		  input.close();
        		} catch (Exception e) {
        			// A failure returns its message, which onPostExecute shows instead of the installer.
        			return e.toString();
        		}
        		 
            return null;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            mProgressDialog.show();
        }

        @Override
        protected void onProgressUpdate(Integer... progress) {
            super.onProgressUpdate(progress);
            mProgressDialog.setProgress(progress[0]);
            // g_length keeps the raw -1 for an unknown size, so the message shows only the
            // downloaded KB instead of "done/total KB".
            if (g_length == -1)
            	mProgressDialog.setMessage(getString(R.string.download_in)+"("+Integer.toString((int)(g_total / 1024))+"KB)");
            else
            	mProgressDialog.setMessage(getString(R.string.download_in)+"("+Integer.toString((int)(g_total / 1024))+"KB/"+Integer.toString(g_length/1024)+"KB)");
        }

        @Override
        protected void onPostExecute(String result) {
        		if (mProgressDialog != null)
        			mProgressDialog.hide();
                // A non-null result means doInBackground caught an exception; the network error
                // toast replaces the install.
                if (result != null) { displayToastShort(getString(R.string.alert_internet_error)); return; }
                File apkFile = new File(MyGlobal.cache_path, fileName);
                // A file whose signatures differ from the installed app's is never handed to the
                // installer.
                if (!hasAppSignature(apkFile))
                	return;
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
                // NEW_TASK starts the system installer as a separate task.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
        }
   }
	
	/**
	 * Compares signing certificates as sets, so order and duplicates don't matter. It returns
	 * false when the archive cannot be read, either side has no signatures, or any exception
	 * occurs.
	 */
	private boolean hasAppSignature(File apkFile) {
		try {
			PackageManager pm = getPackageManager();
			PackageInfo archive = pm.getPackageArchiveInfo(apkFile.getAbsolutePath(), PackageManager.GET_SIGNATURES);
			PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
			if (archive == null || archive.signatures == null || archive.signatures.length == 0
					|| installed.signatures == null || installed.signatures.length == 0)
				return false;
			return new HashSet<Signature>(Arrays.asList(archive.signatures))
					.equals(new HashSet<Signature>(Arrays.asList(installed.signatures)));
		} catch (Exception e) {
			return false;
		}
	}
	
	/* 接收BroadcastReceiver广播  */
	public class MyBroadcastReceiver extends BroadcastReceiver{  
		@Override  
		public void onReceive(Context context, Intent intent) {
			// A null intent or action is ignored before the string compare.
			if (intent == null || intent.getAction() == null) return;
			
			if (intent.getAction().equals(MyHttpConnection.FinishMainActivity)){
				finish();
			}
		}
	}

}
