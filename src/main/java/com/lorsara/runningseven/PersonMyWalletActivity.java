/*
 * Shows the user's membership period and remaining days, plus a calculator that prices the amount
 * typed into com_qianbao_yue, and passes that amount and the total to PayActivity. init_msg and
 * init_vip fetch on background threads and post to handler: what 1 carries membership start, end
 * and state, what 2 means no membership, and what 3 carries the unit price that becomes per_money.
 * The total is recalculated both when the price arrives and on every edit, so it is right
 * whichever comes last. Both fetches run again in onResume.
 */
package com.lorsara.runningseven;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.util.DateUtil;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 普通用户我的钱包
 *
 */

public class PersonMyWalletActivity extends Activity {
    private TextView title,com_qianbao_fuwu,com_qianbao_tian,com_qianbao_yuan,com_qianbao_yue;
    private Button com_qianbao_queding;
    private ImageButton btn_back;
    /**
     * Bound to the main thread where it is created, so all view updates happen there.
     */
    private Handler handler = new Handler(){
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    List<String> list = new ArrayList<>();
                    list = (List<String>) msg.obj;
                    // init_msg fixes the order: start, end, state. Start and end are second
                    // counts, multiplied by 1000 for milliseconds.
                    String add_vip = list.get(0);
                    String end_vip = list.get(1);
                    String state = list.get(2);
                    Long current = DateUtil.getStringToDate(DateUtil.getCurrentData());
                    // Multiplying by 1000L makes the product a long, so a seconds value near 1.7
                    // billion does not overflow int when scaled to milliseconds.
                    Long days = Integer.valueOf(end_vip)*1000L - current;
                    if(days > 0l) {
                        //表示没有过期
                        Long day = days/(1000*60*60*24);
                        com_qianbao_tian.setText(day + "");
                    } else {
                        //表示过期了
                        com_qianbao_tian.setText("0");
                    }
                    add_vip = DateUtil.getDateToString(Integer.valueOf(add_vip)*1000L);
                    end_vip = DateUtil.getDateToString(Integer.valueOf(end_vip)*1000L);
                    com_qianbao_fuwu.setText(add_vip + "至	" + end_vip);
                    // state is only logged and is not shown on screen.
                    Log.e("list里面的值", add_vip + "\n" + end_vip + "\n" + state);
                    break;
                    case 2:
                        com_qianbao_tian.setText("0");
                        com_qianbao_fuwu.setText("尚未充值");
                    break;
                case 3:
                    per_money = (String) msg.obj;
                    // With an empty amount field nothing is computed; the text watcher fills in
                    // the total once the user types.
                    if (com_qianbao_yue.getText().toString().trim().equals("")) break;
                    try {
                    if (per_money != null && !per_money.equals("")) {
                        // Total = amount times unit price, e.g. 3 and "15" give 45.0; a
                        // non-integer amount throws NumberFormatException and clears the total.
                        Double per = Double.valueOf(per_money);
                        com_qianbao_yuan.setText(Integer.valueOf(com_qianbao_yue.getText().toString().trim())*per + "");
                    } else {
                        // With no price from the server, each unit counts as 10, e.g. 3 gives 30.
                        com_qianbao_yuan.setText(Integer.valueOf(com_qianbao_yue.getText().toString().trim())*10 + "");
                    }
                    } catch (NumberFormatException e) {
                        com_qianbao_yuan.setText("");
                    }
                    break;
            }
        };
    };
    /**
     * Unit price from init_vip; written by handler and read by the text watcher, both on the main
     * thread, and null until the reply arrives.
     */
    private String per_money;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.company_mywallet_activity);
        title = (TextView) findViewById(R.id.title);
        title.setText("我的钱包");
        com_qianbao_fuwu = (TextView) findViewById(R.id.com_qianbao_fuwu);
        com_qianbao_tian = (TextView) findViewById(R.id.com_qianbao_tian);
        com_qianbao_yue = (TextView) findViewById(R.id.com_qianbao_yue);
        com_qianbao_yue.requestFocus();
        com_qianbao_yuan = (TextView) findViewById(R.id.com_qianbao_yuan);
        com_qianbao_queding = (Button) findViewById(R.id.com_qianbao_queding);
        btn_back = (ImageButton) findViewById(R.id.btn_back);
        btn_back.setVisibility(View.VISIBLE);
        btn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                PersonMyWalletActivity.this.onBackPressed();
            }
        });
        // Both requests start before the text watcher is attached, but their replies cannot be
        // handled until onCreate returns, so the watcher is in place by then.
        init_msg();
        init_vip();
        ExitApplication.getInstance().addActivity(this);
        com_qianbao_yue.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence arg0, int arg1, int arg2,
                                      int arg3) {
                // Clearing the field clears the total.
                if(com_qianbao_yue.getText().toString().trim().equals("") || com_qianbao_yue.getText().toString().trim() == null) {
                    com_qianbao_yuan.setText("");
                } else {
                    //设置合计
                    try {
                    // Same formula as handler case 3, so typing before or after the price arrives
                    // gives the same total.
                    if (per_money != null && !per_money.equals("")) {
                        Double per = Double.valueOf(per_money);
                        com_qianbao_yuan.setText(Integer.valueOf(com_qianbao_yue.getText().toString().trim())*per + "");
                    } else {
                        com_qianbao_yuan.setText(Integer.valueOf(com_qianbao_yue.getText().toString().trim())*10 + "");
                    }
                    } catch (NumberFormatException e) {
                        com_qianbao_yuan.setText("");
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence arg0, int arg1, int arg2,
                                          int arg3) {

            }

            @Override
            public void afterTextChanged(Editable arg0) {
            }
        });
        com_qianbao_queding.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent();
                intent.setClass(PersonMyWalletActivity.this, PayActivity.class);
                // Both values are sent as the displayed text, so an empty field sends an empty
                // string.
                intent.putExtra("total_price", com_qianbao_yuan.getText().toString());
                intent.putExtra("month", com_qianbao_yue.getText().toString());
                PersonMyWalletActivity.this.startActivity(intent);
            }
        });

    }

    /**
     * 获取用户当前的会员信息
     */
    private void init_msg() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String collection = HttpClient.sendGetRequest(Constant.USER_VIP+Constant.ACCESS_TOKEN,null,null);
                    Log.e("用户的vip时间", collection);
                    JSONObject da1 = new JSONObject(collection);
                    // An empty data string means no membership record and sends what 2; otherwise
                    // the three fields are sent in a fixed order.
                    if(da1.getString("data").equals("")) {
                        handler.sendEmptyMessage(2);
                    } else {
                        JSONObject da = da1.getJSONObject("data");
                        List<String> list_vip= new ArrayList<>();
                        list_vip.add(da.getString("add_vip"));
                        list_vip.add(da.getString("end_vip"));
                        list_vip.add(da.getString("state"));
                        Message msg = new Message();
                        msg.what = 1;
                        msg.obj = list_vip;
                        handler.sendMessage(msg);
                    }
                } catch (Exception e) {
                    // Errors are only logged; the screen keeps the text it already had.
                    e.printStackTrace();
                    Log.e("gs", "获取json字符串错误：" + e );
                }
            }
        }.start();
    }

    /**
     * 获取vip 的服务信息
     */
    private void init_vip() {
        new Thread() {
            @Override
            public void run() {
                try {
                    String url = Constant.VIP_MSG+Constant.ACCESS_TOKEN;
                    String collection = HttpClient.sendGetRequest(url,null,null);
                    JSONObject data = new JSONObject(collection);
                    // Only the money field inside data is read; handler stores it as per_money.
                    String da = data.getJSONObject("data").getString("money");
                    Log.e("vip信息", da);
                    Message msg = new Message();
                    msg.what = 3;
                    msg.obj = da;
                    handler.sendMessage(msg);
                } catch (Exception e) {
                    e.printStackTrace();
                    Log.e("gs", "获取json字符串错误：" + e );
                }
            }
        }.start();
    }

    /**
     * 回到页面时重新获取会员信息
     */
    protected void onResume() {
        // Both requests run again on every return, e.g. from PayActivity, so the period and price
        // are read again.
        init_msg();
        init_vip();
        super.onResume();
    };
}
