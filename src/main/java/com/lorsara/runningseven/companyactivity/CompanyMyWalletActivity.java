/*
 * Lets a company enter a number of months, shows the price at 10 per month next to it, and passes
 * both strings to PayActivity on confirm.
 */
package com.lorsara.runningseven.companyactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.lorsara.runningseven.PayActivity;
import com.lorsara.runningseven.R;
import com.lorsara.runningseven.util.ExitApplication;

public class CompanyMyWalletActivity extends Activity{
	
	private TextView title;
	private TextView com_qianbao_fuwu;
	private TextView com_qianbao_tian;
	private TextView com_qianbao_yue;
	private TextView com_qianbao_yuan;
	private Button com_qianbao_queding;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.company_mywallet_activity);

		title = (TextView) findViewById(R.id.title);
		title.setText("我的钱包");

		com_qianbao_fuwu = (TextView) findViewById(R.id.com_qianbao_fuwu);
		com_qianbao_tian = (TextView) findViewById(R.id.com_qianbao_tian);
		com_qianbao_yue = (TextView) findViewById(R.id.com_qianbao_yue);
		// Focus starts on the months field.
		com_qianbao_yue.requestFocus();
		com_qianbao_yuan = (TextView) findViewById(R.id.com_qianbao_yuan);
		com_qianbao_queding = (Button) findViewById(R.id.com_qianbao_queding);

		ExitApplication.getInstance().addActivity(this);
		
		com_qianbao_yue.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

				// Recomputed on every change. An empty field clears the price; otherwise the
				// trimmed text is parsed and multiplied by 10, so "3" gives "30". Text that is not
				// an int, such as "1.5" or a value beyond int range, also clears the price.
				if (com_qianbao_yue.getText().toString().trim().equals("")
						|| com_qianbao_yue.getText().toString().trim() == null) {
					com_qianbao_yuan.setText("");
				} else {
					try {
						com_qianbao_yuan.setText(Integer.valueOf(
								com_qianbao_yue.getText().toString().trim()) * 10 + "");
					} catch (NumberFormatException e) {
						com_qianbao_yuan.setText("");
					}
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
		
		com_qianbao_queding.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Both extras are the raw displayed strings, so an empty or invalid month sends an
				// empty total_price.
				Intent intent = new Intent();
				intent.setClass(CompanyMyWalletActivity.this, PayActivity.class);
				intent.putExtra("total_price", com_qianbao_yuan.getText().toString());
				intent.putExtra("month", com_qianbao_yue.getText().toString());
				startActivity(intent);
			}
		});
	}
}
