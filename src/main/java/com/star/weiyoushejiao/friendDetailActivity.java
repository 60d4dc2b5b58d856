/*
 * Shows one user's profile and, depending on the viewer's rights, the group controls over that
 * user: setting the group-owner, finance or admin role, locking and unlocking, adjusting balance
 * up or down, reports, removing from the group, editing a remark and opening a chat. onCreate
 * reads the target user and group from the Intent and posts getUserInfoById. The shared handler
 * then runs setUserInfo, which fills the views and calls setManage, setView and checkSetting in
 * that order. Role and lock actions save a code in selectType, wait for the confirm dialog, post
 * through callApi, then fetch the profile again. All requests share one busy flag, so each new
 * request is dropped while another is still pending.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hyphenate.easeui.domain.EaseUser;
import com.loopj.android.http.RequestParams;
import com.star.chatuidemo.DemoHelper;
import com.star.chatuidemo.db.UserDao;
import com.star.chatuidemo.ui.ChatActivity;

import java.util.ArrayList;
import java.util.List;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyGlobal;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;
import org.selrivo.imageview.ImageLoaderUtil;
import org.selrivo.items.UserItem;

/**
 * Acts as the click listener for its own views and also for the confirm dialog's buttons, which
 * show_Confirm passes in as this.
 */
public class friendDetailActivity extends MyBaseActivity implements View.OnClickListener {
    /**
     * Values for the callType extra. CALL_XINQUN hides the whole operation area in setView.
     * REQ_SETTING is the request code for the balance screens, and its result triggers a refresh.
     */
    public static final int CALL_GENERAL = 0; // 一般
    public static final int CALL_XINQUN = 1;  // 从首页新群里跳转
    public static final int REQ_SETTING = 2;  // 资料设置

    private ImageView ivTouxiang;
    private ImageView ivXingbie;
    private TextView tvNicheng;
    private TextView tvZhanghao;
    private TextView tvQianming;
    private TextView tvRemark; //备注
    private TextView tvRealMoney;
    private TextView tvFrozonMoney;
    private Button btnConfirm;
    /**
     * The target user's id. onCreate finishes the screen when the extra is null or empty, and
     * setView compares it with the logged-in user to hide the controls on one's own profile.
     */
    private String userId;
    private String groupId;
    private String userName;
    /**
     * Filled from the "info" object of each profile response. The clicks that start other screens
     * and the role and lock posts read the target's id, name and icon from it.
     */
    private UserItem item = new UserItem();
    /**
     * Boolean copies of the target's state. setView rebuilds them from the raw strings below on
     * every profile load, and the handler flips them right after a successful change until the
     * refresh arrives.
     */
    boolean isQunzhuFlg =false;
    boolean isCaiwuFlg = false;
    boolean isManagerFlg =false;
    boolean isFengFlg =false;
    /**
     * Raw values from the server's "info" object, filled by setManage. Only the exact string "1"
     * counts as set. userCtType is compared with "2" and "3".
     */
    String isManager ="";
    String isFinance ="";
    String isAdmin ="";
    String gmStatus ="";
    String userCtType="";
    /**
     * Saved by a click and read by callApi after the dialog is confirmed. The codes are 0 finance,
     * 1 admin, 2 lock, 3 unlock, 4 group owner and 10 remove. The initial -1 matches no branch in
     * callApi.
     */
    private int    selectType = -1;
    private int    callType = CALL_GENERAL;

    /**
     * The most recent confirm dialog. Both of its buttons dismiss it through onClick, so it must
     * be created before either button can fire.
     */
    private MyBaseDialog dlgBox = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.friend_detail_activity);

        // The userId and groupId extras are sent as-is as guestId and groupId on every request.
        // callType falls back to CALL_GENERAL when the extra is missing.
        Intent it = getIntent();
        userId = it.getStringExtra("userId");
        groupId = it.getStringExtra("groupId");  // 群Idx
        callType = it.getIntExtra("callType", CALL_GENERAL);
        if(userId == null || userId.equals("")) {
            this.finish();
        }

        // Views must be bound before the request goes out, because the handler's response writes
        // straight into them.
        InitView();
        getUserInfo();
    }

    /**
     * Caches the views that setView and checkSetting show and hide later, and routes every
     * clickable row to onClick.
     */
    private void InitView() {
        RelativeLayout btnBack=(RelativeLayout)findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        TextView tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTitle.setText("详情资料");

        ivTouxiang = (ImageView) findViewById(R.id.ivTouxiang);
        ivXingbie = (ImageView) findViewById(R.id.ivXingbie);
        tvNicheng = (TextView) findViewById(R.id.tvNicheng);
        tvZhanghao = (TextView) findViewById(R.id.tvZhanghao);
        tvQianming = (TextView) findViewById(R.id.tvQianming);
        tvRemark = (TextView) findViewById(R.id.tvRemark);

        tvRealMoney = (TextView) findViewById(R.id.tvRealMoney);
        tvFrozonMoney = (TextView) findViewById(R.id.tvFrozonMoney);
        llOperation = (LinearLayout)findViewById(R.id.llOperation);
        llControlJob = (LinearLayout)findViewById(R.id.llControlJob);

        llQunzhuMain = (LinearLayout)findViewById(R.id.llQunzhuMain);
        LinearLayout llQunzhu = (LinearLayout)findViewById(R.id.llQunzhu);
        llQunzhu.setOnClickListener(this);
        ivCheckQunzhu = (ImageView)findViewById(R.id.ivCheckQunzhu);

        llCaiwuMain = (LinearLayout)findViewById(R.id.llCaiwuMain);
        LinearLayout llCaiwu = (LinearLayout)findViewById(R.id.llCaiwu);
        llCaiwu.setOnClickListener(this);
        ivCheckCaiwu = (ImageView)findViewById(R.id.ivCheckCaiwu);

        llManagerMain = (LinearLayout)findViewById(R.id.llManagerMain);
        LinearLayout llManager = (LinearLayout)findViewById(R.id.llManager);
        llManager.setOnClickListener(this);
        ivCheckManager = (ImageView)findViewById(R.id.ivCheckManager);

        llControlMoney = (LinearLayout)findViewById(R.id.llControlMoney);
        LinearLayout llShangfend = (LinearLayout)findViewById(R.id.llShangfen);
        llShangfend.setOnClickListener(this);
        LinearLayout llXiafen = (LinearLayout)findViewById(R.id.llXiafen);
        llXiafen.setOnClickListener(this);

        llFengMain = (LinearLayout)findViewById(R.id.llFengMain);
        // Only a starting state; setView sets this row's visibility again once the profile
        // arrives.
        llFengMain.setVisibility(View.VISIBLE);
        LinearLayout llFenghao = (LinearLayout)findViewById(R.id.llFenghao);
        llFenghao.setOnClickListener(this);
        ivCheckFenghao = (ImageView)findViewById(R.id.ivCheckFenghao);

        LinearLayout llJiefeng = (LinearLayout)findViewById(R.id.llJiefeng);
        llJiefeng.setOnClickListener(this);
        ivCheckJiefeng = (ImageView)findViewById(R.id.ivCheckJiefeng);
        llRemarkMain = (LinearLayout)findViewById(R.id.llRemarkMain);
        View llRemark = findViewById(R.id.llRemark);
        llRemark.setOnClickListener(this); // 备注

        llControlTiren = (LinearLayout)findViewById(R.id.llControlTiren);
        View llTiren = findViewById(R.id.llTiren);
        llTiren.setOnClickListener(this);
        llControlBiao = (LinearLayout)findViewById(R.id.llControlBiao);
        View llBaobiao = findViewById(R.id.llBaobiao);
        llBaobiao.setOnClickListener(this);

        btnConfirm = (Button) findViewById(R.id.btnConfirm);
        btnConfirm.setOnClickListener(this);
    }

    /**
     * Guarded by the shared busy flag: if a request is already pending, this call sends nothing.
     * The handler clears the flag when the response arrives, so the role and lock handlers can
     * refresh by calling this again.
     */
    private void getUserInfo(){
        if(getThread_flag() == false){
            setThread_flag(true);
            MyHttpConnection con=new MyHttpConnection();
            RequestParams params=new RequestParams();
            params.put("guestId", userId); // 客人ID
            params.put("groupId", groupId); // 群ID
            con.post(this, MyHttpConnection.getUserInfoById, params, handler);
            showProgress();
        }
    }
    /**
     * Uses the id from the loaded profile, so it only makes sense after setUserInfo has run. On
     * success the handler disables the chat button and shows a pending label.
     */
    private void requestFriend(){
        if(getThread_flag() == false){
            setThread_flag(true);
            MyHttpConnection con=new MyHttpConnection();
            RequestParams params=new RequestParams();
            params.put("guestId", item.getUserIdx());
            con.post(this, MyHttpConnection.requestFriend, params, handler);
            showProgress();
        }
    }

    // 群踢出
    private void onExpelGroup(){
        // callApi has already set the busy flag. Clearing it on a missing id lets later requests
        // go through, and it stops callApi from showing progress for a post that was never sent.
        if(groupId == null || groupId.equals("")) {setThread_flag(false); return;}
        if(userId == null || userId.equals("")) {setThread_flag(false); return;}
        MyHttpConnection con=new MyHttpConnection();
        RequestParams params=new RequestParams();
        params.put("groupId", groupId);
        params.put("memberIds", userId);
        con.post(mContext, MyHttpConnection.expelGroup, params, handler);
    }

    @Override
    public void onClick(View v) {
        // Hides any open soft keyboard before handling any click, including the dialog's buttons.
        InputMethodManager imm = (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
        View focusView = getCurrentFocus();
        if(focusView != null){
            imm.hideSoftInputFromWindow(focusView.getWindowToken(), 0);
        }
        switch (v.getId()) {
            // These ids belong to the confirm dialog's buttons. OK runs the action that selectType
            // names, and cancel only closes the dialog.
            case R.id.btn_confirm_ok:
                dlgBox.dismiss();
                callApi();
                break;
            case R.id.btn_confirm_no:
                dlgBox.dismiss();
                break;
            case R.id.llRemark: // 输入备注
                // Request code 6 is matched in onActivityResult, which writes the returned remark
                // back without fetching the profile again.
                Intent it = new Intent(this, xInputDataActivity.class);
                it.putExtra("call_type", xInputDataActivity.TYPE_EDIT_USER_BEIZHU);
                it.putExtra("content", item.getUserRemark());
                it.putExtra("groupIdx", groupId);
                it.putExtra("guestIdx", item.getUserIdx());
                startActivityForResult(it, 6);
                break;
            case R.id.llQunzhu: // 群主
                // selectType has to be set before the dialog opens, because callApi reads it only
                // later, when OK is pressed.
                selectType = 4;
                if(checkFlg() == false || (isQunzhuFlg == true)  ){
                    return;
                }
                String strOk = "";
                if (isQunzhuFlg == false){
                    strOk = "您把该用户设置群主吗？";
                } else {
                    strOk = "您把该用户取消设置群主吗？";
                }
                show_Confirm("提示", strOk, "确认", "取消");
                break;
            case R.id.llCaiwu: // 财务:既是上分又是下分
                selectType = 0;
                if(checkFlg() == false || (isCaiwuFlg == true)  ){
                    return;
                }
                String strOk2 = "";
                if (isCaiwuFlg == false){
                    strOk2 = "您把该用户设置财务吗？";
                } else {
                    strOk2 = "您把该用户取消设置财务吗？";
                }
                show_Confirm("提示",strOk2,"确认","取消");
                break;
            case R.id.llManager: // 管理
                selectType = 1;
                if(checkFlg() == false ){
                    return;
                }
                String strOk3 = "";
                if (isManagerFlg == false){
                    strOk3 = "您把该用户设置管理吗？";
                } else {
                    strOk3 = "您把该用户取消设置管理吗？";
                }
                show_Confirm("提示",strOk3,"确认","取消");
                break;
            case R.id.llShangfen: // 上分
                // Starting with REQ_SETTING means a RESULT_OK from the balance screen reloads the
                // profile, so the displayed money amounts update.
                Intent itSf = new Intent(mContext, tradeProcActivity.class);
                itSf.putExtra("call_type", tradeProcActivity.CALL_UP);
                itSf.putExtra("userIdx", item.getUserIdx());
                itSf.putExtra("userIcon", item.getUserIcon());
                itSf.putExtra("userName", item.getUserName());
                startActivityForResult(itSf, REQ_SETTING);
                break;
            case R.id.llXiafen: // 下分
                Intent itXf = new Intent(mContext, tradeProcActivity.class);
                itXf.putExtra("call_type", tradeProcActivity.CALL_DOWN);
                itXf.putExtra("userIdx", item.getUserIdx());
                itXf.putExtra("userIcon", item.getUserIcon());
                itXf.putExtra("userName", item.getUserName());
                startActivityForResult(itXf, REQ_SETTING);
                break;
            case R.id.llFenghao: // 封号
                // Lock only opens a dialog while the user is not locked, and unlock only while
                // locked, so the posted status always flips the current state.
                if(isFengFlg){return;}
                selectType = 2;
                show_Confirm("提示","您把该用户封号吗？","确认","取消");
                break;
            case R.id.llJiefeng: // 解封
                if(!isFengFlg){return;}
                selectType = 3;
                show_Confirm("提示","您把该用户解封吗？","确认","取消");
                break;
            case R.id.llTiren: // 踢人
                selectType = 10;
                show_Confirm("提示","你确定要踢出此用户吗？","确认","取消");
                break;
            case R.id.llBaobiao: // 报表
                Intent itReport = new Intent(mContext, tradeLogActivity.class);
                itReport.putExtra("call_type", tradeLogActivity.CALL_MEMBER);
                itReport.putExtra("memberId", item.getUserIdx());
                itReport.putExtra("memberName", item.getUserName());
                startActivity(itReport);
                break;
            case R.id.btnConfirm:
                // userName is set in setUserInfo. It is saved to preferences and passed as the
                // chat title, and this screen closes after the chat screen starts.
                MyUtil.putStringPreferences(mContext, "selUserName", this.userName);
                Intent intent = new Intent(mContext, ChatActivity.class);
                intent.putExtra("userId", this.userId);
                intent.putExtra("chatTitle", this.userName);
                startActivity(intent);
                this.finish();
                break;
            case R.id.btnBack:
                this.finish();
                break;
        }
    }
    /**
     * Shared gate for the three role rows. The switch branches leave bFlg unchanged, so this
     * returns true for every selectType and the toast does not show.
     */
    private boolean checkFlg(){
        boolean bFlg = true;
        switch (selectType) {
            case 0: // 财务
                if(isQunzhuFlg){}
                if(isManagerFlg){}
                break;
            case 1: // 管理
                if(isQunzhuFlg){}
                if(isCaiwuFlg){}
                break;
            case 4: // 点击群主
                if(isCaiwuFlg){}
                if(isManagerFlg){}
                break;
            default:
                break;
        }
        if(bFlg == false){
            displayToastShort("一个人同时只能当一个职位");
        }
        return bFlg;
    }

    /**
     * Builds one post that carries the group and target ids, adds the fields the chosen action
     * needs, and sends it to the matching endpoint. The whole block is skipped while another
     * request is pending.
     */
    private void callApi() {
        if(getThread_flag() == false){
            setThread_flag(true);
            MyHttpConnection con= new MyHttpConnection();
            RequestParams params=new RequestParams();
            params.put("groupId",groupId);
            params.put("guestId", item.getUserIdx());
            // selectType picks the endpoint. status is "1" to grant and "0" to revoke, chosen from
            // the current flag. Example: isCaiwuFlg false sends status "1" to setGroupFinance. Lock
            // and unlock both post to setGroupMemberStatus and differ only in status.
            switch (selectType) {
                case 4: // 点击群主
                    if(isQunzhuFlg){
                        params.put("status", "0");
                    }else{
                        params.put("status", "1");
                    }
                    con.post(this, MyHttpConnection.setGroupManager, params, handler);
                    break;
                case 0: // 财务
                    if(isCaiwuFlg){
                        params.put("status", "0");
                    }else{
                        params.put("status", "1");
                    }
                    con.post(this, MyHttpConnection.setGroupFinance, params, handler);
                    break;
                case 1: // 管理
                    if(isManagerFlg){
                        params.put("status", "0");
                    }else{
                        params.put("status", "1");
                    }
                    con.post(this, MyHttpConnection.setGroupAdmin, params, handler);
                    break;
                // onExpelGroup relies on this method having set the busy flag already, and clears it
                // when it sends nothing, so that no progress shows.
                case 10: // 踢出
                    onExpelGroup();
                    break;
                case 2: // 封号
                    params.put("status", "1");
                    con.post(this, MyHttpConnection.setGroupMemberStatus, params, handler);
                    break;
                case 3: // 解封
                    params.put("status", "0");
                    con.post(this, MyHttpConnection.setGroupMemberStatus, params, handler);
                    break;
            }
            // Progress appears only if a post actually went out; onExpelGroup clears the flag when
            // it sends nothing.
            if(getThread_flag()) showProgress();
        }
    }

    /**
     * A single handler serves every request made on this screen. The request type in the message
     * data picks the branch, and extraInfo carries the response body.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg)
        {
            int requestType=msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo=msg.getData().getString("extraInfo");

            // The spinner and busy flag are cleared before the result is checked, so a failed
            // request still allows the next one.
            hideProgress();
            setThread_flag(false);
            if(CheckHttpReturn(mContext, state ) == false) {return;}
            switch(requestType)
            {
                case MyHttpConnection.getUserInfoById: // 取得用户资料
                    if(state == MyHttpConnection.NET_RESULT_OK)
                    {
                        setUserInfo(extraInfo);
                    }
                    break;
                case MyHttpConnection.requestFriend: // 请求加好友
                    if(state == MyHttpConnection.NET_RESULT_OK) {
                        displayToastShort(myglobal.retMsg);
                        btnConfirm.setText("好友申请中");
                        btnConfirm.setEnabled(false);
                    }
                    break;
                case MyHttpConnection.expelGroup: // 群踢出
                    if(state == MyHttpConnection.NET_RESULT_OK){
                        displayToastShort("操作成功！");
                        finish();
                    }
                    break;
                case MyHttpConnection.setGroupMemberStatus: // 封号设置
                    // The role and lock branches flip the local flag and then fetch the profile.
                    // The fetch reaches setView, which sets every flag again from the server's
                    // strings, so the server has the final say.
                    isFengFlg = (isFengFlg)? false:true;
                    displayToastShort("操作成功！");
                    getUserInfo();
                    break;
                case MyHttpConnection.setGroupManager: // 群主设置
                    isQunzhuFlg = (isQunzhuFlg)? false:true;
                    displayToastShort("操作成功！");
                    getUserInfo();
                    break;
                case MyHttpConnection.setGroupFinance: // 财务设置
                    isCaiwuFlg = (isCaiwuFlg)? false:true;
                    displayToastShort("操作成功！");
                    getUserInfo();
                    break;
                case MyHttpConnection.setGroupAdmin: // 管理设置
                    isManagerFlg = (isManagerFlg)? false:true;
                    displayToastShort("操作成功！");
                    getUserInfo();
                    break;
                default:
                    break;

            }
        }
    };

    /**
     * The dialog is given this as both its OK and cancel listener, and onClick tells the two apart
     * by the ids btn_confirm_ok and btn_confirm_no.
     */
    private void show_Confirm(String title, String content, String okName, String cancelName) {
        dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent,
                "dlgConfirm", title, content, okName, cancelName, this, this);
        dlgBox.show();
    }

    /**
     * Returns early on an empty body or a parse that gives null. Any exception thrown while
     * filling the views is caught here, so the remaining updates are skipped and the screen does
     * not crash.
     */
    private void setUserInfo(String extraInfo) {
        if(null == extraInfo || extraInfo.equals("")) return;
        try {
            JSONObject jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
            if (null == jsContentObj) return;
            // 获取用户资料
            item.setPropertys((JSONObject)jsContentObj.get("info"));
            // The dimension gives a pixel size used for both the requested width and height. The
            // same URL is passed to setHeadNick, so the chat contact shows the same avatar.
            int ivSize = (int) mContext.getResources().getDimension(R.dimen.memberIconSize);
            String strUrl = MyHttpConnection.getURLPath(MyHttpConnection.IMAGE_TYPE_MEMBER, item.getUserIcon(), ivSize, ivSize);
            imageLoader.displayImage(strUrl, ivTouxiang, ImageLoaderUtil.getDspOptionMember());

            // 昵称
            this.userName = item.getUserName().equals("")? "未填写":item.getUserName();
            tvNicheng.setText(this.userName);
            tvZhanghao.setText(item.getUserIdx());
            tvQianming.setText(item.getUserDesc());
            tvRealMoney.setText(item.getRealMoney());
            tvFrozonMoney.setText(item.getLockMoney());
            tvRemark.setText(item.getUserRemark());

            // The money area is shown or hidden purely by the profile's show-money setting,
            // separately from the viewer's role checks in setView.
            if(item.isShowMoney()){ findViewById(R.id.loMoney).setVisibility(View.VISIBLE);} else { findViewById(R.id.loMoney).setVisibility(View.GONE);}

            // 性别
            if (item.getUserSex()) {
                ivXingbie.setImageResource(R.drawable.icon_sex_male);
            } else {
                ivXingbie.setImageResource(R.drawable.icon_sex_female);
            }
            // Order matters here. setManage fills the raw role strings, setView uses them for
            // visibility and turns them into flags, and checkSetting needs those flags.
            setManage((JSONObject)jsContentObj.get("info"));

            // 区分设置显示
            setView();
            // 检查是否设置
            checkSetting();

            // 设置个人资料到环信联系人信息表
            setHeadNick(item.getUserIdx(), item.getUserName(), strUrl);

        }catch(Exception e) {}
    }
    /**
     * For a general call, all rows start hidden and each role check the viewer passes shows its
     * set of rows. Later blocks override earlier ones. Example: a viewer whose stored isFinance
     * and isManager are both "1", looking at a plain member, gets the money row shown by the
     * finance block and then hidden again by the manager block. Viewing one's own profile hides
     * the operation area and the chat button in every case.
     */
    private void setView(){
        if(callType == CALL_GENERAL){
            llOperation.setVisibility(View.VISIBLE);
            this.llRemarkMain.setVisibility(View.GONE);
            this.llControlJob.setVisibility(View.GONE);

            this.llControlMoney.setVisibility(View.GONE);
            this.llFengMain.setVisibility(View.GONE);
            this.llControlBiao.setVisibility(View.GONE);
            this.llControlTiren.setVisibility(View.GONE);

            if (isGroupAdmin()){
                this.llRemarkMain.setVisibility(View.VISIBLE);
                this.llFengMain.setVisibility(View.VISIBLE);
                this.llControlJob.setVisibility(View.GONE);

                this.llControlMoney.setVisibility(View.GONE);
                this.llControlBiao.setVisibility(View.GONE);
            }
            if (isSystemManager()){
                this.llRemarkMain.setVisibility(View.VISIBLE);
                this.llFengMain.setVisibility(View.VISIBLE);
                this.llControlJob.setVisibility(View.GONE);

                this.llControlMoney.setVisibility(View.GONE);
                this.llControlBiao.setVisibility(View.GONE);
            }
            if (isGroupFinance()){
                this.llRemarkMain.setVisibility(View.VISIBLE);
                this.llFengMain.setVisibility(View.VISIBLE);
                this.llControlBiao.setVisibility(View.VISIBLE);

                this.llControlMoney.setVisibility(View.VISIBLE); // 上分 下分
                this.llControlJob.setVisibility(View.GONE);
            }
            if (isGroupManager()){
                this.llRemarkMain.setVisibility(View.VISIBLE);
                this.llFengMain.setVisibility(View.VISIBLE);
                this.llControlBiao.setVisibility(View.VISIBLE);

                this.llControlJob.setVisibility(View.GONE);
                this.llControlMoney.setVisibility(View.GONE); // 上分 下分
            }
            // A viewer whose own level is "2" comes last and turns on every operation row,
            // whatever the earlier checks hid.
            if (isSystemFinance()){
                llOperation.setVisibility(View.VISIBLE);
                this.llRemarkMain.setVisibility(View.VISIBLE);
                this.llControlJob.setVisibility(View.VISIBLE);
                this.llControlMoney.setVisibility(View.VISIBLE);
                this.llFengMain.setVisibility(View.VISIBLE);
                this.llControlBiao.setVisibility(View.VISIBLE);
            }
            // Only adds the remove row; it never hides it. For example, an admin viewer looking at
            // a target with isAdmin "1" fails isPossibleTiren, so the row stays hidden from the
            // earlier reset.
            if(isPossibleTiren()){
                llControlTiren.setVisibility(View.VISIBLE);
            }

        }else{
            // 加群界面传过来
            llOperation.setVisibility(View.GONE);
        }
        // Compares the logged-in user's id with the target id taken from the Intent.
        if(myglobal.user.getUserIdx().equals(userId)){
            btnConfirm.setVisibility(View.GONE);
            llOperation.setVisibility(View.GONE);
        }else{
            btnConfirm.setVisibility(View.VISIBLE);
        }
        // Anything other than the exact string "1", including an empty value when the field is
        // missing, gives false.
        if("1".equals(gmStatus)){
            isFengFlg =true;
        }else {
            isFengFlg =false;
        }
        if("1".equals(isManager)){
            isQunzhuFlg =true;
        }else {
            isQunzhuFlg =false;
        }
        if("1".equals(isAdmin)){
            isManagerFlg =true;
        }else {
            isManagerFlg =false;
        }
        if("1".equals(isFinance)){
            isCaiwuFlg =true;
        }else {
            isCaiwuFlg =false;
        }

    }

    /**
     * Writes the target's id, nick and avatar URL into the chat library's contact table and into
     * the in-memory contact map. It then marks contacts as synced and notifies the sync listeners.
     */
    private void setHeadNick(String uIdx, String nick, String imgUrl){
        EaseUser easeUser = new EaseUser(uIdx);
        easeUser.setAvatar(imgUrl);
        easeUser.setNick(nick);

        UserDao dao = new UserDao(MyGlobal.getInstance());
        List<EaseUser> users = new ArrayList<EaseUser>();
        users.add(easeUser);
        dao.saveContactList(users);

        DemoHelper.getInstance().getContactList();
        DemoHelper.getInstance().contactList.put(uIdx, easeUser);
        DemoHelper.getInstance().getModel().setContactSynced(true);
        DemoHelper.getInstance().notifyContactsSyncListener(true);
    }

    ImageView ivCheckQunzhu;
    ImageView ivCheckCaiwu;
    ImageView ivCheckManager;
    ImageView ivCheckFenghao;
    ImageView ivCheckJiefeng;

    LinearLayout llOperation;
    LinearLayout llControlJob;
    // 群主
    LinearLayout llQunzhuMain;
    // 财务
    LinearLayout llCaiwuMain;
    // 管理
    LinearLayout llManagerMain;
    // 上分 下分
    LinearLayout llControlMoney;
    LinearLayout llFengMain;
    LinearLayout llControlBiao;
    LinearLayout llRemarkMain;
    LinearLayout llControlTiren;

    /**
     * Shows all three role rows, then hides the ones that clash with a role the target already
     * has, and sets the check icons from the flags. Example: with isCaiwuFlg true, only the
     * finance row stays, and its icon is selected.
     */
    private void checkSetting(){
        this.llQunzhuMain.setVisibility(View.VISIBLE);
        this.llCaiwuMain.setVisibility(View.VISIBLE);
        this.llManagerMain.setVisibility(View.VISIBLE);
        // 如果当前是群主 就无法设置封号
        if(isQunzhuFlg == true){
            this.llFengMain.setVisibility(View.GONE);
        }
        // 如果当前选中的是群主就 隐藏掉其他所有职位
        if(isQunzhuFlg == true){
            this.llCaiwuMain.setVisibility(View.GONE);
            this.llManagerMain.setVisibility(View.GONE);
        }
        // 如果当前选中的是财务就 隐藏掉其他所有职位
        if(isCaiwuFlg == true){
            this.llQunzhuMain.setVisibility(View.GONE);
            this.llManagerMain.setVisibility(View.GONE);
        }
        // 如果当前选中的是管理就 隐藏掉其他所有职位
        if(isManagerFlg == true){
            this.llQunzhuMain.setVisibility(View.GONE);
            this.llCaiwuMain.setVisibility(View.GONE);
        }
        // Each check icon's selected state follows its flag exactly, so a refresh clears any
        // selection left from before.
        if(ivCheckQunzhu != null){
            ivCheckQunzhu.setSelected(isQunzhuFlg);
        }
        if(ivCheckCaiwu != null){
            ivCheckCaiwu.setSelected(isCaiwuFlg);
        }
        if(ivCheckManager != null){
            ivCheckManager.setSelected(isManagerFlg);
        }
        // Exactly one of the lock and unlock icons is selected, and it follows isFengFlg.
        if(ivCheckFenghao != null && ivCheckJiefeng != null){
            // 已被封号
            if (isFengFlg == true){
                ivCheckFenghao.setSelected(true);
                ivCheckJiefeng.setSelected(false);
            }else {
                ivCheckFenghao.setSelected(false);
                ivCheckJiefeng.setSelected(true);
            }
        }
    }

    /**
     * A null object leaves the previous strings in place. Any exception while reading is
     * swallowed, leaving the strings partly updated.
     */
    private void setManage(JSONObject jObj) {
        if(jObj != null) {
            try {
                //用户级别:1｜2｜3（玩家｜总代｜系统管理者）(集团)
                userCtType = MyUtil.getStrFromObj(jObj.get("userCtType"));
                isManager = MyUtil.getStrFromObj(jObj.get("isManager")); // 是否群主
                isFinance = MyUtil.getStrFromObj(jObj.get("isFinance")); // 是否是财务
                isAdmin = MyUtil.getStrFromObj(jObj.get("isAdmin"));     // 是否管理
                gmStatus = MyUtil.getStrFromObj(jObj.get("gmStatus"));   // 是否被封
                // Saves "otherIsWanjia" as false when the target holds any group role or has level
                // "2" or "3". Example: isAdmin "1" gives false, while all roles "0" with level "1"
                // gives true.
                if("1".equals(this.isManager) || "1".equals(this.isFinance) || "1".equals(this.isAdmin)
                        || "2".equals(this.userCtType) || "3".equals(this.userCtType)){
                    MyUtil.putBooleanPreferences(mContext, "otherIsWanjia", false);
                }else {
                    MyUtil.putBooleanPreferences(mContext, "otherIsWanjia", true);
                }
            }catch (Exception e){
            }
        }
    }
    // 我的用户级别 相当于该群管理员
    private boolean isSystemFinance(){
        // Only the logged-in user's level is checked here; the target user plays no part.
        if(myglobal.user.getUserCtType().equals("2")  ){
            return true;
        }else {
            return false;
        }
    }
    // 系统管理者级别判断
    private boolean isSystemManager(){ // 被选中人不能是群主 财务 管理 总代 系统
        // True only when the viewer's level is "3" and the target has level neither "2" nor "3"
        // and holds none of the three group roles.
        if((myglobal.user.getUserCtType().equals("3") && !"2".equals(this.userCtType)
                && !"1".equals(this.isManager) && !"1".equals(this.isFinance)
                && !"3".equals(this.userCtType) && !"1".equals(this.isAdmin))){
            return true;
        }else {
            return false;
        }
    }
    // 群主级别判断
    private boolean isGroupManager(){
        // The viewer's own group role comes from the stored "isManager" preference. The target
        // must not have level "2" and must not be group owner or finance, while a target admin
        // still qualifies.
        if("1".equals(MyUtil.getStringPreferences(mContext, "isManager"))
                && !"2".equals(userCtType)
                && !"1".equals(isManager)
                && !"1".equals(isFinance ) ){
            return true;
        }else {
            return false;
        }
    }
    // 财务级别判断
    private boolean isGroupFinance(){
        // Same target checks as isGroupManager, keyed on the viewer's stored "isFinance"
        // preference.
        if("1".equals(MyUtil.getStringPreferences(mContext, "isFinance"))
                && !"2".equals(userCtType)
                && !"1".equals(isManager)
                && !"1".equals(isFinance ) ){
            return true;
        }else {
            return false;
        }
    }
    // 管理级别判断
    private boolean isGroupAdmin(){
        // Stricter than the manager and finance checks: the target also must not have level "3"
        // and must not be an admin.
        if("1".equals(MyUtil.getStringPreferences(mContext, "isAdmin"))
                && !"2".equals(userCtType)
                && !"1".equals(isManager)
                && !"1".equals(isFinance )
                && !"3".equals(userCtType )
                && !"1".equals(isAdmin) ){
            return true;
        }else {
            return false;
        }
    }

    // 可能踢人
    private boolean isPossibleTiren(){
        // The viewer needs some authority: level "2" or "3", or any stored group role. The target
        // must be neither group owner, finance nor level "2". Admin viewers and level-"3" viewers
        // also cannot remove an admin or a level-"3" target. Example: a level-"3" viewer and a
        // plain level-"1" target give true.
        if((myglobal.user.getUserCtType().equals("2")
                || "1".equals(MyUtil.getStringPreferences(mContext, "isManager"))
                || "1".equals(MyUtil.getStringPreferences(mContext, "isAdmin"))
                || "1".equals(MyUtil.getStringPreferences(mContext, "isFinance"))
                || myglobal.user.getUserCtType().equals("3"))
                && !"1".equals(this.isManager)
                && !"1".equals(this.isFinance)
                && !("1".equals(this.isAdmin)
                && "1".equals(MyUtil.getStringPreferences(mContext, "isAdmin")))
                && !("1".equals(this.isAdmin )
                && myglobal.user.getUserCtType().equals("3"))
                && !("1".equals(MyUtil.getStringPreferences(mContext, "isAdmin"))
                && "3".equals(this.userCtType) )
                && !(myglobal.user.getUserCtType().equals("3")
                && "3".equals(this.userCtType))
                && !"2".equals(this.userCtType)){
            return true;
        }else {
            return false;
        }
    }
    /**
     * Results from the balance screens and the remark editor come back here, keyed by the request
     * codes used in onClick.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled result changes nothing.
        if(resultCode == RESULT_OK) {
            // A balance change needs a full reload to show the new amounts. A remark is written
            // back locally, because the editor returns its text.
            switch(requestCode) {
                case REQ_SETTING:
                    getUserInfo();
                    break;
                case 6: // 设置个人备注
                    // The "content" extra from the editor replaces the remark both in item and on
                    // screen.
                    String beizhu = data.getStringExtra("content");
                    item.setUserRemark(beizhu);
                    tvRemark.setText(beizhu);
                    break;
            }
        }
    }

}
