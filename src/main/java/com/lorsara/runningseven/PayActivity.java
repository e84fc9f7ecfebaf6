/*
 * Takes a membership purchase of month months for total_price, both from intent extras and shown
 * in the title. The confirm button checks that month is present and a payment method is checked,
 * then calls PayStandIn.pay with "weixin" or "zhifubao". Only when that returns true does
 * payData() post the month count on a worker thread. handler finishes the screen on what 1 and
 * shows a failure toast otherwise.
 */
package com.lorsara.runningseven;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lorsara.runningseven.constant.Constant;
import com.lorsara.runningseven.pay.PayStandIn;
import com.lorsara.runningseven.util.ExitApplication;
import com.lorsara.runningseven.util.HttpClient;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付：微信或支付宝付款，付款成功后把购买的月数报给服务器
 */
@SuppressLint("HandlerLeak")
public class PayActivity extends Activity {
	private RadioButton pay_check_weixin, pay_check_zhifubao;
	/**
	 * Both come from intent extras and may be null; only month is checked before paying.
	 */
	private String total_price, month;
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				Toast.makeText(PayActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
				finish();
			} else {
				Toast.makeText(PayActivity.this, "支付结果提交失败", Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CrashHandler.getInstance().init(getApplicationContext());
		setContentView(R.layout.activity_pay);
		total_price = getIntent().getStringExtra("total_price");
		month = getIntent().getStringExtra("month");
		((TextView) findViewById(R.id.pay_title_main)).setText("会员" + month + "个月，共" + total_price + "元");
		pay_check_weixin = (RadioButton) findViewById(R.id.pay_check_weixin);
		pay_check_zhifubao = (RadioButton) findViewById(R.id.pay_check_zhifubao);
		findViewById(R.id.pay_btn_queding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null or blank month stops here, before any payment is started.
				if (month == null || month.trim().equals("")) {
					Toast.makeText(PayActivity.this, "请填写购买的月数", Toast.LENGTH_SHORT).show();
				} else if (!pay_check_weixin.isChecked() && !pay_check_zhifubao.isChecked()) {
					Toast.makeText(PayActivity.this, "请选择支付方式", Toast.LENGTH_SHORT).show();
				} else if (!PayStandIn.pay(pay_check_weixin.isChecked() ? "weixin" : "zhifubao", total_price)) {
					Toast.makeText(PayActivity.this, "支付未完成", Toast.LENGTH_SHORT).show();
				} else {
					payData();
				}
			}
		});
		ExitApplication.getInstance().addActivity(this);
	}

	private void payData() {
		new Thread() {
			public void run() {
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("month", month);
					String da = HttpClient.sendPostRequest("https://www.runningseven.example/Api/User/Vip/pay"
							+ Constant.ACCESS_TOKEN, map, "utf-8");
					// Only message "success" gives 1; any other reply, and any exception below,
					// gives 2.
					handler.sendEmptyMessage(new JSONObject(da).getString("message").equals("success") ? 1 : 2);
				} catch (Exception e) {
					handler.sendEmptyMessage(2);
				}
			}
		}.start();
	}
}
