/*
 * Renders custom chat rows whose kind comes from the "customizeMessageType" attribute: red
 * packets, claim notices, transfers, group join or kick notices and auto red-packet notices. The
 * three view callbacks branch on that same attribute in turn, so a row inflates a layout, binds
 * the views in that layout, then fills them from other message attributes. Tapping a packet goes
 * to checkHongbao, which either opens the detail screen at once or posts a lookup. The lookup's
 * reply arrives on the row's Handler, and setHongbaoInfo turns it into a detail screen or a
 * dialog. A locked flag allows one pending lookup per row, and hbIdx carries the packet id from
 * the request to the reply.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.easemob.redpacketui.utils.MyRedPackeContant;
import com.hyphenate.chat.EMClient;
import com.hyphenate.chat.EMConversation;
import com.hyphenate.chat.EMMessage;
import com.hyphenate.easeui.widget.chatrow.EaseChatRow;
import com.loopj.android.http.RequestParams;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

public class MyCustomChatRow extends EaseChatRow {
	/**
	 * Only the fields that match the message kind are bound in onFindViewById; the others stay
	 * null for that row.
	 */
	private TextView content;
	private TextView mTvGreeting;
	private TextView mTvSponsorName;
	private TextView mTvPacketType;
	private TextView title;
	private TextView mTvRedType;

	/**
	 * Packet id of the latest lookup. It is set before the request is posted, and setHongbaoInfo
	 * reads it when the reply comes back.
	 */
	private String hbIdx = "";
	private Context mContext = null;

	/**
	 * True while a lookup is pending. checkHongbao raises it and the handler lowers it on any
	 * reply.
	 */
	private boolean thread_flag = false;
	private final Object lock_thread_flag = new Object();

	@SuppressLint("HandlerLeak")
    private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			//result
			int type = msg.getData().getInt("type");
			@SuppressWarnings("unused")
            int state = msg.getData().getInt("state");
			String extraInfo = msg.getData().getString("extraInfo");

			// Every reply, whatever its type, closes the progress dialog and clears the pending
			// flag, so a later tap can post again.
			hideProgress();
			setThread_flag(false);
			switch (type)
			{
			// checkHongbao is the request code posted in checkHongbao(String). Replies with any
			// other code are ignored.
			case MyHttpConnection.checkHongbao: setHongbaoInfo(extraInfo); break;
			default: break;
			}
		}
	};

	/**
	 * At most one packet dialog is kept; a new one dismisses the previous one first.
	 */
	private hbDialog dlg = null;
	private MyBaseDialog progress = null;

	public MyCustomChatRow(Context context, EMMessage message, int position, BaseAdapter adapter) {
		super(context, message, position, adapter);
		mContext = context;
	}

	@Override
	protected void onInflateView() {
	    // An unknown or missing kind (the default is "") inflates nothing here, and the later
	    // callbacks then bind and fill nothing.
	    if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.HONGBAO)) {
	        inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.em_row_received_red_packet
	            : R.layout.em_row_sent_red_packet, this);
	    } else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.HB_TIS)) {
            // Claim notices use one layout for both directions, and so do the group and auto
            // notices below.
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.em_row_red_packet_ack_message
                    : R.layout.em_row_red_packet_ack_message, this);
        } else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.TRADE)) {
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.em_row_received_transfer
                    : R.layout.em_row_sent_transfer, this);
        } else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.GROUP_TIS)) {
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.em_row_sys_ack_message
                    : R.layout.em_row_sys_ack_message, this);
        } else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.AUTO_HB)) {
            inflater.inflate(message.direct() == EMMessage.Direct.RECEIVE ? R.layout.em_row_red_packet_ack_message
                    : R.layout.em_row_red_packet_ack_message, this);
        }
	}

	@Override
	protected void onFindViewById() {
		
		// Each branch must match the layout inflated for the same kind, because the ids looked up
		// here exist only in that layout.
		if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.HONGBAO)) {

			//红包（赠言、红包名称、类型）
			mTvGreeting = (TextView) findViewById(R.id.tv_money_greeting);
			mTvSponsorName = (TextView) findViewById(R.id.tv_sponsor_name);
			mTvPacketType = (TextView) findViewById(R.id.tv_packet_type);
			mTvRedType = (TextView) findViewById(R.id.tv_red_type);
		} else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.HB_TIS)) {

		    content = (TextView) findViewById(R.id.tvContent);
		} else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.TRADE)) {

		    // 转账（金额、赠言）
			title=(TextView) findViewById(R.id.tv_money_greeting);
			content=(TextView) findViewById(R.id.tv_transfer_received);
		} else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.GROUP_TIS)) {

		    content = (TextView) findViewById(R.id.tvContent);
		} else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.AUTO_HB)) {

		    content = (TextView) findViewById(R.id.tvContent);
		}
	}

	@SuppressLint("SetTextI18n")
    @Override
	protected void onSetUpView() {
		
		// Every kind below decides what to show by comparing attribute ids against this current
		// user id.
		String imUserId = EMClient.getInstance().getCurrentUser();  //IM 用户ID
		
		if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.HONGBAO)) {
		    
		    String money = message.getStringAttribute("money", "");
		    String hbId = message.getStringAttribute("logIdx", "");
		    String userId = message.getStringAttribute("userIdx", "");
		    String gameOption = message.getStringAttribute("gameOption", "");
		    
		 // 金额
		    mTvGreeting.setText(money);
            
            // 抢红包提示
            if(userId.equals(imUserId)) {
                mTvRedType.setText("查看红包");
            } else {
                mTvRedType.setText("领取红包");
            }
            
            // 游戏名称
            if (gameOption.equals("0")) {
                mTvSponsorName.setText("扫雷红包游戏");
            } else if (gameOption.equals("1")) {
                mTvSponsorName.setText("接龙红包游戏");
            } else if (gameOption.equals("2")) {
                mTvSponsorName.setText("福利红包");
            } else {
                mTvSponsorName.setText("牛牛红包游戏");
            }
            
            // The packet id is stored as the bubble's tag so that onBubbleClick can read it back.
            bubbleLayout.setTag(hbId);
			// Only the HONGBAO kind updates send-status views; it is the only kind here with a
			// progress and status view for sent messages.
			handleTextMessage();
		} else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.HB_TIS)) {
		    
		    String sId = message.getStringAttribute("sId", "");
		    String sName = message.getStringAttribute("sName", "");
            String rId = message.getStringAttribute("rId", "");
            String rName = message.getStringAttribute("rName", "");
            final String hbId = message.getStringAttribute("hbId", "");
            String strContent = message.getStringAttribute("strContent", "");
            String isExtra = message.getStringAttribute("isExtra", "");
            String gameOption = message.getStringAttribute("gameOption", "");
		    
		    // 提示红包领取的情况（主界面）
            LinearLayout llMain = (LinearLayout) findViewById(R.id.llMain);
            llMain.setVisibility(View.GONE);

		    // 接龙游戏获取到红包，取消通知
            boolean isPull = "1".equals(gameOption);
            if (!isPull || (isPull && rId.equals(imUserId))) {
                // 显示红包领取情况
                if(imUserId.equals(sId) && imUserId.equals(rId)) {  // 领取了自己的红包
                    llMain.setVisibility(View.VISIBLE);
                    strContent = "你领取了自己的";
                } else if(imUserId.equals(rId)){    // 领取别人的红包
                    llMain.setVisibility(View.VISIBLE);
                    if(sName.equals("")) {
                        sName = "未知名";
                    }
                    strContent = "你领取了" + sName + "的";
                } else if(imUserId.equals(sId)) {   // 别人领取了自己的红包
                    llMain.setVisibility(View.VISIBLE);
                    if(rName.equals("")) {
                        rName = "未知名";
                    }
                    strContent = rName + "领取了你的";
                } else {
                    llMain.setVisibility(View.GONE);
                    // 从本地中删除改消息
                    EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.getTo());
                    if (conversation != null) {
                        // Removal happens while the row is bound, and only when the conversation
                        // exists locally.
                        conversation.removeMessage(message.getMsgId());
                    }
                }

                // 提示内容（动态）
                SpannableStringBuilder style = new SpannableStringBuilder(strContent);
                SpannableString ss = new SpannableString("红包");
                // The span's own click does nothing; it only redraws the word without underline in
                // the packet color. Taps are handled by the listener on the whole TextView below.
                ss.setSpan(new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                    }
    
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // 去除超链接的下划线
                        ds.setUnderlineText(false);
                        // 设置链接的颜色
                        ds.setColor(getResources().getColor(R.color.str_hb_btn));
                    }
                }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
                style.append(ss);
                
                // When the current user is the sender and isExtra is "0", a note that the packet
                // is used up is appended.
                if(imUserId.equals(sId) && isExtra.equals("0")) {
                    style.append(", 你的红包已被领完");
                }
                
                content.setText(style);
			
                // A tap anywhere on the text opens the detail screen for hbId, which is final so
                // that the listener can capture it.
                content.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View view) {
                        Intent it = new Intent(mContext, hbDetailActivity.class);
    					it.putExtra("hbIdx", hbId);
    					mContext.startActivity(it);
                    }
                });
            } else {
                // 接龙游戏中别人领取的红包，从本地中删除该消息
                EMConversation conversation = EMClient.getInstance().chatManager().getConversation(message.getTo());
                if (conversation != null) {
                    conversation.removeMessage(message.getMsgId());
                }
            }
		} else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.TRADE)) {

            String userName = message.getStringAttribute("userName", "");
            String money = message.getStringAttribute("money", "");

			// 转账给
			title.setText("转账给"+userName);
			// The amount is shown as stored, after a currency sign; for example, money "5.00"
			// shows as ¥5.00.
			content.setText("¥"+money);
		} else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.GROUP_TIS)) {

		    String mId = message.getStringAttribute("mId", "");
		    String mName = message.getStringAttribute("mName", "");
		    String mType = message.getStringAttribute("mType", "");
		    String mContent = message.getStringAttribute("mContent", "");
		    
		    String strContent = "";
		    // mType "1" builds a join line, which is personal when the joiner is the current user;
		    // "2" builds a kick line; any other value shows mContent as is.
		    if("1".equals(mType)) {
		        // 加入信息
		        if(mId.equals(imUserId)){
		            strContent = "欢迎新成员您加入群";
		        } else {
		            strContent = "欢迎新成员\"" + mName + "\"加入群";
		        }
		    } else if("2".equals(mType)) {
		        // 踢出信息
                strContent = "管理踢出了用户\"" + mName + "\"";
		    } else {
                strContent = mContent;
		    }
            content.setText(strContent);
		} else if (message.getStringAttribute("customizeMessageType", "").equals(MyRedPackeContant.AUTO_HB)) {
		    String strContent = "你抢到接龙最小的金额，为防止逃包系统将自动发送，请点击";
            
            SpannableStringBuilder style = new SpannableStringBuilder(strContent);
            SpannableString ss = new SpannableString("红包");
            ss.setSpan(new ClickableSpan() {
                @Override
                public void onClick(View widget) {
                }

                @Override
                public void updateDrawState(TextPaint ds) {
                    super.updateDrawState(ds);
                    // 去除超链接的下划线
                    ds.setUnderlineText(false);
                    // 设置链接的颜色
                    ds.setColor(getResources().getColor(R.color.str_hb_btn));
                }
            }, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            
            style.append(ss);
            style.append("还可以再次抢");
            
            content.setText(style);
            
		    // 接龙游戏中，抢到红包
            String hbId = message.getStringAttribute("logIdx", "");
            // The packet id is kept on the TextView's tag, and the listener reads it back from the
            // clicked view instead of capturing the local variable.
            content.setTag(hbId);
            content.setOnClickListener(new OnClickListener() {
                
                @Override
                public void onClick(View v) {
                    String hbId = v.getTag().toString();
                    checkHongbao(hbId);
                }
            });
		}
	}

	/**
	 * Only sent messages change here: CREATE and FAIL show the status icon, INPROGRESS shows the
	 * spinner, and SUCCESS shows neither. Received messages leave both views as they are.
	 */
	protected void handleTextMessage() {
		if (message.direct() == EMMessage.Direct.SEND) {
			setMessageSendCallback();
			switch (message.status()) {
			case CREATE:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				break;
			case SUCCESS:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.GONE);
				break;
			case FAIL:
				progressBar.setVisibility(View.GONE);
				statusView.setVisibility(View.VISIBLE);
				break;
			case INPROGRESS:
				progressBar.setVisibility(View.VISIBLE);
				statusView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onUpdateView() {
		// Any row update redraws the whole list through the adapter.
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onBubbleClick() {
	    
		// Claim notices ignore bubble taps because their text listener handles them. Transfers
		// open the result screen with the message's user and amount attributes, and other kinds do
		// nothing.
		if(message.getStringAttribute("customizeMessageType","").equals(MyRedPackeContant.HONGBAO)){
		    
			// This tag was set to logIdx in onSetUpView.
			String hbId = bubbleLayout.getTag().toString();
			checkHongbao(hbId);
		} else if(message.getStringAttribute("customizeMessageType","").equals(MyRedPackeContant.HB_TIS)){

		} else if(message.getStringAttribute("customizeMessageType","").equals(MyRedPackeContant.TRADE)){

		    // 转账跳转交易结果界面
			Intent it = new Intent(mContext, tradeResultActivity.class);
			it.putExtra("userIdx", message.getStringAttribute("userIdx",""));
			it.putExtra("userName", message.getStringAttribute("userName",""));
			it.putExtra("money", message.getStringAttribute("money",""));
			mContext.startActivity(it);
		}
	}
	
    /**
     * The flag is read and written only under lock_thread_flag, shared by the tap path and the
     * reply handler.
     */
    private void setThread_flag(boolean value) {
        synchronized (this.lock_thread_flag) {
            this.thread_flag = value;
        }
    }

    private boolean getThread_flag() {
        synchronized (this.lock_thread_flag) {
            return this.thread_flag;
        }
    }

	/**
	 * hbIdx is overwritten before the checks below, so even a lookup that returns early still
	 * leaves its id in hbIdx.
	 */
	private void checkHongbao(String logIdx) {

		if (mContext == null)
			return;

		hbIdx = logIdx;

		// A lookup needs a selected group id in preferences and a non-empty packet id; otherwise
		// it returns with no request and no dialog.
		String groupIdx = MyUtil.getStringPreferences(mContext, "selGroupIdx");
		if ((groupIdx == null) || (groupIdx.equals("")) || (hbIdx.equals("")))
			return;

		// Fills the global user from storage when it is not loaded yet.
		if (MyGlobal.getInstance().user == null) {
			MyUtil.loadUserInfo(getContext());
		}
		
		String iManager = MyUtil.getStringPreferences(getContext(), "isManager");
        String iFinance = MyUtil.getStringPreferences(getContext(), "isFinance");
        String iAdmin = MyUtil.getStringPreferences(getContext(), "isAdmin");

        // 管理员、财务、超级管理员可以直接查看红包详情
        if ("1".equals(iManager) || "1".equals(iFinance) || "1".equals(iAdmin)) {
            Intent it = new Intent(mContext, hbDetailActivity.class);
            it.putExtra("hbIdx", hbIdx);
            mContext.startActivity(it);
            return;
        }
		
		// At most one lookup request is in flight per row. Taps made while a request is pending do
		// nothing.
		if (!getThread_flag()) {
            // The flag goes up before the post, and only the handler's reply lowers it.
            setThread_flag(true);
			MyHttpConnection con = new MyHttpConnection();

			RequestParams params = new RequestParams();
			params.put("groupId", groupIdx);
			params.put("hbId", hbIdx);
			con.post(mContext, MyHttpConnection.checkHongbao, params, handler);
			// The progress dialog is shown after the post; the handler hides it when the reply
			// arrives.
			showProgress();
		}
	}

	@SuppressWarnings("unchecked")
	private void setHongbaoInfo(String extraInfo) {

		if (mContext == null)
			return;

		if ((extraInfo != null) && (!extraInfo.equals(""))) {
			try {
				JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
				if (jsContentObj != null) {
					String state = MyUtil.getStrFromObj(jsContentObj.get("status"));
					@SuppressWarnings("unused")
                    String strMsg = MyUtil.getStrFromObj(jsContentObj.get("msg"));

					JSONObject info = (JSONObject) jsContentObj.get("info");
					String userName = MyUtil.getStrFromObj(info.get("userName"));

					// Example: a reply {"status":"2","info":{...}} opens the detail screen, while
					// {"status":"1","info":{"userName":"x"}} shows the dialog for user x.
					if (state.equals("2")) {
						Intent it = new Intent(mContext, hbDetailActivity.class);
						it.putExtra("hbIdx", hbIdx);
						mContext.startActivity(it);
					} else {
						if (dlg != null) {
							dlg.dismiss();
						}

						dlg = new hbDialog(mContext, userName, "");
						dlg.hbIdx = hbIdx;
						dlg.jsonInfo = extraInfo;
						dlg.show();
					}
				}
			} catch (Exception ex) {
			}
		}
	}
	
	@SuppressLint("InflateParams")
    public void showProgress() {

		if (mContext == null)
			return;

		try {
			progress = new MyBaseDialog(mContext, R.style.Theme_Transparent, "dlgProgress", "请稍等!");
			progress.show();
		} catch (Exception ex) {
		}
	}

	/**
	 * Does nothing when no progress dialog exists; errors from dismiss are ignored.
	 */
	public void hideProgress() {
		try {
			if (progress != null)
				progress.dismiss();
		} catch (Exception ex) {
		}
	}	
}
