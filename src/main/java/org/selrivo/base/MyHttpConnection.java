/*
 * Sends the app's API requests and turns each JSON reply into a message for the caller's Handler.
 * post maps a request-type constant to an endpoint path, adds the stored userId and oauthToken,
 * and posts asynchronously. The reply callback picks one of two parsers by the same constant. The
 * parsers leave their outcome in instance fields (extraInfo, extraInfo2, arrExtraItems) and in the
 * shared MyGlobal. gotoHandler then packs those fields with a NET_RESULT code into a Bundle.
 * mContext and myglobal are static, so all instances share them and the latest post overwrites
 * them, while the rest of the state is per instance and is read by the callbacks after post has
 * returned.
 */
package org.selrivo.base;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.items.BankItem;
import org.selrivo.items.CtUserItem;
import org.selrivo.items.FriendItem;
import org.selrivo.items.GroupItem;
import org.selrivo.items.LogTypeItem;
import org.selrivo.items.MemberItem;
import org.selrivo.items.NotifyItem;
import org.selrivo.items.ParceableObject;
import org.selrivo.items.RuleItem;
import org.selrivo.items.TixianItem;
import org.selrivo.items.TradeLogItem;
import org.selrivo.items.UserBankItem;
import org.selrivo.items.UserRCItem;

public class MyHttpConnection {
	/**
	 * Holds a strong reference to every response handler whose request is still in flight. The
	 * handler adds itself when it is created and removes itself in onFinish, so the set only holds
	 * requests that have not finished.
	 */
	private static final Set<Object> LIVE = Collections.synchronizedSet(new HashSet<Object>());
	public static final int Splash_Sleep = 0;
	
	public static int isReal = 1;  //0-开发，1-线上，2-测试
	public static int isDebug = 1; //0-关闭log，1-打开log
	/**
	 * isReal is not final, so these URLs are computed once, when the class is initialised, from
	 * whatever isReal holds then. Assigning isReal later changes the logging switch logic nowhere
	 * and leaves every URL as it was.
	 */
	public static final String host_url = isReal == 1 ? "http://www.service.example/" :
			(isReal == 2 ? "http://beta.service.example" : "http://192.168.0.192:8585");
	/**
	 * server_url and secure_url are built from the same strings for every isReal value, so both
	 * prefixes always come out equal.
	 */
	public static final String server_url = isReal == 1 ? "http://www.service.example/index.php/Api/" :
			(isReal == 2 ? "http://beta.service.example/index.php/Api/" : "http://192.168.0.192:8585/index.php/Api/");
	public static final String secure_url = isReal == 1 ? "http://www.service.example/index.php/Api/" :
			(isReal == 2 ? "http://beta.service.example/index.php/Api/" : "http://192.168.0.192:8585/index.php/Api/");
	public static final String photo_url = isReal == 1 ? "http://www.service.example/index.php/" :
			(isReal == 2 ? "http://beta.service.example/index.php/" : "http://192.168.0.192:8585/index.php/");

	private AsyncHttpClient client = new AsyncHttpClient();

	public static final int LOGIN_TYPE_NONE = 0;
	public static final int LOGIN_TYPE_NORMAL = 1;
	public static final int LOGIN_TYPE_COMBINE = 2;

	/**
	 * Selectors for getURLPath, which turns a stored image path into a full URL differently for
	 * each type.
	 */
	public static final int IMAGE_TYPE_COMMON = 0;
	public static final int IMAGE_TYPE_MEMBER = 1;
	public static final int IMAGE_TYPE_GROUP = 2;

	public static final String HideKeyboard = "com.star.sociallife.action.HideKeyboard";

	//网络状态变量
	public static final int CONNECT_STATE_NONE = 3;
	public static final int CONNECT_STATE_WIFI = 1;
	public static final int CONNECT_STATE_MOBILE = 2;

	//返回类型
	public static final int NET_RESULT_OK = 0;
	/**
	 * The state codes gotoHandler sends. SERVER means an empty reply or a transport failure.
	 * RETURN means the parser gave "-1" (unparsable body). CONTENT means "-2": a negative server
	 * status or a missing list.
	 */
	public static final int NET_RESULT_ERROR_SERVER = 1;
	public static final int NET_RESULT_ERROR_RETURN = 2;
	public static final int NET_RESULT_ERROR_CONTENT = 3;

	//接口类型
	public static final int registerUser = 1;
	/**
	 * Request types passed to post. Each one needs a case in post's switch to get its endpoint and
	 * a case in onSuccess to get a parser. A list type also needs a branch in
	 * getArrayItemFromResult, or its list stays empty.
	 */
	public static final int loginUser = 2;
	public static final int uploadImage = 3;
	public static final int GetCurrentAddress = 8;
	public static final int getMyRcUserList = 9;
	public static final int setUserInfo = 10;
	public static final int checkUserInfo = 11;
	public static final int transferMoney = 12;
	public static final int UploadMemberLogo = 13;
	public static final int UploadMemberBg = 14;
	public static final int GetZhifubaoAccount = 15;
	public static final int RegisterDeviceInfo = 16;
	public static final int getTransactionLogList = 17;
	public static final int getTransactionLogInfo = 18;
	public static final int setRcCode = 19;
	public static final int getRcUserTransLogList = 20;
	public static final int getFriendList = 21;
	public static final int getUserInfoById = 22;
	public static final int getUserInfoByPhone = 23;
	public static final int requestFriend = 24;
	public static final int responseFriend = 25;
	public static final int deleteFriend = 26;
	public static final int getGroupInfo = 30;
	public static final int setGroupInfo = 31;
	public static final int getGroupList = 32;
	public static final int loginGroup = 33;
	public static final int getGroupMemberList = 34;
	public static final int getGroupMainInfo = 35;
	public static final int getNotifyList = 36;
	public static final int expelGroup = 37;
	public static final int delGroup = 38;
	public static final int getGroupRuleList = 39;
	public static final int createHongbao = 40;
	public static final int checkHongbao = 41;
	public static final int lingquHongbao = 42;
	public static final int getHongbaoInfo = 43;
	public static final int getWanjiaInfo = 44;
	public static final int getAppLastVersion = 45;
	public static final int generationPayOrder = 46;
	public static final int getPayMoneyList = 47;
	public static final int sendSms = 50;
	public static final int setGroupMemberShStatus = 51;
	public static final int getRcCodeImg = 52;
	public static final int getUserBankDefInfo = 53;
	public static final int getUserBankList = 54;
	public static final int setUserBank = 55;
	public static final int setUserBankDef = 56;
	public static final int delUserBank = 57;
	public static final int getBankList = 58;
	public static final int requestTixian = 59;
	public static final int getTixianList = 60;
	public static final int getCtUserList = 61;
	public static final int getZxshGroupList = 62;
	public static final int setGroupRule = 63;
	public static final int delGroupRule = 64;
	public static final int editGroupInfo = 65;
	public static final int setGroupMemberRemark = 66;
	public static final int setGroupManager = 67;
	public static final int setGroupFinance = 68;
	public static final int setGroupAdmin = 69;
	public static final int addUserMoney = 70;
	public static final int subUserMoney = 71;
	public static final int setGroupMemberStatus = 72;
	public static final int getChattingMemberList = 73;
	public static final int updateGroupIcon = 74;

	public static final String FinishMainActivity = "com.star.hbchat.action.FinishMainActivity";
	public static final String FinishActivity = "com.star.hbchat.action.FinishActivity";
	public static final String RefreshMyMessage = "com.star.hbchat.action.RefreshMyMessage";
	public static final String RefreshMyMessageZxsh = "com.star.hbchat.action.RefreshMyMessageZxsh";
	public static final String RefreshMainActivity = "com.star.hbchat.action.RefreshMainActivity";
	public static final String CloseDengluActivity = "com.star.hbchat.action.CloseDengluActivity";
	public static final String NewMessage = "com.star.hbchat.action.NewMessage";
	public static final String DelGroup = "app.sjclub.yqjlb.action.DelGroup";
	public static final String CaiwuShezhi = "com.star.hbchat.action.CaiwuShezhi";
	public static final String Fenghao = "com.star.hbchat.action.Fenghao";

	//全局实例变量
	static Context mContext = null;
	/**
	 * Taken from the application context on every post; the parsers write the server's status and
	 * message into it, and the newest reply overwrites what the previous one left.
	 */
	static MyGlobal myglobal = null;
	public boolean android_market = true;

	//实例变量
	long startTime;
	long endTime;

	/**
	 * Set by post and read later by the callbacks and parsers to choose the parser, the item class
	 * and the Bundle's "type" value.
	 */
	int req_type = 0;
	/**
	 * Retries happen only while this is below zero, and each retry adds one, so a caller that sets
	 * it to -2 gets at most two reposts.
	 */
	int retryCount = 0;

	public String param1 = "";
	public String param2 = "";
	public String param3 = "";
	public int param4 = 0;
	private String sValue = "";
 
	/**
	 * Filled by the parsers and sent by gotoHandler. These fields are never cleared at the start
	 * of a post, so a value left by an earlier request on the same instance is sent again unless
	 * the new reply overwrites it.
	 */
	public String extraInfo = null;
	public String extraInfo2 = null;
	/**
	 * Replaced with a new list at the start of every list parse and sent whole to the handler,
	 * even when parsing fails part way.
	 */
	ArrayList<ParceableObject> arrExtraItems = null;

	
	Handler mHandler = null;
	/**
	 * mParams and mCon keep the request's own parameters and instance so a retry from inside the
	 * callback can call post again with identical arguments.
	 */
	RequestParams mParams = null;
	Header[] headers = null;
	MyHttpConnection mCon = null;
	
	/**
	 * Forwards straight to the client. Unlike post, it adds no userId or oauthToken and sends no
	 * Handler message; the caller's responseHandler gets the reply directly.
	 */
	public void get(String url, RequestParams params,
			AsyncHttpResponseHandler responseHandler) {
		client.get(url, params, responseHandler);
	}
	/**
	 * Starts one asynchronous request and returns at once. The result arrives later as a Message
	 * on handler, whose Bundle carries the type, a NET_RESULT state and any extra data. A null
	 * handler still sends the request, but no result is delivered. context must belong to an app
	 * whose Application class is MyGlobal, or the cast below throws.
	 */
	public void post(Context context, int type, RequestParams _params, Handler handler) {

		mContext = context;
		req_type = type;
		mHandler = handler;
		
		RequestParams params;
		// A null _params becomes an empty RequestParams. A non-null one is used and changed in
		// place: the auth fields are added to the caller's object.
		if (_params == null)
			params = new RequestParams();
		else
			params = _params;
		mParams = params;
		mCon = this;

		myglobal = (MyGlobal) mContext.getApplicationContext();
		String full_url = "";
		String oauth_token = MyUtil.loadOauthToken(mContext);
		String memberIdx = MyUtil.loadMemberIdx(mContext);
		// Every request carries the stored member id and token. A retry puts them again under the
		// same keys, so they are replaced, not doubled.
		params.put("userId", memberIdx);
		params.put("oauthToken", oauth_token);
		// Cleared before each request; nothing in this class sets it again.
		myglobal.isMore = false;

		// Every case passes 0 to getAbsoluteNewUrl, so each endpoint path is appended to
		// secure_url.
		switch (type) {
		case registerUser:
			full_url = getAbsoluteNewUrl(0, "User/registerUser");
			break;
		case loginUser:
			full_url = getAbsoluteNewUrl(0, "User/loginUser");
			break;
		case uploadImage:
			full_url = getAbsoluteNewUrl(0, "Image/uploadImage");
			break;
		case getMyRcUserList:
			full_url = getAbsoluteNewUrl(0, "User/getMyRcUserList");
			break;
		case setUserInfo:
			full_url = getAbsoluteNewUrl(0, "User/setUserInfo");
			break;
		case checkUserInfo:
			full_url = getAbsoluteNewUrl(0, "User/checkUserInfo");
			break;
		case transferMoney:
			full_url = getAbsoluteNewUrl(0, "User/transferMoney");
			break;
		case UploadMemberLogo:
			full_url = getAbsoluteNewUrl(0, "photo_api/UploadMemberLogo");
			break;
		case UploadMemberBg:
			full_url = getAbsoluteNewUrl(0, "photo_api/UploadMemberBg");
			break;
		case GetZhifubaoAccount:
			full_url = getAbsoluteNewUrl(0, "smxh_api/GetZhifubaoAccount");
			break;
		case RegisterDeviceInfo:
			full_url = getAbsoluteNewUrl(0, "smxh_api/RegisterDeviceInfo");
			break;
		case getTransactionLogList:
			full_url = getAbsoluteNewUrl(0, "User/getTransactionLogList");
			break;
		case getTransactionLogInfo:
			full_url = getAbsoluteNewUrl(0, "User/getTransactionLogInfo");
			break;
		case setRcCode:
			full_url = getAbsoluteNewUrl(0, "User/setRcCode");
			break;
		case getRcUserTransLogList:
			full_url = getAbsoluteNewUrl(0, "User/getRcUserTransLogList");
			break;
		case getFriendList:
			full_url = getAbsoluteNewUrl(0, "Friend/getFriendList");
			break;
		case getUserInfoById:
			full_url = getAbsoluteNewUrl(0, "User/getUserInfoById");
			break;
		case getUserInfoByPhone:
			full_url = getAbsoluteNewUrl(0, "User/getUserInfoByPhone");
			break;
		case requestFriend:
			full_url = getAbsoluteNewUrl(0, "Friend/requestFriend");
			break;
		case responseFriend:
			full_url = getAbsoluteNewUrl(0, "Friend/responseFriend");
			break;
		case deleteFriend:
			full_url = getAbsoluteNewUrl(0, "Friend/deleteFriend");
			break;
		case getGroupInfo:
			full_url = getAbsoluteNewUrl(0, "Group/getGroupInfo");
			break;
		case setGroupInfo:
			full_url = getAbsoluteNewUrl(0, "Group/setGroupInfo");
			break;
		case getGroupList:
			full_url = getAbsoluteNewUrl(0, "Group/getGroupList");
			break;
		case loginGroup:
			full_url = getAbsoluteNewUrl(0, "Group/loginGroup");
			break;
		case getGroupMemberList:
			full_url = getAbsoluteNewUrl(0, "Group/getGroupMemberList");
			break;
		case getGroupMainInfo:
			full_url = getAbsoluteNewUrl(0, "Group/getGroupMainInfo");
			break;
		case getNotifyList:
			full_url = getAbsoluteNewUrl(0, "Notify/getNotifyList");
			break;
		case expelGroup:
			full_url = getAbsoluteNewUrl(0, "Group/expelGroup");
			break;
		case delGroup:
			full_url = getAbsoluteNewUrl(0, "Group/delGroup");
			break;
		case getGroupRuleList:
			full_url = getAbsoluteNewUrl(0, "Group/getGroupRuleList");
			break;
		case createHongbao:
			full_url = getAbsoluteNewUrl(0, "Hongbao/createHongbao");
			break;
		case checkHongbao:
			full_url = getAbsoluteNewUrl(0, "Hongbao/checkHongbao");
			break;
		case lingquHongbao:
			full_url = getAbsoluteNewUrl(0, "Hongbao/lingquHongbao");
			break;
		case getHongbaoInfo:
			full_url = getAbsoluteNewUrl(0, "Hongbao/getHongbaoInfo");
			break;
		case getAppLastVersion:
			full_url = getAbsoluteNewUrl(0, "App/getAppLastVersion");
			break;
		case generationPayOrder:
			full_url = getAbsoluteNewUrl(0, "User/generationPayOrder");
			break;
		case getPayMoneyList:
			full_url = getAbsoluteNewUrl(0, "User/getPayMoneyList");
			break;
		case sendSms:
			full_url = getAbsoluteNewUrl(0, "User/sendSms");
			break;
		case setGroupMemberShStatus:
			full_url = getAbsoluteNewUrl(0, "Group/setGroupMemberShStatus");
			break;
		case getRcCodeImg:
			full_url = getAbsoluteNewUrl(0, "User/getRcCodeImg");
			break;
		case getUserBankDefInfo:
			full_url = getAbsoluteNewUrl(0, "User/getUserBankDefInfo");
			break;
		case getUserBankList:
			full_url = getAbsoluteNewUrl(0, "User/getUserBankList");
			break;
		case setUserBank:
			full_url = getAbsoluteNewUrl(0, "User/setUserBank");
			break;
		case setUserBankDef:
			full_url = getAbsoluteNewUrl(0, "User/setUserBankDef");
			break;
		case delUserBank:
			full_url = getAbsoluteNewUrl(0, "User/delUserBank");
			break;
		case getBankList:
			full_url = getAbsoluteNewUrl(0, "User/getBankList");
			break;
		case requestTixian:
			full_url = getAbsoluteNewUrl(0, "User/requestTixian");
			break;
		case getTixianList:
			full_url = getAbsoluteNewUrl(0, "User/getTixianList");
			break;
		case getCtUserList:
			full_url = getAbsoluteNewUrl(0, "User/getCtUserList");
			break;
		case getZxshGroupList:
			full_url = getAbsoluteNewUrl(0, "Group/getZxshGroupList");
			break;
		case setGroupRule:
			full_url = getAbsoluteNewUrl(0, "Group/setGroupRule");
			break;
		case delGroupRule:
			full_url = getAbsoluteNewUrl(0, "Group/delGroupRule");
			break;
		case editGroupInfo:
			full_url = getAbsoluteNewUrl(0, "Group/editGroupInfo");
			break;
		case setGroupMemberRemark:
			full_url = getAbsoluteNewUrl(0, "Group/setGroupMemberRemark");
			break;
		case setGroupManager:
			full_url = getAbsoluteNewUrl(0, "Group/setGroupManager");
			break;
		case setGroupFinance:
			full_url = getAbsoluteNewUrl(0, "Group/setGroupFinance");
			break;
		case setGroupAdmin:
			full_url = getAbsoluteNewUrl(0, "Group/setGroupAdmin");
			break;
		case addUserMoney:
			full_url = getAbsoluteNewUrl(0, "Group/addUserMoney");
			break;
		case subUserMoney:
			full_url = getAbsoluteNewUrl(0, "Group/subUserMoney");
			break;
		case setGroupMemberStatus:
			full_url = getAbsoluteNewUrl(0, "Group/setGroupMemberStatus");
			break;
		case getChattingMemberList:
			full_url = getAbsoluteNewUrl(0, "User/getChattingMemberList");
			break;
		case updateGroupIcon:
			full_url = getAbsoluteNewUrl(0, "Group/updateGroupIcon");
			break;

		}

		//打印请求过程
		if (isDebug==1)
		{
			Log.w("<HTTP>", "full_url ::" + " " + full_url);
		}

		if (isDebug==1)
		{
			//日志中隐藏oauthToken
			String logParams = params.toString();
			// Every occurrence of the token in the logged parameter string becomes "***". An empty
			// or null token skips the replace, because replacing an empty string would insert the
			// mask between every character.
			if (oauth_token != null && oauth_token.length() > 0)
				logParams = logParams.replace(oauth_token, "***");
			Log.w("<HTTP>", "post_params :: " + logParams);
		}

		//设置Timeout，单位毫秒
		client.setTimeout(10000);

		//如果开头是https
		if(full_url.startsWith("https"))
		{
			// The factory is installed only when one could be made. On null the client keeps its
			// existing socket setup.
			SSLSocketFactory sf = createSSLSocketFactory();
			if(sf != null)
			{
				client.setSSLSocketFactory(sf);
			}
		}
		// The reply is handled in the anonymous handler below, which reads the request's fields
		// (req_type, mParams, mHandler) through this instance.
		client.post(full_url, params, new AsyncHttpResponseHandler() {
			{
				LIVE.add(this); // the library holds this handler only weakly until its reply is handled
			}

			@Override
			public void onFinish() {
				LIVE.remove(this);
			}

			@Override
			public void onSuccess(String response) {
				// An empty or missing body counts the same as a transport failure. A fresh client
				// is created first, so a retry starts from a new client with default settings.
				if (response==null || response.length()<1)
	            {
	                //重头
	                client = new AsyncHttpClient();
	                if (retryCount < 0)
	                {
	                	retryCount++;
	                	// Reposts with the saved parameters. post adds the auth fields again and
	                	// installs a new callback, and this callback returns without sending a
	                	// message.
	                	mCon.post(mContext, req_type, mParams, mHandler);
	                	return;
	                }

	                //完全失败
	                gotoHandler(NET_RESULT_ERROR_SERVER);
	                return;
	            }
				
				//log response
				Log.d("response = ", response);
				if (isDebug==1) {
					Log.w("<HTTP>", "result :: " + response);
				}

				// The first group replies with one object and goes through getOneItemFromResult.
				// The second replies with a list and goes through getArrayItemFromResult. Both map
				// "-1" to RETURN, "-2" to CONTENT and anything else to OK.
				switch (req_type) {
				case registerUser:
				case loginUser:
				case uploadImage:
				case setUserInfo:
				case checkUserInfo:
				case transferMoney:
				case UploadMemberLogo:
				case UploadMemberBg:
				case GetZhifubaoAccount:
				case RegisterDeviceInfo:
				case getTransactionLogInfo:
				case setRcCode:
				case getUserInfoById:
				case getUserInfoByPhone:
				case requestFriend:
				case responseFriend:
				case deleteFriend:
				case getGroupInfo:
				case setGroupInfo:
				case loginGroup:
				case getGroupMainInfo:
				case expelGroup:
				case delGroup:
				case createHongbao:
				case checkHongbao:
				case lingquHongbao:
				case getHongbaoInfo:
				case getAppLastVersion:
				case generationPayOrder:
				// Listed with the single-object types, so by default its whole reply body reaches
				// the handler as extraInfo.
				case getPayMoneyList:
				case sendSms:
				case setGroupMemberShStatus:
				case getRcCodeImg:
				case getUserBankDefInfo:
				case setUserBank:
				case setUserBankDef:
				case delUserBank:
				case requestTixian:
				case setGroupRule:
				case delGroupRule:
				case editGroupInfo:
				case setGroupMemberRemark:
				case setGroupManager:
				case setGroupFinance:
				case setGroupAdmin:
				case addUserMoney:
				case subUserMoney:
				case setGroupMemberStatus:
				case updateGroupIcon: {
					String result = getOneItemFromResult(response);
					if (result.equals("-1")) {
						gotoHandler(NET_RESULT_ERROR_RETURN);
					} else if (result.equals("-2")) {
						gotoHandler(NET_RESULT_ERROR_CONTENT);
					} else {
						gotoHandler(NET_RESULT_OK);
					}
					break;
				}
				case getMyRcUserList:
				case getTransactionLogList:
				case getRcUserTransLogList:
				case getFriendList:
				case getGroupList:
				case getGroupMemberList:
				case getNotifyList:
				case getGroupRuleList:
				case getUserBankList:
				case getBankList:
				case getTixianList:
				case getCtUserList:
				case getZxshGroupList:
				case getChattingMemberList: {
					String result = getArrayItemFromResult(response);
					if (result.equals("-1")) {
						gotoHandler(NET_RESULT_ERROR_RETURN);
					} else if (result.equals("-2")) {
						gotoHandler(NET_RESULT_ERROR_CONTENT);
					} else {
						gotoHandler(NET_RESULT_OK);
					}
					break;
				}
				}

				// The library's own success handling runs only after the handler message has been
				// sent.
				super.onSuccess(response);
			}

			@Override
			public void onFailure(Throwable error) {
				// Transport errors and timeouts take the same fresh-client, retry-or-report path
				// as an empty reply.
				super.onFailure(error);
				//重头
				client = new AsyncHttpClient();
	            if (retryCount < 0)
	            {
	            	retryCount++;
	            	mCon.post(mContext, req_type, mParams, mHandler);
	            	return;
	            }

	            //完全失败
	            gotoHandler(NET_RESULT_ERROR_SERVER);
			}
		});
	}
	/**
	 * Reads a single-object reply. It returns "-1" when the body is null, not a JSON object, or
	 * throws while being read. It returns "-2" when the "status" field is missing or
	 * MyUtil.getIntFromString gives a negative value for it. Otherwise it returns the status text.
	 * For example, {"status":"1","msg":"ok"} yields "1" (OK) and {"status":"-5"} yields "-2"
	 * (CONTENT).
	 */
	private String getOneItemFromResult(String content)
	{
		String ret = "-1";
		if (content == null)
		    return ret;
		try
		{
		    // A body that parses to a JSON array fails this cast. The catch below then leaves the
		    // result at "-1".
		    JSONObject jsContentObj = (JSONObject)JSONValue.parse(content);
		    if (jsContentObj == null)
		    	return ret;
		    // Status and message are stored in MyGlobal before the status is checked, so they are
		    // updated on failures too.
		    myglobal.retState = MyUtil.getStrFromObj(jsContentObj.get("status"));
		    myglobal.retMsg = MyUtil.getStrFromObj(jsContentObj.get("msg"));
		    // By default the whole raw body becomes extraInfo, even on a "-2" result. The switch
		    // below replaces it for five types only.
		    extraInfo = content;
		    if (myglobal.retState!=null && MyUtil.getIntFromString(myglobal.retState) >= 0)
		    {
		        //成功的情况下
		        switch (req_type)
		        {
		        case uploadImage:
		            // If "info" is not a string, the cast throws. The result is then "-1", with
		            // retState already updated and extraInfo still holding the raw body.
		            extraInfo = (String)jsContentObj.get("info");
		            break;
		        case UploadMemberBg:
		            extraInfo = (String)jsContentObj.get("fileName");
		            break;
		        case createHongbao:
		            extraInfo = (String)jsContentObj.get("hbId");
		            break;
		        case lingquHongbao:
		            extraInfo = MyUtil.getStrFromObj(jsContentObj.get("extraInfo"));
		            break;
		        case getRcCodeImg:
		        	extraInfo = MyUtil.getStrFromObj(jsContentObj.get("rcCodeImg"));
		        	break;
		        }
		        ret = myglobal.retState;
		    }
		    else
		        ret = "-2";
		}
		catch (Exception e)
		{
			//内容格式错误时返回-1
		}
	    return ret;
	}

	/**
	 * Reads a list reply into arrExtraItems. It returns "-1" for a null, empty or non-object body.
	 * It returns "-2" when "result" is negative or missing, or when the expected array is absent.
	 * Otherwise it returns the "result" text. Unlike getOneItemFromResult, it takes its success
	 * code from the "result" key, not "status".
	 */
	private String getArrayItemFromResult(String content)
	{
	    String ret = "-1";
	    if (content == null || content.equals(""))
	        return ret;
	    JSONObject jsContentObj = null;
	    try
	    {
	        // The list is replaced before parsing, so a failed parse still hands the handler an
	        // empty or partly filled list instead of an older one.
	        arrExtraItems = new ArrayList<ParceableObject>();
	        JSONObject jsMyItemObj;
	        
	        if ((jsContentObj = (JSONObject)JSONValue.parse(content))==null)
	            return "-1";
	        ret = MyUtil.getStrFromObj(jsContentObj.get("result"));
	        myglobal.retMsg = MyUtil.getStrFromObj(jsContentObj.get("msg"));
	        if (ret!=null && MyUtil.getIntFromString(ret) >= 0)
	        {
	            //成功的情况下
	        	JSONArray jsMyItemArray = (JSONArray)jsContentObj.get("list");
	            // Rule lists come under "groupRuleList"; every other list type comes under "list".
	            if (req_type == getGroupRuleList)
	            	jsMyItemArray = (JSONArray)jsContentObj.get("groupRuleList");
	            if (jsMyItemArray == null) {
	                ret = "-2";
	                return ret;
	            }
	            //创建列表项实例
	            for(int i=0;i<jsMyItemArray.size();i++){
	            	// Every element must be a JSON object. Any other element throws, and the catch
	            	// below decides the result.
	            	jsMyItemObj=(JSONObject)jsMyItemArray.get(i);
		            // The item class is chosen by req_type, and some classes serve two types. A
		            // list type with no branch here loops over the elements but adds nothing.
		            if (req_type == getFriendList) 
		            {
		                FriendItem item = new FriendItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
		            else if (req_type == getGroupList || req_type == getZxshGroupList)
		            {
		                GroupItem item = new GroupItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
		            else if (req_type == getGroupMemberList)
		            {
		                MemberItem item = new MemberItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
		            else if (req_type == getGroupRuleList)
		            {
		                RuleItem item = new RuleItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
		            else if (req_type == getNotifyList)
		            {
		                NotifyItem item = new NotifyItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
		            else if (req_type == getTransactionLogList || req_type == getRcUserTransLogList)
		            {
		                TradeLogItem item = new TradeLogItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
		            else if (req_type == getMyRcUserList)
		            {
		                UserRCItem item = new UserRCItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
		            else if (req_type == getUserBankList)
		            {
		                UserBankItem item = new UserBankItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
		            else if (req_type == getBankList)
		            {
		                BankItem item = new BankItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
		            else if (req_type == getTixianList)
		            {
		                TixianItem item = new TixianItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
		            else if (req_type == getCtUserList || req_type == getChattingMemberList)
		            {
		                CtUserItem item = new CtUserItem();
		                item.setPropertys(jsMyItemObj);
		                arrExtraItems.add(item);
		            }
	            }
            
	            if (req_type == getTransactionLogList)
	            {
	            	// The "info" object is turned into a string with MyUtil.getStrFromObj for
	            	// extraInfo, and "sumMoney" goes into extraInfo2.
	            	JSONObject infoObj = (JSONObject)jsContentObj.get("info");
	            	if (infoObj != null)
	            		extraInfo = MyUtil.getStrFromObj(infoObj);
	            	extraInfo2 = MyUtil.getStrFromObj(jsContentObj.get("sumMoney"));
	            	JSONArray jsTypeArray = (JSONArray)jsContentObj.get("typeList");
	            	if (jsTypeArray != null)
	            	{
	            		// The shared log-type list is cleared and rebuilt only when the reply has
	            		// a "typeList". Without one, the previous types stay.
	            		myglobal.arrayLogType.clear();
	            		for(int i=0;i<jsTypeArray.size();i++){
			            	jsMyItemObj=(JSONObject)jsTypeArray.get(i);
			                LogTypeItem item = new LogTypeItem();
			                item.setPropertys(jsMyItemObj);
				            myglobal.arrayLogType.add(item);
			            }
	            	}	            	
				} 
	            else if (req_type == getRcUserTransLogList)
	            {
	            	extraInfo = MyUtil.getStrFromObj(jsContentObj.get("sumMoney"));
	            }
	            else if (req_type == getGroupMemberList)
	            {
	            	// For these types extraInfo carries one extra field ("sumMoney", "isMore" or
	            	// "isZxsh") as text, replacing whatever it held before.
	            	extraInfo = MyUtil.getStrFromObj(jsContentObj.get("isMore"));
	            }
	            else if (req_type == getGroupList)
	            {
	            	extraInfo = MyUtil.getStrFromObj(jsContentObj.get("isZxsh"));
	            }
	        }
	        else
	            ret = "-2";
	    }
	    catch (Exception ex)
	    {
	    	ex.printStackTrace();
	        // After a mid-parse exception, a readable "result" decides the outcome. For example,
	        // {"result":"3","list":[7]} fails on the element cast and returns "-2". The same reply
	        // with "result":"0" or an empty result falls through to "-1".
	        if (jsContentObj != null)
	        {
	            ret = MyUtil.getStrFromObj(jsContentObj.get("result"));
	            if (!ret.equals("") && !ret.equals("0"))
	            {
	                return "-2"; // the server's own error code: a failed call, not a partial list
	            }
	        }
	        ret = "-1";
	    }
	    return ret;
	}

	/**
	 * Builds a displayable image URL; a null url, or a type and size combination not handled
	 * below, gives "". With no size, only IMAGE_TYPE_COMMON gets a URL. With a size, group images
	 * and member images without "://" go through the resizing endpoint. For example,
	 * (IMAGE_TYPE_GROUP, "a.jpg", 80, 60) gives server_url +
	 * "Image/showImage?t=1&w=80&h=60&f=a.jpg". A member url that already contains "://" is
	 * returned unchanged. url is appended without encoding.
	 */
	public static String getURLPath(int image_type, String url, int width, int height)
	{
		String url1 = "";
		if (url==null)
			return url1;
		if (width==0 && height==0) 
		{
			if (image_type==IMAGE_TYPE_COMMON)
			{
				url1 = photo_url + url;
			}
		}
		else
		{
			if (image_type == IMAGE_TYPE_COMMON)
				url1 = photo_url + url;
			else if (image_type == IMAGE_TYPE_MEMBER)
			{
				if (url.indexOf("://")<0)
					url1 = server_url + "Image/showImage?t=1&w="+width+"&h="+height+"&f=" + url;
				else
					url1=url;
			}
			else if (image_type == IMAGE_TYPE_GROUP)
			{
				url1 = server_url + "Image/showImage?t=1&w="+width+"&h="+height+"&f=" + url;
			}
		}
		return url1;
	}
	
	/**
	 * Sends one Message whose Bundle holds "type" and "state", plus "extraInfo", "extraInfo2" and
	 * "extraArrList" when those fields are non-null. With no handler nothing happens. The message
	 * goes to the handler's own thread through sendMessage.
	 */
	private void gotoHandler(int state)
	{
		if (mHandler != null)
		{
			Message msg = mHandler.obtainMessage();
			Bundle b = new Bundle();
			b.putInt("type", req_type);
			b.putInt("state", state);
			if (extraInfo != null)
				b.putString("extraInfo", extraInfo);
			if (extraInfo2 != null)
				b.putString("extraInfo2", extraInfo2);
			if (arrExtraItems != null)
				b.putParcelableArrayList("extraArrList", arrExtraItems);
			msg.setData(b);
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * Type 0 prefixes secure_url, type 1 prefixes server_url, and any other type returns "".
	 * Because both prefixes are equal, 0 and 1 currently produce the same URL.
	 */
	private String getAbsoluteNewUrl(int type, String relativeUrl)
    {
		String full_url = "";
    	if (type == 0)
    	{
    		full_url = secure_url + relativeUrl;
    	}
    	else if (type == 1)
    	{
    		full_url = server_url + relativeUrl;
    	}
        return full_url;
    }

	/**
	 * text is appended as is, so a caller must pass a value that is already safe in a query
	 * string.
	 */
	public static String getQianbaoPath(String text)
    {
        return secure_url + "Image/getQrcode?text=" + text;
    }
	
	/**
	 * Both values go into the query string unencoded; size is written as a decimal number.
	 */
	public static String getQianbaoIdAddr(String idAddr, int size)
    {
        return secure_url + "smxh_api/GetQianbaoIdAddr?idAddr=" + idAddr + "&size=" + size;
    }

	/**
	 * Returns the library's default factory, which relies on the system's trusted certificates and
	 * checks host names, or null if getting it throws. post installs the factory only when it is
	 * non-null.
	 */
	public static org.apache.http.conn.ssl.SSLSocketFactory  createSSLSocketFactory() {
		SSLSocketFactory sf = null;
		try {
			//使用系统信任库并校验主机名
			sf = SSLSocketFactory.getSocketFactory();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sf;
	}
	
}
