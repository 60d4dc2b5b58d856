/*
 * Implements a screen for sending a red packet to the group stored in preferences as selGroupIdx,
 * with four form variants picked by the game option string "0" to "3". onCreate lays out the form
 * from the stored option and then requests the group info, whose reply fills limits, counts and
 * amounts and replaces gameOption with the server's value. Text watchers keep the shown total in
 * step with the count and amount fields. The send button validates the form for the current option
 * and opens a password dialog with the amount. sendHongbao posts the packet, and the handler
 * closes the screen on success. Both requests share the base activity's busy flag, so a call made
 * while one is pending is dropped.
 */
package com.star.weiyoushejiao;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.RequestParams;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;
import org.selrivo.base.MyBaseActivity;
import org.selrivo.base.MyBaseDialog;
import org.selrivo.base.MyHttpConnection;
import org.selrivo.base.MyUtil;

public class hbSendActivity extends MyBaseActivity implements View.OnClickListener {
    private TextView tvTotalPrice, tvAlert, tvHBNum, tvHBPrice, tvHBItem1, tvHBItem2, tvHBItem3, tvHBItem4, tvHBOption, tvHBUnit, tvHBdescribe;
    private EditText etHBNum, etHBPrice, etSummary;
    private TextView tvSummary;
    private String groupIdx;
    /**
     * hbDivCount, hbMinMoney and hbMaxMoney come from the group-info reply; hbOption is "0" for a
     * random split of a total and "1" for a fixed amount per packet, and is sent as hbMoneyType.
     */
    private String hbDivCount, hbMinMoney, hbMaxMoney, gameOption, hbOption, hbMethod;
    private MyBaseDialog dlgBox;
    private String hbMoney, hbIdx = "";
    private String Summary;
    private String groupUserNum;

    /**
     * Running total for option "2", set only by totalPriceHB and reused by switchStateHB, the send
     * button and sendHongbao, so it can lag behind the fields until a watcher fires.
     */
    private double totalPrice = 0.00;
    /**
     * Every reply clears the progress view and the busy flag before dispatching, so the next
     * request can start even when the reply is an error. Type getGroupMainInfo is the group-info
     * reply and type createHongbao is the send reply from sendHongbao.
     */
    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            int type = msg.getData().getInt("type");
            int state = msg.getData().getInt("state");
            String extraInfo = msg.getData().getString("extraInfo");
            hideProgress();
            setThread_flag(false);
            switch (type) {
                case MyHttpConnection.getGroupMainInfo:
                    if (CheckHttpReturn(mContext, state)) {
                        // CheckHttpReturn is asked first for every state, and only a NET_RESULT_OK
                        // state goes on to parse the reply.
                        if (state == MyHttpConnection.NET_RESULT_OK) {
                            setHongbaoInfo(extraInfo);
                        }
                    }
                    break;
                case MyHttpConnection.createHongbao:
                    if (CheckHttpReturn(mContext, state)) {
                        if (state == MyHttpConnection.NET_RESULT_OK) {
                            // The keyboard is hidden before the activity finishes.
                            InputMethodManager imm = (InputMethodManager) getSystemService(
                                    INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);

                            try {
                                // The dialog is dismissed before finish so it is not left attached
                                // to a finishing activity; any exception from dismissing is
                                // swallowed so finish still runs.
                                if (dlgBox != null) {
                                    dlgBox.dismiss();
                                }
                            } catch (Exception e) {
                            }
                            finish();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hb_send_activity);
        // Defaults are reset on each creation; hbOption starts in random-total mode to match the
        // labels InitView sets for option "2".
        hbIdx = "";
        hbOption = "0";
        groupIdx = MyUtil.getStringPreferences(mContext, "selGroupIdx");
        gameOption = MyUtil.getStringPreferences(mContext, "selGameOption");
        // InitView must run before getGroupMainInfo because the reply handler writes into the
        // views it looks up.
        InitView();
        getGroupMainInfo();
    }

    private void InitView() {
        RelativeLayout btnBack = (RelativeLayout) findViewById(R.id.btnBack);
        btnBack.setOnClickListener(this);

        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText("发红包");

        findViewById(R.id.btnSend).setOnClickListener(this);

        tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
        tvAlert = (TextView) findViewById(R.id.tvAlert);
        tvHBNum = (TextView) findViewById(R.id.tvHBNum);
        tvHBPrice = (TextView) findViewById(R.id.tvHBPrice);
        tvHBItem1 = (TextView) findViewById(R.id.tvHBItem1);
        tvHBItem2 = (TextView) findViewById(R.id.tvHBItem2);
        tvHBItem3 = (TextView) findViewById(R.id.tvHBItem3);
        tvHBItem4 = (TextView) findViewById(R.id.tvHBItem4);
        tvSummary = (TextView) findViewById(R.id.tvSummary);
        tvHBUnit = (TextView) findViewById(R.id.tvHBUnit);
        tvHBdescribe = (TextView) findViewById(R.id.tvHBdescribe);

        tvHBOption = (TextView) findViewById(R.id.tvHBOption);
        tvHBOption.setOnClickListener(this);

        etHBNum = (EditText) findViewById(R.id.etHBNum);
        etHBNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Counts below the minimum only turn the labels red and show tvAlert; totals are
                // recomputed only for a valid count, so an invalid count leaves the last total on
                // screen.
                int num = MyUtil.getIntFromString(s.toString());
                // Option "3" needs at least two takers, every other option at least one; for
                // example a count of 1 passes for option "2" but warns for option "3".
                if (!gameOption.equals("3") && num < 1) {
                    tvAlert.setVisibility(View.VISIBLE);
                    tvAlert.setText("至少设置1个红包");
                    // 0xFFFA6352 is an opaque red ARGB colour used for warnings; 0xFF000000 below
                    // restores opaque black.
                    tvHBNum.setTextColor(0xFFFA6352);
                    etHBNum.setTextColor(0xFFFA6352);
                    tvHBUnit.setTextColor(0xFFFA6352);
                } else if (gameOption.equals("3") && num < 2) {
                    tvAlert.setVisibility(View.VISIBLE);
                    tvAlert.setText("至少设置2个红包");
                    tvHBNum.setTextColor(0xFFFA6352);
                    etHBNum.setTextColor(0xFFFA6352);
                    tvHBUnit.setTextColor(0xFFFA6352);
                } else {
                    tvAlert.setVisibility(View.GONE);
                    tvHBNum.setTextColor(0xFF000000);
                    etHBNum.setTextColor(0xFF000000);
                    tvHBUnit.setTextColor(0xFF000000);
                    totalPriceHB();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etHBPrice = (EditText) findViewById(R.id.etHBPrice);
        etHBPrice.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // For option "3" the amount field is filled by totalPriceHB itself, so skipping
                // the recalculation here keeps that write from re-entering totalPriceHB.
                if (!gameOption.equals("3")) {
                    totalPriceHB();
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        etSummary = (EditText) findViewById(R.id.etSummary);
        etSummary.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (gameOption.equals("0")) {
                    // setText re-enters this watcher, so the field is trimmed one leading
                    // character per pass until one remains; typing 7 after 3 gives "37", then "7",
                    // leaving only the newest digit.
                    if (s.toString().length() > 1) {
                        etSummary.setText(s.toString().substring(1));
                        etSummary.setSelection(1);
                    }
                } else if (gameOption.equals("2")) {
                    // Option "2" caps the message at 25 characters, and the cursor is moved to the
                    // end after the cut.
                    if (s.toString().length() > 25) {
                        etSummary.setText(s.toString().substring(0, 25));
                        etSummary.setSelection(25);
                    }
                } else if (gameOption.equals("3")) {
                    // For option "3" the table amount typed here is what the total line shows.
                    tvTotalPrice.setText("¥" + s.toString());
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // Only these four option values change the layout; any other value leaves the layout's
        // defaults untouched.
        if (gameOption.equals("0")) {
            findViewById(R.id.loSummary).setVisibility(View.VISIBLE);
            findViewById(R.id.tvHBTip).setVisibility(View.GONE);
            tvHBItem1.setVisibility(View.INVISIBLE);
            tvHBItem2.setVisibility(View.VISIBLE);
            tvHBOption.setVisibility(View.GONE);
            tvHBNum.setText("红包个数");
            tvHBItem1.setText("本群共-人");
            tvHBPrice.setText("总金额");
            tvHBItem2.setText("每人抽到的金额随机");
            tvHBItem3.setText("雷数存在0到9");
            tvHBItem4.setText("");
            tvSummary.setText("雷数");
            // For options "0" and "1" the count is not editable; setHongbaoInfo writes the
            // server's hbDivCount into it.
            etHBNum.setEnabled(false);
            etSummary.setHint("请输入雷数");
            etSummary.setInputType(InputType.TYPE_CLASS_NUMBER);
        } else if (gameOption.equals("1")) {
            findViewById(R.id.loSummary).setVisibility(View.GONE);
            findViewById(R.id.tvHBTip).setVisibility(View.GONE);
            tvHBItem1.setVisibility(View.INVISIBLE);
            tvHBItem2.setVisibility(View.GONE);
            tvHBOption.setVisibility(View.GONE);
            tvHBNum.setText("红包个数");
            tvHBItem1.setText("本群共-人");
            tvHBPrice.setText("总金额");
            tvHBItem2.setText("");
            tvHBItem3.setText("");
            tvHBItem4.setText("");
            etSummary.setHint("");
            etHBNum.setEnabled(false);
        } else if (gameOption.equals("2")) {
            findViewById(R.id.loSummary).setVisibility(View.VISIBLE);
            findViewById(R.id.tvHBTip).setVisibility(View.VISIBLE);
            tvHBItem1.setVisibility(View.VISIBLE);
            tvHBItem2.setVisibility(View.VISIBLE);
            tvHBOption.setVisibility(View.VISIBLE);
            tvHBNum.setText("红包个数");
            tvHBItem1.setText("本群共-人");
            tvHBPrice.setText("总金额");
            tvHBItem2.setText("每人抽到的金额随机，");
            tvHBItem3.setText("");
            tvHBItem4.setText("");
            tvSummary.setText("留言");
            etHBNum.setEnabled(true);
            etSummary.setHint("恭喜发财, 大吉大利！");
            etSummary.setInputType(InputType.TYPE_CLASS_TEXT);
        } else if (gameOption.equals("3")) {
            findViewById(R.id.loSummary).setVisibility(View.VISIBLE);
            findViewById(R.id.tvHBTip).setVisibility(View.VISIBLE);
            tvHBItem1.setVisibility(View.VISIBLE);
            tvHBItem2.setVisibility(View.INVISIBLE);
            tvHBOption.setVisibility(View.INVISIBLE);
            // tvHBTip is made visible a few lines above and then hidden again here, so it ends up
            // gone for option "3".
            findViewById(R.id.tvHBTip).setVisibility(View.GONE);
            tvHBNum.setText("抢包人数");
            tvHBItem1.setText("本群共-人");
            tvHBPrice.setText("抢包金额");
            tvHBItem2.setText("每人抽到的金额随机，");
            tvHBItem3.setText("");
            tvHBItem4.setText("台面");
            tvSummary.setText("抢包人根据台面金额比大小");
            etHBNum.setEnabled(true);
            // The amount field is locked because totalPriceHB copies the taker count into it for
            // this option.
            etHBPrice.setEnabled(false);
            etSummary.setHint("台面");
            etSummary.setInputType(InputType.TYPE_CLASS_NUMBER);
            tvHBdescribe.setText("庄家未领取红包，将于--分钟自动抢包结算");
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            // btn_confirm_ok and btn_confirm_no belong to the set-password confirm dialog, which
            // receives this activity as its click listener.
            case R.id.btn_confirm_ok:
                dlgBox.dismiss();
                startPassSetActivity();
                break;
            case R.id.btn_confirm_no:
                dlgBox.dismiss();
                finish();
                break;
            case R.id.btnBack:
                finish();
                break;
            case R.id.tvHBOption:
                switchStateHB();
                break;
            case R.id.btnSend:
                // Sending needs a stored payment password of at least six characters; otherwise
                // the user is offered the password setup screen instead.
                if (!myglobal.user.getPayPass().equals("")
                        && myglobal.user.getPayPass().length() >= 6) {
                    hbMoney = etHBPrice.getText().toString();
                    // An empty amount is rejected with a message naming the field as it is
                    // labelled for the current option and mode.
                    if (hbMoney.equals("")) {
                        if (gameOption.equals("2") && hbOption.equals("1")) {
                            showMyToast("请输入单个金额");
                            return;
                        } else if (gameOption.equals("3")) {
                            showMyToast("请输入抢包金额");
                            return;
                        } else {
                            showMyToast("请输入总金额");
                            return;
                        }
                    }
                    if (gameOption.equals("0")) {
                        // Option "0" checks the amount against the server limits from
                        // setHongbaoInfo, read as floats, with both ends allowed.
                        if (MyUtil.getFloatFromString(hbMoney) < MyUtil
                                .getFloatFromString(hbMinMoney) || MyUtil
                                .getFloatFromString(hbMoney) > MyUtil
                                .getFloatFromString(hbMaxMoney)) {
                            showMyToast("请输入范围内的金额");
                            return;
                        }
                        Summary = etSummary.getText().toString();
                        if (Summary.equals("")) {
                            showMyToast("请输入雷数");
                            return;
                        }
                    } else if (gameOption.equals("2")) {
                        hbDivCount = etHBNum.getText().toString().trim();
                        if (hbDivCount.equals("")) {
                            showMyToast("请输入红包个数");
                            return;
                        }
                        // In fixed mode the field holds the per-packet amount, so 0.01 is the
                        // lowest amount for a single packet.
                        if (!hbOption.equals("0")) {
                            if (MyUtil.getDoubleFromString(hbMoney) < 0.01) {
                                showMyToast("单个红包金额不可低于0.01元");
                                return;
                            }
                        }
                    } else if (gameOption.equals("3")) {
                        String temp = etHBNum.getText().toString().trim();
                        if (temp.equals("")) {
                            showMyToast("请输入发包个数");
                            return;
                        }
                        if (MyUtil.getIntFromString(temp) < 2) {
                            showMyToast("至少设置2个红包");
                            return;
                        }
                        temp = etSummary.getText().toString();
                        // For option "3" the table amount in etSummary, not etHBPrice, is checked
                        // against the server limits.
                        if (MyUtil.getFloatFromString(temp) < MyUtil
                                .getFloatFromString(hbMinMoney) || MyUtil
                                .getFloatFromString(temp) > MyUtil
                                .getFloatFromString(hbMaxMoney)) {
                            showMyToast("请输入范围内的台面");
                            return;
                        }
                        if (temp.equals("")) {
                            showMyToast("请输入台面");
                            return;
                        }
                    }
                    // The amount shown in the password dialog is the typed amount, except for
                    // option "2", where it is the computed total; in fixed mode a per-packet 0.5
                    // with four packets shows totalPrice.
                    String total = hbMoney;
                    if (gameOption.equals("2")) {
                        total = totalPrice + "";
                    }
                    show_PassBox("1", total, "");
                } else {
                    show_Confirm("提示", "请设置支付密码", "现在设置", "稍后设置");
                }
                break;
        }
    }

    private void switchStateHB() {
        // Toggles between random-total mode "0" and fixed-per-packet mode "1" and converts the
        // amount field so the overall total stays the same.
        if (hbOption.equals("0")) {
            // hbOption changes before the field is rewritten, because setText fires the amount
            // watcher and totalPriceHB must recompute in the new mode.
            hbOption = "1";
            tvHBPrice.setText("单个金额");
            tvHBItem2.setText("群里每人收到固定金额，");
            tvHBOption.setText("改为拼手气红包");
            findViewById(R.id.tvHBTip).setVisibility(View.GONE);

            int hbCount = MyUtil.getIntFromString(etHBNum.getText().toString());
            if (totalPrice > 0 && hbCount > 0) {
                // The per-packet value comes from MyUtil.div of the total by the count with 2 as
                // its last argument; with no total or no count the field is left as typed.
                double price = MyUtil.div(totalPrice, hbCount, 2);
                etHBPrice.setText(price+"");
            }

        } else {
            hbOption = "0";
            tvHBPrice.setText("总金额");
            tvHBItem2.setText("每人抽到的金额随机，");
            tvHBOption.setText("改为普通红包");
            findViewById(R.id.tvHBTip).setVisibility(View.VISIBLE);
            if (totalPrice > 0) {
                // Going back to random mode puts the stored total back into the amount field,
                // which the watcher then takes as the new total.
                etHBPrice.setText(totalPrice+"");
            }
        }
    }

    /**
     * Recomputes the total line from the amount field for the current option; for option "1" it
     * changes nothing here because setHongbaoInfo sets that total.
     */
    private void totalPriceHB() {
        String price = etHBPrice.getText().toString().trim();
        // An empty amount shows zero for every option but "3", which reads its own value from the
        // count field below.
        if (!gameOption.equals("3") && price.equals("")) {
            tvTotalPrice.setText("¥0.0");
        } else {
            try {
                if (gameOption.equals("0")) {
                    tvTotalPrice.setText("¥" + price);
                } else if (gameOption.equals("2")) {
                    if (hbOption.equals("0")) {
                        // In random mode the typed amount is already the total and is passed
                        // through MyUtil.mul with 1; in fixed mode it is multiplied by the packet
                        // count, so 0.5 with count 4 gives MyUtil.mul(0.5, 4).
                        totalPrice = MyUtil.mul(MyUtil
                                .getDoubleFromString(price), 1);
                        tvTotalPrice.setText("¥" + totalPrice);
                    } else {
                        totalPrice = MyUtil
                                .mul(MyUtil.getDoubleFromString(price), MyUtil
                                        .getIntFromString(etHBNum.getText()
                                                .toString()));
                        tvTotalPrice.setText("¥" + totalPrice);
                    }
                } else if (gameOption.equals("3")) {
                    // Option "3" mirrors the taker count into the locked amount field; the amount
                    // watcher ignores option "3", so this write does not loop.
                    etHBPrice.setText(etHBNum.getText().toString());
                }
            } catch (Exception e) {

            }
        }
    }

    private void startPassSetActivity() {
        Intent it = new Intent(mContext, wodePassSetActivity.class);
        it.putExtra("call_type", TYPE_PASS_ORDER);
        startActivity(it);
    }

    public void getGroupMainInfo() {
        // Skipped silently when another request holds the busy flag; the handler clears it when
        // any reply arrives.
        if (!getThread_flag()) {
            setThread_flag(true);
            MyHttpConnection con = new MyHttpConnection();
            RequestParams params = new RequestParams();
            params.put("groupId", groupIdx);
            con.post(this, MyHttpConnection.getGroupMainInfo, params, handler);
            showProgress();
        }
    }

    public void sendHongbao(String payPass) {
        if (!getThread_flag()) {
            setThread_flag(true);
            MyHttpConnection con = new MyHttpConnection();
            RequestParams params = new RequestParams();
            params.put("groupId", groupIdx);
            // The amount is sent through MyUtil.getString with 2 as its last argument; for options
            // "0" and "1" this is the typed amount.
            params.put("hbMoney", MyUtil.getString(hbMoney + "", 2));
            params.put("payPwd", payPass);

            if (gameOption.equals("0")) {
                // Summary holds the mine number checked by the send button, so this is set only
                // after that click path has run.
                params.put("hbLandMine", Summary);
            } else if (gameOption.equals("1")) {

            } else if (gameOption.equals("2")) {
                String remark = etSummary.getText().toString().trim();
                if (remark.equals("")) {
                    remark = "恭喜发财，大吉大利！";
                }

                // In random mode the amount is put again as the computed total; in fixed mode
                // hbMoney stays the per-packet amount.
                if (!"1".equals(hbOption)) {
                    params.put("hbMoney", MyUtil.getString(totalPrice + "", 2));
                }
                params.put("hbCount", etHBNum.getText().toString());
                params.put("hbMoneyType", hbOption);
                params.put("hbRemark", remark);
            } else if (gameOption.equals("3")) {
                params.put("hbCount", etHBNum.getText().toString());
                // For option "3" the table amount typed in the summary field goes as hbMesa.
                params.put("hbMesa", etSummary.getText().toString());
            }
            con.post(this, MyHttpConnection.createHongbao, params, handler);
            showProgress();
        }
    }

    /**
     * Reads info from the reply's JSON: gameOption and userCount come straight from info, and
     * option-specific values come mostly from gameParam, a JSON string parsed a second time.
     */
    private void setHongbaoInfo(String extraInfo) {
        if (extraInfo == null || extraInfo.equals("")) {
            return;
        }
        JSONObject jsContentObj = null;
        try {
            jsContentObj = (JSONObject) JSONValue.parse(extraInfo);
            if (jsContentObj != null) {
                String status = MyUtil.getStrFromObj(jsContentObj.get("status"));
                String msg = MyUtil.getStrFromObj(jsContentObj.get("msg"));
                JSONObject objInfo = (JSONObject) jsContentObj.get("info");
                // gameOption is replaced with the server's value, so later validation and sending
                // follow it even though InitView laid out the form from the stored preference.
                gameOption = MyUtil.getStrFromObj(objInfo.get("gameOption"));
                groupUserNum = MyUtil.getStrFromObj(objInfo.get("userCount"));
                if (gameOption.equals("0")) {
                    hbDivCount = MyUtil.getStrFromObj(objInfo.get("hbDivCount"));
                    hbMinMoney = MyUtil.getStrFromObj(objInfo.get("hbMinMoney"));
                    hbMaxMoney = MyUtil.getStrFromObj(objInfo.get("hbMaxMoney"));
                    // Writing the count fires its watcher, which validates the count and refreshes
                    // the total.
                    etHBNum.setText(hbDivCount);
                    tvHBItem2.setText("红包发布范围 : " + hbMinMoney + " ~ " + hbMaxMoney + "元");
                } else if (gameOption.equals("1")) {
                    JSONObject gameInfo = (JSONObject) JSONValue
                            .parse(MyUtil.getStrFromObj(objInfo.get("gameParam")));
                    if (gameInfo != null) {
                        hbDivCount = MyUtil.getStrFromObj(gameInfo.get("jlDivCount"));
                        hbMaxMoney = MyUtil.getStrFromObj(gameInfo.get("jlMoney"));
                        hbMethod = MyUtil.getStrFromObj(gameInfo.get("jlMethod"));
                        etHBNum.setText(hbDivCount);
                        // Option "1" takes the amount from the server and locks the field, so the
                        // user cannot change it.
                        etHBPrice.setText(hbMaxMoney);
                        etHBPrice.setEnabled(false);
                        tvTotalPrice.setText("¥" + hbMaxMoney);
                    }
                } else if (gameOption.equals("2")) {
                    JSONObject gameInfo = (JSONObject) JSONValue
                            .parse(MyUtil.getStrFromObj(objInfo.get("gameParam")));
                    if (gameInfo != null) {
                        hbDivCount = MyUtil.getStrFromObj(gameInfo.get("flDivCount"));
                        hbMethod = MyUtil.getStrFromObj(gameInfo.get("flMethod"));
                        tvHBItem1.setText("本群共" + groupUserNum + "人");
                    }
                } else if (gameOption.equals("3")) {
                    JSONObject gameInfo = (JSONObject) JSONValue
                            .parse(MyUtil.getStrFromObj(objInfo.get("gameParam")));
                    if (gameInfo != null) {
                        // For option "3" the limits are read from info itself, yet only when
                        // gameParam parses to an object.
                        hbMinMoney = MyUtil.getStrFromObj(objInfo.get("hbMinMoney"));
                        hbMaxMoney = MyUtil.getStrFromObj(objInfo.get("hbMaxMoney"));
                        tvHBItem1.setText("本群共" + groupUserNum + "人");
                        tvHBItem3.setText("台面发布范围 : " + MyUtil.getString(hbMinMoney, 0) + " ~ " + MyUtil.getString(hbMaxMoney, 0) + "元");
                    }
                }
                // hbValidTime is shown as minutes: for option "3" before automatic settlement, for
                // the others before unclaimed packets are refunded.
                if (gameOption.equals("3")) {
                    tvHBdescribe.setText("庄家未领取红包， 将于" + MyUtil.getStrFromObj(objInfo.get("hbValidTime")) + "分钟自动抢包结算");
                } else {
                    tvHBdescribe.setText("未领取的红包， 将于" + MyUtil.getStrFromObj(objInfo.get("hbValidTime")) + "分钟后发起退款");
                }
            }
        } catch (Exception e) {

        }
    }

    private void showMyToast(String str) {
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater
                .inflate(R.layout.toast_layout_hb, null);

        TextView text = (TextView) layout.findViewById(R.id.tvContent);
        text.setText(str);

        Toast toast = new Toast(mContext);
        // The custom toast spans the full width at the top, offset 48dp down.
        toast.setGravity(Gravity.TOP | Gravity.FILL_HORIZONTAL, 0, MyUtil
                .convertDipToPixels(mContext, 48));
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    private void show_PassBox(String title, String content, String etNote) {
        // The amount is formatted through MyUtil.getString with 2 as its last argument and
        // prefixed with ¥; the dialog is stored in dlgBox so the send reply can dismiss it.
        dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent,
                "dlgGridPassword", title, "¥" + MyUtil.getString(content, 2), this, this);
        dlgBox.editData = etNote;
        dlgBox.show();
    }

    private void show_Confirm(String title, String content, String okName,
                              String cancelName) {
        // Reuses dlgBox, so the confirm dialog and the password dialog are never tracked at the
        // same time; its buttons come back to onClick as btn_confirm_ok and btn_confirm_no.
        dlgBox = new MyBaseDialog(mContext, R.style.Theme_Transparent,
                "dlgConfirm", title, content, okName, cancelName, this, this);
        dlgBox.show();
    }
}
