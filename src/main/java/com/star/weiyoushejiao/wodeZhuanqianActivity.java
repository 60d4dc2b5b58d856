/*
 * Shows a code image from the server and lets the user share it to a chat platform or save it to
 * the phone. The image path is kept in myglobal.version; when it is empty, getImageUrl fetches it,
 * and the reply handler stores it and calls setImage again to display it. Share buttons post a
 * message to button_handler, which records the target in shareType and calls shareWX. shareWX
 * picks the platform from platforms[shareType] and reports the result through shareLst. savePhoto
 * copies the image loader's disc-cached file rather than downloading it again.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaScannerConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;

import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;

public class wodeZhuanqianActivity extends MyBaseActivity implements View.OnClickListener {
	
	private ImageView iv_shareImage;
	/**
	 * Indexed by shareType: 0 is Wechat, 1 is WechatMoments, 2 is QQ; the shown buttons choose 0
	 * or 1.
	 */
	String[] platforms = new String[]{Wechat.NAME,WechatMoments.NAME, QQ.NAME};
	int shareType = 0;
	/**
	 * A message type of 200 makes button_handler finish the activity instead of sharing.
	 */
	public static int BUTTON_CANCEL = 200;
	boolean force_close = false;
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zhuanqian);

		initView();
	}

	private void initView() {

		RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);
		TextView tvTitle = (TextView)findViewById(R.id.tvTitle);
		tvTitle.setText("我的赚钱");
		
		iv_shareImage = (ImageView)findViewById(R.id.iv_shareImage);
		
		findViewById(R.id.liShareWexin).setOnClickListener(this);
		findViewById(R.id.liSavePhone).setOnClickListener(this);
		findViewById(R.id.liShareFriends).setOnClickListener(this);
		setImage();
	}

	private void setImage(){
		// A non-empty stored path is loaded by prefixing host_url. An empty one starts a fetch,
		// whose reply calls this method again.
		if(!"".equals(myglobal.version.getRcCodeImg())){
			imageLoader.displayImage(MyHttpConnection.host_url+myglobal.version.getRcCodeImg(), iv_shareImage,
					ImageLoaderUtil.getDspOptionIcon());
		}else{
			getImageUrl();
		}
	}
	
	/**
	 * The thread flag allows only one request at a time. The reply comes back as
	 * getRcCodeImg.
	 */
	private void getImageUrl(){
		if(!getThread_flag()){
			setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();
			RequestParams params = new RequestParams();
			con.post(this, MyHttpConnection.getRcCodeImg, params, handler);
			// The progress indicator is hidden by the handler when the reply arrives.
			showProgress();
		}
	}	
	

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			final int type = msg.getData().getInt("type");
			final int state = msg.getData().getInt("state");
			final String extraInfo = msg.getData().getString("extraInfo");

			hideProgress();
			setThread_flag(false);
			if (CheckHttpReturn(mContext, state)) {
				switch (type) {
				case MyHttpConnection.getRcCodeImg:
					if (state == MyHttpConnection.NET_RESULT_OK) {
						// extraInfo carries the image path. Storing it globally lets setImage,
						// savePhoto and the share build the same full URL from it.
						myglobal.version.setRcCodeImg(extraInfo);
						setImage();
					}
					break;
				}
			}
		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.liShareWexin:
			gotoHandler(0);
			break;
		case R.id.liSavePhone:
			savePhoto();
			break;
		case R.id.liShareFriends:
			gotoHandler(1);
			break;
		case R.id.btnBack:
			finish();
			break;
		}
	}


	private void savePhoto() {
		// 获取图片
		String url = MyHttpConnection.host_url+myglobal.version.getRcCodeImg();
		// The fixed name means every save targets the same path.
		String picname = "zhuanqian_oldReXhybx.jpg";
		String path = MyUtil.getSavePath(mContext) + picname;
		// Looks up the file the image loader cached under the same full URL that setImage
		// displayed, so saving depends on the image having been loaded first.
		File file = imageLoader.getDiscCache().get(url);
		try {
			MyUtil.copy(file.getAbsolutePath(), path);
			Toast.makeText(mContext, "图片已保存到" + path + "！", Toast.LENGTH_LONG)
					.show();
			String[] save_path = { path };
			// Registers the copy with the media scanner, with no MIME types or callback, so
			// gallery apps can list it.
			MediaScannerConnection.scanFile(mContext, save_path, null, null);
		} catch (IOException e) {
			e.printStackTrace();
			Toast.makeText(mContext, "不能保存！", Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Builds Wechat.ShareParams for every target. For example, gotoHandler(1) sets shareType to 1,
	 * so the WechatMoments platform receives the same parameters.
	 */
	public void shareWX(String title, String content,
			String PicUrl, String titleUrl) {
		OnekeyShare oks = new OnekeyShare();
		Platform.ShareParams sp = new Wechat.ShareParams();
		sp.setTitle(title);
		sp.setText(content);
		if (titleUrl != null)
			sp.setTitleUrl(titleUrl);// 朋友聊天和微信回话的时候打开的链接(sharetype=4时有用)
		if (PicUrl != null)
			sp.setImageUrl(PicUrl);
		// An image share, so the content is the image URL; the page URL is set to host_url.
		sp.setShareType(Platform.SHARE_IMAGE);
		sp.setUrl(MyHttpConnection.host_url);
		Platform wx = null;
		wx = ShareSDK.getPlatform(platforms[shareType]);
		wx.setPlatformActionListener(shareLst);
		wx.share(sp);
	}

	/**
	 * Opens the one-key share dialog in classic theme and dialog mode. A null platform leaves the
	 * choice to the dialog. shareLst receives the results, and a custom logo entry is added whose
	 * click does nothing.
	 */
	private void showShare(Context context, boolean silent, String platform,
			String title, String text, String url,
			String image_url) {
		OnekeyShare oks = new OnekeyShare();
		oks.setSilent(silent);
		if (platform != null) {
			oks.setPlatform(platform);
		}
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		// 令编辑页面显示为Dialog模式
		oks.disableSSOWhenAuthorize();

		// title标题，印象笔记、邮箱、信息、微信、人人网和QQ空间使用
		oks.setTitle(title);
		// titleUrl 是标题的网络链接，仅在Linked-in,QQ和QQ空间使用
		oks.setTitleUrl(url);
		// text是分享文本，所有平台都需要这个字段
		oks.setText(text);
		oks.setImageUrl(image_url);///for qzone
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl(url);///wecheat must be it
		// comment是我对这条分享的评论，仅在人人网使用
		oks.setComment(title);
		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		oks.setSiteUrl(url);///for qzone must be it
		// venueName是分享社区名称，仅在Foursquare使用
		oks.setVenueName("ShareSDK");
		// venueDescription是分享社区描述，仅在Foursquare使用
		oks.setVenueDescription("This is a beautiful place!");

		// setCallback 是回调函数
		oks.setCallback(shareLst);

		Bitmap enableLogo = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.ic_launcher);
		String label = "ShareSDK";
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {

			}
		};
		oks.setCustomerLogo(enableLogo, label, listener);
		// 启动分享
		oks.show(context);
	}

	/**
	 * Only shows toasts. On an error the action is logged under the tag "shareSDk".
	 */
	PlatformActionListener shareLst = new PlatformActionListener() {

		@Override
		public void onError(Platform platform, int action, Throwable t) {
			Log.d("shareSDk", String.valueOf(action));
			displayToastShort("分享失败！");
		}

		@Override
		public void onComplete(Platform platform, int action,
				HashMap<String, Object> res) {
			displayToastShort("分享成功！");
		}

		@Override
		public void onCancel(Platform platform, int action) {
			displayToastShort("分享取消！");
		}
	};

	
	/**
	 * Posts the choice as a message, so the share runs on a later pass of the handler's thread
	 * rather than inside the click.
	 */
	private void gotoHandler(int type) {
		Message msg = button_handler.obtainMessage();
		Bundle b = new Bundle();
		b.putInt("type", type);
		msg.setData(b);
		button_handler.sendMessage(msg);
	}
	
	private Handler button_handler = new Handler() {

		public void handleMessage(Message msg) {
			int type = msg.getData().getInt("type");
			// shareType is set before the cancel check; the else branch sets it again to the same
			// value.
			shareType = type;
			force_close = true;
			if (type == BUTTON_CANCEL) {// 取消
				finish();
			} else {
				shareType = type;
				// Shares with the app name as title, empty text, the full image URL and an empty
				// title URL; shareWX sets the title URL because "" is not null.
				shareWX(mContext.getString(R.string.app_name), "",
						MyHttpConnection.host_url + myglobal.version.getRcCodeImg(), "");
			}
		}
	};

}
